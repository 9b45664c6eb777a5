/*
 * Displays the text passed in the scan_result intent extra in a TextView, leaving the view
 * unchanged when the extra is missing or empty, with a back control that closes the screen.
 */
package com.norvenex.zhongchou;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 扫码结果activity
 * 类名称：ScanReusltActivity
 */
public class ScanReusltActivity extends BaseActivity {
	
	/**
	 * Intent extra key under which callers put the scanned text that onCreate reads.
	 */
	public static final String SCAN_RESULT = "scan_result";
	private LinearLayout back;
	private TextView tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanresult);
		tv = (TextView) findViewById(R.id.scanresult_content_tv);
		back = (LinearLayout) findViewById(R.id.layout_ib_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String content = getIntent().getStringExtra(SCAN_RESULT);
		if (!TextUtils.isEmpty(content)){
			tv.setText(content);
		}
	}
}
