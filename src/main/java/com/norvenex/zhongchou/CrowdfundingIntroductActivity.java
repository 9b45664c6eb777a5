/*
 * Shows HTML passed in the "content" extra in a WebView, with back and share buttons. The same
 * content is written through FileUtils.saveHtmlFile before the layout is set, while the page on
 * screen comes straight from the string. The sharing controller is fetched after the page loads,
 * and the share button passes it to ShareUtils.
 */
package com.norvenex.zhongchou;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.controller.UMSocialService;
import com.norvenex.zhongchou.utils.FileUtils;
import com.norvenex.zhongchou.utils.ShareUtils;

public class CrowdfundingIntroductActivity extends BaseActivity {
	@ViewInject(R.id.layout_ib_back)
	LinearLayout layout_back;
	@ViewInject(R.id.layout_share)
	LinearLayout layout_share;// 自定义分享
	/**
	 * Name of the saved copy under the app's files directory, which loadData opens through a file
	 * URL.
	 */
	private static final String HTML_FILE_NAME = "crowdfundingIntro.html";
	private WebView mWebView;
	private UMSocialService mController;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		content = getIntent().getStringExtra("content");
		FileUtils.saveHtmlFile(content, getApplicationContext());

		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_crowdfunding_introduct);
		ViewUtils.inject(this);
		mWebView = (WebView) findViewById(R.id.webview);
		layout_back.setOnClickListener(this);
		layout_share.setOnClickListener(this);

		// Loads the HTML string with no base URL, so relative links inside it have no base to
		// resolve against.
		mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		mController = MyApplication.getUmentControl(this);
	}

	private void loadData() {
		mWebView.loadUrl("file://" + getFilesDir().getAbsolutePath() + "/"
				+ HTML_FILE_NAME);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_ib_back:
			this.finish();
			break;
		case R.id.layout_share://自定义分享
			// Opens the share panel with an empty title and text and no image, using the
			// controller obtained in onCreate.
			ShareUtils.openUmengShare("", "", null, mController, this);
			break;
		default:
			break;
		}

	}
}
