/*
 * Shows the signed-in user's profile header and a grid of rows that each open another screen, and
 * fetches the user profile when the application has none cached. onCreateView inflates the layout,
 * binds views in initView, switches the header between account and not-logged-in states, and
 * either renders MyApplication.userInfo or calls loadData. The network reply comes back through
 * onSuccessResult/onFaileResult with flag 0, which stores the profile both in this fragment and in
 * MyApplication and then redraws the header through loadInitUserInfo. onClick routes each row,
 * most of them gated behind AnimUtils.startActivityLogin, and onActivityResult forwards a scan
 * result to ScanBookInfoResultActivity.
 */
package com.norvenex.zhongchou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telrodex.util.SharedPreferencesUtils;
import com.norvenex.zhongchou.AccountBalanceActivity;
import com.norvenex.zhongchou.BindWXActivity;
import com.norvenex.zhongchou.EnterpriseActivity;
import com.norvenex.zhongchou.GongzhonghaoActivitity;
import com.norvenex.zhongchou.HomeWebActivity;
import com.norvenex.zhongchou.MainActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.MyCardActivity;
import com.norvenex.zhongchou.MyCollectActivity;
import com.norvenex.zhongchou.MyPubActivity;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.RecordActivity;
import com.norvenex.zhongchou.ScanBookInfoResultActivity;
import com.norvenex.zhongchou.SettingActivity;
import com.norvenex.zhongchou.UserDetailActivity;
import com.norvenex.zhongchou.WebViewActivity;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UserInfo;
import com.norvenex.zhongchou.entity.UserInfoResult;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.AnimUtils;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.SaveObjectName;
import com.norvenex.zhongchou.utils.Tools;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置界面
 * 
 */
public class SettingFragment extends BaseFragment {

	/**个人基本信息布局集合**/
	private LinearLayout userInfoLayout,accountLayout;

	/**
	 * Row views bound by id in initView; shangwu and dingdan are the only rows whose visibility is
	 * changed here, in loadInitUserInfo.
	 */
	private RelativeLayout mRelNotify, mMyCard, gongzhonghao, shangwu,
			dingdan, mRelFunTalk,mRelInviteGift1,mRelInviteGift2,mRelMyInfluence,mRelMyErudite,bindWX,saomiao;
	
	@ViewInject(R.id.setting_remainmoney)
	RelativeLayout rl_remain;
	@ViewInject(R.id.setting_record)
	RelativeLayout rl_record;
	@ViewInject(R.id.setting_collect)
	RelativeLayout rl_collect;
	@ViewInject(R.id.setting_pub)
	RelativeLayout rl_pub;
	@ViewInject(R.id.setting_set)
	RelativeLayout ll_set;
	@ViewInject(R.id.topbar_title)
    TextView topTittle;
	/**用户中心未登录，点击登录 相应布局**/
	private TextView notLogin; 
	String tabName;
	private ImageLoader loader;
	/**
	 * Host activity cast once in onCreate; every Intent and toast below uses it as Context, so the
	 * fragment assumes it is always hosted by MainActivity.
	 */
	private MainActivity mActivity;
	/**
	 * Profile currently shown, taken from MyApplication.userInfo in onCreateView or replaced by a
	 * successful network reply.
	 */
	private UserInfo mUserInfo; // 个人信息
	private ImageView mIvZxing,mIvGiftBag; // 个人二维码
	private CircleImageView mUserIcon; //用户头像
	private TextView username_tv,id_tv; //用户信息（用户名，UID）
	
	String str = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast fails with ClassCastException if the host is not MainActivity; loader is built
		// from the same activity so image loading shares its lifetime.
		mActivity = (MainActivity) getActivity();
		loader = new ImageLoader(mActivity);
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		this.setContentView(R.layout.fragment_settingone);
		// initView must run before the visibility and listener calls below, because the views they
		// use are only assigned there.
		initView();

		// Login state is read once when the view is created, so the header is not switched again
		// until the view is rebuilt.
		if (MyApplication.getIsLogin()) {
			accountLayout.setVisibility(View.VISIBLE);
			notLogin.setVisibility(View.GONE);
		} else {
			accountLayout.setVisibility(View.GONE);
			notLogin.setVisibility(View.VISIBLE);
		}
		
