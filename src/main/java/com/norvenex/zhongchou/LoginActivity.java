/*
 * Runs the app's login screen. It offers phone/password login, third-party OAuth through the Umeng
 * social service for QQ, WeChat and Sina, and a visitor entry that blanks the stored ID and token
 * before opening MainActivity. A successful login reply (callback flag 1) is Base64-decoded and
 * parsed, then the ID, token and ticket are saved to shared preferences. After that it signs into
 * the IM cloud with the ticket and opens MainActivity. Results from the register (116) and
 * forgot-password (117) screens prefill the form, other request codes go to Umeng's SSO handler,
 * and Back either closes only this screen or exits the whole app, depending on the "finish" extra.
 */
package com.norvenex.zhongchou;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.android.talk.IMCloudCallback;
import com.tencent.android.talk.IMCloudManager;
import com.tencent.android.tpush.XGPushConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;
import com.telrodex.app.AppManager;
import com.telrodex.util.ClearEditText;
import com.telrodex.util.CommonUtil;
import com.telrodex.util.SharedPreferencesUtils;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.LoginResult;
import com.norvenex.zhongchou.entity.QQ;
import com.norvenex.zhongchou.entity.ThirdLogin;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UserInfo;
import com.norvenex.zhongchou.entity.UserInfoResult;
import com.norvenex.zhongchou.entity.WB;
import com.norvenex.zhongchou.entity.WX;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.xgtalk.DataHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * A login screen that offers login via phone/password.
 */
public class LoginActivity extends BaseActivity {
	public static final String TAG = "LoginActivity";
	/**
	 * Clicking this layout is routed through onClick to onBackPressed, so it behaves exactly like
	 * the system Back key.
	 */
	@ViewInject(R.id.login_layout_ib_back)
    LinearLayout back;
	/**
	 * mPhone and mPassword hold either the trimmed form values captured by attemptLogin or the
	 * credentials handed back by the register or forgot-password screens.
	 */
	private String mPhone;
    private String mNickName;
    private String mPassword;
    @ViewInject(R.id.phone)
    private ClearEditText mPhoneView;
    @ViewInject(R.id.password)
    private ClearEditText mPasswordView;
    
    @ViewInject(R.id.text_forget_psw)
    TextView mTvForgetPsw;
    @ViewInject(R.id.textpromptregister)
    private Button textregister;
    /**
     * Unlike the annotated fields this button is looked up by findViewById in onCreate, so it
     * stays null until after setContentView.
     */
    private Button mBtnVisitor;
    @ViewInject(R.id.topbar_title)
    private TextView tittle;

    /**
     * Comes from the "finish" extra; when true, visitor entry and Back only close this screen with
     * a slide animation, and when false Back exits the app.
     */
    private boolean isVisitor = false;
    
    private String phone = "";
	/**
	 * Set from the register screen's result, defaulting to true when that extra is absent, and
	 * forwarded to MainActivity as "first_register" after a successful login.
	 */
	private boolean firstRegister = false;
	private boolean isFromRegister =false;
	
	/**
	 * Umeng service used for OAuth verification, for fetching platform profiles, and for finding
	 * the SSO handler in onActivityResult.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	
	/**
	 * Holders filled in two stages: token fields in the OAuth onComplete callback, then profile
	 * fields in getUserInfo. They are reused across attempts, so later logins overwrite the
	 * earlier values.
	 */
	QQ qq = new QQ();
	WX wx = new WX();
	WB wb = new WB();
	
