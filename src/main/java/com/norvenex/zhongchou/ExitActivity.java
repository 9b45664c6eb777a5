/*
 * Shows a blocking sign-out notice, reading its message text and notification id from the
 * "re_login_name" preferences, and logs the account out of IMCloudManager as soon as it opens. The
 * dialog has two buttons, and both reset the RE_LOGIN_KEY flag. "重新登录" (log in again) posts a
 * re-login request when a stored post key exists; a reply with a non-negative code saves the new
 * id, token and ticket, logs back into IMCloudManager and closes the screen. "退出" (exit), or log
 * in again with no key, wipes the stored user data and cache and restarts at LoginActivity in a
 * fresh task.
 */
package com.norvenex.zhongchou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.android.talk.IMCloudCallback;
import com.tencent.android.talk.IMCloudManager;
import com.tencent.android.tpush.XGPushConfig;
import com.telrodex.util.CommonUtil;
import com.telrodex.util.SharedPreferencesUtils;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.LoginResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyNotificationUtil;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.xgtalk.DataHelper;

import java.util.HashMap;
import java.util.Map;

public class ExitActivity extends BaseActivity{

	/**
	 * Filled in onCreate from RE_LOGIN_CONTENT, with a built-in default notice about the account
	 * being logged in on another phone.
	 */
	private String content = "";
	/**
	 * Name of the preferences file; the four keys below are entries inside it.
	 */
	public static String RE_LOGIN_NAME = "re_login_name";
	public static String RE_LOGIN_KEY = "re_login_key";
	public static String RE_LOGIN_CONTENT = "re_login_content";
	public static String RE_LOGIN_NOTIFIYID = "re_login_notifiyid";
	public static String RE_LOGIN_POST_KEY = "re_login_post_key";
	
	private SharedPreferences.Editor editor;
	private SharedPreferences shared;
	/**
	 * Read from RE_LOGIN_NOTIFIYID, 0 when absent, and passed to cancelNotify by both buttons.
	 */
	private int notifiyId;
	MyNotificationUtil util;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		util = new MyNotificationUtil(this);
		
		setContentView(R.layout.activity_exit);
		shared = getSharedPreferences(RE_LOGIN_NAME, MODE_PRIVATE);
		content = shared.getString(RE_LOGIN_CONTENT, "你的账号在另外一台手机上登录，如非本人操作，建议修改密码。");
		notifiyId = shared.getInt(RE_LOGIN_NOTIFIYID, 0);
		// One editor is kept so both button handlers can write RE_LOGIN_KEY.
		editor = shared.edit();
		// Runs before the dialog appears, so the IM session ends whichever button is later
		// pressed.
		logoutXGTalk();
		// A hand-built TextView sets the text colour, size and padding of the message body.
		TextView message = new TextView(this);
		message.setText(content);
		message.setTextColor(Color.WHITE);
		message.setTextSize(16);
		message.setPadding(25, 30, 25, 30);

		// setCancelable(false) at the end means back or an outside tap cannot dismiss the dialog;
		// only the two buttons close it.
		new AlertDialog.Builder(ExitActivity.this)
				.setTitle("小水滴下线通知").setView(message)
				.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						util.cancelNotify(notifiyId);
						// commit() writes synchronously, so the flag is cleared before any request
						// or new activity starts.
						editor.putBoolean(RE_LOGIN_KEY, false);
						editor.commit();
						
