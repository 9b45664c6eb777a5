/*
 * Holds the single ticket string of an authorization ticket entity.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

/**
 * 授权票据
 */
public class AuthTicketEntity extends BaseEntity {
    public String ticket;// 票据值

}
