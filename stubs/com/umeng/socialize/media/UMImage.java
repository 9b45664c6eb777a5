/* Stand-in for the UMeng social SDK (not served): only the members this app calls. */
package com.umeng.socialize.media;

import android.content.Context;

/** A picture to share: a drawable resource. */
public class UMImage implements UMediaObject {

	public UMImage(Context context, int resId) {
	}
}
