/*
 * Settings screen: it binds its views, mirrors two stored preference flags into switches, shows
 * the disk cache size, and routes each row's click to a cache wipe, another screen, a version
 * check or a logout request. Network replies come back through onSuccessResult, keyed by the
 * integer flag given to MyRequestCallBack: 1 for the version check and 2 for logout. Cache
 * clearing runs on a worker thread and then posts message what=1 to mHandler, which reads the size
 * again on the main thread.
 */
package com.norvenex.zhongchou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.android.talk.IMCloudCallback;
import com.tencent.android.talk.IMCloudManager;
import com.telrodex.util.SharedPreferencesUtils;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.VersionEntity;
import com.norvenex.zhongchou.entity.VersionResult;
import com.norvenex.zhongchou.lazylist.FileCache;
import com.norvenex.zhongchou.utils.AnimUtils;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.DownLoadUtils;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.views.SildingFinishLayout;
import com.norvenex.zhongchou.views.SwitchButton;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.layout_ib_back)
	LinearLayout mLinBack;
	@ViewInject(R.id.silding_layout)
	SildingFinishLayout silding_layout;
	@ViewInject(R.id.set_clear_cache)
	RelativeLayout mRelClearCache;
	// 新消息通知
	@ViewInject(R.id.set_new_msg_notify)
	RelativeLayout mNewMsgNotify;
	// 用户帮助
	@ViewInject(R.id.set_user_help)
	RelativeLayout mRelUserHelp;
	// 意见反馈
	@ViewInject(R.id.set_feed_back)
	RelativeLayout mRelFeedBack;
	// 关于我们
	@ViewInject(R.id.set_about_our)
	RelativeLayout mRelAboutOur;
	// 系统消息通知
	@ViewInject(R.id.set_system_notify)
	RelativeLayout mRelSystemNotify;
	@ViewInject(R.id.set_switchbutton_bigimg)
	SwitchButton mSwBtnBigImg;
	@ViewInject(R.id.set_switchbutton_browse_memory)
	SwitchButton mSwBtnBrowseMemory;
	@ViewInject(R.id.set_btn_logout)
	RelativeLayout mBtnLogout;
	@ViewInject(R.id.set_btn_logout)
	Button btnLogout;
	// 版本
	@ViewInject(R.id.set_version)
	RelativeLayout mVersion;
	// 缓存管理器
	private FileCache mFileCache;
	// 设置修改密码
	RelativeLayout set_modify_psw;
	// 缓存大小
	@ViewInject(R.id.activity_setting_cachesize)
	TextView text_cacheSize;
	private File cacheFile;
	public HttpHandler<String> httpHandler;
	String tabName;

	private boolean isAllClear = false;
	private String cacheSize = "";
	String str = "";
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views; only what == 1 is acted on, any other value is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				getCacheSize();

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFileCache = new FileCache(this);
		cacheFile = mFileCache.getCacheDirFile();
		setContentView(R.layout.fragment_setting);
		// Fills every @ViewInject field from the layout, so it must follow setContentView and come
		// before any of those fields is used.
		ViewUtils.inject(this);
		// set_modify_psw has no @ViewInject, so it is looked up here; without this call the
		// setOnClickListener on it further down would throw a NullPointerException.
		initView();
		if (!MyApplication.getIsLogin()) {
			btnLogout.setText("");
		}
		btnLogout.setOnClickListener(this);
		silding_layout.setDetector(detector);
		silding_layout.setOnTouchListener(this);
		initSwicth();
		// Shows the starting size; it is shown again only after a cache wipe.
		getCacheSize();
		mRelClearCache.setOnClickListener(this);
		mRelUserHelp.setOnClickListener(this);
		mRelFeedBack.setOnClickListener(this);
		mRelAboutOur.setOnClickListener(this);
		mRelSystemNotify.setOnClickListener(this);
		set_modify_psw.setOnClickListener(this);
		mVersion.setOnClickListener(this);
		mLinBack.setOnClickListener(this);
		mNewMsgNotify.setOnClickListener(this);

	}

	private void initView() {
		set_modify_psw = (RelativeLayout) findViewById(R.id.set_modify_psw);
	}

	/**
	 * 获取缓存大小
	 */
	private void getCacheSize() {
		try {
			// If reading the size throws, the exception is only printed and the label keeps its
			// previous text.
			cacheSize = MyApplication.getDiskLruCache().getCacheSize();
			text_cacheSize.setText(cacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化switch
	 */
	private void initSwicth() {
		// An unset key falls back to false, so on first launch both switches start off.
		boolean isBigImg = (Boolean) SharedPreferencesUtils.getParam(
				getApplicationContext(), "isBigImg", false);
		// The checked state is set before the listeners are attached, so restoring it does not
		// write the same value back to preferences.
		mSwBtnBigImg.setChecked(isBigImg);
		boolean isBrowseMemory = (Boolean) SharedPreferencesUtils.getParam(
				getApplicationContext(), "isBrowseMemory", false);
		mSwBtnBrowseMemory.setChecked(isBrowseMemory);
		// 下载大图开关
		mSwBtnBigImg
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						// Each toggle is saved at once; nothing else is written when the screen
						// closes.
						SharedPreferencesUtils.setParam(
								getApplicationContext(), "isBigImg", isChecked);
					}
				});
		// 设置无痕浏览开关
		mSwBtnBrowseMemory
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						SharedPreferencesUtils.setParam(
								getApplicationContext(), "isBrowseMemory",
								isChecked);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The superclass handler runs first; an id with no case here falls through to default and
		// does nothing more.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_ib_back:
			finish();
			break;
		// 清楚缓存
		case R.id.set_clear_cache:
			// The disk deletion runs off the main thread, and the message is sent only after both
			// caches are cleared, so the size shown afterwards reflects the emptied disk cache.
			new Thread() {
				public void run() {
					MyApplication.getDiskLruCache().deleteAll();
					MyApplication.getMemoryCache().clear();
					Message msg = Message.obtain();
					msg.what = 1;
					mHandler.sendMessage(msg);
				};
			}.start();

			break;
		// 修改密码
		case R.id.set_modify_psw:
			// The target screen opens only when AnimUtils.startActivityLogin returns false; the
			// same check guards feedback below.
			if (!AnimUtils.startActivityLogin(this)) {
				startActivity(new Intent(getApplicationContext(),
						ModifyPswActivity.class));
			}
			break;
		case R.id.set_new_msg_notify:
			startActivity(new Intent(getApplicationContext(),
					NotifySettingsActivity.class));
			break;
		// 系统消息通知
		case R.id.set_system_notify:
			Intent intent12 = new Intent(SettingActivity.this,
					WebViewActivity.class);
			// The integer tag chooses the page WebViewActivity shows: 12, 13 and 14 for the three
			// rows that open it.
			intent12.putExtra("tag", 12);
			intent12.putExtra("title", "");
			startActivity(intent12);
			break;
		case R.id.set_feed_back:
			if (!AnimUtils.startActivityLogin(this)) {
				startActivity(new Intent(getApplicationContext(),
						FeedBackActivity.class));
			}
			break;
		// 用户帮助
		case R.id.set_user_help:
			Intent intent13 = new Intent(SettingActivity.this,
					WebViewActivity.class);
			intent13.putExtra("tag", 13);
			intent13.putExtra("title", "");
			startActivity(intent13);
			break;
		// 版本
		case R.id.set_version:
			updateVersion();

			break;
		// 关于我们
		case R.id.set_about_our:
			Intent intent14 = new Intent(SettingActivity.this,
					WebViewActivity.class);
			intent14.putExtra("tag", 14);
			intent14.putExtra("title", "");
			startActivity(intent14);
			break;
		// 退出登录
		case R.id.set_btn_logout:
			// 登出
			Map<String, String> params = new HashMap<String, String>();
			params.put("", MyApplication.getId());
			RequestParams rp = Tools.getLoginParamsQueryNew(params, this);
			// Sent with flag 2, so the reply is handled by case 2 of onSuccessResult.
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
					URLs.LOGOUT, rp, new MyRequestCallBack(this, 2, true));
			break;
		default:
			break;
		}
	}

	// 升级更新
	private void updateVersion() {
		Map<String, String> params = new HashMap<String, String>();
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		// Sent as a GET with flag 1, so the reply is handled by case 1 of onSuccessResult.
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
				URLs.VERSION, rp, new MyRequestCallBack(this, 1, true));
	}

	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		switch (flag) {
		case 1:
			// The body is Base64-decoded and then passed through Tools.getString with the current
			// token before it is parsed.
			VersionResult result = VersionResult.parseToT(
					Tools.getString(MyApplication.getToken(),
							Base64.decode(response)), VersionResult.class);
			// An update is offered only when the server's versionCode is strictly greater than the
			// installed one: server 12 against installed 11 opens the dialog, while 11 against 11
			// shows a toast with versionName. A non-zero code or missing data shows the server
			// message, and a null result shows nothing.
			if (MyConstans.objectNotNull(result) && result.getCode() == 0
					&& MyConstans.objectNotNull(result.data)) {
				VersionEntity entity = result.data;
				if (entity.versionCode > Tools.getVersionCode(this)) {
					downLoadNoticeDialog(entity.apkUrl);
				} else {
					UIHelper.ToastMessage(this, "\u5f53\u524d\u5df2\u662f\u6700\u65b0\u7248\u672c"
							+ entity.versionName);
				}
			} else if (MyConstans.objectNotNull(result)) {
				UIHelper.ToastMessage(this, result.getMsg());
			}
			break;
		case 2:
			Result loginResult = Result.parseToT(
					Tools.getString("", Base64.decode(response)),
					Result.class);
			// Only code 0 counts as success.
			if (MyConstans.objectNotNull(loginResult) && loginResult.getCode() == 0) {
				if (MyApplication.getIsLogin()) {
					// This must run before clearData below, because logoutXGTalk reads
					// ACCOUNT_TICKET from the same shared preferences.
					logoutXGTalk();
				}
				SharedPreferencesUtils.clearData(this);
				MyApplication.userInfo = null;
				MyApplication.getInstance().clearAppCache();
				Intent i = new Intent(this, LoginActivity.class);
				// NEW_TASK together with CLEAR_TASK drops the whole back stack, this screen
				// included, so Back cannot return to a logged-out session.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			} else if (MyConstans.objectNotNull(loginResult)
					&& loginResult.getCode() != 0) {
				UIHelper.ToastMessage(this, loginResult.getMsg());
			} else {
				UIHelper.ToastMessage(this, "");
			}
			break;
		}
	}

	// 腾讯接口的注销登录
	private void logoutXGTalk() {
		// String.valueOf turns the stored value into text; an empty ticket skips the remote
		// sign-out entirely.
		String accTicket = String.valueOf(SharedPreferencesUtils.getParam(this,
				"ACCOUNT_TICKET", ""));
		if (!TextUtils.isEmpty(accTicket)) {
			// Both callbacks only log, so a failed sign-out does not stop or undo the local logout
			// that follows.
			IMCloudManager.unLogin(getApplicationContext(), MyApplication.getId(),
					accTicket, new IMCloudCallback() {
						@Override
						public void onSuccess(Object obj, int code) {
							Log.d("", "");
						}

						@Override
						public void onFail(Object obj, int code, String description) {
							Log.d("", "");
						}
					});
		}

	}

	/**
	 * The url is final so the anonymous click listener can capture it.
	 */
	private void downLoadNoticeDialog(final String url) {
		new AlertDialog.Builder(this)
				.setTitle("")
				.setMessage("\u6709\u6700\u65b0\u7248\u672c,\u662f\u5426\u9700\u8981\u66f4\u65b0?")
				.setPositiveButton("", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The download runs only when the positive button is pressed; the negative
						// button has no listener and just dismisses the dialog.
						DownLoadUtils.downLoadApk(url, SettingActivity.this);
					}

				}).setNegativeButton("", null).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates to the superclass; this screen handles no results of its own.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
