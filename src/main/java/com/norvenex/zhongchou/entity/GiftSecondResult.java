/*
 * Response wrapper whose data field holds one GiftSecondEntity.
 */
package com.norvenex.zhongchou.entity;

public class GiftSecondResult extends Result {

	public GiftSecondEntity data;
}
