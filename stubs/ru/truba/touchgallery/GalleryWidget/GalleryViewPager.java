/* Stand-in for the TouchGallery library (not served): only the members this app calls. */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import ru.truba.touchgallery.TouchView.TouchImageView;

/**
 * A ViewPager of images; the adapter keeps mCurrentView pointed at the image now shown.
 */
public class GalleryViewPager extends ViewPager {

	public TouchImageView mCurrentView;

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
