/* Stand-in for the TouchGallery library (not served): only the members this app calls. */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image of one gallery page, fitted to the page (no pinch zoom here).
 */
public class TouchImageView extends ImageView {

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
