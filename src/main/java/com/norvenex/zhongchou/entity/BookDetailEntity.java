/*
 * Groups the base Book, its BookUser listing and a long activeTime value.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

/**
 * 图书详情
 */
public class BookDetailEntity extends BaseEntity {
    public Book book;//图书基本信息
    public long activeTime;//行情更新时间
    public BookUser bookuser;//图书详情

}
