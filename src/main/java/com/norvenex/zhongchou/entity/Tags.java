/*
 * Tag made of Id and Name strings, keyed by the same capitalized JSON names.
 */
package com.norvenex.zhongchou.entity;

public class Tags extends BaseEntity {

	public String Id ;
	public String Name;

}
