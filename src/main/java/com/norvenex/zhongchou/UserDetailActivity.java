/*
 * Shows the signed-in user's profile. onCreate injects the views and sends a GET to URLs.USERINFO,
 * and onSuccessResult decodes, parses and displays the reply. Edit passes the loaded UserInfo to
 * EditUserInfoActivity. Setting the static userInfoChanged flag makes the next onResume fetch
 * again, once. Flag 1 is the only request sent here, so the result methods do not check it.
 */
package com.norvenex.zhongchou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UserInfo;
import com.norvenex.zhongchou.entity.UserInfoResult;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.ConstellationUtil;
import com.norvenex.zhongchou.utils.DateUtils;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的资料：自己的个人信息，点“编辑”进入 EditUserInfoActivity 修改。
 * 修改成功后由 setUserInfoChanged(true) 标记，回到这里时重新加载。
 */
public class UserDetailActivity extends BaseActivity {

	/**
	 * Static, so another screen can mark the profile stale without a reference to this activity.
	 * onResume reads and clears it.
	 */
	private static boolean userInfoChanged = false;

	@ViewInject(R.id.layout_ib_back)
	LinearLayout back;
	@ViewInject(R.id.user_detail_edit)
	TextView edit;
	@ViewInject(R.id.activity_userinfo_userphoto)
	ImageView photo;// 头像
	@ViewInject(R.id.tv_nickname)
	TextView nickName;// 昵称
	@ViewInject(R.id.tv_sex)
	TextView sex;// 性别和年龄
	@ViewInject(R.id.tv_xinzuo)
	TextView xinzuo;// 星座
	@ViewInject(R.id.tv_number)
	TextView number;// 小水滴号
	@ViewInject(R.id.tv_phone)
	TextView phone;// 手机号
	@ViewInject(R.id.tv_birthday)
	TextView birthday;// 出生日期
	@ViewInject(R.id.tv_college)
	TextView college;// 院校
	@ViewInject(R.id.tv_profile)
	TextView profile;// 个人简介
	@ViewInject(R.id.tv_personpage)
	TextView personPage;// 个人主页
	@ViewInject(R.id.user_detail_talklayout)
	LinearLayout talkLayout;// 我的动态

	private UserInfo mUserInfo;
	private ImageLoader loader;

	public static void setUserInfoChanged(boolean isChange) {
		userInfoChanged = isChange;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail);
		ViewUtils.inject(this);
		setOnClick(back, edit, talkLayout);
		loader = new ImageLoader(this);
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (userInfoChanged) {
			// Cleared before reloading, so each change causes exactly one fetch.
			userInfoChanged = false;
			loadData();
		}
	}

	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		// The 1 is the flag that MyRequestCallBack hands back to onSuccessResult or onFaileResult.
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.USERINFO, rp,
				new MyRequestCallBack(this, 1, true));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_ib_back:
			finish();
			break;
		case R.id.user_detail_edit:
			// Does nothing until a load has succeeded, since there is no profile to edit yet.
			if (mUserInfo != null) {
				Intent intent = new Intent(this, EditUserInfoActivity.class);
				intent.putExtra("userInfo", mUserInfo);
				startActivity(intent);
			}
			break;
		case R.id.user_detail_talklayout:
			Intent in = new Intent(this, DynamicListActivity.class);
			in.putExtra("isMyTalk", true);
			startActivity(in);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		// The body is Base64-decoded, passed with the session token through Tools.getString, and
		// then parsed into UserInfoResult.
		UserInfoResult uir = UserInfoResult.parseToT(Tools.getString(MyApplication.getToken(), Base64.decode(response)),
				UserInfoResult.class);
		// Only code 0 with data counts as success. Any other parsed reply toasts the server's
		// message. An unparsable reply shows nothing, and the progress dialog is still closed by
		// super.
		if (MyConstans.objectNotNull(uir) && uir.getCode() == 0 && MyConstans.objectNotNull(uir.data)) {
			mUserInfo = uir.data;
			// Also stored in MyApplication.userInfo, so other screens see the fresh profile.
			MyApplication.userInfo = mUserInfo;
			showUserInfo();
		} else if (MyConstans.objectNotNull(uir)) {
			UIHelper.ToastMessage(this, uir.getMsg());
		}
	}

	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response, flag);
		UIHelper.ToastMessage(this, "加载失败");
	}

	private void showUserInfo() {
		// The photo path is relative and is prefixed with URLs.HOST. It is requested at 200 x 200.
		loader.DisplayImage(URLs.HOST + mUserInfo.photo, photo, 200, 200, false);
		nickName.setText(mUserInfo.nickname);
		// 男的显示♂，其他显示♀，后面跟年龄
		sex.setText(("男".equals(mUserInfo.sex) ? "♂" : "♀") + StringUtils.getAgeByBirthday(mUserInfo.birthday + ""));
		// Working out the constellation can throw on an odd birthday value. The field is then
		// blanked instead of crashing the screen.
		try {
			xinzuo.setText(ConstellationUtil.calculateConstellation(StringUtils.formatBirthday(mUserInfo.birthday + "")));
		} catch (Exception e) {
			xinzuo.setText("");
		}
		String[] date = DateUtils.getBirthdayByLongTime(mUserInfo.birthday);
		// Joins year, month and day with 年, 月 and 日; for example, {"1990", "5", "3"} gives
		// 1990年5月3日. A null array blanks the field.
		birthday.setText(date == null ? "" : date[0] + "年" + date[1] + "月" + date[2] + "日");
		// Concatenated with "" so the value is shown as text whatever its type.
		number.setText(mUserInfo.number + "");
		phone.setText(mUserInfo.tel);
		college.setText(mUserInfo.education);
		profile.setText(mUserInfo.profile);
		personPage.setText(mUserInfo.homepage);
	}
}
