/* Stand-in for the UMeng social SDK (not served): only the members this app calls. */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

/** WeChat keys; setToCircle(true) makes it the WeChat-moments handler. */
public class UMWXHandler extends UMSsoHandler {
	private boolean toCircle;
	private boolean refreshTokenAvailable = true;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(context, appId, appSecret);
	}

	public UMWXHandler setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
		return this;
	}

	public boolean isToCircle() {
		return toCircle;
	}

	public void setRefreshTokenAvailable(boolean available) {
		refreshTokenAvailable = available;
	}

	public boolean isRefreshTokenAvailable() {
		return refreshTokenAvailable;
	}

	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
	}

	@Override
	public int getRequestCode() {
		return 10086;
	}
}
