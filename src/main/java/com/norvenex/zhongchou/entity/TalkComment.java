/*
 * Public-field comment record with an author User, an At User, content and a long Timestamp.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class TalkComment extends BaseEntity {
	public String Id;
	public User User;
	public User At;
	public String Content;
	public long Timestamp;
}
