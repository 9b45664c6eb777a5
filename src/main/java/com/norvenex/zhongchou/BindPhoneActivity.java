/*
 * Binds a mobile number to the signed-in user in three network steps that share one reply path. On
 * creation a picture captcha is fetched on a background thread and posted to mHandler. The
 * get-code button sends the number, device IMEI and captcha to request an SMS; on success a second
 * thread counts down through the same handler. The bind button sends user id, number and SMS code;
 * a successful reply saves token and id, then requests user info, and that reply, or its failure,
 * ends the activity with RESULT_OK. The flag (1, 2 or 3) given to each MyRequestCallBack picks the
 * branch in onSuccessResult and onFaileResult.
 */
package com.norvenex.zhongchou;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telrodex.tool.TelephoneNumber;
import com.telrodex.util.CommonUtil;
import com.telrodex.util.SharedPreferencesUtils;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.LoginResult;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UserInfo;
import com.norvenex.zhongchou.entity.UserInfoResult;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录里面的 手机绑定界面
 * 
 * @ClassName: BindPhoneActivity
 * 
 */
public class BindPhoneActivity extends BaseActivity {

	private static final String TAG = "BindPhoneActivity";

	@ViewInject(R.id.layout_ib_back)
	LinearLayout back;

	@ViewInject(R.id.image_vertify)
	ImageView image_vertify;// 点击重新获取验证码

	@ViewInject(R.id.activity_bindphone_notice)
	TextView tv_notice; // 提示验证码

	@ViewInject(R.id.activity_bindphone_phonenumber)
	EditText et_phoneNumber;// 手机号输入框

	@ViewInject(R.id.input_vertify)
	EditText et_image;// 图形验证码输入框

	@ViewInject(R.id.activity_bindphone_input)
	EditText et_input;// 短信验证码输入框

	@ViewInject(R.id.activity_bindphone_get)
	Button btn_getVerify;// 获取验证码

	@ViewInject(R.id.activity_bindphone_bind)
	Button btn_bind;// 绑定确定按钮

	private LoginResult result;
	private UserInfo userInfo;// 用户信息

	/**
	 * Seconds elapsed in the resend countdown, shown on the button; reset to 0 on each successful
	 * SMS request before the counting thread starts.
	 */
	private int count = 0;

	/**
	 * Volatile because the UI thread writes it (SMS success, onDestroy) while the countdown thread
	 * reads it; false ends that thread's loop.
	 */
	private volatile boolean isFlag = true;

	/**
	 * Read from the input at click time and kept, because the SMS reply later quotes it in the
	 * notice text.
	 */
	private String phoneNum = "";// 手机号
	private String imageCode = "";// 图形验证码

	private String smsCode = "";// 手机短信验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status bar flag exists only from API 19, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 19) {// android4.4之上才有 沉浸式状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_bindphone);
		ViewUtils.inject(this);

		// Fetched at once so the captcha shows before the user types; tapping the image calls this
		// again for a fresh one.
		threadLoadImage();// 请求图形验证码网络图片

		btn_bind.setOnClickListener(this);
		btn_getVerify.setOnClickListener(this);
		back.setOnClickListener(this);
		image_vertify.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_ib_back:// 返回按钮
			finish();
			break;

		case R.id.image_vertify:// 获取验证码
			threadLoadImage();
			break;

		case R.id.activity_bindphone_get:// 根据手机号获取验证码按钮
			phoneNum = et_phoneNumber.getText().toString().trim();
			imageCode = et_image.getText().toString().trim();
			// Empty fields are rejected before the format check, so the two toasts never appear
			// together.
			if (imageCode.equals("") || phoneNum.equals("")) {
				UIHelper.ToastMessage(BindPhoneActivity.this, "手机号和图片验证码必填");
				return;
			}
			if (!TelephoneNumber.isMobileNO(phoneNum)) {
				UIHelper.ToastMessage(BindPhoneActivity.this, "请填写正确的电话号码");
				return;
			}
			loadVertifyData();
			break;

