/*
 * Quiz question held in public fields. answers holds boxed indexes, so the array and its elements
 * may be null. Getters cover only title, type and options.
 */
package com.norvenex.zhongchou.entity;

/**
 * 积分任务里的一道题。type 为 KnowLedge.TYPE_SINGLE（单选）或 TYPE_MORE（多选），
 * answers 为正确选项的序号。
 */
public class Question extends BaseEntity {

	private static final long serialVersionUID = 1L;

	public String title;
	public String type;
	public String[] options;
	public Integer[] answers;
	// 本地标记：1 表示由知识库题目转来
	public int answerTag;

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String[] getOptions() {
		return options;
	}
}
