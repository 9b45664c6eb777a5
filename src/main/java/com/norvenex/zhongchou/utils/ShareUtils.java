/*
 * Registers QQ, QZone, WeChat and WeChat Moments handlers with the Umeng social SDK. It then opens
 * the SDK's share panel with the combined text and the app icon.
 */
package com.norvenex.zhongchou.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.norvenex.zhongchou.R;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

/**
 * 友盟分享：加入 QQ、QQ 空间、微信、朋友圈平台，打开分享面板。
 */
public class ShareUtils {
	private static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
	private static final String QQ_APP_KEY = "QQ_APP_KEY_PLACEHOLDER";
	private static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
	private static final String WX_APP_SECRET = "WX_APP_SECRET_PLACEHOLDER";

	public static void addQQQZonePlatform(Activity activity) {
		new UMQQSsoHandler(activity, QQ_APP_ID, QQ_APP_KEY).addToSocialSDK();
		// QQ and QZone use the same app id and key.
		new QZoneSsoHandler(activity, QQ_APP_ID, QQ_APP_KEY).addToSocialSDK();
	}

	public static void addWXPlatform(Activity activity) {
		new UMWXHandler(activity, WX_APP_ID, WX_APP_SECRET).addToSocialSDK();
		// The second handler is flagged for Moments, so WeChat is registered twice, once for chats
		// and once for Moments.
		new UMWXHandler(activity, WX_APP_ID, WX_APP_SECRET).setToCircle(true).addToSocialSDK();
	}

	/** 分享标题、文字和链接 */
	public static void openUmengShare(String content, String url, String title, UMSocialService controller, Activity activity) {
		// Empty parts drop out along with their separators: title "A", content "B" and url "u"
		// give "A：B u", and with no title and no url the result is just "B".
		controller.setShareContent((TextUtils.isEmpty(title) ? "" : title + "：") + content
				+ (TextUtils.isEmpty(url) ? "" : " " + url));
		controller.setShareMedia(new UMImage(activity, R.drawable.ic_launcher));
		controller.openShare(activity, false);
	}
}
