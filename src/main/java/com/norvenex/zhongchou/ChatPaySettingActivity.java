/*
 * Lets the user view and change their chat price. onCreate builds the views and sends a GET for
 * the price configuration with request code 1. onSuccessResult decodes, decrypts and parses that
 * reply into priceSet and shows the current and maximum values. The confirm button does nothing
 * until priceSet has been loaded; after that it checks the typed amount against MaxPrice and sends
 * a PUT with request code 2, and a successful reply to that closes the screen.
 */
package com.norvenex.zhongchou;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrodex.util.ToastUtils;
import com.norvenex.zhongchou.entity.ChatPaySetEntity;
import com.norvenex.zhongchou.entity.ChatPaySetResult;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.HttpCallback;
import com.norvenex.zhongchou.utils.RequestUtils;
import com.norvenex.zhongchou.utils.ResponseDecoder;
import com.norvenex.zhongchou.utils.ValidUtils;

import java.util.HashMap;
import java.util.Map;

public class ChatPaySettingActivity extends BaseActivity {

	private LinearLayout backLayout;
	EditText priceEdit;
	private Button sureButton;
	private TextView priceText;
	private TextView introText;

	/**
	 * Holds the configuration from the code-1 reply. It stays null when that reply is missing,
	 * unparsable or has a nonzero code, and the confirm button is then silently inert.
	 */
	ChatPaySetEntity priceSet;

	/**
	 * One listener is shared by the back layout, the confirm button and the intro link, and it
	 * dispatches on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View ele) {

			switch (ele.getId()) {
			case R.id.chat_pay_set_back:
				finish();
				break;
			case R.id.chat_pay_set_sure:
				// Both guards must pass, so a tap that arrives before the configuration is loaded
				// is ignored without any message.
				if (null != priceEdit && null != priceSet) {
					String ms = priceEdit.getText().toString();
					if (TextUtils.isEmpty(ms)) {
						com.telrodex.util.ToastUtils.show(ChatPaySettingActivity.this,
								"请输入金额");
						return;
					}

					Float mf;
					// Text that is not a number, such as "abc", gets the same prompt as empty
					// input.
					try {
						mf = Float.parseFloat(ms);
					} catch (NumberFormatException e) {
						com.telrodex.util.ToastUtils.show(ChatPaySettingActivity.this,
								"请输入金额");
						return;
					}

					// Rejects zero and negative values: "0" and "-5" both stop here.
					if (0 >= mf) {
						com.telrodex.util.ToastUtils.show(ChatPaySettingActivity.this,
								"金额需要大于0");
						return;
					}

					// The input is in 分, as the limit in the message: MaxPrice 2 shows and
					// compares as 200.
					if (mf > priceSet.MaxPrice * 100) {
						com.telrodex.util.ToastUtils.show(ChatPaySettingActivity.this,
								"最大只能设置" + priceSet.MaxPrice * 100 + "分币");
						return;
					}

					// Sends the text as typed, not the parsed number, so "050" reaches the server
					// as "050".
					updatePrice(ms);
				}

				break;
			case R.id.chat_pay_set_intro:
				startActivity(new Intent(ChatPaySettingActivity.this,
						WebViewActivity.class).putExtra("url",
						URLs.CHAT_PAY_INTRO).putExtra("tag", 11));
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_pay_set);

		initViews();

		loadPrice();

	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.chat_pay_set_back);
		priceEdit = (EditText) findViewById(R.id.chat_pay_set_et);
		sureButton = (Button) findViewById(R.id.chat_pay_set_sure);
		priceText = (TextView) findViewById(R.id.chat_pay_set_max_tv);
		introText = (TextView) findViewById(R.id.chat_pay_set_intro);

		backLayout.setOnClickListener(clickListener);
		sureButton.setOnClickListener(clickListener);
		introText.setOnClickListener(clickListener);
	}

	/**
	 * 获取价格配置
	 */
	private void loadPrice() {
		// This request has no fields of its own, but it still goes through
		// RequestUtils.buildParams like the update request.
		Map<String, String> params = new HashMap<String, String>();
		RequestParams requestParams = RequestUtils.buildParams(params, this);

		MyApplication.getHttpUtils()
				.send(HttpRequest.HttpMethod.GET, URLs.CHAT_PAY_SET, requestParams,
						new HttpCallback(this, 1, false));

	}

	/**
	 * 更新价格
	 */
	final void updatePrice(String p) {
		Map<String, String> params = new HashMap<String, String>();
		// The price is carried as the raw input string, and the PUT goes to the same URL that
		// loadPrice reads from.
		params.put("price", p);
		RequestParams requestParams = RequestUtils.buildParams(params, this);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.PUT, URLs.CHAT_PAY_SET,
				requestParams, new HttpCallback(this, 2, true));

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
	public void onSuccessResult(String result, final int what) {
		super.onSuccessResult(result, what);

		// Every reply is first passed through ResponseDecoder.decode and then
		// RequestUtils.decryptResponse, and only the result of both steps is parsed.
		result = ResponseDecoder.decode(result);
		String str = RequestUtils.decryptResponse(MyApplication.getAppContext(), result);
		MyApplication.log("BaseActivity", "str = " + str);
		// The request code given to each HttpCallback selects the branch: 1 comes from loadPrice
		// and 2 from updatePrice.
		switch (what) {
		case 1:
			ChatPaySetResult vresult = ChatPaySetResult.parseToT(str,
					ChatPaySetResult.class);
			if (ValidUtils.isValid(vresult) && 0 == vresult.getCode()
					&& ValidUtils.isValid(vresult.data)) {
				priceSet = vresult.data;
				// Both values are multiplied by 100 for display, which matches the unit the
				// confirm check compares in.
				priceText.setText("当前价格为: " + priceSet.Price * 100 + "分\n" + "您能设置的最大值为:"
						+ priceSet.MaxPrice * 100 + "分");
			} else if (ValidUtils.isValid(vresult)
					&& !TextUtils.isEmpty(vresult.getMsg())) {
				ToastUtils.show(this, vresult.getMsg());
			} else {
				ToastUtils.show(this, "未获取到价格配置");
			}
			break;
		case 2:
			// 更新价格
			Result result1 = Result.parseToT(str, Result.class);
			if (ValidUtils.isValid(result1) && 0 == result1.getCode()) {
				// 更新成功
				ToastUtils.show(this, "设置成功");
				// The screen closes only after the server accepts the new price.
				finish();
			} else if (ValidUtils.isValid(result1)
					&& !TextUtils.isEmpty(result1.getMsg())) {
				ToastUtils.show(this, result1.getMsg());
			} else {
				ToastUtils.show(this, "设置失败");
			}
			break;
		}
	}

	@Override
	public void onFaileResult(String result, int what) {
		super.onFaileResult(result, what);
		// Any failed request, whether the load or the update, dismisses the progress dialog and
		// shows one generic message.
		cancelProgressDialog();
		ToastUtils.show(this, "操作失败");

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
