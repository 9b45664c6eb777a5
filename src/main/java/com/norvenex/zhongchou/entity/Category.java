/*
 * Tab category: Id can only be read through getId, while name can be set, as
 * MyPagerSlidingTabAdapter does.
 */
package com.norvenex.zhongchou.entity;

/**
 * 分类（图书、积分、众筹、企业列表的标签页）
 */
public class Category extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String Id;
	public String name;

	public String getId() {
		return Id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
