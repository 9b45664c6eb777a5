/*
 * Logs the current user into the NetEase IM SDK with an account and a token.
 */
package com.norvenex.zhongchou.utils;

import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * 登录云信（网易 IM）：账号为用户 id，密码为服务器给的 yunxinToken。
 */
public class LoginHelper {
	private static LoginHelper instance;

	/**
	 * The context argument is not used.
	 */
	public static LoginHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LoginHelper();
		}
		return instance;
	}

	public void login(String account, String token) {
		// The returned future is discarded, so this method reports neither success nor failure.
		NIMClient.getService(AuthService.class).login(new LoginInfo(account, token));
	}
}