						// An empty or absent post key sends this button down the same
						// clear-and-restart path as the exit button.
						String key = shared.getString(RE_LOGIN_POST_KEY, "");
						if(!TextUtils.isEmpty(key)){
							// The dialog is already dismissed; the activity stays open until
							// onSuccessResult calls finish.
							reLogin(key);
						} else{
							SharedPreferencesUtils.clearData(ExitActivity.this);
							MyApplication.userInfo = null;
							MyApplication.getInstance().clearAppCache(); // 清楚缓存
							Intent intent = new Intent(ExitActivity.this,
									LoginActivity.class);
							// NEW_TASK together with CLEAR_TASK empties the existing back stack,
							// so LoginActivity becomes the only activity left.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.putExtra("phone", MyApplication.phone);
							startActivity(intent);
						}
					}
				}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						util.cancelNotify(notifiyId);
						editor.putBoolean(RE_LOGIN_KEY, false);
						editor.commit();
						SharedPreferencesUtils.clearData(ExitActivity.this);
						MyApplication.userInfo = null;
						MyApplication.getInstance().clearAppCache(); // 清楚缓存
						Intent intent = new Intent(ExitActivity.this,
								LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.putExtra("phone", MyApplication.phone);
						startActivity(intent);
					}
				}).setCancelable(false).show();
	}

	/**
	 * Describes the device (IMEI, push token, model, OS release, app code) together with the
	 * stored key and current user id.
	 */
	private void reLogin(String key){
		Map<String, String> params = new HashMap<String, String>();
		params.put("phoneid", CommonUtil.getIMEI(this));
		params.put("alias", XGPushConfig.getToken(this));
		params.put("platform", "Android");
		params.put("phonemd", android.os.Build.MODEL);
		params.put("sysversion", android.os.Build.VERSION.RELEASE);
		params.put("swversion", CommonUtil.getSoftCode(this));
		params.put("key", key);
		params.put("uid", MyApplication.userId);
		// The plain map is converted into xUtils RequestParams by the login variant of the Tools
		// helper.
		RequestParams params2 = Tools.getLoginParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.RE_LOGIN,
				params2, new MyRequestCallBack(this, 1, true));
	}

	@Override
	public void onSuccessResult(String result, int statusCode) {
		super.onSuccessResult(result, statusCode);
		Log.d("", "ExitActivity onSuccessResult str = " + result);
		String json = "";
		// The response body is Base64-decoded and passed through Tools.getString before it is
		// parsed as JSON.
		json = Tools.getString("", Base64.decode(result));
		switch (statusCode) {
		case 1:
			LoginResult login = LoginResult.parseToT(json, LoginResult.class);
			if (MyConstans.objectNotNull(login)) {
				// A negative code counts as failure and shows the server's message; zero or above
				// counts as success.
				if (login.getCode() < 0) {
					// 登录失败
					UIHelper.ToastMessage(ExitActivity.this, login.getMsg());
				} else {
					// The ticket must be saved before loginXGTalk runs, because that method reads
					// ACCOUNT_TICKET back from preferences.
					SharedPreferencesUtils.setParam(this,
							"ID", login
									.getData().getId());// 用户id
					SharedPreferencesUtils.setParam(this,
							"ACCOUNT_TOKEN", login
									.getData().token);// 秘钥
					SharedPreferencesUtils.setParam(this,
							"ACCOUNT_TICKET", login
									.getData().ticket);// 腾讯登录秘钥
					// Set before loginXGTalk because that call sends MyApplication.userId as the
					// login id.
					MyApplication.userId = login.getData().getId();
					loginXGTalk();
					// finish runs without waiting for the asynchronous IM login; its callback
					// still writes preferences through ExitActivity.this.
					finish();
				}
			}
			break;
		}
	}

	@Override
	public void onFaileResult(String result, int statusCode) {
		super.onFaileResult(result, statusCode);
		Log.d("", "ExitActivity onFaileResult str = " + result);
	}
	
	/**
	 * Does nothing when no ticket is stored; both callbacks only log.
	 */
	private void logoutXGTalk() {
		String ticket = String.valueOf(SharedPreferencesUtils.getParam(this, 
				"ACCOUNT_TICKET", ""));
		if (!TextUtils.isEmpty(ticket)) {
            IMCloudManager.unLogin(getApplicationContext(), ticket, new IMCloudCallback() {
                @Override
                public void onSuccess(Object arg0, int arg1) {
                	Log.d("", "");
                }
                @Override
                public void onFail(Object data, int errorCode, String errorMsg) {
                	Log.d("", "");
                }
            });
        }
	}
	
	/**
	 * Stores the outcome as the boolean login_xgtalk_success, and on success copies the user id
	 * into DataHelper.USER_ID.
	 */
	private void loginXGTalk() {
		String ticket = String.valueOf(SharedPreferencesUtils.getParam(this, 
				"ACCOUNT_TICKET", ""));
		if (!TextUtils.isEmpty(ticket)) {
			IMCloudManager.login(getApplicationContext(),
					MyApplication.userId, ticket, new IMCloudCallback() {
						@Override
						public void onSuccess(Object arg0, int arg1) {
							Log.d("", "");
							DataHelper.USER_ID = MyApplication.userId;
							SharedPreferencesUtils.setParam(ExitActivity.this, 
									"login_xgtalk_success", true);
						}
						@Override
						public void onFail(Object arg0, int arg1, String arg2) {
							Log.d("", "");
							Log.d("", "arg0 = " + arg0);
							Log.d("", "arg1 = " + arg1);
							Log.d("", "arg2 = " + arg2);
							SharedPreferencesUtils.setParam(ExitActivity.this, 
									"login_xgtalk_success", false);
						}
					});
		}
	}
}
