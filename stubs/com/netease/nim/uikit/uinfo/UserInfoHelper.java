/* Stand-in for the NIM UIKit user-info helper (not served): user profiles come from the NIM cloud, which can't be had,
 * so a session's title is its account and no change is ever reported. */
package com.netease.nim.uikit.uinfo;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class UserInfoHelper {

	public static String getUserTitleName(String account, SessionTypeEnum sessionType) {
		return account;
	}

	public static void registerObserver(UserInfoObservable.UserInfoObserver observer) {
	}

	public static void unregisterObserver(UserInfoObservable.UserInfoObserver observer) {
	}
}
