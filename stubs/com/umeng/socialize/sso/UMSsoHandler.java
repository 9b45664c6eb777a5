/* Stand-in for the UMeng social SDK (not served): only the members this app calls. */
package com.umeng.socialize.sso;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

/** A platform's keys, added to the config with addToSocialSDK(); its sign-in never starts here. */
public abstract class UMSsoHandler {
	protected UMSsoHandler(Context context, String appId, String appKey) {
	}

	/** The activity request code of this platform's sign-in. */
	public abstract int getRequestCode();

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/** A sign-in result coming back: none was started here, so there is nothing to finish. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
