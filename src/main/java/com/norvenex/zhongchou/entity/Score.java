/*
 * Points task record that mixes getter-backed private fields with public ones such as Remain, tip,
 * the share texts and Knowledge. The task's questions, publishing user and enterprise hang off it.
 * Its nested User carries only an id and is a different class from the top-level User.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

/**
 * 积分任务（看广告答题赚积分）
 */
public class Score extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String Id;
	private String title;
	private String descript;
	private String thumb;
	// 答对一次奖励的积分
	private Float money;
	// 剩余的总积分
	public float Remain;
	public Moneyket moneyt;
	public Tip tip;
	public String ShareTitle;
	public String ShareContent;
	private List<Question> questions;
	public List<KnowLedge> Knowledge;
	private User user;
	private Enterprise enterprise;

	public String getId() {
		return Id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescript() {
		return descript;
	}

	public String getThumb() {
		return thumb;
	}

	/**
	 * Returns null when the reply has no reward amount.
	 */
	public Float getMoney() {
		return money;
	}

	public List<Question> getQuestions() {
		return questions;
	}

	public User getUser() {
		return user;
	}

	public Enterprise getEnterprise() {
		return enterprise;
	}

	/**
	 * 发布任务的用户
	 */
	public static class User extends BaseEntity {

		private static final long serialVersionUID = 1L;

		public String id;
	}
}
