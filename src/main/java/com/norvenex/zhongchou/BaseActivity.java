/*
 * Shared base of the app's screens. onCreate registers the activity with AppManager and builds a
 * fling detector that closes the screen on a swipe to the right. onDestroy unregisters it and
 * closes any progress dialog. Request results arrive in onSuccessResult and onFaileResult, whose
 * base versions only close the progress dialog, so overrides should call super. Swipe-back fires
 * only for touches fed to detector, for example through onTouch, and only while all three shared
 * switches are on.
 */
package com.norvenex.zhongchou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.telrodex.app.AppManager;

/**
 * 所有界面的基类：网络回复由 MyRequestCallBack 按请求时给的 flag 送到 onSuccessResult / onFaileResult；
 * 进度框；向右滑动关闭界面（由 swipeBackLayout 的开关控制，子类把 detector 接到自己的布局上）。
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener {

	/** 滑动返回的开关，所有界面共用：三个开关都打开时向右滑动才关闭界面 */
	public static class SwipeBackLayout {
		public boolean enabled = true;
		public boolean sliding = true;
		public boolean swipeEnabled = true;
	}

	/**
	 * Static, so switching one flag off affects every screen until it is switched back on.
	 */
	protected static final SwipeBackLayout swipeBackLayout = new SwipeBackLayout();

	/** 界面是否已转入后台 */
	protected boolean flag = false;
	protected GestureDetector detector;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A swipe-back needs more than 200 px to the right and under 100 px of vertical
				// drift. For example, (10, 300) to (250, 350) moves 240 right and 50 down, so it
				// closes the screen. e1 is checked because the down event can be absent.
				if (e1 != null && e2.getX() - e1.getX() > 200 && Math.abs(e2.getY() - e1.getY()) < 100
						&& swipeBackLayout.enabled && swipeBackLayout.sliding && swipeBackLayout.swipeEnabled) {
					finish();
					// Replaces the default exit animation with the two given resources, right
					// after finish().
					overridePendingTransition(R.anim.base_slide_remain, R.anim.base_slide_right_out);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Set this activity as a view's touch listener to give that view swipe-back.
		return detector.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
	}

	private boolean startingFromFragment;

	/**
	 * 支持库中页面 startActivityForResult 走的是带 options 的形式；转给三个参数的形式，
	 * 让子类覆盖的 startActivityFromFragment(Fragment, Intent, int) 都能记下发起的页面。
	 */
	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
		// The three-argument form comes back into this method through the support library. The
		// flag sends that nested call to the superclass instead of recursing without end.
		if (startingFromFragment) {
			super.startActivityFromFragment(fragment, intent, requestCode, options);
			return;
		}
		startingFromFragment = true;
		try {
			startActivityFromFragment(fragment, intent, requestCode);
		} finally {
			// Reset in finally, so a thrown exception cannot leave later calls skipping the
			// redirect.
			startingFromFragment = false;
		}
	}

	/** 给各控件设置点击监听为本界面 */
	public void setOnClick(View... views) {
		// Null views are skipped, so fields a layout lacks can still be passed.
		for (View view : views) {
			if (view != null) {
				view.setOnClickListener(this);
			}
		}
	}

	public void showProgressDialog(String message) {
		showProgressDialog(message, true);
	}

	public void showProgressDialog(String message, boolean cancelable) {
		// Nothing is shown once the activity is finishing.
		if (isFinishing()) {
			return;
		}
		// One dialog per activity is reused. A second call while it is showing only updates the
		// message and the cancelable flag.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public void cancelProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** 请求成功的回复，flag 是请求时给 MyRequestCallBack 的值 */
	public void onSuccessResult(String result, int flag) {
		// Overrides should call super so that the progress dialog closes.
		cancelProgressDialog();
	}

	/** 请求失败 */
	public void onFaileResult(String result, int flag) {
		cancelProgressDialog();
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed here so it does not outlive the activity's window.
		AppManager.getAppManager().removeActivity(this);
		cancelProgressDialog();
		super.onDestroy();
	}
}
