/*
 * Reply whose data field carries a list of Score tasks, next to the inherited code and msg.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

public class ScoreListResult extends Result {

	private static final long serialVersionUID = 1L;

	private List<Score> data;

	public List<Score> getData() {
		return data;
	}
}
