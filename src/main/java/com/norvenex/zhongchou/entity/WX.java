/*
 * WeChat login record that adds openid, refresh_token and profile fields to ThirdLogin, and
 * refresh_token can only be set. setSex takes a boxed Integer so that a missing value can be
 * passed, and stores it in a primitive int.
 */
package com.norvenex.zhongchou.entity;

/**
 * 微信授权登录信息
 */
public class WX extends ThirdLogin {

	private static final long serialVersionUID = 1L;

	private String openid;
	private String refresh_token;
	private String nickname;
	// 1 男，2 女，0 未知
	private int sex;
	private String headimgurl;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	/**
	 * null（授权信息里没有性别）记为 0，即未知。
	 */
	public void setSex(Integer sex) {
		// For example, setSex(2) stores 2, and null stores 0.
		this.sex = sex == null ? 0 : sex;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
}
