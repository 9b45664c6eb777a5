/*
 * Runs a three-step sign-up on one screen by showing one of three layouts at a time, with the int
 * flag holding the current step (1, 2 or 3). Step one sends the nickname to a server check and
 * moves on only when the decoded reply has code 0. Step two needs a photo, a birthday and a sex.
 * Step three checks phone and password locally, then asks the server whether the phone is already
 * registered; if it is free, every collected field goes to SMS verification. The photo arrives
 * through static fields that onResume reads, and the verification screen's cancel result either
 * opens login or closes this screen.
 */
package com.norvenex.zhongchou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrodex.util.ClearEditText;
import com.telrodex.util.UIHelper;
import com.dranenor.zhongchou.picturechoose.ChoosePicActivity;
import com.norvenex.zhongchou.entity.CollectResult;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注册
 */
public class RegisterNewActivity extends BaseActivity {
	private InputMethodManager imm;
	private LinearLayout firstLayout, secondLayout, thirdLayout;
	private TextView topTile;
	private LinearLayout backLayout;

	private EditText userName;
	private Button ruleBtn, firstNext;

	private TextView photoTv;// 上传头像提示
	private FrameLayout secondReLayout;// 上传头像提示布局
	private CircleImageView photoIv;// 上传头像图片
	private LinearLayout birthLayout, sexLayout;
	private TextView birthTv, sexTv;
	private Button secondNext;

	private ClearEditText phoneNumEt, pswEt, invationEt;// 第三步
	private Button thirdNext;

	int year;
	int monthOfYear;
	int dayOfMonth;

	/**
	 * Static so it can be replaced through setImagePathList without a reference to this instance;
	 * the setter swaps the whole list rather than adding to it.
	 */
	public static List<String> pathsList = new ArrayList<String>();

	/**
	 * Read by back() and written by every step change; onSuccessResult has a parameter with the
	 * same name, so it must write this.flag there.
	 */
	private int flag = 1;// 标记步骤
	private String firstStr = "";
	private String secondStr = "填写基本资料";
	private String thirdStr = "";

	/**
	 * Stores the list and raises the shared change flag, but onResume acts on that flag only when
	 * bitmap is non-null, so a path list alone shows nothing.
	 */
	public static void setImagePathList(List<String> pathsList) {
		RegisterNewActivity.pathsList = pathsList;
		isImagepathsChange = true;
	}

	/**
	 * Stores the picked image and raises the change flag so the next onResume shows it and marks a
	 * photo as chosen.
	 */
	public static void setImageBitmap(Bitmap bitmap) {
		RegisterNewActivity.bitmap = bitmap;
		isImagepathsChange = true;
	}

	public static Bitmap bitmap;

	/**
	 * Cleared only in onResume after a non-null bitmap is shown; while bitmap stays null the flag
	 * stays raised across resumes.
	 */
	private static boolean isImagepathsChange = false;

	private String mPhone, mPassword, mNickName, mInviteNum;
	/**
	 * Gates step two's Next button and is set true only in onResume once an image has been
	 * displayed.
	 */
	private boolean isChoosePhoto = false;
	private String picPath;// 头像地址
	/**
	 * Decides in onActivityResult whether a cancelled verification opens the login screen or just
	 * returns the cancel to the caller.
	 */
	private boolean isFromHome = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists from API level 19, so older devices keep the default
		// status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Must be read before init(), which copies a non-empty value into the step-three phone
		// field.
		mPhone = getIntent().getStringExtra("phone_num");
		isFromHome = getIntent().getBooleanExtra("from_home", false);
		setContentView(R.layout.activity_new_register);

