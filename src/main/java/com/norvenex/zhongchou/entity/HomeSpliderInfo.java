/*
 * Public-field holder for one slider entry, carried in the data list of HomeSpliderResult; fields
 * are read and written directly.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class HomeSpliderInfo extends BaseEntity {

	private static final long serialVersionUID = 1L;
	public String Id;
	public String Title;
	public long Addtime;

	public String Pic;
	public int Type;
	public String Action;
	public boolean IsShow;
	public Area Area;
}
