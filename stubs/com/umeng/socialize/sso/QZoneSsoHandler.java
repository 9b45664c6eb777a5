/* Stand-in for the UMeng social SDK (not served): only the members this app calls. */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(activity, appId, appKey);
	}

	@Override
	public int getRequestCode() {
		return 5657;
	}
}
