/*
 * Bean pairing an Enterprise with an AdvertiseMent, reached only through getters and setters; the
 * AdvertiseMent is stored and exposed under the name score.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class SummeryInfo extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private Enterprise enterprise;
	private AdvertiseMent score;

	public Enterprise getEnterprise() {
		return enterprise;
	}

	public void setEnterprise(Enterprise enterprise) {
		this.enterprise = enterprise;
	}

	public AdvertiseMent getScore() {
		return score;
	}

	public void setScore(AdvertiseMent score) {
		this.score = score;
	}
}
