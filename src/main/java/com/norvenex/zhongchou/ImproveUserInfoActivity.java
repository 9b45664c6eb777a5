/*
 * Collects the user's sex, birthday and monthly income and posts them to the profile-completion
 * endpoint. onCreate binds the annotated views, wires one shared click listener and shows the
 * stored user photo. The sex and birthday rows open dialogs that write into their text views. The
 * commit row runs commitData, which checks that all three fields are filled before submitData
 * sends them tagged with flag 8213. onSuccessResult decodes the reply and, on code 0, sets
 * MyApplication.isSetInfo and closes the screen.
 */
package com.norvenex.zhongchou;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.utils.Log;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.views.MyScrollView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ImproveUserInfoActivity extends BaseActivity {

	@ViewInject(R.id.layout_improve_back)
	LinearLayout back;
	@ViewInject(R.id.layout_improve_commit)
	LinearLayout commit;
	@ViewInject(R.id.layout_improve_sex)
	LinearLayout layout_sex;
	@ViewInject(R.id.layout_improve_birthday)
	LinearLayout layout_birthday;
	@ViewInject(R.id.layout_improve_income)
	LinearLayout layout_income;
	@ViewInject(R.id.activity_improve_userphoto)
	ImageView photo;

	@ViewInject(R.id.improve_sex)
	TextView tv_sex;
	@ViewInject(R.id.improve_birthday)
	TextView userinfo_tv_birthday;//生日日期
	@ViewInject(R.id.et_income)
	EditText et_income;
	
	/**
	 * Today's date, refreshed each time showBirthdayDialog runs and used as the picker's starting
	 * selection; monthOfYear is zero-based like Calendar.MONTH.
	 */
	int year;
	int monthOfYear;
	int dayOfMonth;
	
	@ViewInject(R.id.activity_improve_myscroll)
	MyScrollView mScrollView;
	/**
	 * Options for the sex dialog; the chosen string itself, not an index, is what gets sent as
	 * "sex".
	 */
	String[] items = new String[] { "男", "女"};

	private ImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.improve_user_info);
		// Injection must follow setContentView so the @ViewInject fields resolve to views of this
		// layout before the listeners below are attached.
		ViewUtils.inject(this);
		
		loader = new ImageLoader(this);

		back.setOnClickListener(listener);
		commit.setOnClickListener(listener);
		layout_sex.setOnClickListener(listener);
		layout_birthday.setOnClickListener(listener);

		// The photo address is the host joined directly to the stored photo path.
		loader.DisplayImage(URLs.HOST +MyApplication.userInfo.photo,
				photo, 0, 0, false);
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
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * One listener dispatches on view id; the income row is not registered, so income is typed
	 * straight into et_income.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_improve_back:
				finish();
				break;
			case R.id.layout_improve_commit:
				commitData();
				break;
			case R.id.layout_improve_sex:
				sexDialog();
				break;
			case R.id.layout_improve_birthday:
				showBirthdayDialog();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Fields are checked in the order sex, birthday, income; the first empty one gets a toast and
	 * nothing is sent.
	 */
	private void commitData()
	{
		if (TextUtils.isEmpty(tv_sex.getText())) {
			UIHelper.ToastMessage(this, "请选择性别", 0);
		} else if (TextUtils.isEmpty(userinfo_tv_birthday.getText())) {
			UIHelper.ToastMessage(this, "请设置您的出生日期", 0);
		} else if (TextUtils.isEmpty(et_income.getText())) {
			UIHelper.ToastMessage(this, "请填写您的月收入", 0);
		} else {
			submitData();
		}
	}
	private void submitData()
	{
		Map<String, String> params = new HashMap<String, String>();
		// The displayed texts are sent as they are, so the birthday goes out in the dashed form
		// set by the picker, such as "1990-03-07".
		params.put("userid", MyApplication.getId());
		params.put("sex",  tv_sex.getText().toString());
		params.put("birthday",userinfo_tv_birthday.getText().toString());
		params.put("income",et_income.getText().toString());

		RequestParams rp = Tools.getParamsQueryNew(params, this);
		MyApplication
				.getHttpUtilsInstance()
				.send(HttpRequest.HttpMethod.POST, URLs.IMPROVE_USERINFO, rp,
						new MyRequestCallBack(this,
								8213, true));
	}
	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);

		// The body arrives Base64-encoded and is turned into text with the session token before it
		// is parsed.
		response = Tools.getString(MyApplication.getToken(),
				Base64.decode(response));

		Log.d("@@@@@", response + "-----" + flag);
		switch (flag) {
		
		case 8213:
			Result re = Result.parseToT(response, Result.class);
			// Code 0 is success; any other code shows the server's message; a reply that parses to
			// null shows nothing.
			if (MyConstans.objectNotNull(re) && re.getCode() == 0) {
				UIHelper.ToastMessage(this, "完善成功");
				MyApplication.isSetInfo=true;//已完善信息标志
				this.finish();
			} else if (MyConstans.objectNotNull(re) && re.getCode() != 0) {
				UIHelper.ToastMessage(this, re.getMsg());
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response, flag);

		response = Tools.getString(MyApplication.getToken(),
				Base64.decode(response));
		// The user sees a fixed failure toast whatever the body contains.
		UIHelper.ToastMessage(this, "完善失败", 0);
	}

	private void sexDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row's index into items, so 0 or 1.
				tv_sex.setText(items[which]);
			}
		});
		builder.setTitle("性别");
		builder.show();
	}
	private void showBirthdayDialog() {
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		monthOfYear = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog picker = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int ye,int mon, int day) {
						// mon is zero-based, so 1 is added; single digits get a leading zero, so
						// year 1990, mon 2, day 7 give "19900307".
						String m=String.valueOf(mon+1);
						String d=String.valueOf(day);
						if (mon+1<=9) {
							m="0"+(mon+1);
						}
						if (day<=9) {
							d="0"+day;
						}
						
						String time = ye+""+m+""+d;
						Date date = new Date();
						try {
							// The parsed date is local midnight of the chosen day, so any day up
							// to today passes the check below and later days are refused.
							date = new SimpleDateFormat("yyyyMMdd").parse(time);
						} catch (Exception E1) {
							System.out.println(E1);
						}
						android.util.Log.d("asker", "选择日期"+date.getTime()+"当前日期"+System.currentTimeMillis());
						if (date.getTime() > System.currentTimeMillis()) {
							Toast.makeText(getApplicationContext(), "生日不能大于当前日期", 100).show();
						} else {
							// The shown text uses dashes, for example "1990-03-07", and submitData
							// sends this text.
							userinfo_tv_birthday.setText(ye+"-"+m+"-"+d);
						}
					}

				}, year, monthOfYear, dayOfMonth);
		picker.setTitle("请选择出生日期");
		picker.show();

	}
}
