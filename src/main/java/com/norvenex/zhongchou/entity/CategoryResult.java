/*
 * Result holding a LinkedList of Category entries; getData returns the list itself, so edits made
 * by a caller change this result.
 */
package com.norvenex.zhongchou.entity;

import java.util.LinkedList;

public class CategoryResult extends Result {

    private static final long serialVersionUID = 1L;

    private LinkedList<Category> data; // 分类

    public LinkedList<Category> getData() {
        return data;
    }

    public void setData(LinkedList<Category> data) {
        this.data = data;
    }
}
