/*
 * Industry record made of two public fields, Id and Name, and nothing else.
 */
package com.norvenex.zhongchou.entity;

/**
 * 所属行业
 */
public class Industry extends BaseEntity {

	private static final long serialVersionUID = 1L;

	public String Id;
	public String Name;
}
