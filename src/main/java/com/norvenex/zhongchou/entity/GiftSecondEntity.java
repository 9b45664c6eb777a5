/*
 * Gift follow-up payload made of three strings: Msg, Action and Url.
 */
package com.norvenex.zhongchou.entity;

public class GiftSecondEntity extends BaseEntity {

	public String Msg;
	public String Action;
	public String Url;
}
