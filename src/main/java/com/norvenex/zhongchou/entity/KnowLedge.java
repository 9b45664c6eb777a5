/*
 * Public-field question record with a title, an options array, Integer answers and a string type.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class KnowLedge extends BaseEntity {

	public String Id;
	public String title;
	public Integer[] answers;

	/**
	 * 多选
	 */
	public static final String TYPE_MORE = "多选";

	/**
	 * 单选
	 */
	public static final String TYPE_SINGLE = "单选";
	/**
	 * Holds a String, so compare it with equals against TYPE_MORE or TYPE_SINGLE, not with ==.
	 */
	public String type;
	public String[] options;
}
