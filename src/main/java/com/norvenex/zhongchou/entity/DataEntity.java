/*
 * Personal details; each field starts as an empty string, not null.
 */
package com.norvenex.zhongchou.entity;

public class DataEntity extends BaseEntity {
	public String realname = "";
	public String pcardnum = "";
	public String tel = "";
	public String sex = "";
}
