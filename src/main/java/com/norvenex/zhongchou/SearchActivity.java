/*
 * Collects a search term and hands it back to the activity that started it. A non-empty trimmed
 * entry is returned with RESULT_OK under the extra "search"; an empty one only shows a toast.
 * Views are bound by xUtils annotation injection, so ViewUtils.inject must run after
 * setContentView and before the listeners are set.
 */
package com.norvenex.zhongchou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SearchActivity extends BaseActivity {

	/**
	 * 返回按钮
	 */
	@ViewInject(R.id.layout_ib_back)
	LinearLayout back;

	/**
	 * 搜索按钮
	 */
	@ViewInject(R.id.layout_ib_search)
	LinearLayout search;

	@ViewInject(R.id.tv_autocomplete)
	AutoCompleteTextView autoText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ViewUtils.inject(this);
		back.setOnClickListener(this);
		search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_ib_back:
			finish();
			overridePendingTransition(R.anim.activity_in, R.anim.search_exit);
			break;
		case R.id.layout_ib_search:
			String inputContent = autoText.getText().toString().trim();
			// Input made only of spaces is trimmed to empty and rejected here.
			if (inputContent == null || inputContent.equals("")) {
				Toast.makeText(SearchActivity.this, "请输入要搜索的内容",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("search", inputContent);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.activity_in, R.anim.search_exit);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Every exit path plays the same exit animation.
		overridePendingTransition(R.anim.activity_in, R.anim.search_exit);
	}
}
