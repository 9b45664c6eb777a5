/*
 * A full-screen swipe preview of the paths in the picture_list extra, with a title showing
 * position out of total. onCreate reads the list and sets the title and confirm visibility. It
 * then gives GalleryViewPager a PreviewPagerAdapter that builds one UrlTouchImageView per path up
 * front. Page changes go to PreviewPageListener, and swipeBackLayout.enabled is off from onResume
 * until onDestroy.
 */
package com.norvenex.zhongchou.picturechoose;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvenex.zhongchou.BackClickListener;
import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.R;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;
import ru.truba.touchgallery.TouchView.UrlTouchImageView;

/**
 * 图片预览
 *
 */
public class PicturePreviewActivity extends BaseActivity {

	TextView titleView;
	private LinearLayout backLayout;
	private TextView confirmView;
	private GalleryViewPager galleryPager;

	List<String> pictures;

	private PreviewPagerAdapter pageItems;
	int currentIndex = 0;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_pic_preview);
		initViews();

		pictures = (List<String>) this.getIntent().getSerializableExtra(
				"picture_list");
		// currentIndex holds the picture count here, used as the title's total and as the
		// offscreen limit.
		currentIndex = pictures.size();
		// With no pictures there is nothing to confirm, so the button is hidden and the title
		// reads 0/0; three pictures give 预览图片(1/3).
		if (currentIndex == 0) {
			confirmView.setVisibility(View.GONE);
			titleView.setText("预览图片(0/0)");
		} else {
			titleView.setText("预览图片(" + 1 + "/" + currentIndex + ")");
		}

		pageItems = new PreviewPagerAdapter(this, pictures);
		// The limit equals the count, so the pager keeps every page attached instead of rebuilding
		// pages on swipe.
		galleryPager.setOffscreenPageLimit(currentIndex);
		galleryPager.setAdapter(pageItems);
		galleryPager.setCurrentItem(0);
		galleryPager.setClickable(true);
		galleryPager.setOnClickListener(this);
		galleryPager.setOnPageChangeListener(new PreviewPageListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		swipeBackLayout.enabled = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.pp_layout_back);
		titleView = (TextView) findViewById(R.id.pp_topbar_title);
		confirmView = (TextView) findViewById(R.id.pp_confirm);
		galleryPager = (GalleryViewPager) findViewById(R.id.pp_gallery_vp);

		backLayout.setOnClickListener(new BackClickListener(this));
		confirmView.setOnClickListener(new PreviewConfirmClickListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		swipeBackLayout.enabled = true;
	}

	class PreviewPagerAdapter extends UrlPagerAdapter implements View.OnClickListener {

		private List<UrlTouchImageView> pageItems;
		Context context;

		public PreviewPagerAdapter(Context context, List<String> pictures) {
			super(context, pictures);
			this.context = context;
			buildItems(pictures);

		}

		private void buildItems(List<String> pictures) {
			// Every page view is built once here, so instantiateItem returns the same object for a
			// position each time.
			pageItems = new ArrayList<UrlTouchImageView>();
			for (String path : pictures) {
				UrlTouchImageView item = new UrlTouchImageView(mContext);
				item.getImageView();
				item.setUrl(path);
				item.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				pageItems.add(item);
			}
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
			GalleryViewPager pager = (GalleryViewPager) container;
			// Points the pager at the shown page's image view; object is one of the
			// UrlTouchImageView items returned by instantiateItem.
			pager.mCurrentView = ((UrlTouchImageView) object).getImageView();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the prebuilt view for this position and returns it as the page key.
			container.addView(pageItems.get(position));
			return pageItems.get(position);
		}

		/**
		 * Closes the preview; context must be the PicturePreviewActivity passed in at
		 * construction.
		 */
		@Override
		public void onClick(View v) {
			((PicturePreviewActivity) context).finish();
		}

	}

}
