/*
 * Public-field post record with an author, text, images, a location, start and end times, and
 * counters, plus boolean flags such as HasLike, HasConcern and HasPay.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

import java.util.List;

public class ShuabaInfo extends BaseEntity {
	public String Id;
	public UserShuaba User;
	public String Title;
	public String Content;
	public String[] Images;
	public double[] Loc;
	/**
	 * 数量
	 */
	public int Days;
	public long Addtime;
	public long Startime;
	public long Endtime;
	public int ShowArea;
	public int LikeCount;
	public int CommentCount;
	/**
	 * CommentCount is a separate int, and nothing here keeps it equal to the size of this list,
	 * which stays null until assigned.
	 */
	public List<TalkComment> Comments;

//	关注人
	public int Concern;

//	审核状态，true为通过，false为未通过
	public boolean VerifyRes;
	public String Descript;
	public boolean Verified;
	public boolean HasLike;
	public boolean HasConcern;
	public boolean HasPay;

	public String RejectReason;

}
