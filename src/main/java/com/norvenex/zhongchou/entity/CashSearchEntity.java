/*
 * Wraps a single content string in a BaseEntity subtype.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class CashSearchEntity extends BaseEntity {
    public String content;
}
