/*
 * Response wrapper whose data field holds one ServerTimeEntity.
 */
package com.norvenex.zhongchou.entity;

public class ServerTimeResult extends Result {

	public ServerTimeEntity data;
}
