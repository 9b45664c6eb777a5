/*
 * Weibo login record. access_key and access_secret can only be set here, while gender, screen_name
 * and profile_image_url can be read back. Gender is stored as a primitive int, so setGender takes
 * a boxed Integer and maps null to 0.
 */
package com.norvenex.zhongchou.entity;

/**
 * 新浪微博授权登录信息
 */
public class WB extends ThirdLogin {

	private static final long serialVersionUID = 1L;

	private String access_key;
	private String access_secret;
	// 1 男，0 女或未知
	private int gender;
	private String screen_name;
	private String profile_image_url;

	public void setAccess_key(String access_key) {
		this.access_key = access_key;
	}

	public void setAccess_secret(String access_secret) {
		this.access_secret = access_secret;
	}

	public int getGender() {
		return gender;
	}

	/**
	 * null（授权信息里没有性别）记为 0。
	 */
	public void setGender(Integer gender) {
		// This unboxes the value: setGender(1) stores 1, and setGender(null) stores 0.
		this.gender = gender == null ? 0 : gender;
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
