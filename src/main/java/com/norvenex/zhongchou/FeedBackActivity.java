/*
 * Feedback form with four required text fields: opinion, name, phone and email. One click listener
 * handles both the back and submit buttons. Validation stops at the first empty field. Otherwise
 * the form is posted together with the current user id. A reply with code 0 thanks the user and
 * closes the screen, and any other parsed reply shows the server's message.
 */
package com.norvenex.zhongchou;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈页
 */
public class FeedBackActivity extends BaseActivity {
	private final String TAG = "FeedBackActivity";
	private EditText content;
	private EditText name;
	private EditText tel;
	private EditText email;
	private LinearLayout back;
	private LinearLayout commit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.feedback_layout);
		initView();
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.feed_ib_back);
		commit = (LinearLayout) findViewById(R.id.feed_layout_commit);
		content = (EditText) findViewById(R.id.feed_content);
		name = (EditText) findViewById(R.id.feed_name);
		tel = (EditText) findViewById(R.id.feed_tel);
		email = (EditText) findViewById(R.id.feed_email);
		back.setOnClickListener(listener);
		commit.setOnClickListener(listener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shared by the back and submit views; branches on the id of the clicked view.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.feed_ib_back:
				FeedBackActivity.this.finish();
				break;
			case R.id.feed_layout_commit:
				// Fields are checked in screen order and only the first empty one is reported. For
				// example, with the opinion filled and the name blank, only the name toast appears
				// and nothing is sent. The checks only test for emptiness, so whitespace or any
				// phone or email format passes.
				if (TextUtils.isEmpty(FeedBackActivity.this.content.getText())) {
					UIHelper.ToastMessage(FeedBackActivity.this, "意见不能为空，请您先填写意见");
				} else if(TextUtils.isEmpty(FeedBackActivity.this.name.getText())){
					UIHelper.ToastMessage(FeedBackActivity.this, "称呼不能为空，请留下您的称呼");
				} else if(TextUtils.isEmpty(FeedBackActivity.this.tel.getText())){
					UIHelper.ToastMessage(FeedBackActivity.this, "联系电话不能为空，请留下您的电话，方便我们联系您");
				} else if(TextUtils.isEmpty(FeedBackActivity.this.email.getText())){
					UIHelper.ToastMessage(FeedBackActivity.this, "邮箱不能为空，请填写您的邮箱，方便我们联系您");
				} else {
					commitContent();
				}
				break;
			}
		}
	};

	/**
	 * Text is sent exactly as typed, without trimming, along with the id from
	 * MyApplication.getId().
	 */
	public void commitContent() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		params.put("content", content.getText().toString());
		params.put("tel", tel.getText().toString());
		params.put("realname", name.getText().toString());
		params.put("email", email.getText().toString());
		// Uses the non-login Tools helper to build the request parameters, unlike the login
		// screens.
		RequestParams params2 = Tools.getParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.FEEDBACK,
				params2, new MyRequestCallBack(this, 2, true));
	}
	
	@Override
	public void onSuccessResult(String result, int statusCode) {
		super.onSuccessResult(result, statusCode);
		// The reply is Base64-decoded and then run through Tools.getString with the session token.
		String json = Tools.getString(MyApplication.getToken(),
				Base64.decode(result));
		switch (statusCode) {
		case 2:
			Result feedback = Result.parseToT(json, Result.class);
			// Only code 0 counts as success. A reply that fails to parse shows no toast and keeps
			// the form open.
			if (MyConstans.objectNotNull(feedback) && feedback.getCode() == 0) {
				UIHelper.ToastMessage(FeedBackActivity.this, "提交成功，谢谢");
				finish();
			} else if (MyConstans.objectNotNull(feedback)) {
				UIHelper.ToastMessage(FeedBackActivity.this, feedback.getMsg());
			}
			break;
		}
	}
	
	@Override
	public void onFaileResult(String result, int statusCode) {
		super.onFaileResult(result, statusCode);
		// Failure bodies are decoded the same way, but only logged with the status code.
		String json = Tools.getString(MyApplication.getToken(),
				Base64.decode(result));
		Log.d(TAG, json + statusCode);
	}
}
