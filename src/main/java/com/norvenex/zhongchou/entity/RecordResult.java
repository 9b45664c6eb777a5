/*
 * Result subtype whose data field carries a list of RecordInfo entries.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

public class RecordResult extends Result {
	public List<RecordInfo> data;
}
