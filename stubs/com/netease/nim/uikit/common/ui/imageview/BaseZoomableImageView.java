/* Stand-in for the NIM UIKit zoomable image view (not served): a plain image view (no zoom) that reports taps and
 * long presses to its gesture listener. */
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class BaseZoomableImageView extends ImageView {

	public BaseZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageGestureListener(final ImageGestureListener listener) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onImageGestureSingleTapConfirmed();
			}
		});
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.onImageGestureLongPress();
				return true;
			}
		});
	}
}
