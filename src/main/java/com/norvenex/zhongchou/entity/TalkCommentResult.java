/*
 * Result subtype whose data field carries one DynamicInfo, not a TalkComment.
 */
package com.norvenex.zhongchou.entity;

public class TalkCommentResult extends Result {
	public DynamicInfo data;
}
