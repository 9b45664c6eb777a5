/*
 * Shows a list of image paths as a swipeable full-screen gallery and lets the user confirm the
 * selection. onCreate reads the list from the launching intent, PagerAdapter builds one touch
 * image view per path, and a page listener keeps the title counter in step with the selected page.
 * The confirm button hands the same list to one of three screens chosen by
 * ChoosePicActivity.CHOOSE_PIC_BY, through that screen's static setter rather than the intent, and
 * then closes this screen.
 */
package com.dranenor.zhongchou.picturechoose;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.EditUserInfoActivity;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.WriteWordActivity;
import com.norvenex.zhongchou.views.MyViewPager;
import com.norvenex.zhongchou.xgtalk.IMDetailActivity;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.TouchView.UrlTouchImageView;

public class PicturePreviewActivity extends BaseActivity {

	private LinearLayout back;
	private TextView titleText;
	private TextView sendText;

	private GalleryViewPager viewPager;
	private PagerAdapter adapter;
	/**
	 * Paths received under the "picture_list" extra; the same list backs the pages and is what the
	 * confirm button passes on.
	 */
	List<String> urls;
	private int urlsSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		setContentView(R.layout.activity_pic_preview);
		initView();
		urls = (List<String>) getIntent().getSerializableExtra("picture_list");
		urlsSize = urls.size();

		// With no pictures there is nothing to send, so the confirm button is hidden and the
		// counter reads 0/0.
		if (urlsSize == 0) {
			sendText.setVisibility(View.GONE);
			titleText.setText("预览图片(0/0)");
		} else {
			titleText.setText("预览图片(1/" + urlsSize + ")");
		}

		adapter = new PagerAdapter(this, urls);
		// Keeping every page off-screen alive matches the adapter, which builds all page views up
		// front and hands back the same view for an index each time.
		viewPager.setOffscreenPageLimit(urlsSize);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		viewPager.setClickable(true);
		viewPager.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Pages are zero-based while the title is one-based: selecting position 2 of 5
				// shows (3/5).
				titleText.setText("预览图片(" + (position + 1) + "/" + urlsSize + ")");
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The inherited swipeBackLayout's sliding flag is off while this screen is resumed and is
		// only set back to true in onDestroy.
		swipeBackLayout.sliding = false;
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.pp_layout_back);
		titleText = (TextView) findViewById(R.id.pp_topbar_title);
		sendText = (TextView) findViewById(R.id.pp_confirm);
		viewPager = (GalleryViewPager) findViewById(R.id.pp_gallery_vp);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// 0 opens IMDetailActivity, 1 WriteWordActivity and 2 EditUserInfoActivity; each
				// gets the path list through its static setImagePathList before the intent starts
				// it.
				switch (ChoosePicActivity.CHOOSE_PIC_BY) {
					case 0:
						IMDetailActivity.setImagePathList(urls);
						intent.setClass(PicturePreviewActivity.this, IMDetailActivity.class);
						break;

					case 1:
						WriteWordActivity.setImagePathList(urls);
						intent.setClass(PicturePreviewActivity.this, WriteWordActivity.class);
						break;

					case 2:
						EditUserInfoActivity.setImagePathList(urls);
						intent.setClass(PicturePreviewActivity.this, EditUserInfoActivity.class);
						break;

					default:
						break;
				}
				// CLEAR_TOP with SINGLE_TOP returns to an existing instance of the target if it is
				// already in the task, closing the screens above it instead of stacking a new
				// copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		swipeBackLayout.sliding = true;
	}

	class PagerAdapter extends BasePagerAdapter implements View.OnClickListener {

		private List<UrlTouchImageView> urlTouchs;

		Context context;

		public PagerAdapter(Context context, List<String> resources) {
			super(context, resources);
			this.context = context;
			initImageList(resources);
		}

		/**
		 * Builds one full-size UrlTouchImageView per path in list order, so a page index equals a
		 * list index.
		 */
		private void initImageList(List<String> resources) {
			urlTouchs = new ArrayList<UrlTouchImageView>();
			for (String path : resources) {
				UrlTouchImageView iv = new UrlTouchImageView(mContext);
				iv.getImageView();
				iv.setUrl(path);
				iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				urlTouchs.add(iv);
			}
		}

		/**
		 * Records on the gallery pager the inner image view of the page now in front; the cast
		 * relies on instantiateItem returning UrlTouchImageView keys.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			((GalleryViewPager) container).mCurrentView = ((UrlTouchImageView) object).getImageView();
		}

		/**
		 * Adds the prebuilt view for this index to the pager and returns that view itself as the
		 * page key.
		 */
		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			collection.addView(urlTouchs.get(position));
			return urlTouchs.get(position);
		}

		/**
		 * Casts the stored context, so it assumes the adapter was built with a
		 * PicturePreviewActivity, as onCreate does.
		 */
		@Override
		public void onClick(View v) {
			PicturePreviewActivity pp = (PicturePreviewActivity) context;
			pp.finish();
		}
	}

}
