/*
 * Feeds an indicator view pager with one page per image path in imgURL. Tab views are plain
 * tab_guide inflations with no data bound. Each page view loads its picture at screen width from
 * URLs.IMG_URL_PRE plus the path. When tapped, it opens ImageZSActivity with the whole path array,
 * the tapped index as a string and the prefix.
 */
package com.norvenex.zhongchou.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.telrodex.util.BitmapManager;
import com.telrodex.util.CommonUtil;
import com.telrodex.view.ViewHolder;
import com.norvenex.zhongchou.ImageZSActivity;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.URLs;

public class AutoScrollPageAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter {

	private LayoutInflater inflate;
	private String[] imgURL;
	private Context context;

	public AutoScrollPageAdapter(Context context, String[] imgURL) {
		this.context = context;
		inflate = LayoutInflater.from(context);
		this.imgURL = imgURL;
	}

	@Override
	public View getViewForTab(int position, View convertView, ViewGroup container) {
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.tab_guide, container, false);
		}
		return convertView;
	}

	@Override
	public View getViewForPage(final int position, View convertView, ViewGroup container) {
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.layout_imageview, container, false);
		}
		ImageView bookicon = (ImageView) ViewHolder.get(convertView, R.id.iv_book);

		// A new listener is set on every bind, so a recycled page view opens the position it
		// currently shows rather than the one it was created for.
		bookicon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ImageZSActivity.class);
						intent.putExtra("urls", imgURL);
						intent.putExtra("position", "" + position);
						intent.putExtra("imgPre", URLs.IMG_URL_PRE);
						context.startActivity(intent);
					}
				});
		String imgurl = URLs.IMG_URL_PRE + imgURL[position];
		Log.d("URL", "图书图片地址：" + imgurl);

		int imgWidth = CommonUtil.getScreenWidth(context);
		BitmapManager.getBitmapManager().loadBitmap(context, imgurl, bookicon, null, imgWidth, 0);

		return convertView;
	}

	@Override
	public int getCount() {
		// The page count follows the array passed in, and getViewForPage reads the path at the
		// same index.
		return imgURL.length;
	}

}
