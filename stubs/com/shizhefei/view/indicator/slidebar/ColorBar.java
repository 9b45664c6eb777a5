/* Stand-in for the shizhefei ViewPagerIndicator library (not served): only the members this app calls. */
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.view.View;

/**
 * A tab-wide bar of one colour, height in pixels.
 */
public class ColorBar extends LayoutBar {

	private final int height;

	public ColorBar(Context context, int color, int height, Gravity gravity) {
		super(new View(context), gravity);
		getSlideView().setBackgroundColor(color);
		this.height = height;
	}

	@Override
	public int getHeight(int tabHeight) {
		return height;
	}
}
