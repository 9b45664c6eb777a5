package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

/**
 * Entity that carries only a bookuserid string behind a getter and setter; AddResult returns it as
 * its payload.
 */
public class BookRelat extends BaseEntity {
    private static final long serialVersionUID = 1L;
    private String bookuserid;

    public String getBookuserid() {
        return bookuserid;
    }

    public void setBookuserid(String bookuserid) {
        this.bookuserid = bookuserid;
    }
}
