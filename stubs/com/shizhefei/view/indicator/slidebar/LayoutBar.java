/* Stand-in for the shizhefei ViewPagerIndicator library (not served): only the members this app calls. */
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A bar made from a layout. A fixed width or height in the layout is kept; otherwise it takes the
 * tab's size.
 */
public class LayoutBar implements ScrollBar {

	private final View view;
	private final Gravity gravity;

	public LayoutBar(Context context, int layoutId, Gravity gravity) {
		this(LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false), gravity);
	}

	protected LayoutBar(View view, Gravity gravity) {
		this.view = view;
		this.gravity = gravity;
	}

	@Override
	public Gravity getGravity() {
		return gravity;
	}

	@Override
	public View getSlideView() {
		return view;
	}

	@Override
	public int getWidth(int tabWidth) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		return lp != null && lp.width > 0 ? lp.width : tabWidth;
	}

	@Override
	public int getHeight(int tabHeight) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		return lp != null && lp.height > 0 ? lp.height : tabHeight;
	}
}
