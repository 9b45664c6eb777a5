/* Stand-in for the NIM UIKit zoomable image's gesture listener (not served): tap and long press. */
package com.netease.nim.uikit.common.ui.imageview;

public interface ImageGestureListener {
	void onImageGestureSingleTapConfirmed();

	void onImageGestureLongPress();
}
