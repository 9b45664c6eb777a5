/*
 * Two-step password reset. The first step asks the server to text a code to the phone number (tag
 * 1) and, on success, locks the code button and runs a 60-tick countdown on a background thread.
 * The second step sends the phone number and typed code (tag 2) and, on code 0, opens
 * SetNewPswActivity with the returned randcode, waiting for its result under request code 118. A
 * RESULT_OK from that screen is passed straight back to this screen's caller. count and isFlag are
 * shared between the countdown thread and the UI handler, and onDestroy stops both.
 */
package com.norvenex.zhongchou;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrodex.tool.TelephoneNumber;
import com.telrodex.util.CommonUtil;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.ResetPsw;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.SmsUtils;
import com.norvenex.zhongchou.utils.Tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 密码页
 */
public class ForgetPswActivity extends BaseActivity {

	private static final String TAG = "ForgetPswActivity";
	EditText et_input,et_phoneNumber;
	Button btn_bind, next,btn_getVerify;
	TextView tv_notice;
	LinearLayout back;
	/**
	 * Ticks elapsed in the current countdown; written by the thread and shown by the handler.
	 */
	private int count = 0;
	/**
	 * Keeps the countdown loop running. It is volatile so that clearing it from the UI thread or
	 * onDestroy is seen by the thread.
	 */
	private volatile boolean isFlag = true;
	private String phoneNum = "";
	private String smsCode = "";
	private SmsUtils smsUtils ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_psw);
		// Optional caller-supplied number; it may be null, which initView guards against with
		// isEmpty.
		phoneNum = getIntent().getStringExtra("phone_num");
		initView();
		// The activity itself is the listener; the overridden onClick below branches on view id.
		btn_bind.setOnClickListener(this);
		btn_getVerify.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void initView() {
		btn_bind = (Button) findViewById(R.id.activity_reset_psw);
		btn_getVerify = (Button) findViewById(R.id.activity_bindphone_get);
		et_input = (EditText) findViewById(R.id.activity_bindphone_input);
		et_phoneNumber = (EditText)findViewById(R.id.activity_bindphone_phonenumber);
		if(!TextUtils.isEmpty(phoneNum)){
			et_phoneNumber.setText(phoneNum);
			// Puts the cursor after the pre-filled number.
			et_phoneNumber.setSelection(phoneNum.length());
		}
		back = (LinearLayout) findViewById(R.id.layout_ib_back);
		tv_notice = (TextView) findViewById(R.id.activity_bindphone_notice);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_ib_back:
			finish();
			break;
		case R.id.activity_bindphone_get:
			// The trimmed number must be non-empty and pass isMobileNO before any code is
			// requested.
			phoneNum = et_phoneNumber.getText().toString().trim();
			if(phoneNum.equals("")){
				UIHelper.ToastMessage(this, "");
				return;
			}
			if(!TelephoneNumber.isMobileNO(phoneNum)){
				UIHelper.ToastMessage(this, "");
				return;
			}
			loadVertifyData();
			break;
		case R.id.activity_reset_psw:
			phoneNum = et_phoneNumber.getText().toString().trim();
			smsCode = et_input.getText().toString().trim();
			// Both fields must be filled before the number format is checked.
			if(smsCode.equals("")||phoneNum.equals("")){
				UIHelper.ToastMessage(this, "手机号和短信验证码必填");
				return;
			}
			if(!TelephoneNumber.isMobileNO(phoneNum)){
				UIHelper.ToastMessage(this, "");
				return;
			}
			loadBindData();
			break;
		}
	}

	private void loadVertifyData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tel",
				phoneNum);
		params.put("phoneid", CommonUtil.getIMEI(this));
		RequestParams params2 = Tools.getLoginParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.FORGETPSW, params2,
				new MyRequestCallBack(this, 1, true));
	}

	private void loadBindData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tel",
				phoneNum);
		params.put("smscode", smsCode);
		RequestParams params2 = Tools.getLoginParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.TELVALID, params2,
				new MyRequestCallBack(this, 2, true));
	}
	/**
	 * The last parsed reply to the code request.
	 */
	private Result result;
	
	/**
	 * Performs a GET with a 5-second connect timeout and reads the whole body into memory in 1 KB
	 * chunks before decoding it. Any status other than 200 returns null, and I/O errors are thrown
	 * to the caller.
	 */
	public static Bitmap getImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == 200) {
			InputStream inStream = conn.getInputStream();
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			inStream.close();
			byte[] data = outStream.toByteArray();
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return null;
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch the button. what 1
	 * shows the tick count; what 2 restores the button's colour and makes it clickable again.
	 */
	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// For example, count 5 shows "5)".
				btn_getVerify.setText(count + ")");
				break;

			case 2:
				Log.v(TAG, "");
				btn_getVerify.setTextColor(Color.WHITE);
				btn_getVerify.setText("");
				btn_getVerify.setClickable(true);
			}
		}
	};
	
	@Override
	public void onSuccessResult(String result, int statusCode) {
		super.onSuccessResult(result, statusCode);
		String json = Tools.getString("", Base64.decode(result));
		switch (statusCode) {
		case 1:
			this.result = Result.parseToT(json, Result.class);
			if (MyConstans.objectNotNull(this.result)
					&& (this.result.getCode() == 0 || this.result.getCode() == -5004)) {
				// Reset before each new thread so a repeated request starts counting from zero.
				isFlag = true;
				count = 0;
				tv_notice.setVisibility(View.VISIBLE);
				tv_notice.setText("我们已经向手机号为:" + phoneNum
						+ "发送了一条短信验证码请注意查收");
				btn_getVerify.setTextColor(Color.parseColor("#999999"));
				btn_getVerify.setClickable(false);
				// 启动一个后台任务，每1s执行一次，共60次后恢复按钮
				new Thread() {
					
					public void run() {
						// Each pass sleeps 1 s, increments count and posts what 1, so ticks 1 to
						// 60 are shown. On the pass where count reaches 61, what 2 is posted
						// instead and the loop ends. If sleep is interrupted, that pass posts what
						// 1 without incrementing count.
						while (isFlag) {
							// A fresh Message is made for each pass because each one is handed off
							// to the handler's queue.
							Message msg = new Message();
							try {
								sleep(1000);
								count++;
								if (count > 60) {
									Log.v(TAG, "");
									msg.what = 2;
									mHandler.sendMessage(msg);
									isFlag = false;
									return;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					}
				}.start();
				// This break skips the line below that hides the notice; the other paths fall
				// through to it.
				break;
			} else if(MyConstans.objectNotNull(this.result)){
				Toast.makeText(this, this.result.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
			tv_notice.setVisibility(View.GONE);
			break;
		case 2:
			Log.d("asker", "" + json);
			ResetPsw psw = ResetPsw.parseToT(json,ResetPsw.class);
			if(MyConstans.objectNotNull(psw) && psw.getCode() == 0){
				Intent intent = new Intent(getApplicationContext(),
						SetNewPswActivity.class);
				intent.putExtra("", phoneNum);
				intent.putExtra("randcode", psw.data.randcode);
				// The request code 118 is matched in onActivityResult.
				startActivityForResult(intent,118);
			} else if(MyConstans.objectNotNull(psw)){
				UIHelper.ToastMessage(this, psw
					.getMsg());
			}
			
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode== 118 && resultCode == RESULT_OK){
			// Forwards the new-password screen's data intent to this screen's caller.
			setResult(RESULT_OK,data);
			finish();
		}
			
	}

	@Override
	public void onFaileResult(String result, int statusCode) {
		super.onFaileResult(result, statusCode);
		// Any failed request hides the "code sent" notice.
		UIHelper.ToastMessage(this, "");
		tv_notice.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Clearing isFlag ends the loop at its next check, and removeCallbacksAndMessages(null)
		// drops tick messages already queued.
		isFlag = false;
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
