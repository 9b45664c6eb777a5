/*
 * Response wrapper whose data field holds one VipConfigEntity.
 */
package com.norvenex.zhongchou.entity;

public class VipConfigResult extends Result {

	public VipConfigEntity data;
}