		case R.id.activity_bindphone_bind: // 绑定按钮
			phoneNum = et_phoneNumber.getText().toString().trim();
			imageCode = et_image.getText().toString().trim();
			smsCode = et_input.getText().toString().trim();
			// Binding needs only the number and the SMS code; the picture captcha was already
			// checked when the SMS was requested.
			if (smsCode.equals("") || phoneNum.equals("")) {
				UIHelper.ToastMessage(BindPhoneActivity.this, "手机号和短信验证码必填");
				return;
			}
			if (!TelephoneNumber.isMobileNO(phoneNum)) {
				UIHelper.ToastMessage(BindPhoneActivity.this, "请填写正确的电话号码");
				return;
			}

			loadBindData();
			break;

		default:
			break;
		}
	}

	/**
	 * 通过手机号 获取短信验证码
	 * 
	 * @return void
	 */
	private void loadVertifyData() {
		Map<String, String> params = new HashMap<String, String>();// 请求参数
		params.put("tel", phoneNum);
		// The same IMEI goes as phoneid in the captcha image URL, so both requests carry one
		// device id.
		params.put("phoneid", CommonUtil.getIMEI(this));
		params.put("vercode", imageCode);
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		// Flag 1 routes the reply to the SMS branch of onSuccessResult.
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.SENDSMS, rp,
				new MyRequestCallBack(this, 1, true));
	}

	/**
	 * 绑定手机号码网络请求
	 * 
	 * @return void
	 */
	private void loadBindData() {
		Map<String, String> params = new HashMap<String, String>();// 请求参数
		params.put("userid", MyApplication.getId());
		params.put("tel", phoneNum);
		params.put("randstr", smsCode);
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		// Flag 2 routes the reply to the bind branch.
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.BIND_PHONENUMBER, rp,
				new MyRequestCallBack(this, 2, true));
	}

	//通过图片路径获取图片数据  
	public static Bitmap getImage(String path) throws Exception {
		// Returns null for any status other than 200; the connect timeout is 5 seconds, and the
		// finally block disconnects on every path, including thrown errors.
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			//通过输入流获得图片数据  
			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				try {
					byte[] buffer = new byte[1024];
					int len;
					while ((len = inStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
				} finally {
					inStream.close();
				}
				byte[] data = outStream.toByteArray();
				//把字节数组转换为bitmap  
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}

			return null;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Built on the main thread, so its messages touch views safely: what 0 shows the captcha, 1
	 * shows the countdown, 2 restores the resend button.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Bitmap bitmap = (Bitmap) msg.obj;
				image_vertify.setImageBitmap(bitmap);
				break;

			case 1:
				btn_getVerify.setText("重新发送(" + count + ")");
				break;

			case 2:
				Log.v(TAG, "重新发送>>>");
				btn_getVerify.setTextColor(Color.BLACK);
				btn_getVerify.setText("重新发送");
				btn_getVerify.setClickable(true);
				break;

			default:
				break;
			}

		};
	};

	/** 图形验证码 */
	private void threadLoadImage() {
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 0;
				try {
					String url = URLs.GET_PIC_VERCODE + "?phoneid=" + CommonUtil.getIMEI(BindPhoneActivity.this);
					msg.obj = getImage(url);
					// On any exception no message is sent, and the previous captcha image stays.
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		// Each reply is Base64-decoded and passed with the stored token to Tools.getString before
		// any parsing.
		String string = Tools.getString(MyApplication.getToken(), Base64.decode(response));
		switch (flag) {
		case 1:// 根据手机号发验证码
			Result parsedResult = Result.parseToT(string, Result.class);
			if (MyConstans.objectNotNull(parsedResult) && parsedResult.getCode() == 0) {
				isFlag = true;// 恢复boolean标识符
				count = 0;
				tv_notice.setVisibility(View.VISIBLE);
				tv_notice.setText("我们已经向手机号为:" + phoneNum + "发送了一条短信验证码请注意查收");
				btn_getVerify.setTextColor(Color.parseColor("#999999"));
				// The button stays grey and disabled until the countdown posts message 2.
				btn_getVerify.setClickable(false);
				// 倒计时线程: 每秒更新一次按钮文字, 超过60秒后恢复按钮并结束循环
				new Thread() {
					@Override
					public void run() {
						// Each pass sleeps one second and then increments count; counts 1 to 60
						// post message 1 ("重新发送(1)" up to "(60)"), and at 61 it posts message 2
						// and stops, so the button reopens after about 61 seconds.
						while (isFlag) {
							Message msg = new Message();
							try {
								sleep(1000);
								count++;
								if (count > 60) {
									Log.v(TAG, "消息2>>>");
									msg.what = 2;
									mHandler.sendMessage(msg);
									isFlag = false;
									break;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					};
				}.start();

			} else {
				if (MyConstans.objectNotNull(parsedResult)) {
					Toast.makeText(this, parsedResult.getMsg(), Toast.LENGTH_SHORT).show();
				}

				// Hides the notice when the server refuses or the reply cannot be parsed.
				tv_notice.setVisibility(View.GONE);
			}
			break;
		case 2:// 绑定手机号码
			Log.d("asker", "绑定手机号0" + string);
			result = LoginResult.parseToT(string, LoginResult.class);
			if (MyConstans.objectNotNull(result) && result.getCode() == 0) {
				if (MyConstans.objectNotNull(result.getData())) {
					// Combined reports that the server merged this account with another, which the
					// user is told by toast.
					boolean merges = result.getData().Combined;// 解析出合并状态
					if (merges == true) {
						UIHelper.ToastMessage(getApplicationContext(), "账号被合并");
					}
					// The token and id are written to preferences and MyApplication.userId before
					// the user-info request goes out.
					SharedPreferencesUtils.setParam(getApplicationContext(), "TOKEN", result.getData().token);
					SharedPreferencesUtils.setParam(getApplicationContext(), "ID", result.getData().getId());// 把返回的ID保存在本地
					MyApplication.userId = result.getData().getId();
					getUserInfo(result.getData().getId());// 获取个人信息
					// Cleared after sending the request; the flag-3 branch fills it again when the
					// reply succeeds.
					MyApplication.userInfo = null;// 置空用户信息
				}
			} else if (MyConstans.objectNotNull(result) && result.getCode() != 0) {
				UIHelper.ToastMessage(BindPhoneActivity.this, result.getMsg());
			}
			break;

		case 3:// 绑定手机号码返回用户信息
			UserInfoResult uir = UserInfoResult.parseToT(string, UserInfoResult.class);
			// Three outcomes: data saved with its telvalid flag, the server message shown, or a
			// generic failure toast when parsing gives nothing.
			if (MyConstans.objectNotNull(uir) && uir.getCode() == 0 && MyConstans.objectNotNull(uir.data)) {
				userInfo = uir.data;
				MyApplication.userInfo = userInfo;
				SharedPreferencesUtils.setParam(this, "telvalid", userInfo.telvalid);
			} else if (MyConstans.objectNotNull(uir) && uir.getCode() != 0) {
				UIHelper.ToastMessage(getApplicationContext(), uir.getMsg());
			} else {
				UIHelper.ToastMessage(getApplicationContext(), "请求用户信息失败");
			}
			// The activity ends with RESULT_OK whichever branch ran, so the caller cannot tell
			// from the code alone whether user info loaded.
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown loop and drops queued messages so no view updates arrive after
		// destruction.
		isFlag = false;
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/** 获取用户信息请求 */
	private void getUserInfo(String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", id);
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		// Flag 3 sends this reply to the user-info branch, which ends the activity.
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.USERINFO, rp,
				new MyRequestCallBack(this, 3, true));
	}

	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response, flag);
		// The decoded text is discarded; every failure shows the same connection toast.
		Tools.getString(MyApplication.getToken(), Base64.decode(response));
		UIHelper.ToastMessage(this, "服务器连接错误");
		tv_notice.setVisibility(View.GONE);
		// Only a failed user-info request (flag 3) closes the screen; failed SMS or bind requests
		// leave it open for another try.
		switch (flag) {
		case 3:
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}

}
