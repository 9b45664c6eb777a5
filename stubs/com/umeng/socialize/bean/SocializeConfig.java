/* Stand-in for the UMeng social SDK (not served): only the members this app calls. */
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.List;

import com.umeng.socialize.sso.UMSsoHandler;

/** The one config of the process: keeps the platform handlers added with addToSocialSDK(). */
public class SocializeConfig {
	private static final SocializeConfig INSTANCE = new SocializeConfig();

	private final List<UMSsoHandler> handlers = new ArrayList<UMSsoHandler>();

	public static SocializeConfig getSocializeConfig() {
		return INSTANCE;
	}

	public synchronized void setSsoHandler(UMSsoHandler handler) {
		handlers.remove(handler);
		handlers.add(handler);
	}

	/** The last handler added for requestCode, or null. */
	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		for (int i = handlers.size() - 1; i >= 0; i--) {
			if (handlers.get(i).getRequestCode() == requestCode) {
				return handlers.get(i);
			}
		}
		return null;
	}
}
