/*
 * Mutable bean for one home-list entry, reached only through getters and setters that store values
 * without checks. The int type field is compared against the ITEM and SECTION constants, and two
 * int fields record positions.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class HomeItem extends BaseEntity {
	/**
	 * ITEM is 0, the same as the default of the int type field, so an entry whose type was never
	 * set reads as ITEM.
	 */
	public static final int ITEM = 0;
	public static final int SECTION = 1;

	private static final long serialVersionUID = 1L;
	private String modelName;
	/**
	 * Boxed Integer, so it stays null until set, unlike the int fields that default to 0.
	 */
	private Integer modelIcon;
	private String modelIntroduction;
	private int type;
	private int sectionPosition;
	private String tittle;
	private int listPosition;

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public Integer getModelIcon() {
		return modelIcon;
	}

	public void setModelIcon(Integer modelIcon) {
		this.modelIcon = modelIcon;
	}

	public String getModelIntroduction() {
		return modelIntroduction;
	}

	public void setModelIntroduction(String modelIntroduction) {
		this.modelIntroduction = modelIntroduction;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public String getTittle() {
		return tittle;
	}

	public void setTittle(String tittle) {
		this.tittle = tittle;
	}

}
