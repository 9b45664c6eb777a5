/*
 * Result wrapper whose public data field carries one authorization ticket entity.
 */
package com.norvenex.zhongchou.entity;

/**
 * 用户授权票据返回结构
 */
public class AuthTicketResult extends Result {
    public AuthTicketEntity data;// 授权实体

}
