/*
 * A Result response whose data payload is one VersionEntity release record.
 */
package com.norvenex.zhongchou.entity;

public class VersionResult extends Result {
	public VersionEntity data;
}
