/*
 * Turns part of a point balance into an exchange request. The balance from the launching intent is
 * split into steps of 100 and shown in a picker, and tapping the button sends the chosen step as a
 * GET request. The picker listener keeps current and currentItem matched to the selection, and
 * sumitScoreExchange reads current to build the amount. The reply returns with flag 1 and is
 * Base64-decoded, then passed through Tools.getString with the token before it is parsed. A zero
 * code ends the activity with result 593.
 */
package com.norvenex.zhongchou;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.views.PickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreExchangeActivity extends BaseActivity {

	private Button mBtn;
	private LinearLayout mLinBack;
	private PickerView mPickerView;
	private int score;

	List<String> data = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_exchange);
		initView();
	}

	private void initView() {
		score = getIntent().getIntExtra("score", 0);

		mBtn = (Button) findViewById(R.id.score_btn);
		mLinBack = (LinearLayout) findViewById(R.id.layout_ib_back);
		mPickerView = (PickerView) findViewById(R.id.score_picker);
		setOnClick(mBtn, mLinBack);

		// Integer division drops any remainder, so a balance of 350 gives max 3 and the entries
		// "100 = 1", "200 = 2" and "300 = 3".
		int max = score / 100;
		for (int i = 1; i <= max; i++) {
			data.add(i * 100 + " = " + i + "");
		}
		// The picker starts on the middle entry, which is index 1 (200 points) when max is 3.
		// current must match it because a tap with no change of selection submits this value.
		currentItem = data.get(max / 2);
		current = max / 2;
		mPickerView.setData(data);

		mPickerView.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				currentItem = text;
				// indexOf returns the first match, and each entry holds a different multiple of
				// 100, so the index found is the selected row.
				current = data.indexOf(text);
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_ib_back:
			finish();
			break;
		case R.id.score_btn:
			sumitScoreExchange();
			break;
		}
	}

	String currentItem = "";
	int current;

	private void sumitScoreExchange() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		// item at index n stands for (n + 1) * 100 points
		params.put("score", (current + 1) * 100 + "");
		Log.d("asker", "userid=" + MyApplication.getId() + "&score"
				+ ((current + 1) * 100));
		RequestParams rp = Tools.getParamsQueryNew(params, this);

		// The 1 passed to MyRequestCallBack comes back as the flag in onSuccessResult and
		// onFaileResult, so it must match the case labels there.
		MyApplication.getHttpUtilsInstance().send(
				HttpRequest.HttpMethod.GET,
				URLs.SCORE_TRANFORM, rp,
				new MyRequestCallBack(this, 1, true));
	}

	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		String string = Tools.getString(MyApplication.getToken(),
				Base64.decode(response));
		switch (flag) {
		case 1:
			Log.d("asker", "" + string);
			Result result = Result.parseToT(string, Result.class);
			// A zero code counts as success, and result 593 tells the caller the exchange went
			// through. A null result falls through to the last branch.
			if (MyConstans.objectNotNull(result)
					&& result.getCode().intValue() == 0) {
				UIHelper.ToastMessage(getApplicationContext(), "");
				setResult(593);
				finish();
			} else if (MyConstans.objectNotNull(result)
					&& result.getCode().intValue() != 0) {
				UIHelper.ToastMessage(getApplicationContext(), result.getMsg());

			} else {
				UIHelper.ToastMessage(getApplicationContext(), "");

			}
			break;
		}
	}

	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response, flag);
		// The decoded text is discarded here; only the flag decides which toast appears.
		Tools.getString(MyApplication.getToken(),
				Base64.decode(response));
		switch (flag) {
		case 1:
			UIHelper.ToastMessage(getApplicationContext(), "");
			break;
		}
	}
}
