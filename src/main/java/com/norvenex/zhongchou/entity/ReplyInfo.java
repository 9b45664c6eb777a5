/*
 * Public-field reply record linking a User and a Book, with content text and string arrays for
 * replies and images.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class ReplyInfo extends BaseEntity {
	public String Id;
	public boolean IsRep;
	public User User;
	public Book Book;
	public String Content;
	public String[] Replies;
	public long Addtime;
	public String[] Images;
}
