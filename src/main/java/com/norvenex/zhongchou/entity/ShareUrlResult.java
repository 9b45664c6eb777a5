/*
 * Response wrapper whose data field holds one ShareUrlEntity.
 */
package com.norvenex.zhongchou.entity;

public class ShareUrlResult extends Result {

	public ShareUrlEntity data;
}
