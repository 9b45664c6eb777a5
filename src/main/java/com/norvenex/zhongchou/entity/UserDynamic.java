/*
 * A plain BaseEntity data holder for a user's summary: id, name, photo, sex, birthday and book
 * count.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class UserDynamic extends BaseEntity {
	public String Birthday;
	public String Id;
	public String Username;
	public String Photo;
	public int BookCount;
	public String Sex;
}
