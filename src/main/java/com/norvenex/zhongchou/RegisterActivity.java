/*
 * Collects the phone, nickname, password and optional invitation code for a new account, validates
 * them locally, then asks the server through USER_EXIST whether the phone is taken. If it is free,
 * the four values go to SmsVertifyActivity under request code 107. When that activity returns
 * result code 0, this screen either opens LoginActivity (if started with from_home) or hands the
 * data back to its caller, and then finishes. onCreate also pre-fills the phone from the starting
 * intent and the invitation code from an all-digit clipboard text.
 */
package com.norvenex.zhongchou;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telrodex.util.ClearEditText;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.CollectResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册
 *
 */
public class RegisterActivity extends BaseActivity {
	public static final String TAG = RegisterActivity.class.getSimpleName();
	private String mPhone;
	private String mNickName;
	private String mInviteNum;
	private String mPassword;
	@ViewInject(R.id.phone)
	private ClearEditText mPhoneView;
	@ViewInject(R.id.password)
	private ClearEditText mPasswordView;
	@ViewInject(R.id.nickname)
	private ClearEditText mNickNameView;
	@ViewInject(R.id.invitation_code)
	ClearEditText invitationCode;
	@ViewInject(R.id.topbar_title)
	TextView tittle;
	@ViewInject(R.id.textpromptregister)
	private TextView textregister;
	@ViewInject(R.id.layout_ib_back)
	LinearLayout back;
	@ViewInject(R.id.activity_register_rule)
	Button rules;
	@ViewInject(R.id.sign_in_button)
	private Button RegisterButton;
	@ViewInject(R.id.activity_register_checkbox)
	CheckBox checkBox;//同意服务条款
	/**
	 * Read from the from_home extra; onActivityResult uses it to decide where the SMS step's
	 * result goes.
	 */
	private boolean isFromHome = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			//设置状态栏 透明化
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_register);
		// An optional phone_num extra pre-fills the phone field with the cursor placed at its end.
		mPhone = this.getIntent().getStringExtra("phone_num");
		isFromHome  = this.getIntent().getBooleanExtra("from_home", false);
		ViewUtils.inject(this);
		if (!TextUtils.isEmpty(mPhone)) {
			mPhoneView.setText(mPhone);
			mPhoneView.setSelection(mPhone.length());
		}
		rules.setOnClickListener(this);
		back.setOnClickListener(this);
	
		
		
		// The clipboard text becomes the invitation code only when it is one or more digits and
		// nothing else. For example, "12345" is filled in, while "abc123" or an empty clipboard
		// leaves the field untouched.
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		//防止复制的内容不是数字
		String clipboardContent = "";
		if (clipboard.hasText()) {
			clipboardContent = clipboard.getText().toString();
		}
		boolean result = clipboardContent.matches("[0-9]+");
		if (result) {
			invitationCode.setText(clipboardContent);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_ib_back:
			finish();
			break;
		case R.id.activity_register_rule:
			startActivity(new Intent(this,RulesActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Takes a View so it can act as a click handler, and delegates to attemptLogin.
	 */
	public void actionLogin(View view){
		attemptLogin();
	}
	/**
	 * Validates the register form. If there are form errors, they are
	 * presented; otherwise the server is asked whether the phone number
	 * is already registered.
	 */
	public void attemptLogin() {
		// The terms checkbox is checked first; if it is unchecked, nothing is read and no field
		// errors are reset.
		if(!checkBox.isChecked()){
			UIHelper.ToastMessage(this, "你还没有同意服务条款");
			return;
		}
		// Reset errors.
		mPhoneView.setError(null);
		mPasswordView.setError(null);
		
		// Store values at the time of the login attempt.
		mPhone = mPhoneView.getText().toString().trim();
		mNickName = mNickNameView.getText().toString().trim();
		mPassword = mPasswordView.getText().toString().trim();
		mInviteNum = invitationCode.getText().toString().trim();
		// Every check runs even after a failure, and focusView ends on the last failing field. The
		// phone checks come last, so a phone error takes focus.
		boolean cancel = false;
		View focusView = null;
		
		// Check for a valid password and nickname.
		if (TextUtils.isEmpty(mPassword)) {
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
			cancel = true;
		}else if(TextUtils.isEmpty(mNickName)){
			mNickNameView.setError(getString(R.string.error_field_required));
			focusView = mNickNameView;
			cancel = true;
		} else if (mPassword.length() < 4) {
			mPasswordView.setError(getString(R.string.error_invalid_password));
			focusView = mPasswordView;
			cancel = true;
			showDialog(getString(R.string.error_invalid_password));
		}
		// This check runs separately from the chain above. Any password under eight characters
		// cancels, and one of eight or more is rejected if it is all digits. So "abc12345" passes,
		// while "12345678" and "abc123" fail, and a three-character password triggers two dialogs.
		if(mPassword.length() >= 8){
			if(mPassword.matches("^[0-9]*$")){
				mPasswordView.setError("密码不能只为数字");
				focusView = mPasswordView;
				cancel = true;
				showDialog("密码不能只为数字");
			}
		}else{
			mPasswordView.setError("");
			focusView = mPasswordView;
			cancel = true;
			showDialog("");
		}

		// Check for a valid phone number.
		if (TextUtils.isEmpty(mPhone)) {
			mPhoneView.setError(getString(R.string.error_field_required));
			focusView = mPhoneView;
			cancel = true;
		} else if (mPhone.length() != 11) {
			mPhoneView.setError(getString(R.string.error_invalid_phone));
			showDialog(getString(R.string.error_invalid_phone));
			focusView = mPhoneView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; focus the last checked field with an error.
			focusView.requestFocus();
		} else {
			// Ask the server whether this phone number is already registered.
			Map<String, String> params = new HashMap<>();
			params.put("tel", mPhone);
			// Only the phone is sent at this stage; the other fields are kept in members for the
			// next screen.
			RequestParams rp = Tools.getLoginParamsQueryNew(params, this);
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.USER_EXIST, rp,new MyRequestCallBack(this, 1, true));
		}
	}
	/**
	 * A modal dialog that neither back nor an outside touch can cancel, so only its positive
	 * button closes it.
	 */
	public void showDialog(String msg){
		Dialog dialog = new AlertDialog.Builder(this).setTitle("").setMessage(msg).setPositiveButton("", 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	@Override
	public void onSuccessResult(String str, int flag) {
		super.onSuccessResult(str, flag);
		String string = Tools.getString("", Base64.decode(str));
		// With code 0, data.ret true means the phone is already registered, and false moves on to
		// SMS verification. A non-zero code shows the server's message, and an unparseable result
		// does nothing.
		CollectResult cr = CollectResult.parseToT(string, CollectResult.class);
		if (MyConstans.objectNotNull(cr) && cr.getCode().intValue() == 0) {
			if (cr.getData().isRet()) {
				UIHelper.ToastMessage(this,"该手机号已经被注册,请使用找回密码功能");
			}else{
				Intent intent = new Intent(this,SmsVertifyActivity.class);
				intent.putExtra("phoneNum", mPhone);
				intent.putExtra("password", mPassword);
				intent.putExtra("nickName", mNickName);
				intent.putExtra("inviteNum", mInviteNum);
				startActivityForResult(intent, 107);
			}
		}else if (MyConstans.objectNotNull(cr)) {
			UIHelper.ToastMessage(this, cr.getMsg());
		}
	}

	@Override
	public void onFaileResult(String str, int flag) {
		// Failures get only BaseActivity's default handling.
		super.onFaileResult(str, flag);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 107 matches the startActivityForResult call above, and only result code 0 (the value of
		// RESULT_CANCELED) is handled. The returned Intent is reused, either retargeted to
		// LoginActivity with from_register or passed back as this screen's own result.
		if (requestCode == 107) {
			switch (resultCode) {
			case 0:
				if (isFromHome) {
					data.setClass(this,LoginActivity.class);
					data.putExtra("from_register", true);
					startActivity(data);
				}else {
					setResult(RESULT_CANCELED, data);
				}
				finish();
				break;

			default:
				break;
			}
		}
	}
	
}
