/*
 * A plain data holder for a full user profile, extending BaseEntity with public fields and no
 * logic. Times such as activetime, addtime and birthday are long values, and loc is a double
 * array.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

import java.util.List;

public class UserInfo extends BaseEntity {
	public String[] photos;
	public String homepage;
	public String pcardnum;
	public String lastloginip;
	public long activetime;
	public String type;
	/**
	 * The field shares its type's name. Inside this class, an ambiguous simple name Enterprise
	 * resolves to this field, not the type.
	 */
	public Enterprise Enterprise;
	public String tel;
	public String Id;
	public String nickname;
	public String email;
	public String platform;
	public String realname;
	public String username;
	public boolean telvalid;
	public String regip;
	public String regmethod;
	public double[] loc;
	public String sex;
	public String phoneid;
	public float score;
	public String qq;
	public long lastlogintime;
	public long addtime;
	public String photo;
	public String profile;
	public int FriendCount;
	public int number;
	public Money money;
	public int ListenCount;
	public int TalkCount;
	public long birthday;
	public String education;
	public CountResult counting;
	public List<String> works;
	public Address address;
	public TalkContent lastTalk;
	public String alias;
	public OAuthInfo OAuthInfo;
}
