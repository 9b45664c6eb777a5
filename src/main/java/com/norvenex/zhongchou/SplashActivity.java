/*
 * Shows the splash layout for about two seconds, then picks the next screen on the main thread. A
 * background thread sleeps and, in a finally block, posts an empty message so the switch happens
 * even if the sleep is interrupted; the handler opens the guide when the stored version code
 * differs from the current one, otherwise the main screen.
 */
package com.norvenex.zhongchou;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrodex.util.SharedPreferencesUtils;
import com.norvenex.zhongchou.entity.UserInfo;
import com.norvenex.zhongchou.guide.GuideActivity;
import com.norvenex.zhongchou.utils.Tools;

public class SplashActivity extends BaseActivity{
	private TextView versionText;
	private UserInfo userInfo;
	private RelativeLayout rootLayout;
	private static final String TAG = "SplashActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		new Thread(){

			@Override
			public void run() {
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}finally{
					mHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			// 判断程序是否第一次运行
			SharedPreferences shared = getSharedPreferences("boot_first_shared",  MODE_PRIVATE);
			// 取得应用程序版本code
			int softVersion = shared.getInt("soft_version", 0);
			int currentCode = Tools.getVersionCode(SplashActivity.this);
			// The stored value defaults to 0, so both a first run and an update differ; the new
			// code is saved first so the guide shows once per version.
			if (softVersion != currentCode){ // 第一次运行或更新后显示引导页面
				SharedPreferences.Editor editor = shared.edit();
				editor.putInt("soft_version", currentCode);
				editor.commit();
				startActivity(new Intent(SplashActivity.this,
						GuideActivity.class));
				finish();
			}else{
				
				//已登录则直接进入主页面；未登录则清除登录信息后进入主页面
				if (MyApplication.getIsLogin()) {
					
					startActivity(new Intent(SplashActivity.this,
							MainActivity.class));
					overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
					finish();
				}else{
					// A logged-out start clears the saved ID and token before entering the main
					// screen.
					SharedPreferencesUtils.setParam(getApplicationContext(), "ID", "");
					SharedPreferencesUtils.setParam(getApplicationContext(), "ACCOUNT_TOKEN", "");
					startActivity(new Intent(getApplicationContext(),
							MainActivity.class));
					finish();
				}
			}
		}

	};
}
