/* Stand-in for the Baidu location SDK (not served): only the members this app calls. */
package com.baidu.location;

import android.content.Context;

/**
 * Baidu's locating service can't be had here: start() runs without ever getting a fix, so the
 * registered listeners hear nothing, and requestLocation() answers with an error code.
 */
public class LocationClient {
	/** requestLocation(): the client was not started. */
	public static final int REQUEST_NOT_STARTED = 1;
	/** requestLocation(): no locating service here. */
	public static final int REQUEST_NOT_AVAILABLE = 6;

	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		return started ? REQUEST_NOT_AVAILABLE : REQUEST_NOT_STARTED;
	}
}
