/* Stand-in for the UMeng social SDK (not served): only the members this app calls. */
package com.umeng.socialize.sso;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

/** A platform's keys, added to the config with addToSocialSDK(); its sign-in never starts here. */
public abstract class UMSsoHandler {
	protected final Context context;
	protected final String appId;
	protected final String appKey;

	protected UMSsoHandler(Context context, String appId, String appKey) {
		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
	}

	public abstract SHARE_MEDIA getTargetPlatform();

	/** The activity request code of this platform's sign-in. */
	public abstract int getRequestCode();

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/** A sign-in result coming back: none was started here, so there is nothing to finish. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
