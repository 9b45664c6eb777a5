/*
 * Result whose payload is one SummeryInfo, read and replaced through getData and setData.
 */
package com.norvenex.zhongchou.entity;

public class EnterpriseResult extends Result {

    private static final long serialVersionUID = 1L;


    private SummeryInfo data;


    public SummeryInfo getData() {
        return data;
    }

    public void setData(SummeryInfo data) {
        this.data = data;
    }

}
