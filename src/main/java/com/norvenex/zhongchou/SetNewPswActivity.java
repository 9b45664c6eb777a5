/*
 * Final step of a password reset. It takes the phone number and verification code from the
 * launching intent, checks that the new password was typed the same way twice, and posts it with
 * the user id to the reset endpoint. The request is tagged with flag 4369, which onSuccessResult
 * uses to parse the decoded reply. A zero code returns RESULT_OK with the phone number and new
 * password for the caller to use; a non-zero code shows the server's message.
 */
package com.norvenex.zhongchou;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

public class SetNewPswActivity extends BaseActivity {

	private LinearLayout back;
	private Button mBtnSure;
	private EditText mEtPsw, mEtPswAgain;
	String randcode;
	String tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_newpsw);
		Intent intent = getIntent();
		tel = intent.getStringExtra("");
		randcode = intent.getStringExtra("randcode");
		Log.d("asker", "忘记密码的数据" + tel);

		initView();
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.layout_ib_back);
		mBtnSure = (Button) findViewById(R.id.set_newpsw_btn);

		mEtPsw = (EditText) findViewById(R.id.set_newpsw_psw);
		mEtPswAgain = (EditText) findViewById(R.id.set_newpsw_psw_again);

		mBtnSure.setOnClickListener(this);
		back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_ib_back:
			finish();
			break;
		case R.id.set_newpsw_btn:
			checkPsw();
			break;
		default:
			break;

		}
	}

	private void checkPsw() {
		String psw = mEtPsw.getText().toString().trim();
		String pswAgain = mEtPswAgain.getText().toString().trim();
		// A password passes only with more than six characters, so at least seven, and at least
		// one non-digit. "abc1234" passes, while "1234567" (digits only) and "abcdef" (too short)
		// fail.
		if (psw.length() > 6 && !(psw.matches("^[0-9]*$"))) {
			// 符合密码的规则
			if (psw.equals(pswAgain)) {
				// 提交新密码
				submitData(psw);
			} else {
				UIHelper.ToastMessage(getApplicationContext(), "两次输入密码不一致");
			}

		} else {
			UIHelper.ToastMessage(getApplicationContext(),
					"密码必须大于六位，并且不能只包含数字");
		}
	}

	private void submitData(String psw) {
		String rand = "";
		for (int i = 1; i <= 4; i++) {
			int ma = (int) (Math.random() * 25 + 65);
			char ca = (char) ma;
			rand += ca;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		params.put("tel", tel);
		params.put("password", psw);
		params.put("randcode", randcode);
		RequestParams rp = Tools.getLoginParamsQueryNew(params, this);
		// The request is a POST, and 4369 is the flag that returns in both callbacks.
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
				URLs.SET_NEWPSW, rp, new MyRequestCallBack(this, 4369, true));

	}

	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		Log.d("asker", "" + response);

		// Unlike the score screens, no stored token is passed to Tools.getString when this reply
		// is decoded.
		String string = Tools.getString("", Base64.decode(response));
		switch (flag) {
		case 4369:
			Result result = Result.parseToT(string, Result.class);
			// A null result matches neither branch, so no message appears and the screen stays
			// open.
			if (MyConstans.objectNotNull(result)
					&& result.getCode().intValue() == 0) {
				UIHelper.ToastMessage(getApplicationContext(), "密码修改成功");
				Intent intentData = new Intent();
				intentData.putExtra("phoneNum", tel);
				// The password is read from the field again and trimmed as in checkPsw, so it
				// equals the value sent unless the field was edited in the meantime.
				intentData.putExtra("passWord", mEtPsw.getText().toString()
						.trim());
				setResult(RESULT_OK, intentData);
				finish();
			} else if (MyConstans.objectNotNull(result)
					&& result.getCode().intValue() != 0) {
				UIHelper.ToastMessage(getApplicationContext(), result.getMsg());
			}
			break;
		}
	}

	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response, flag);
		// Failures are only logged, so the user sees no message and the screen stays open.
		Log.d("asker", "" + response);
	}

}