		ll_set.setOnClickListener(this);
		rl_record.setOnClickListener(this);
		rl_pub.setOnClickListener(this);
		rl_remain.setOnClickListener(this);
		rl_collect.setOnClickListener(this);
		mRelNotify.setOnClickListener(this);
		mMyCard.setOnClickListener(this);
		gongzhonghao.setOnClickListener(this);
		shangwu.setOnClickListener(this);
		dingdan.setOnClickListener(this);
		bindWX.setOnClickListener(this);
		saomiao.setOnClickListener(this);
		notLogin.setOnClickListener(this);
		mIvGiftBag.setOnClickListener(this);
		userInfoLayout.setOnClickListener(this);
		mUserIcon.setOnClickListener(this);

		mUserInfo = MyApplication.userInfo;

		// Cached profile is rendered directly; without one a request is sent and loadInitUserInfo
		// runs later from the reply callbacks.
		if (mUserInfo == null) {
			loadData();
		} else {
			loadInitUserInfo();
		}
	}

	private void initView() {
		mRelNotify = (RelativeLayout) findViewById(R.id.set_system_notify);
		mMyCard = (RelativeLayout) findViewById(R.id.setting_my_card);
		gongzhonghao = (RelativeLayout) findViewById(R.id.setting_norvenex);
		shangwu = (RelativeLayout) findViewById(R.id.setting_shangwu);
		dingdan = (RelativeLayout) findViewById(R.id.set_system_dingdan);
		mRelFunTalk = (RelativeLayout) findViewById(R.id.set_fan_talk_rel);
		bindWX = (RelativeLayout) findViewById(R.id.setting_bind_wx);
		saomiao = (RelativeLayout) findViewById(R.id.set_saomiao);
		username_tv = (TextView) findViewById(R.id.topbar_name);
		id_tv = (TextView) findViewById(R.id.topbar_id);
		notLogin = (TextView) findViewById(R.id.topbar_not_login);
		userInfoLayout = (LinearLayout) findViewById(R.id.topbar_go);
		accountLayout = (LinearLayout) findViewById(R.id.topbar_account_layout);
		mRelInviteGift1 = (RelativeLayout)findViewById(R.id.set_invite_gift1_rel);
		mRelInviteGift2 = (RelativeLayout)findViewById(R.id.set_invite_gift2_rel);
		mRelMyInfluence = (RelativeLayout)findViewById(R.id.set_my_influence_rel);
		mRelMyErudite = (RelativeLayout)findViewById(R.id.set_my_erudite_rel);

		// The fan-talk, invite-gift, erudite and influence rows are passed to setonClick together
		// rather than given listeners one by one here.
		setonClick(mRelFunTalk,mRelInviteGift1,mRelInviteGift2,mRelMyErudite,mRelMyInfluence);
		mIvGiftBag = (ImageView)findViewById(R.id.fragment_setting_iv_gift_bag);
		mUserIcon = (CircleImageView) findViewById(R.id.fragment_set_icon);
		// Index 0 of the returned array is the screen width, which drives the banner size below.
		int[] widthheight = DensityUtil.getScreenWidthHeight(mActivity);
		// Banner keeps an 11:50 height-to-width ratio using integer division first, e.g. width
		// 1080 gives 1080/50 = 21, times 11 = 231 px tall.
		mIvGiftBag.setLayoutParams(new LinearLayout.LayoutParams(widthheight[0],(widthheight[0]/50)*11));
	}

	// 加载数据
	private void loadData() {
		// Only the user id is sent; Tools.getParamsQueryNew turns the map into the request
		// parameters.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		RequestParams rp = Tools.getParamsQueryNew(params, mActivity);
		// Flag 0 is the request tag handed back to onSuccessResult/onFaileResult, so it always
		// lands in their non-4369 branch; the true argument is passed through to
		// MyRequestCallBack.
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,URLs.USERINFO, rp,
				new MyRequestCallBack(this, 0, true));
	}

	/**
	 * Redraws the header from mUserInfo; called after both success and failure so the header is
	 * filled even when the request fails.
	 */
	private void loadInitUserInfo() {
		// 加载用户数据
		int imgWidth = DensityUtil.dip2px(mActivity, 40);

		if (mUserInfo == null) {
			// With no profile an empty URL is passed so the loader handles the icon without a
			// remote image.
			loader.DisplayImage("", mUserIcon, imgWidth, imgWidth, false);
		} else {
			// photo is treated as a path relative to URLs.HOST and the avatar is requested at 40
			// dp square converted to pixels.
			loader.DisplayImage(URLs.HOST + mUserInfo.photo, mUserIcon,
					imgWidth, imgWidth, false);
			username_tv.setText(mUserInfo.username);
			id_tv.setText("" + String.valueOf(mUserInfo.number));
			// The shangwu and dingdan rows are only made visible when the profile has a non-null
			// Enterprise marked Verified; nothing here hides them again.
			if (mUserInfo.Enterprise != null && mUserInfo.Enterprise.Verified) {
				shangwu.setVisibility(View.VISIBLE);
				dingdan.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Repeats only the avatar part of loadInitUserInfo so the icon is reloaded every time the
		// fragment resumes, for example after returning from UserDetailActivity.
		int imgWidth = DensityUtil.dip2px(mActivity, 40);

		if (mUserInfo == null) {
			loader.DisplayImage("", mUserIcon, imgWidth, imgWidth, false);
		} else {
			loader.DisplayImage(URLs.HOST + mUserInfo.photo, mUserIcon,
					imgWidth, imgWidth, false);
		}
	}
	@Override
	public void onSuccessResult(String str, int flag) {
		super.onSuccessResult(str, flag);
		// The reply body is Base64-decoded and then passed with the session token through
		// Tools.getString before it is parsed as JSON.
		String string = Tools.getString(MyApplication.getToken(),
				Base64.decode(str));
		// Flag 4369 only shows the decoded text in a toast; the profile request in this class uses
		// flag 0 and takes the else branch.
		if (flag == 4369) {
			Toast.makeText(mActivity, "str = " + string, 0).show();
		} else {
			UserInfoResult uir = UserInfoResult.parseToT(string,
					UserInfoResult.class);
			// The profile is accepted only when the parse succeeded, code is 0 and data is
			// present; otherwise the previous mUserInfo stays.
			if (MyConstans.objectNotNull(uir) && uir.getCode() == 0
					&& MyConstans.objectNotNull(uir.data)) {
				mUserInfo = uir.data;
				// The profile is kept in three places: saved through saveObject under
				// SaveObjectName.USERINFO, put into the static MyApplication.userInfo for other
				// screens, and its telvalid value written to shared preferences.
				MyApplication.getInstance().saveObject(mUserInfo,
						SaveObjectName.USERINFO);
				MyApplication.userInfo = mUserInfo;
				
				SharedPreferencesUtils.setParam(mActivity, "telvalid",
						mUserInfo.telvalid);
			}
			// Runs even when the reply was rejected, so the header falls back to the previous
			// profile or the blank avatar.
			loadInitUserInfo();
		}
	}

	@Override
	public void onFaileResult(String str, int flag) {
		super.onFaileResult(str, flag);
		Tools.getString(MyApplication.getToken(),
				Base64.decode(str));
		if (flag == 4369) {
			Toast.makeText(mActivity, "", 0).show();
		} else {
			// On failure the user sees a toast, and the header is still drawn from whatever
			// profile is already held.
			Toast.makeText(mActivity, "加载用户信息失败", 0).show();
			loadInitUserInfo();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.set_system_notify:// 通知
			Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
			// WebViewActivity picks its page from the integer tag extra; this row and the fan-talk
			// row open it without the login gate.
			intent1.putExtra("tag", 12);
			intent1.putExtra("title", "");
			startActivity(intent1);
			break;
		case R.id.fragment_set_icon:// 用户信息
			// Each gated row proceeds only when startActivityLogin returns false; a true return
			// means it handled the tap itself.
			if (!AnimUtils.startActivityLogin(mActivity)) {
				Intent userIntent = new Intent(mActivity,
						UserDetailActivity.class);
				startActivity(userIntent);
			}
			break;
		case R.id.topbar_not_login:
			AnimUtils.startActivityLogin(mActivity);
			break;
		case R.id.topbar_go:
			if (!AnimUtils.startActivityLogin(mActivity)) {
				Intent goIntent = new Intent(mActivity,
						UserDetailActivity.class);
				startActivity(goIntent);
			}
			break;
		case R.id.fragment_setting_iv_gift_bag://我的大礼包
			if(!AnimUtils.startActivityLogin(mActivity)){
				Intent intent = new Intent(getActivity(),WebViewActivity.class);
				intent.putExtra("title", "");
				intent.putExtra("tag", 4);
				startActivity(intent);
			}
			break;
		case R.id.set_invite_gift1_rel://有签就送
			if(!AnimUtils.startActivityLogin(mActivity)){
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("title", "");
				intent.putExtra("tag", 5);
				startActivity(intent);
			}
			break;
		case R.id.set_invite_gift2_rel://邀请有奖
			if(!AnimUtils.startActivityLogin(mActivity)){
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("title", "");
				intent.putExtra("tag", 6);
				startActivity(intent);
			}
			break;
		case R.id.set_fan_talk_rel://发烧会
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("title", "");
			intent.putExtra("tag", 7);
			startActivity(intent);
			break;
		case R.id.set_saomiao:  //扫一扫
			Intent in2 = new Intent(mActivity,CaptureActivity.class);
			// Request code 0 is not checked in onActivityResult, which reacts to any returned
			// data.
			startActivityForResult(in2,0);
			break;
		case R.id.set_my_influence_rel://我的影响力
			if(!AnimUtils.startActivityLogin(mActivity)){
				Intent intent2 = new Intent(getActivity(), WebViewActivity.class);
				intent2.putExtra("title", "");
				intent2.putExtra("tag", 8);
				startActivity(intent2);
			}
			break;
		case R.id.set_my_erudite_rel://我的博学币
			if(!AnimUtils.startActivityLogin(mActivity)){
				Intent intent3 = new Intent(getActivity(), WebViewActivity.class);
				intent3.putExtra("title", "");
				intent3.putExtra("tag", 9);
				startActivity(intent3);
			}
			break;
		case R.id.setting_pub:  //我发布的
			startActivity(new Intent(mActivity,MyPubActivity.class));
			break;
		case R.id.setting_collect:  //我收藏的
			startActivity(new Intent(mActivity,MyCollectActivity.class));		
			break;
		case R.id.setting_remainmoney:  //账户余额
			if(!AnimUtils.startActivityLogin(mActivity)){
				Intent remainIntent = new Intent(mActivity,AccountBalanceActivity.class);
				startActivity(remainIntent);
			}
			break;
		case R.id.setting_record:   //抽奖记录
			startActivity(new Intent(mActivity,RecordActivity.class));

			break;
		case R.id.setting_bind_wx:   //绑定微信
			if(!AnimUtils.startActivityLogin(mActivity)){
				Intent bindIntent = new Intent(mActivity,BindWXActivity.class);
				startActivity(bindIntent);
			}
			break;
		case R.id.set_system_dingdan:   //我的订单
			if(!AnimUtils.startActivityLogin(mActivity)){
				Intent cjIntent = new Intent(mActivity, HomeWebActivity.class);
				cjIntent.putExtra("web_load_title", "");
				cjIntent.putExtra("web_load_url", "http://www.appsite.example/mobile/enterprise/lottery/order?platform=Android");
				mActivity.startActivity(cjIntent);
			}
			break;
		case R.id.setting_shangwu:   //商务平台
			Map<String, String> params = new HashMap<String, String>();
			// Needs mUserInfo and its Enterprise, which hold whenever this row was made visible by
			// loadInitUserInfo.
			params.put("id", mUserInfo.Enterprise.getId());

			// The enterprise id is folded into a URL built on URLs.GET_ENTERPRISE and handed to
			// EnterpriseActivity as its url extra.
			String url = Tools.getParamsUrl(params, mActivity, URLs.GET_ENTERPRISE);
			Intent sIntent = new Intent(mActivity, EnterpriseActivity.class);
			sIntent.putExtra("url", url);
			sIntent.putExtra("isBinding", true);
			startActivity(sIntent);
			break;
		case R.id.setting_my_card:   //我的名片
			if(!AnimUtils.startActivityLogin(mActivity)){
				Intent cardIntent = new Intent(mActivity, MyCardActivity.class);
				startActivity(cardIntent);
			}
			break;
		case R.id.setting_norvenex:   //关注公众号
			Intent gongIntent = new Intent(mActivity, GongzhonghaoActivitity.class);
			startActivity(gongIntent);
			break;
		case R.id.setting_set:   //设置					
			Intent setIntent = new Intent(mActivity, SettingActivity.class);
			startActivity(setIntent);
			break;
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result carrying data is treated as a scan: its Code extra is forwarded as
		// SCAN_RESULT regardless of request or result code.
		if (data != null) {
			String code = data.getStringExtra("Code");
			Intent intent = new Intent(mActivity, ScanBookInfoResultActivity.class);
			intent.putExtra("SCAN_RESULT", code);
			startActivity(intent);
		}
	}
}
