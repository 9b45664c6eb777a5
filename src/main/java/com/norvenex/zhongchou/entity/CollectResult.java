/*
 * Result whose payload is one Collect, read and replaced through getData and setData.
 */
package com.norvenex.zhongchou.entity;

public class CollectResult extends Result {

    private static final long serialVersionUID = 1L;


    private Collect data;


    public Collect getData() {
        return data;
    }

    public void setData(Collect data) {
        this.data = data;
    }

}
