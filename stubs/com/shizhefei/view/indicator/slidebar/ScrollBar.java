/* Stand-in for the shizhefei ViewPagerIndicator library (not served): only the members this app calls. */
package com.shizhefei.view.indicator.slidebar;

import android.view.View;

/**
 * The mark drawn at the selected tab of a FixedIndicatorView.
 */
public interface ScrollBar {

	enum Gravity {
		/** A strip along the bottom edge. */
		BOTTOM,
		/** Centred in the tab, drawn behind the tab views. */
		CENTENT_BACKGROUND
	}

	Gravity getGravity();

	View getSlideView();

	int getWidth(int tabWidth);

	int getHeight(int tabHeight);
}
