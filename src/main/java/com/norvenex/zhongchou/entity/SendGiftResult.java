/*
 * Response wrapper whose data field holds one SendGiftEntity.
 */
package com.norvenex.zhongchou.entity;

public class SendGiftResult extends Result {

	public SendGiftEntity data;
}
