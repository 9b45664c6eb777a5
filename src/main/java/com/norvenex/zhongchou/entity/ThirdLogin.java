/*
 * Base for QQ, WB and WX that holds the shared uid, access_token and expires_in. Only access_token
 * can be read back; uid and expires_in can only be set.
 */
package com.norvenex.zhongchou.entity;

/**
 * 第三方（QQ、微信、新浪微博）授权登录得到的公共信息
 */
public class ThirdLogin extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String access_token;
	private String expires_in;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}
}
