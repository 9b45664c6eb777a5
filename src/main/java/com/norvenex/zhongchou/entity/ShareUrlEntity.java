/*
 * Share target described by a title string and a src string.
 */
package com.norvenex.zhongchou.entity;

public class ShareUrlEntity extends BaseEntity {

	public String title;
	public String src;
}
