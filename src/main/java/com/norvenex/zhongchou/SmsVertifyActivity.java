/*
 * Drives the second step of phone registration: it asks the server to send an SMS code to the
 * number passed in, runs a countdown before a resend is allowed, then submits the code with the
 * sign-up data and chains the follow-up requests. Each network call carries an integer flag (1
 * send code, 2 register, 3 profile, 4097 photo link) that onSuccessResult and onFaileResult switch
 * on, and each success starts the next step: 2 leads to submitData, 3 to upLoadIcon, an upload
 * reply to postPhoto. The caller gets result 1 when no account is created and result 0 with phone,
 * nickname and password once it exists, even if the avatar steps fail.
 */
package com.norvenex.zhongchou;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;
import com.telrodex.util.CommonUtil;
import com.telrodex.util.SharedPreferencesUtils;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.ImageUrlResult;
import com.norvenex.zhongchou.entity.RegisterResult;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UrlResult;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.BitmapUtil;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.utils.UploadImgUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 短信校验界面
 * 获取验证码
 */
@SuppressLint("HandlerLeak")
public class SmsVertifyActivity extends BaseActivity implements UploadImgUtil.OnUploadProcessListener{

	@ViewInject(R.id.layout_ib_back)
    LinearLayout back;
	@ViewInject(R.id.activity_smsvertify_describle)
	TextView describle;
	@ViewInject(R.id.activity_smsvertify_send)
	Button sendSms;
	@ViewInject(R.id.activity_smsvertify_input)
	EditText input;
	@ViewInject(R.id.complete_button)
	Button completeBtn;
	/**
	 * Registration data taken from the launching intent in onCreate; it is held until the code is
	 * confirmed, and phone, nickname and password are handed back to the caller in the result
	 * intent after the account is created.
	 */
	private String phoneNum;
	private String smsCode;
	private Result result;
	/**
	 * Seconds left before the send button is enabled again; reset to 60 on each successful send
	 * and decremented by the countdown thread.
	 */
	private int count = 60;
	/**
	 * Loop condition of the countdown thread; volatile so that a value written on one thread (the
	 * UI thread on send or in onDestroy, or the countdown thread when it finishes) is seen by the
	 * other.
	 */
	private volatile boolean isFlag = true;
	private String password;
	private String nickName;
	private String inviteNum;
	private String path;
	private String sex;
	private String birthDay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取注册界面传过来的数据
		phoneNum = getIntent().getStringExtra("phoneNum");
		password = getIntent().getStringExtra("password");
		nickName = getIntent().getStringExtra("nickName");
		inviteNum = getIntent().getStringExtra("inviteNum");
		path = getIntent().getStringExtra("photopath");
		sex = getIntent().getStringExtra("");
		birthDay = getIntent().getStringExtra("birthday");
		setContentView(R.layout.activity_smsvertify);
		// Views must be injected before the listeners are set below, since those calls dereference
		// the injected fields.
		ViewUtils.inject(this);
		// The code is requested as soon as the screen opens, so the send button is only needed for
		// resends.
		loadVertifyData();
		sendSms.setOnClickListener(this);
		completeBtn.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	/**
	 * 获取验证码
	 */
	private void loadVertifyData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("tel", phoneNum);
		params.put("phoneid", CommonUtil.getIMEI(this));
		// The request goes to URLs.SENDSMS with flag 1, which routes its reply to case 1 of
		// onSuccessResult or onFaileResult.
		RequestParams rp = Tools.getLoginParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,  
				URLs.SENDSMS, rp, new MyRequestCallBack(this, 1,true));
	}
	
	
	/**
	 * 提交包含验证码的注册信息
	 */
	private void loadCompleteData(){
		// smsCode must already be set from the input box by onClick; the reply comes back under
		// flag 2.
		Map<String, String> params = new HashMap<String, String>();
		params.put("tel", phoneNum);
		params.put("nickname", nickName);
		params.put("password", password);
		params.put("phoneid", CommonUtil.getIMEI(this));
		params.put("platform", "Android");
		params.put("alias", MyApplication.TOKEN);
		params.put("smscode", smsCode);
		params.put("inviteNumber", inviteNum);
		params.put("downloadPF", "");
		RequestParams rp = Tools.getLoginParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,  
				URLs.REGISTER, rp, new MyRequestCallBack(this, 2,true));
	}
	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		switch (flag) {
		case 1:
			// Flags 1 and 2 decode the reply without the stored account token, since the token is
			// only saved once registration succeeds in case 2; cases 3 and 4097 read the saved
			// token to decode.
			result = Result.parseToT(Tools.getString("", Base64.decode(response)), Result.class);
			if (MyConstans.objectNotNull(result) && result.getCode() == 0) {
				// On success the countdown restarts from 60 and the send button is greyed and made
				// unclickable, so no second request can be sent until the counter runs out.
				isFlag = true;
				count = 60;
				describle.setText("我们已经向手机号为:"+phoneNum+"发送了一条短信验证码,请注意查收");
				sendSms.setTextColor(Color.parseColor("#999999"));
				sendSms.setClickable(false);
				// Each loop sleeps a second, decrements count and posts what 1 so the handler
				// shows the remaining seconds; starting at 60 the ticks show 59 down to 0, and the
				// pass that brings count to -1 posts what 2 instead and ends the thread, about 61
				// seconds in all. If sleep is interrupted, count is not decremented on that pass
				// but a tick is still posted.
				new Thread(){
					public void run() {
						while (isFlag) {
							Message msg = new Message();
							try {
								sleep(1000);
								count--;
								if (count<0) {
									Log.v("BaseActivity", "");
									msg.what = 2;
									mHanlder.sendMessage(msg);
									isFlag = false;
									return;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							msg.what = 1;
							mHanlder.sendMessage(msg);
						}
					};
				}.start();
			} else {
				// A failed send leaves nothing to verify, so the screen closes with result 1.
				Toast.makeText(this, MyConstans.objectNotNull(result) ? result.getMsg() : "", 0).show();
				setResult(1);
				finish();
			}
			break;
		case 2:
			
			RegisterResult registerResult = RegisterResult.parseToT(Tools.getString("", Base64.decode(response)), RegisterResult.class);
			// The token saved here is what cases 3 and 4097 read back to decode their replies, and
			// the id is stored before submitData sends MyApplication.getId().
			if (MyConstans.objectNotNull(registerResult) && registerResult.getCode() == 0 && registerResult.data != null) {
				 SharedPreferencesUtils.setParam(SmsVertifyActivity.this, "ID", registerResult.data.Id);
				 SharedPreferencesUtils.setParam(this, "ACCOUNT_TOKEN", registerResult.data.token);
				 SharedPreferencesUtils.setParam(this, "ACCOUNT_TICKET", registerResult.data.ticket);
				 MyApplication.userId = registerResult.data.Id;
				//注册成功之后
				submitData();
			} else if (MyConstans.objectNotNull(registerResult) && registerResult.getCode() != 0) {
				// The server rejected the registration: its message is shown and the flow ends
				// with result 1.
				UIHelper.ToastMessage(this, registerResult.getMsg());
				setResult(1);
				finish();
			}else{
				UIHelper.ToastMessage(this, "");
				setResult(1);
				finish();
			}
			break;
		case 3:
			
			 // Profile update replied; on success the avatar bitmap kept by the registration
			 // screen is uploaded next, and a null bitmap ends the flow inside upLoadIcon.
			 String token = (String) SharedPreferencesUtils.getParam(this, "ACCOUNT_TOKEN", "");
			 String result = Tools.getString(token, Base64.decode(response));
			 Result resultM = Result.parseToT(result, Result.class);
			 Log.d("asker", ""+result);
			 if (MyConstans.objectNotNull(resultM)&&resultM.getCode() == 0) {
				 upLoadIcon(RegisterNewActivity.bitmap); 
			 }else if (MyConstans.objectNotNull(resultM) && resultM.getCode() != 0) {
				 // The account exists even though the profile update failed, so the caller still
				 // gets result 0 with the login data.
				 UIHelper.ToastMessage(this, resultM.getMsg());
				 Intent intentData = new Intent();
					intentData.putExtra("phoneNum", phoneNum);
					intentData.putExtra("nickName", nickName);
					intentData.putExtra("passWord", password);
					intentData.putExtra("first_register", true);
					setResult(0, intentData);
				finish();
			}
			break;
		case 4097:
			
			String tokens = (String) SharedPreferencesUtils.getParam(this, "ACCOUNT_TOKEN", "");
			String results = Tools.getString(tokens, Base64.decode(response));
			UrlResult ur = UrlResult.parseToT(results, UrlResult.class);
			Log.d("asker", "头像参数修改"+results);
			// Only a parsed reply with code 0 and non-null data counts as full success; a non-zero
			// code still returns result 0 because the account was created, and an unparseable
			// reply shows the avatar-failure dialog instead.
			if (MyConstans.objectNotNull(ur) && MyConstans.objectNotNull(ur.data) && ur.getCode() == 0 ) {
				Intent intentData = new Intent();
				intentData.putExtra("phoneNum", phoneNum);
				intentData.putExtra("nickName", nickName);
				intentData.putExtra("passWord", password);
				intentData.putExtra("first_register", true);
				setResult(0, intentData);
				finish();
			}else if (MyConstans.objectNotNull(ur) && ur.getCode() != 0) {
				UIHelper.ToastMessage(this, ur.getMsg());
				Intent intentData = new Intent();
				intentData.putExtra("phoneNum", phoneNum);
				intentData.putExtra("nickName", nickName);
				intentData.putExtra("passWord", password);
				intentData.putExtra("first_register", true);
				setResult(0, intentData);
				finish();
			}else{
				showDialog("您的账号注册成功，但是头像上传失败，您可以在我的资料中再次编辑头像");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog cannot be dismissed by back or by touching outside, so the only way on is the
	 * confirm button, which returns result 0 with phone, nickname and password and closes the
	 * screen.
	 */
	public void showDialog(String msg){
		Dialog dialog = new AlertDialog.Builder(this)
		   .setTitle("")
		   .setMessage(msg)
		   .setPositiveButton("确定", new DialogInterface.OnClickListener() {         
		       public void onClick(DialogInterface dialog, int which) {
		    	Intent intentData = new Intent();
				intentData.putExtra("phoneNum", phoneNum);
				intentData.putExtra("nickName", nickName);
				intentData.putExtra("passWord", password);
				intentData.putExtra("first_register", true);
				setResult(0, intentData);
				finish();
		           dialog.dismiss();
		       }
		   })
		.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
}
	@Override
	public void onFaileResult(String response, final int flag) {
		super.onFaileResult(response, flag);
		switch (flag) {
		// Send-code failure: the button is made clickable again so the user can retry at once.
		case 1:
			describle.setText("");
			sendSms.setTextColor(Color.BLACK);
			sendSms.setText("");
			sendSms.setClickable(true);
			break;
		// The registration request failed, so no account exists and the caller gets result 1.
		case 2:
			setResult(1);
			finish();
			break;
		// Failures at flags 3 and 4097 happen after the account is created, so they end with the
		// dialog rather than result 1.
		case 4097:
			showDialog("您的账号注册成功，但是头像上传失败，您可以在我的资料中再次编辑头像");
			break;
		case 3:
			
			showDialog("您的账号注册成功，但是头像上传失败，您可以在我的资料中再次编辑头像");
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
			setResult(1);
			finish();
			break;
		case R.id.activity_smsvertify_send:
			loadVertifyData();
			break;
		case R.id.complete_button:
			// An empty code after trimming is refused locally and no request is made.
			smsCode = input.getText().toString().trim();
			if (smsCode.equals("")) {
				Toast.makeText(this, "", 0).show();
			} else {
				//完成提交注册信息
				loadCompleteData();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created with the activity, so it runs on the main thread and can touch the send button for
	 * the countdown thread: what 1 shows count, what 2 restores the button.
	 */
	Handler mHanlder = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				sendSms.setText("" + count+")");
				break;
			case 2:
				Log.v("BaseActivity", "");
				sendSms.setTextColor(Color.WHITE);
				sendSms.setText("");
				sendSms.setClickable(true);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onBackPressed() {
		// Leaving by back, like the back layout, ends the flow with result 1.
		setResult(1);
		finish();
	}

	@Override
	public void initUpload(int fileSize) {
		
	}

	@Override
	public void onUploadProcess(int uploadSize) {
	}
	/**
	 * Receives upload results forwarded by onUploadDone; arg1 1 means the upload succeeded and
	 * msg.obj holds the encoded reply, arg1 3 means it failed and msg.obj holds the message to
	 * show.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 22:
				String token = (String) SharedPreferencesUtils.getParam(SmsVertifyActivity.this, "ACCOUNT_TOKEN", "");
				if (msg.arg1 == 1) { // 上传成功
					String result = Tools.getString(token, Base64.decode(String.valueOf(msg.obj)));
					ImageUrlResult imageUrlResult = ImageUrlResult.parseToT(result, ImageUrlResult.class);
					// A valid reply carries the uploaded image address, which postPhoto then links
					// to the user under flag 4097.
					if (imageUrlResult != null && imageUrlResult.getCode() == 0 && imageUrlResult.data != null) {
						postPhoto(imageUrlResult.data);
					}else {
						UIHelper.ToastMessage(SmsVertifyActivity.this, imageUrlResult == null ? "" : imageUrlResult.getMsg());
						cancelProgressDialog();
						showDialog("您的账号注册成功，但是头像上传失败，您可以在我的资料中再次编辑头像");
					}
					
				} else if (msg.arg1 == 3){ // 上传失败
					UIHelper.ToastMessage(SmsVertifyActivity.this, String.valueOf(msg.obj));
					cancelProgressDialog();
					showDialog("您的账号注册成功，但是头像上传失败，您可以在我的资料中再次编辑头像");
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onUploadDone(int responseCode, String message) {
		// The result goes through mHandler rather than being handled here, so the view and dialog
		// work runs on the main thread the handler belongs to, whatever thread calls this.
		Message msg = Message.obtain();
		msg.what = 22;
		msg.arg1 = responseCode;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * A progress dialog is shown first and cancelled on the failure paths; with no bitmap the
	 * avatar step is skipped and the caller gets result 0.
	 */
	public void upLoadIcon(Bitmap bitmap){
		showProgressDialog("正在提交, 请稍候。");
		if (bitmap==null) {
			ToastUtil.showToast(getApplicationContext(), "");
			cancelProgressDialog();
			Intent intentData = new Intent();
			intentData.putExtra("phoneNum", phoneNum);
			intentData.putExtra("nickName", nickName);
			intentData.putExtra("passWord", password);
			intentData.putExtra("first_register", true);
			setResult(0, intentData);
			finish();
		}else{
			File file = BitmapUtil.bitmapToFile(bitmap);
			toUploadFile(file);
		}
	}
	
	/**
	 * Registers this activity as the upload listener before starting, so onUploadDone receives the
	 * result; the user id is appended to the upload URL as a query parameter.
	 */
	private void toUploadFile(File file){
		String fileKey = "file";
		UploadImgUtil uploadUtil = UploadImgUtil.getInstance(this);;
		uploadUtil.setOnUploadProcessListener(this); 
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "userphoto");

		Map<String, String> params2 = new HashMap<String, String>();
		params2.put("_data", Tools.getParamsKeyString(params, this));
		
		uploadUtil.uploadFile(file,fileKey, URLs.IMAGE_POST_URL + "?userid=" + MyApplication.getId(), params2);
	}
	
	/**
	 * Links the uploaded image address to the user as the default photo; the reply arrives under
	 * flag 4097.
	 */
	private void postPhoto(String url){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid",MyApplication.getId());
		params.put("uri", url);
		params.put("setDefPhoto", "true");
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,  
				URLs.USERICON, rp, new MyRequestCallBack(this, 4097,true));
	}
	/**
	 * Sends the sex, birthday and nickname collected earlier with the other profile fields blank,
	 * as a PUT to URLs.USERINFO under flag 3; it runs only after case 2 has stored the new user's
	 * id and token.
	 */
	private void submitData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid",MyApplication.getId());
		params.put("sex", sex);
		params.put("email", "");
		params.put("qq", "");
		params.put("birthday", birthDay);
		params.put("education", "");
		
		params.put("city", "");
		params.put("province", "");
		params.put("country", "");
		params.put("more", "");
		//个人简介
		params.put("profile", "");
		//个人主页
		params.put("homepage", "");
		params.put("nickname", nickName);
		
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.PUT,  
				URLs.USERINFO, rp, new MyRequestCallBack(this, 3,true));
	}

	@Override
	protected void onDestroy() {
		// Stopping the loop and dropping queued messages keeps the countdown from updating the
		// button after the activity is gone.
		isFlag = false;
		mHanlder.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
