/*
 * Runs the change-password screen. submitPsw reads the old password and the new one typed twice,
 * and checks them locally. setPsw then sends a PUT request tagged 4369 through the shared
 * HttpUtils. The reply comes back to onSuccessResult or onFaileResult under that same tag. A reply
 * with code 0 shows a success toast and closes the screen.
 */
package com.norvenex.zhongchou;

import android.os.Bundle;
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

public class ModifyPswActivity extends BaseActivity {
	private LinearLayout layout_ib_back;
	private EditText mEtNewPsw, mEtNewPswAgain, mEtOldPsw;
	private Button mBtnSure;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_modify_psw);
		initView();
	}

	private void initView() {
		mBtnSure = (Button) findViewById(R.id.modify_sure_btn);
		mEtNewPsw = (EditText) findViewById(R.id.modify_newpsw_psw);
		mEtNewPswAgain = (EditText) findViewById(R.id.modify_newpsw_again);
		mEtOldPsw = (EditText) findViewById(R.id.modify_oldpsw);
		layout_ib_back = (LinearLayout) this.findViewById(R.id.layout_ib_back);
		// These are the two views whose ids onClick below handles.
		setOnClick(mBtnSure, layout_ib_back);
	}

	@Override
	public void onSuccessResult(String jsonStr, int method) {
		super.onSuccessResult(jsonStr, method);
		// The reply body is Base64-decoded, then passed with the stored account token to
		// Tools.getString, and Result parses that output.
		String object = Tools.getString(MyApplication.getToken(),
				Base64.decode(jsonStr));
		switch (method) {
		// 4369 is the tag setPsw gives MyRequestCallBack, so only replies to that request reach
		// this branch; any other tag does nothing.
		case 4369:
			Result result = Result.parseToT(object, Result.class);
			if (MyConstans.objectNotNull(result)
					&& result.getCode().intValue() == 0) {
				UIHelper.ToastMessage(getApplicationContext(), "密码修改成功");
				finish();
			} else {
				// A reply that parses to null shows no message at all.
				if (MyConstans.objectNotNull(result)
						&& result.getCode().intValue() != 0) {
					UIHelper.ToastMessage(getApplicationContext(),
							result.getMsg());
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFaileResult(String err_str, int method) {
		super.onFaileResult(err_str, method);
		Tools.getString(MyApplication.getToken(),
				Base64.decode(err_str));
		switch (method) {
		case 4369:
			UIHelper.ToastMessage(getApplicationContext(), "请求失败");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_ib_back:
			this.finish();
			break;
		case R.id.modify_sure_btn:
			submitPsw();
			break;
		default:
			break;
		}
	}

	private void submitPsw() {
		String oldPsw = mEtOldPsw.getText().toString().trim();
		String newPsw = mEtNewPsw.getText().toString().trim();
		String newPswAgain = mEtNewPswAgain.getText().toString().trim();
		// Checks run on trimmed text. "abcdefg" (7 characters) passes; "abcdef" (6) fails, because
		// more than six means at least seven. The old password is not checked and is sent even
		// when empty.
		if (newPsw.length() > 6
				&& newPsw.equals(newPswAgain)) {
			// Rejects all-digit passwords: "1234567" is refused, while "abc1234" goes on to
			// setPsw.
			if (newPsw.matches("^[0-9]*$")) {
				UIHelper.ToastMessage(getApplicationContext(), "密码不能只为数字");
			} else {
				setPsw(oldPsw, newPsw);
			}
		} else {
			UIHelper.ToastMessage(getApplicationContext(), "密码必须大于六位，两次输入新密码一致");
		}
	}

	private void setPsw(String oldPsw, String newPsw) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", MyApplication.getId());
		map.put("oldpassword", oldPsw);
		map.put("password", newPsw);
		// The map keys userid, oldpassword and password become the request parameters of the PUT
		// to URLs.MODIFY_PASSWORD.
		RequestParams params = Tools.getParamsQueryNew(map, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.PUT,
				URLs.MODIFY_PASSWORD, params,
				new MyRequestCallBack(this, 4369, true));
	}
}
