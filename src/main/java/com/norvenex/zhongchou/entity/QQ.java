/*
 * QQ login record that adds openid, payment fields and profile fields to the uid and token it
 * inherits from ThirdLogin. pay_token, pf and pfkey can only be set here, never read back. openid,
 * gender, screen_name and profile_image_url have both a getter and a setter.
 */
package com.norvenex.zhongchou.entity;

/**
 * QQ 授权登录信息
 */
public class QQ extends ThirdLogin {

	private static final long serialVersionUID = 1L;

	private String openid;
	private String pay_token;
	private String pf;
	private String pfkey;
	/**
	 * Gender is kept as the text it is given, unlike WB and WX, which store it as an int.
	 */
	private String gender;
	private String screen_name;
	private String profile_image_url;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setPay_token(String pay_token) {
		this.pay_token = pay_token;
	}

	public void setPf(String pf) {
		this.pf = pf;
	}

	public void setPfkey(String pfkey) {
		this.pfkey = pfkey;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}
}
