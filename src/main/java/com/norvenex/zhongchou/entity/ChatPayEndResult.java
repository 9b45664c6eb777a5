/*
 * Response wrapper whose data carries the chat payment end totals.
 */
package com.norvenex.zhongchou.entity;

public class ChatPayEndResult extends Result {
	public ChatPayEndEntity data;
}
