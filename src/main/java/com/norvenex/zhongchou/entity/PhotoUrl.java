package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class PhotoUrl extends BaseEntity {
	/**
	 * A single string that stays null until assigned.
	 */
	public String uri;
}
