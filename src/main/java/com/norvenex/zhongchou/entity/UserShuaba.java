/*
 * A plain data holder for a user's summary: id, names, photo and book count.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class UserShuaba extends BaseEntity {
	public String Id;
	public String Username;
	public String Nickname;
	public int BookCount;
	public String Photo;
}
