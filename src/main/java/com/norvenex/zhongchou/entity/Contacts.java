/*
 * Contact row record. Of the server fields, only nickname and phone have setters. The local list
 * fields type, tittle, sortLetters, sectionPosition, listPosition and modelIcon all have setters.
 */
package com.norvenex.zhongchou.entity;

/**
 * 联系人列表的一行：服务器给出 Id、nickname、phone、pinyin，其余字段由列表在本地填写
 * （type 0 为联系人，1 为字母分组标题）。
 */
public class Contacts extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String Id;
	private String nickname;
	/**
	 * MessageAdapter stores a millisecond timestamp as text here for display. It is a plain String
	 * with no format check.
	 */
	private String phone;
	// 昵称的拼音，用于按首字母排序
	private String pinyin;

	private int type;
	private String tittle;
	/**
	 * SortAdapter groups rows by the first character of this value, so it must be non-empty for
	 * any row shown there.
	 */
	private String sortLetters;
	private int sectionPosition;
	private int listPosition;
	/**
	 * An Android drawable resource id, such as the R.drawable.tou that MessageAdapter sets. It is
	 * 0 when never set.
	 */
	private int modelIcon;

	public String getId() {
		return Id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPinyin() {
		return pinyin;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTittle() {
		return tittle;
	}

	public void setTittle(String tittle) {
		this.tittle = tittle;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public int getSectionPosition() {
		return sectionPosition;
	}

	public void setSectionPosition(int sectionPosition) {
		this.sectionPosition = sectionPosition;
	}

	public int getListPosition() {
		return listPosition;
	}

	public void setListPosition(int listPosition) {
		this.listPosition = listPosition;
	}

	public int getModelIcon() {
		return modelIcon;
	}

	public void setModelIcon(int modelIcon) {
		this.modelIcon = modelIcon;
	}
}
