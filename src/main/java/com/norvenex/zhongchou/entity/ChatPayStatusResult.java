/*
 * Response wrapper carrying one ChatPayStatusEntity, the chat trade status, in data.
 */
package com.norvenex.zhongchou.entity;

public class ChatPayStatusResult extends Result {

	public ChatPayStatusEntity data;
	

}
