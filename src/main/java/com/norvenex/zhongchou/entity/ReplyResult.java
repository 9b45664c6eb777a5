/*
 * Result subtype whose data field carries a list of ReplyInfo entries.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

public class ReplyResult extends Result {
	public List<ReplyInfo> data;
}
