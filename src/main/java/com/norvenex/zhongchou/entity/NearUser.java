/*
 * Public-field user record; Loc is a double array, and Number is a boxed Long that stays null
 * until set.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class NearUser extends BaseEntity {

	public String Id;
	public long Addtime;
	public String Username;
	public String Realname;
	public long Birthday;
	public String[] Photos;
	public String[] special;
	public String Profile;
	public String Sex;
	public double[] Loc;
	public int BookCount;
	public Long Number;

}
