package com.norvenex.zhongchou.homeslider;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvenex.zhongchou.entity.HomeSpliderInfo;
import com.norvenex.zhongchou.entity.URLs;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页轮播图的一张图片
 */
public class ViewFactory {

	/**
	 * @param width 宽，像素
	 * @param heightDp 高，dp
	 */
	public static ImageView getImageView(Context context, HomeSpliderInfo info, int width, int heightDp) {
		ImageView imageView = new ImageView(context);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp,
				context.getResources().getDisplayMetrics());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(width > 0 ? width
				: ViewGroup.LayoutParams.MATCH_PARENT, height));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (info != null && info.Pic != null && info.Pic.length() > 0 && ImageLoader.getInstance().isInited()) {
			String url = info.Pic.startsWith("http") ? info.Pic : URLs.HOST + info.Pic;
			ImageLoader.getInstance().displayImage(url, imageView);
		}
		return imageView;
	}
}
