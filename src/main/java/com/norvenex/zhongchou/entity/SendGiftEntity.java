/*
 * Gift-sending reply payload: a thumbnail, a title and a url, all plain strings.
 */
package com.norvenex.zhongchou.entity;

public class SendGiftEntity extends BaseEntity {

	public String thumb;
	public String title;
	public String url;
}
