/*
 * Holds only the advertisement's Id and title as public fields, with no behaviour.
 */
package com.norvenex.zhongchou.entity;

/**
 * 企业的广告（积分任务）摘要
 */
public class AdvertiseMent extends BaseEntity {

	private static final long serialVersionUID = 1L;

	public String Id;
	public String title;
}
