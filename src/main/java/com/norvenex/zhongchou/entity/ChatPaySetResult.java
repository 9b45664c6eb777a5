/*
 * Response wrapper whose data field holds the chat pricing settings.
 */
package com.norvenex.zhongchou.entity;

public class ChatPaySetResult extends Result {
	public ChatPaySetEntity data;
}
