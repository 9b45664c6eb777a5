/* Stand-in for the UMeng social SDK (not served): only the members this app calls. */
package com.umeng.socialize.controller;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMediaObject;

/**
 * Share and third-party sign-in can't be had here: every share ends in its listeners' onComplete
 * with ST_CODE_NOT_AVAILABLE (not 200), and every sign-in in onError.
 */
public class UMSocialService {
	/** Status and error code of a share or sign-in that is not available. */
	public static final int ST_CODE_NOT_AVAILABLE = 40000;
	static final String NOT_AVAILABLE = "分享和第三方登录在此不可用";

	private final SocializeEntity entity = new SocializeEntity();
	private final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void registerListener(SnsPostListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setShareContent(String content) {
	}

	public void setShareMedia(UMediaObject media) {
	}

	/** Opens the share board: no platform can be reached, so the registered listeners hear the failure. */
	public void openShare(Activity activity, boolean forceLogin) {
		List<SnsPostListener> all = new ArrayList<SnsPostListener>(listeners);
		for (SnsPostListener l : all) {
			l.onStart();
		}
		for (SnsPostListener l : all) {
			l.onComplete(SHARE_MEDIA.GENERIC, ST_CODE_NOT_AVAILABLE, entity);
		}
	}

	/** Sign-in with a platform: starts, then fails with a SocializeException. */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		listener.onStart(platform);
		listener.onError(new SocializeException(ST_CODE_NOT_AVAILABLE, NOT_AVAILABLE), platform);
	}

	/**
	 * The user's profile on a platform. It is only asked for after a sign-in that succeeded, which
	 * never happens here; UMDataListener has no failure branch (its onComplete is read as success),
	 * so the listener is not called.
	 */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform, UMDataListener listener) {
	}
}
