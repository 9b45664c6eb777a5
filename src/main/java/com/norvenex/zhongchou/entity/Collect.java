/*
 * Entity with a private ret flag and Id behind accessors, plus public listen, contact and withchat
 * flags; ret is read through isRet, the boolean getter form.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class Collect extends BaseEntity {

    private static final long serialVersionUID = 1L;
    private boolean ret;
    private String Id;
    public boolean listen;
    public boolean contact;
    public boolean withchat;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public boolean isRet() {
        return ret;
    }

    public void setRet(boolean ret) {
        this.ret = ret;
    }


}
