/* Stand-in for the UMeng social SDK (not served): only the members this app calls. */
package com.umeng.socialize.media;

import android.content.Context;

/** A picture to share: an image URL or a drawable resource id. */
public class UMImage implements UMediaObject {
	private final String url;
	private final int resId;

	public UMImage(Context context, String url) {
		this.url = url;
		this.resId = 0;
	}

	public UMImage(Context context, int resId) {
		this.url = null;
		this.resId = resId;
	}

	public String getImageUrl() {
		return url;
	}

	public int getResId() {
		return resId;
	}
}
