/*
 * Public-field holder of four strings: Id, LeanObjectId, token and ticket.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class RegisterEntity extends BaseEntity {
	public String Id;
	public String LeanObjectId;
	public String token;
	public String ticket;
}
