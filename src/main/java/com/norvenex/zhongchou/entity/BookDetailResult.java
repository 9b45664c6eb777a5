/*
 * Result wrapper whose data field carries one book detail entity.
 */
package com.norvenex.zhongchou.entity;

/**
 * 该类为图书详情Result
 */
public class BookDetailResult extends Result {
    public BookDetailEntity data;// 图书详情实体

}
