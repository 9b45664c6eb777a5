/*
 * Public holder of five openid strings, one per named channel, each null until set.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class OAuthInfo extends BaseEntity {

	private static final long serialVersionUID = 1L;
	public String SINAOpenid;
	public String QQWebOpenid;
	public String QQAppOpenid;
	public String WXWebOpenid;
	public String WXAppOpenid;
}