	/**
	 * Click entry point for the login button; the view argument is ignored and all validation and
	 * sending happen in attemptLogin.
	 */
	public void actionLogin(View view){
		attemptLogin();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Intent extras are read before the layout exists; the "phone" extra may be absent, and it
    	// is overridden below when register credentials are present.
    	isVisitor = getIntent().getBooleanExtra("finish", false);
    	phone = getIntent().getStringExtra("phone");
    	isFromRegister = getIntent().getBooleanExtra("from_register",false);
        // The translucent status bar flag is only applied on API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //19表示4.4
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_login);
        // Injection must follow setContentView so the @ViewInject fields resolve; otherwise the
        // setText and listener calls below would hit null fields.
        ViewUtils.inject(this);
        mPhoneView.setText(phone);
        // The register credentials replace the phone extra only when both the phone and the
        // password are non-empty.
        if(isFromRegister&&getIntent()!=null){
        	mPhone = getIntent().getStringExtra("phoneNum");
        	mPassword = getIntent().getStringExtra("passWord");
        	if(!TextUtils.isEmpty(mPhone)&&!TextUtils.isEmpty(mPassword)){
            mPhoneView.setText(mPhone);
            mPasswordView.setText(mPassword);
        	}
        }
        mBtnVisitor  = (Button) findViewById(R.id.login_visitor);
        // Every listener is this activity, and onClick dispatches on the view id.
        mTvForgetPsw.setOnClickListener(this);
        textregister.setOnClickListener(this);
        mBtnVisitor.setOnClickListener(this);
        back.setOnClickListener(this);
        tittle.setText(R.string.title_activity_login);
    }
    
    @Override
    public void onClick(View v) {
    	super.onClick(v);
    	switch (v.getId()) {
    		case R.id.login_layout_ib_back:{
    			onBackPressed();
    		}
    			break;
    		case R.id.text_forget_psw: {
    			Intent intent = new Intent(getApplicationContext(), ForgetPswActivity.class);
    			if (!TextUtils.isEmpty(mPhoneView.getText())) {
    				intent.putExtra("phone_num", mPhoneView.getText().toString());
    			}
    			// Request code 117 is matched in onActivityResult to prefill the credentials
    			// returned after a password reset.
    			startActivityForResult(intent, 117);
    		}
    			break;
    		case R.id.textpromptregister: {
    			goRegister();
    		}
    			break;
    		case R.id.login_visitor: {
    			// Visitor mode: blanking ID and ACCOUNT_TOKEN means MainActivity starts without
    			// the stored session values.
    			SharedPreferencesUtils.setParam(this, "ID", "");
    			SharedPreferencesUtils.setParam(this, "ACCOUNT_TOKEN", "");
    			startActivity(new Intent(getApplicationContext(), MainActivity.class));
    			// Without the "finish" extra this screen stays on the back stack beneath
    			// MainActivity.
    			if (isVisitor) {
    				finish();
    				overridePendingTransition(R.anim.activity_in,R.anim.search_exit);
    			}
    		}
    			break;
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// While in the foreground this sets swipeBackLayout.sliding and flag to false; onPause and
    	// onStop set both back to true.
    	swipeBackLayout.sliding = false;
    	flag = false;
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	swipeBackLayout.sliding = true;
    	flag = true;
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	swipeBackLayout.sliding = true;
    	flag = true;
    }
    
    /**
     * Colours characters 5 to 7 blue (the end index 8 is exclusive), which is the three-character
     * "去注册" part of the prompt.
     */
    private void initText() {
        SpannableString sp = new SpannableString("没有帐号，去注册！");
        sp.setSpan(new ForegroundColorSpan(Color.BLUE), 5, 8,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textregister.setText(sp);
    }
    /**
     * Passes the typed phone on to the register screen and uses request code 116, whose result is
     * read back in onActivityResult.
     */
    public void goRegister() {
        Intent intent = new Intent();
        intent.setClass(this, RegisterNewActivity.class);
        if (!TextUtils.isEmpty(mPhoneView.getText())) {
			intent.putExtra("phone_num", mPhoneView.getText().toString());
		}
        startActivityForResult(intent,116);
    }
    /**
     * Reads the SIM line number from the telephony service; Android may return null or an empty
     * string when the number is unknown.
     */
    private String getPhoneNumber() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyMgr.getLine1Number();
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid phone, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    public void attemptLogin() {
        // Reset errors.
        mPhoneView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        mPhone = mPhoneView.getText().toString().trim();
        mPassword = mPasswordView.getText().toString().trim();
        
        Log.d("", "mPhone = " + mPhone);
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (mPassword.length() < 4) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid phone number.
        if (TextUtils.isEmpty(mPhone)) {
            mPhoneView.setError(getString(R.string.error_field_required));
            focusView = mPhoneView;
            cancel = true;
        } else if (!(mPhone.length() == 11)) {
            mPhoneView.setError(getString(R.string.error_invalid_phone));
            focusView = mPhoneView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Send the login request.
          	Map<String,String> params = new HashMap<String, String>();
        	params.put("tel", mPhone);
            params.put("nickname", "");
            params.put("password", mPassword);
            params.put("phoneid", CommonUtil.getIMEI(this));
            params.put("alias", XGPushConfig.getToken(this));
            params.put("platform","Android");
            params.put("userid", "");
            params.put("phonemd", android.os.Build.MODEL);
            params.put("sysversion", android.os.Build.VERSION.RELEASE);    
            params.put("swversion", CommonUtil.getSoftCode(this));
            // The reply comes back through MyRequestCallBack with flag 1 and is handled in
            // onSuccessResult.
            RequestParams rp = Tools.getLoginParamsQueryNew(params,this);
            MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.LOGIN, rp,new MyRequestCallBack(this,1,true));
        }
    }
    
    @Override
    public void onSuccessResult(String str, int flag) {
    	super.onSuccessResult(str, flag);
    	
    	// Flag 1 carries login replies from both password login and OAuth dologin; flag 2 carries
    	// user info requested by loadAccountData.
    	switch(flag){
    	case 1:
    		// The body is Base64-decoded and passed through Tools.getString before parsing. A
    		// negative code means a rejected login: the server message is shown and nothing is
    		// stored.
    		LoginResult u = LoginResult.parseToT(Tools.getString("", Base64.decode(str)), LoginResult.class);
			if(MyConstans.objectNotNull(u)){
				if(u.getCode()<0){
					UIHelper.ToastMessage(this, u.getMsg());
					return;
				}else{
					
					// 存数据
			        SharedPreferencesUtils.setParam(this, "ID",u.getData().getId());
			        SharedPreferencesUtils.setParam(this, "ACCOUNT_TOKEN",u.getData().token);
			        SharedPreferencesUtils.setParam(this, "ACCOUNT_TICKET",u.getData().ticket);

			        MyApplication.userId = u.getData().getId();
			        // Copies the user ID into the IM helper's static field so the chat module uses
			        // the same account.
			        DataHelper.USER_ID = MyApplication.userId;
			        loginXGTalk();
			        // If any step here throws, the exception is only printed and the screen stays
			        // open, although the session values above are already saved.
			        try {
						cancelProgressDialog();
						//将当前手机号码放入内存
						MyApplication.phone = mPhoneView.getText().toString().trim();
						MyApplication.setLogin(true);
						MyApplication.userInfo = null;
						MyApplication.getInstance().clearAppCache();
						//是否是首次注册
						Intent intent = new Intent(this,MainActivity.class);
			        	intent.putExtra("first_register", firstRegister);
			        	startActivity(intent);
			        	finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
    		break;
    	case 2:
			// The user-info reply is decoded with the current token as the first argument. It
			// counts as success only when the code is 0 and data is non-null, and then telvalid is
			// persisted.
			UserInfoResult uir = UserInfoResult.parseToT(Tools.getString(MyApplication.getToken(), Base64.decode(str)), UserInfoResult.class);
			if (MyConstans.objectNotNull(uir)) {
				if (uir.getCode() == 0 && MyConstans.objectNotNull(uir.data)) {
					UserInfo userInfo = uir.data;
					MyApplication.userInfo = userInfo;
					SharedPreferencesUtils.setParam(this, "telvalid",userInfo.telvalid);
					finish();
    				setResult(RESULT_OK);
    				//页面滑出效果 
    				overridePendingTransition(R.anim.activity_in,R.anim.search_exit);
				} else {
					UIHelper.ToastMessage(this, uir.getMsg());
				}
			}
    		break;
    	}
    }
    
    /**
     * The IM cloud login runs with the stored ticket. Its outcome is recorded as the boolean
     * "login_xgtalk_success" and does not affect the app login flow.
     */
    private void loginXGTalk() {
    	String ticket = String.valueOf(SharedPreferencesUtils.getParam(this, "ACCOUNT_TICKET",""));
        if (!TextUtils.isEmpty(ticket)) {
        	IMCloudManager.login(getApplicationContext(), MyApplication.userId, ticket, new IMCloudCallback() {
				
				@Override
				public void onSuccess(Object data, int flag) {
					Log.d("", "");
					DataHelper.USER_ID = MyApplication.userId;
					SharedPreferencesUtils.setParam(LoginActivity.this, "login_xgtalk_success", true);
				}
				
				@Override
				public void onFail(Object data, int code, String msg) {
					Log.d("", "");
					Log.d("", "arg0 = " + data);
					Log.d("", "arg1 = " + code);
					Log.d("", "arg2 = " + msg);
					SharedPreferencesUtils.setParam(LoginActivity.this, "login_xgtalk_success", false);
				}
			});
        }
    }
    
    
    @Override
    public void onFaileResult(String str, int flag) {
    	super.onFaileResult(str, flag);
    	// Every failure, whichever flag it has, shows the generic login-failed string with the raw
    	// response text appended.
    	UIHelper.ToastMessage(this, getString(R.string.login_fail) + str);
    }
    
    /**
     * Requests the profile for the stored ID by GET; the reply arrives as flag 2 in
     * onSuccessResult.
     */
    private void loadAccountData() {
    	Map<String,String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		RequestParams rp = Tools.getParamsQueryNew(params,this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.USERINFO, rp,new MyRequestCallBack(this,2,true));
    }
    
    
    public void actionThirdLogin(View view){
    }
    
    long platStart;
    long platEnd;
    /**
     * Starts Umeng OAuth for the platform; the progress dialog opened in onStart is dismissed by
     * onError or by the uid check in onComplete.
     */
    private void login(final SHARE_MEDIA platform){
    	mController.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {
    		@Override
    		
    		public void onStart(SHARE_MEDIA platform) {
    			Log.d("LoginActivity", "onStart--platform.name():"+platform.name());
    			LoginActivity.this.showProgressDialog("第三方授权登陆中...", true);
    		}
    			
    		@Override
    		public void onError(SocializeException e, SHARE_MEDIA platform) {
    			Log.d("LoginActivity", "onError:---e.getErrorCode():"+e.getErrorCode()+"---e.getMessage():"+e.getMessage());
    			LoginActivity.this.cancelProgressDialog();
    		}
    			
    		@Override
    		public void onComplete(Bundle value, SHARE_MEDIA platform) {
    			// Platform names are compared as "QQ", "WEIXIN" and "SINA"; any other platform
    			// fills no holder but still reaches the uid check below.
    			if(platform.name().equals("QQ")){
    				qq.setUid(value.getString("uid"));
    				qq.setPay_token(value.getString("pay_token"));
    				qq.setPf(value.getString(""));
    				qq.setOpenid(value.getString("openid"));
    				qq.setPfkey(value.getString(""));
    				qq.setAccess_token(value.getString("access_token"));
    				qq.setExpires_in("expires_in");
    			}else if(platform.name().equals("WEIXIN")){
    				wx.setUid(value.getString("uid"));
    				wx.setOpenid(value.getString("openid"));
    				wx.setExpires_in("expires_in");
    				wx.setRefresh_token(value.getString("refresh_token"));
    				wx.setAccess_token(value.getString("access_token"));
    			}else if(platform.name().equals("SINA")){
    				wb.setUid(value.getString("uid"));
    				wb.setExpires_in("expires_in");
    				wb.setAccess_secret(value.getString("access_secret"));
    				wb.setAccess_key(value.getString("access_key"));
    			}
    			
                // Only a non-empty uid moves on to fetching the profile; otherwise the dialog is
                // closed and the flow ends.
                String uid = value.getString("uid");
                if (!TextUtils.isEmpty(uid)) {
                	getUserInfo(platform);
                } else {
                	LoginActivity.this.cancelProgressDialog();
                	Toast.makeText( LoginActivity.this, "", 0).show();
                }
    		}
    			
    		@Override
    		public void onCancel(SHARE_MEDIA platform) {
    			UIHelper.ToastMessage(LoginActivity.this, "你已取消授权登陆");
    		}
    		});
    }
    
    
    /**
     * platStart is stamped here and platEnd in onComplete so that the profile fetch time can be
     * logged.
     */
    private void getUserInfo(final SHARE_MEDIA platform){
    	Log.v("LoginActivity", "获取平台用户信息开始》》》》"+(platStart=System.currentTimeMillis()));
    	mController.getPlatformInfo(LoginActivity.this, platform, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {
				LoginActivity.this.showProgressDialog("账户信息获取中...", true);
				Log.v("LoginActivity", "getuserinfo>>>>获取用户信息开始");
			}
			
			@Override
			public void onComplete(int status, Map<String, Object> info) {
				Log.d("LoginActivity", "info.toString():"+info.toString());

				if(platform.name().equals("QQ")){
					qq.setGender((String) info.get("gender"));
					qq.setScreen_name((String) info.get("screen_name"));
					qq.setProfile_image_url((String) info.get("profile_image_url"));
					
					dologin(qq, platform.name());
				}else if(platform.name().equals("WEIXIN")){
					wx.setNickname((String) info.get("nickname"));
					wx.setSex((Integer) info.get(""));
					wx.setHeadimgurl((String) info.get("headimgurl"));
					
					dologin(wx, platform.name());
				}else if(platform.name().equals("SINA")){
					wb.setGender((Integer) info.get("gender"));
					wb.setScreen_name((String) info.get("screen_name"));
					wb.setProfile_image_url((String) info.get("profile_image_url"));
					wb.setAccess_token((String) info.get("access_token"));
					
					dologin(wb, platform.name());
				}
				// The log line shows the elapsed milliseconds; for example, platStart 1000 and
				// platEnd 1850 logs 850.
				platEnd = System.currentTimeMillis();
				Log.v("LoginActivity", ""+platEnd+"......"+(platEnd-platStart));
				
			}
			
			// Builds the OAuth login request with the platform name as "flag". Sina sends its
			// access token in place of an openid, and the reply goes through the same flag 1 path
			// as password login.
			private void dologin(ThirdLogin tl, String platform) {
				Map<String,String> params = new HashMap<String, String>();
			        	params.put("phoneid", CommonUtil.getIMEI(LoginActivity.this));
			            params.put("alias", MyApplication.TOKEN);
			            params.put("platform","Android");
			            params.put("flag", platform);
			            if (tl instanceof QQ) {
			            	QQ qq = (QQ) tl;
			            	params.put("nickname", qq.getScreen_name());
							params.put("", qq.getProfile_image_url());
							params.put("genter", qq.getGender());
							params.put("openid", qq.getOpenid());
						} else if (tl instanceof WX) {
							WX wx = (WX) tl;
							params.put("nickname", wx.getNickname());
							params.put("", wx.getHeadimgurl());
							params.put("genter", wx.getSex()==0?"":"");
							params.put("openid", wx.getOpenid());
						} else if (tl instanceof WB) {
							WB wb = (WB) tl;
							params.put("nickname", wb.getScreen_name());
							params.put("", wb.getProfile_image_url());
							params.put("genter", wb.getGender()==0?"":"");
							params.put("openid", wb.getAccess_token());
						}
			            RequestParams rp = Tools.getParamsQueryNew(params,LoginActivity.this);
			            MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.LOGIN_OAUTH, rp,new MyRequestCallBack(LoginActivity.this,1,false));
			}
		});
    }
    

    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The register screen's credentials are accepted only with result code 0; firstRegister
		// defaults to true if that extra is missing.
		if (requestCode == 116) {
			switch (resultCode) {
				case 0:
					if (data!=null) {
				        mPhone = data.getStringExtra("phoneNum");
				        mNickName = data.getStringExtra("nickName");
				        mPassword = data.getStringExtra("passWord");
				        firstRegister =data.getBooleanExtra("first_register",true);
				        if(!TextUtils.isEmpty(mPhone)&&!TextUtils.isEmpty(mPassword)){
				            mPhoneView.setText(mPhone);
				            mPasswordView.setText(mPassword);
				            
				        }
					}
					break;
				default : break;
			}
		} else if (requestCode == 117 && resultCode == RESULT_OK) {
				if (data!=null) {
			        mPhone = data.getStringExtra("phoneNum");
			        mPassword = data.getStringExtra("passWord");
			        if(!TextUtils.isEmpty(mPhone)&&!TextUtils.isEmpty(mPassword)){
			            mPhoneView.setText(mPhone);
			            mPasswordView.setText(mPassword);
			        }
				}
		} else {
			// Any other request code is handed to Umeng's SSO handler for that code, which passes
			// the result on to the OAuth listener set up in login.
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ; 
			if(ssoHandler != null && data!=null){
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		Log.v("LoginActivity", "isVisitor>>>>"+isVisitor);
		finish();
		if (isVisitor) {
			overridePendingTransition(R.anim.activity_in,R.anim.search_exit);
		} else {
			overridePendingTransition(0,R.anim.main_exit);
			AppManager.getAppManager().AppExit(getApplicationContext());
		}
	}
}