		// initView binds the views and listeners that init() then uses to show step one.
		initView();
		init();
	}

	private void initView() {
		firstLayout = (LinearLayout) findViewById(R.id.register_first_layout);
		secondLayout = (LinearLayout) findViewById(R.id.register_second_layout);
		thirdLayout = (LinearLayout) findViewById(R.id.register_third_layout);
		backLayout = (LinearLayout) findViewById(R.id.layout_register_back);
		topTile = (TextView) findViewById(R.id.new_register_topbar_title);
		userName = (EditText) findViewById(R.id.register_user_name);
		ruleBtn = (Button) findViewById(R.id.activity_register_rule);
		firstNext = (Button) findViewById(R.id.register_first_next);

		photoTv = (TextView) findViewById(R.id.register_new_userphoto_tv);
		secondReLayout = (FrameLayout) findViewById(R.id.register_new_userphoto_tv_layout);
		photoIv = (CircleImageView) findViewById(R.id.register_new_userphoto);
		birthLayout = (LinearLayout) findViewById(R.id.register_layout_birthday);
		sexLayout = (LinearLayout) findViewById(R.id.register_layout_sex);
		birthTv = (TextView) findViewById(R.id.register_birthday);
		sexTv = (TextView) findViewById(R.id.register_sex);
		secondNext = (Button) findViewById(R.id.register_second_next);

		phoneNumEt = (ClearEditText) findViewById(R.id.phone);
		pswEt = (ClearEditText) findViewById(R.id.password);
		invationEt = (ClearEditText) findViewById(R.id.invitation_code);
		thirdNext = (Button) findViewById(R.id.register_third_next);

		backLayout.setOnClickListener(this);
		ruleBtn.setOnClickListener(this);
		firstNext.setOnClickListener(this);
		photoTv.setOnClickListener(this);
		photoIv.setOnClickListener(this);
		birthLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		secondNext.setOnClickListener(this);
		thirdNext.setOnClickListener(this);
	}

	private void init() {
		topTile.setText(firstStr);
		firstLayout.setVisibility(View.VISIBLE);
		secondLayout.setVisibility(View.GONE);
		thirdLayout.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(mPhone)) {
			phoneNumEt.setText(mPhone);
			// Puts the cursor after the pre-filled number so typing continues at the end.
			phoneNumEt.setSelection(mPhone.length());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_register_back:// 返回按钮
			back();
			break;
		case R.id.activity_register_rule:
			// 注册规则
			startActivity(new Intent(this, RulesActivity.class));
			break;
		case R.id.register_first_next:// 第一步下一步
			if (!TextUtils.isEmpty(userName.getText())) {
				// Uses getCurrentFocus(), so some view must hold focus when this button is tapped.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				Map<String, String> params = new HashMap<String, String>();
				params.put("nickname", userName.getText().toString());
				RequestParams rp = Tools.getLoginParamsQueryNew(params, this);
				// Callback id 2 sends the reply to case 2 of onSuccessResult, and only that case
				// moves the screen to step two.
				MyApplication.getHttpUtilsInstance()
						.send(HttpRequest.HttpMethod.GET, URLs.CHECK_REGISTER_NICKNAME, rp,
								new MyRequestCallBack(this, 2, true));
			} else {
				UIHelper.ToastMessage(this, "");
			}
			break;
		// The hint text and the image both open the picture chooser with the same mode value, 3.
		case R.id.register_new_userphoto_tv:
		case R.id.register_new_userphoto:
			Intent chooseIntent = new Intent();
			chooseIntent.setClass(this, ChoosePicActivity.class);
			chooseIntent.putExtra("choose_pic_by", 3);
			startActivity(chooseIntent);
			break;
		case R.id.register_layout_birthday:
			showBirthdayDialog();
			break;
		case R.id.register_layout_sex:
			sexDialog();
			break;
		case R.id.register_second_next:// 第二步下一步
			// Checks run in order and the first missing item gets a toast; step three opens only
			// when photo, birthday and sex are all set.
			if (isChoosePhoto == false) {// 未选头像
				UIHelper.ToastMessage(this, "");
			} else if (TextUtils.isEmpty(birthTv.getText())) {// 未选择生日
				UIHelper.ToastMessage(this, "");
			} else if (TextUtils.isEmpty(sexTv.getText())) {
				UIHelper.ToastMessage(this, "");
			} else {
				flag = 3;
				topTile.setText(thirdStr);
				firstLayout.setVisibility(View.GONE);
				secondLayout.setVisibility(View.GONE);
				thirdLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.register_third_next:// 下一步注册完成
			goRegister();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * Shared by the on-screen back layout and the hardware back key: step 1 closes the screen,
	 * while steps 2 and 3 go back one step and restore that step's title.
	 */
	private void back() {
		switch (flag) {
		case 1:
			finish();
			break;
		case 2:
			topTile.setText(firstStr);
			firstLayout.setVisibility(View.VISIBLE);
			secondLayout.setVisibility(View.GONE);
			thirdLayout.setVisibility(View.GONE);
			flag = 1;
			break;
		case 3:
			flag = 2;
			topTile.setText(secondStr);
			firstLayout.setVisibility(View.GONE);
			secondLayout.setVisibility(View.VISIBLE);
			thirdLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 拍照后回显相片
		 */
		if (isImagepathsChange) {
			if (bitmap != null) {
				secondReLayout.setVisibility(View.GONE);
				photoIv.setVisibility(View.VISIBLE);
				photoIv.setImageBitmap(bitmap);
				isChoosePhoto = true;
				isImagepathsChange = false;
			}
		}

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

	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		// The raw response is Base64-decoded and turned into text by Tools.getString before
		// parsing; the flag names the request: 1 is the phone check from goRegister, 2 is the
		// nickname check.
		String str = Tools.getString("",
				Base64.decode(response));
		switch (flag) {
		case 1:
			CollectResult cr = CollectResult.parseToT(str, CollectResult.class);
			if (MyConstans.objectNotNull(cr)) {
				if (cr.getCode() == 0) {
					// A true ret means the phone already has an account; otherwise everything is
					// forwarded to SMS verification.
					if (cr.getData().isRet()) {
						UIHelper.ToastMessage(this,
								"该手机号已经被注册,请使用找回密码功能");
					} else {
						Intent intent = new Intent(RegisterNewActivity.this,
								SmsVertifyActivity.class);
						intent.putExtra("phoneNum", mPhone);
						intent.putExtra("password", mPassword);
						intent.putExtra("nickName", mNickName);
						intent.putExtra("inviteNum", mInviteNum);
						intent.putExtra("photopath", picPath);
						intent.putExtra("", sexTv.getText().toString());
						intent.putExtra("birthday", birthTv.getText().toString());
						// Request code 107 is what onActivityResult matches to handle the
						// verification outcome.
						startActivityForResult(intent, 107);
					}
				} else {
					UIHelper.ToastMessage(this, cr.getMsg());
				}
			}
			break;
		case 2:
			Result r = Result.parseToT(str, Result.class);
			if (MyConstans.objectNotNull(r)) {
				if (r.getCode() == 0) {
					this.flag = 2;
					topTile.setText(secondStr);
					firstLayout.setVisibility(View.GONE);
					secondLayout.setVisibility(View.VISIBLE);
					thirdLayout.setVisibility(View.GONE);
				} else {
					UIHelper.ToastMessage(this, r.getMsg());
				}
			}
			break;
		}

	}

	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response, flag);
	}

	/**
	 * 性别对话框
	 */
	private void sexDialog() {
		// The chosen item's text goes straight into sexTv, whose non-empty text is what step two
		// checks.
		final String[] items = { "男", "女" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sexTv.setText(items[which]);
			}
		});
		builder.setTitle("性别(选定不可更改)");
		builder.show();
	}

	/**
	 * 显示生日对话框
	 */
	private void showBirthdayDialog() {
		// Reopens on the date already shown, stored as yyyy-MM-dd; "1990-05-07" gives year 1990,
		// monthOfYear 4 (the picker counts months from 0) and dayOfMonth 7.
		if (!TextUtils.isEmpty(birthTv.getText())) {
			String[] arrayDate = birthTv.getText().toString().split("-");
			if (arrayDate != null && arrayDate.length == 3) {
				year = Integer.valueOf(arrayDate[0]);
			}
			monthOfYear = Integer.valueOf(arrayDate[1]) - 1;
			dayOfMonth = Integer.valueOf(arrayDate[2]);
		} else {
			// With no date yet, the picker starts on today.
			Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			monthOfYear = calendar.get(Calendar.MONTH);
			dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		}
		DatePickerDialog picker = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String month = String.valueOf(monthOfYear + 1);
						String day = String.valueOf(dayOfMonth);
						// Pads to two digits: monthOfYear 4 becomes "05" and day 7 becomes "07".
						if (monthOfYear < 9) {
							month = "0" + (monthOfYear + 1);
						}
						if (dayOfMonth <= 9) {
							day = "0" + dayOfMonth;
						}
						// Builds yyyyMMdd, for example "19900507", so the date can be parsed and
						// compared with the current time.
						String time = new StringBuilder()
								.append(year).append(month)
								.append(day).toString();
						Date d = new Date();
						try {
							// If parsing fails, d keeps the time it was created, which is not
							// later than the current time, so the date is still accepted.
							d = new SimpleDateFormat("yyyyMMdd").parse(time);
						} catch (Exception e) {
							System.out.println(e);
						}
						Log.d("asker", "" + d.getTime() + ""
								+ System.currentTimeMillis());

						// Future dates are refused with a toast; past dates are shown as
						// yyyy-MM-dd, the form the code above splits on "-".
						if (d.getTime() > System.currentTimeMillis()) {
							Toast.makeText(getApplicationContext(),
									"生日不能大于当前日期", 100).show();
						} else {
							birthTv.setText(new StringBuilder().append(year)
									.append("-").append(month).append("-")
									.append(day).toString());
						}
					}
				}, year, monthOfYear, dayOfMonth);
		picker.setTitle("请选择出生日期");
		picker.show();
	}

	// 检测表单
	public void goRegister() {
		boolean cancel = false;
		View focusView = null;
		pswEt.setError(null);
		phoneNumEt.setError(null);

		mPhone = phoneNumEt.getText().toString().trim();
		mPassword = pswEt.getText().toString().trim();
		mNickName = userName.getText().toString().trim();
		mInviteNum = invationEt.getText().toString().trim();

		if (TextUtils.isEmpty(mPassword)) {
			pswEt.setError(getString(R.string.error_field_required));
			focusView = pswEt;
			cancel = true;
		} else if (mPassword.length() < 4) {
			pswEt.setError(getString(R.string.error_invalid_password));
			focusView = pswEt;
			cancel = true;
			showDialog(getString(R.string.error_invalid_password));
		}
		// The 8-character minimum and the digits-only rule are checked even when an earlier
		// password check has already failed.
		if (mPassword.length() < 8) {
			pswEt.setError("");
			focusView = pswEt;
			cancel = true;
			showDialog("");
		} else if (mPassword.matches("^[0-9]*$")) {// 是否全为数字
			pswEt.setError("密码不能只为数字");
			focusView = pswEt;
			cancel = true;
			showDialog("密码不能只为数字");
		}

		if (TextUtils.isEmpty(mPhone)) {
			phoneNumEt.setError(getString(R.string.error_field_required));
			focusView = phoneNumEt;
			cancel = true;
		} else if (mPhone.length() != 11) {
			phoneNumEt.setError(getString(R.string.error_invalid_phone));
			showDialog(getString(R.string.error_invalid_phone));
			focusView = phoneNumEt;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("tel", mPhone);
			RequestParams rp = Tools.getLoginParamsQueryNew(params, this);
			// Callback id 1 sends the reply to case 1 of onSuccessResult, which decides whether
			// verification starts.
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
					URLs.USER_EXIST, rp, new MyRequestCallBack(this, 1, true));
		}
	}

	/**
	 * 弹出对话框
	 * 
	 * @param strErr
	 */
	public void showDialog(String strErr) {
		// Not cancellable and not closed by an outside touch, so only the confirm button dismisses
		// the message.
		final Dialog dialog = new AlertDialog.Builder(this).setTitle("")
				.setMessage(strErr)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the verification screen (request 107) are handled; RESULT_OK leaves
		// this screen open.
		if (requestCode == 107) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				break;
			case Activity.RESULT_CANCELED:// 取消
				if (isFromHome) {
					// Reuses the returned Intent, pointing it at the login screen with
					// from_register set, before this screen finishes.
					data.setClass(this, LoginActivity.class);
					data.putExtra("from_register", true);
					startActivity(data);
				} else {
					setResult(Activity.RESULT_CANCELED, data);
				}
				finish();
				break;
			default:
				break;
			}
		}
	}
}
