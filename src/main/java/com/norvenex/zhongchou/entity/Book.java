/*
 * Read-only book record filled from outside. Getters are the only access, except for id and Class,
 * which are public fields.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

/**
 * 图书基本信息（扫码查到的或用户发布的图书）
 */
public class Book extends BaseEntity {

	private static final long serialVersionUID = 1L;

	public String id;
	private String title;
	// 作者，可有多位
	private String[] author;
	private String summary;
	// 封面图片地址，第一张为主图
	private String[] images;
	// 定价
	private Float price;
	// 图书分类
	public List<BookType> Class;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String[] getAuthor() {
		return author;
	}

	public String getSummary() {
		return summary;
	}

	public String[] getImages() {
		return images;
	}

	/**
	 * The price is a boxed Float, so this returns null when no price is set.
	 */
	public Float getPrice() {
		return price;
	}
}
