/* Stand-in for the UMeng social SDK (not served): only the members this app calls. */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/** WeChat keys (setToCircle(true) is the WeChat-moments handler). */
public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(context, appId, appSecret);
	}

	public UMWXHandler setToCircle(boolean toCircle) {
		return this;
	}

	public void setRefreshTokenAvailable(boolean available) {
	}

	@Override
	public int getRequestCode() {
		return 10086;
	}
}
