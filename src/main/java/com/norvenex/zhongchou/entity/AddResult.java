/*
 * Result whose payload is a single BookRelat, read and replaced through getData and setData.
 */
package com.norvenex.zhongchou.entity;

public class AddResult extends Result {
    private static final long serialVersionUID = 1L;

    private BookRelat data;

    public BookRelat getData() {
        return data;
    }

    public void setData(BookRelat data) {
        this.data = data;
    }

}
