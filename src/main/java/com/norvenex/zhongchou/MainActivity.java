/*
 * Runs the app's five-tab main screen: a pager of five fragments kept in step with a bottom menu,
 * plus the work done at startup. onCreate wires the views and pager, loads the user, sets up
 * location, checks for a newer version and registers a receiver that refreshes the unread badge.
 * Network replies come back through onSuccessResult, where flag 2 carries user info and flag 3
 * carries version data. MENU_STATE is the single value that picks both the highlighted menu item
 * and the pager page, while MyApplication's static fields hold the user id and info shared with
 * other screens. A handler-posted runnable logs into the IM service again once the stored login
 * time is over an hour old, and re-checks every ten minutes.
 */
package com.norvenex.zhongchou;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.android.talk.IMCloudCallback;
import com.tencent.android.talk.IMCloudManager;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;
import com.telrodex.app.AppManager;
import com.telrodex.util.SharedPreferencesUtils;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UserInfo;
import com.norvenex.zhongchou.entity.UserInfoResult;
import com.norvenex.zhongchou.entity.VersionEntity;
import com.norvenex.zhongchou.entity.VersionResult;
import com.norvenex.zhongchou.fragment.ContactMainFragment;
import com.norvenex.zhongchou.fragment.FindMainFragment;
import com.norvenex.zhongchou.fragment.HomeFragment;
import com.norvenex.zhongchou.fragment.MessageFragment;
import com.norvenex.zhongchou.fragment.SettingFragment;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.map.MyBaiduListener;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.DownLoadUtils;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.views.MyViewPager;
import com.norvenex.zhongchou.xgtalk.DataHelper;
import com.norvenex.zhongchou.xgtalk.MyDBAdapter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
@SuppressLint({ "HandlerLeak", "DefaultLocale", "SimpleDateFormat" })
public class MainActivity extends BaseActivity {

	public static final String TAG = "MainActivity";

	// Index of the selected tab, 0 to 4, matching the STATE_ values below and the pager positions;
	// it starts at 2 so the middle tab is the first one shown.
	private int MENU_STATE = 2;
	private int STATE_MESSAGE = 0;
	private int STATE_CONTACT = 1;
	private int STATE_WATER = 2;
	private int STATE_FIND = 3;
	private int STATE_ME = 4;

	private TextView menu_message;
	private TextView menu_contact;
	private ImageView menu_water;
	private TextView menu_find;
	private TextView menu_me;

	private TextView tv_notice;

	private MessageFragment mf;
	private ContactMainFragment cf;
	private HomeFragment hf;
	private FindMainFragment ff;
	private SettingFragment sf;

	private RelativeLayout menu_message_layout;
	private LinearLayout menu_contact_layout;
	private LinearLayout menu_find_layout;
	private FrameLayout menu_me_layout;

	public MyViewPager viewPager;
	private UserInfo userInfo;

	// Indexed by pager position; each fragment receives its entry under "intent_String_tabname".
	private String[] tabNames = { "消息", "联系人 ", "小水滴", "发现", "我" };

	private SharedPreferences shared;
	// Read once here; when true, the version check and the IM login in loginXGTalk are both
	// skipped.
	private boolean isRelogin;

	private MyDBAdapter db;

	private MyReceiver myReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status bar flag is only available from API 19.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_main);

		// Sets the StatConfig options before the stat service is started.
		initMTAConfig(true);
		String appkey = "YOUR_MTA_APP_KEY";
		try {
			StatService.startStatService(this, appkey, "2.0.2");
		} catch (MtaSDkException e) {
			// MTA初始化失败
			e.printStackTrace();
		}

		// The preference file and key come from ExitActivity; the same key is read again in every
		// onResume.
		shared = getSharedPreferences(ExitActivity.RE_LOGIN_NAME,
				MODE_PRIVATE);
		isRelogin = shared.getBoolean(ExitActivity.RE_LOGIN_KEY, false);

		MyApplication.userInfoUpdate = false;

		tv_notice = (TextView) findViewById(R.id.main_unread);

		// The order matters: initPager uses viewPager, and its changeMenuState call uses the menu
		// views, so both must be found first.
		findId();// 初始化布局

		initPager();// 初始化Pager

		initUser();// 初始化用户信息

		initBaiduMap();//初始化百度地图定位

		updateVersion();//更新版本

		// The receiver is unregistered in onDestroy; either broadcast action triggers a recount of
		// unread messages.
		myReceiver = new MyReceiver();
        //注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norvenex.zhongchou.UNREADCOUNT_CHANGE");
        intentFilter.addAction("com.norvenex.zhongchou.UNREADCOUNT_CHANGE_FOR_MAIN");
        registerReceiver(myReceiver, intentFilter);
        
        // The extra defaults to false, so the profile prompt appears only when the caller sets it.
        boolean firstRegister = getIntent().getBooleanExtra("first_register", false);
        if (firstRegister) {
        	showCompleteDialog();
        }
	}

	// The positive button opens EditUserInfoActivity with the current MyApplication.userInfo; the
	// negative button has no listener and only dismisses the dialog.
	private void showCompleteDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("完善资料");
		String message = "为了您有更好的体验，请您先完善用户资料，谢谢.";
		dialog.setMessage(message);
		dialog.setPositiveButton("去完善", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(MainActivity.this,EditUserInfoActivity.class);
				intent.putExtra("from_main", true);
		        intent.putExtra("userInfo", MyApplication.userInfo);
				startActivity(intent);
			}
		});
		dialog.setNegativeButton("下次再说", null);
		dialog.setCancelable(true);
		dialog.show();
	}
	
	// Takes the user id from the "ID" preference (empty when absent). With no cached user info, a
	// request tagged 2 is sent and the login steps run later in onSuccessResult; otherwise they
	// run here straight away.
	private void initUser() {
		final String userID = (String) SharedPreferencesUtils.getParam(this,"ID", "");
		MyApplication.userId = userID;//取出用户标识
		userInfo = MyApplication.userInfo;
		if (null == userInfo) {
			// The thread only builds the parameters and hands the request to the shared HTTP
			// client; the reply reaches onSuccessResult with flag 2.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", userID);
					RequestParams rp = Tools.getParamsQueryNew(params,
							MainActivity.this);
					// 开始加载
					MyApplication.getHttpUtilsInstance().send(
							HttpRequest.HttpMethod.GET, URLs.USERINFO, rp,
							new MyRequestCallBack(MainActivity.this,
									2, true));
				}
			}).start();
		} else {
			initPush();

			DataHelper.USER_ID = MyApplication.userId;
            // The IM login is attempted only when the app reports a logged-in user.
            if (MyApplication.getIsLogin()) {
				loginXGTalk();
			}
		}
	}

	// Counts unread messages for the current id in the local database. INVISIBLE hides the badge
	// but keeps its space, and the text is set even when the count is 0. Runs from onStart and on
	// each receiver broadcast.
	private void getUnreadCount() {
		db = MyDBAdapter.getInstance(this);
		int count = db.getAllUnreadCount(MyApplication.getId());
		if (count > 0) {
			tv_notice.setVisibility(View.VISIBLE);
		} else {
			tv_notice.setVisibility(View.INVISIBLE);
		}
		tv_notice.setText(String.valueOf(count));
	}

	private void initPush() {
	}

	// The five menu containers send their clicks to this activity's onClick; for the water tab the
	// image itself is the click target, not a layout.
	private void findId() {
		viewPager = (MyViewPager) findViewById(R.id.tabmain_viewPager);
		menu_water = (ImageView) findViewById(R.id.activity_main_water_iv);
		menu_me = (TextView) findViewById(R.id.activity_main_me_tv);
		menu_contact = (TextView) findViewById(R.id.activity_main_contact_tv);
		menu_find = (TextView) findViewById(R.id.activity_main_find_tv);
		menu_message = (TextView) findViewById(R.id.activity_main_message_tv);
		menu_message_layout = (RelativeLayout) findViewById(R.id.activity_main_message_layout);
		menu_contact_layout = (LinearLayout) findViewById(R.id.activity_main_contact_layout);
		menu_find_layout = (LinearLayout) findViewById(R.id.activity_main_find_layout);
		menu_me_layout = (FrameLayout) findViewById(R.id.activity_main_me_layout);

		menu_water.setOnClickListener(this);
		menu_me_layout.setOnClickListener(this);
		menu_contact_layout.setOnClickListener(this);
		menu_find_layout.setOnClickListener(this);
		menu_message_layout.setOnClickListener(this);

	}

	private void initPager() {
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));// 初始化适配器
		// Both limits are set to 5, matching the five pages returned by getCount.
		viewPager.setOffscreenPageLimit(5);// 设置界面数
		viewPager.setPrepareNumber(5);// 设置准备数
		viewPager
				.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// A swipe updates MENU_STATE so the menu highlight follows the page.
						MENU_STATE = position;
						changeMenuState();
					}
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						
					}
					@Override
					public void onPageScrollStateChanged(int state) {
                        
					}
				}); // 注册事件
		// The first call highlights tab 2 and moves the pager to the middle page.
		changeMenuState();
	}

	/**
	 * 百度地图初始化
	 */
	public MyBaiduListener mBaiduListener;
	public LocationClient mLocationClient;
	// Registers the listener and configures battery-saving mode, bd09ll coordinates, a 60000 ms
	// scan interval, address and direction data. The client itself is started in onStart and
	// stopped in onStop.
	private void initBaiduMap() {
        // 声明LocationClient类
		mBaiduListener = new MyBaiduListener(this);
		mLocationClient = new LocationClient(this.getApplicationContext());
        // 注册监听函数
		mLocationClient.registerLocationListener(mBaiduListener);
        // 配置定位SDK各配置参数，比如定位模式、定位时间间隔、坐标系类型等
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
        option.setCoorType("bd09ll");         // 返回的定位结果是百度经纬度
        option.setScanSpan(60000);               // 设置发起定位请求的间隔时间为60秒
        option.setIsNeedAddress(true);          // 返回的定位结果包含地址信息
        option.setNeedDeviceDirect(true);         // 返回的定位结果包含手机机头的方向
        mLocationClient.setLocOption(option);
        mLocationClient.requestLocation();          // 发起异步定位请求，结果通过监听函数返回
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		getUnreadCount();
		// Restarts location updates each time the screen becomes visible again.
		if (mLocationClient != null) {
			mLocationClient.start();
		}
		// Removing the callback first stops a second onStart from stacking another ten-minute
		// chain on top of one already queued.
		mHandler.removeCallbacks(mRunnable);
		mHandler.post(mRunnable);
	}
	
	@Override
	protected void onDestroy() {
		// Ends what onCreate and onStart set up: the location listener, the repeating runnable and
		// the broadcast receiver.
		super.onDestroy();
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mBaiduListener);
		}
		mHandler.removeCallbacks(mRunnable);
		if (myReceiver != null) {
	        unregisterReceiver(myReceiver);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// swipeBackLayout.sliding and flag belong to BaseActivity; they are false while this
		// screen is resumed and set back to true in onPause and onStop.
		swipeBackLayout.sliding = false;
		flag = false;
		// Re-read on every resume, so a relogin flag written while the screen was in the
		// background still opens ExitActivity.
		boolean mIsRelogin = shared.getBoolean(ExitActivity.RE_LOGIN_KEY, false);
		if (mIsRelogin) {
			Intent intent = new Intent(this, ExitActivity.class);
			startActivity(intent);
		}
		// uInfoChanged is reset first so the refresh runs once. The avatar keyed by URLs.HOST plus
		// the photo path is dropped from the disk and memory caches, then user info is fetched
		// again with flag 2.
		if (uInfoChanged) {
			uInfoChanged = false;
			new ImageLoader(this);
			MyApplication.getDiskLruCache().removeKey(
					URLs.HOST + MyApplication.userInfo.photo);// 先清除缓存头像
			MyApplication.getMemoryCache().removeImageCache(
					URLs.HOST + MyApplication.userInfo.photo);// 先清除内存缓存头像
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", MyApplication.userId);
			RequestParams rp = Tools.getParamsQueryNew(params, this);
			MyApplication.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.GET, URLs.USERINFO, rp,
					new MyRequestCallBack(this, 2,
							true));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		swipeBackLayout.sliding = true;
		flag = true;
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		swipeBackLayout.sliding = true;
		flag = true;
	}

	// super.onClick runs first so BaseActivity can handle its own ids. Each menu id maps to one
	// tab index, and changeMenuState runs only when that tab differs from the current one, so
	// tapping the selected tab does nothing.
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_main_message_layout:
			if (MENU_STATE != STATE_MESSAGE) {
				MENU_STATE = STATE_MESSAGE;
				changeMenuState();
			}
			break;
		case R.id.activity_main_contact_layout:
			if (MENU_STATE != STATE_CONTACT) {
				MENU_STATE = STATE_CONTACT;
				changeMenuState();
			}
			break;
		case R.id.activity_main_find_layout:
			if (MENU_STATE != STATE_FIND) {
				MENU_STATE = STATE_FIND;
				changeMenuState();
			}
			break;
		case R.id.activity_main_me_layout:
			if (MENU_STATE != STATE_ME) {
				MENU_STATE = STATE_ME;
				changeMenuState();
			}
			break;
		case R.id.activity_main_water_iv:
			if (MENU_STATE != STATE_WATER) {
				MENU_STATE = STATE_WATER;
				changeMenuState();
			}
			break;
		}
	}

	// 切换menu的状态
	private void changeMenuState() {
		// Each of the five states selects exactly one menu view and clears the other four.
		switch (MENU_STATE) {
		case 0:
			menu_message.setSelected(true);
			menu_contact.setSelected(false);
			menu_water.setSelected(false);
			menu_find.setSelected(false);
			menu_me.setSelected(false);
			break;
		case 1:
			menu_message.setSelected(false);
			menu_contact.setSelected(true);
			menu_water.setSelected(false);
			menu_find.setSelected(false);
			menu_me.setSelected(false);
			break;
		case 2:
			menu_message.setSelected(false);
			menu_contact.setSelected(false);
			menu_water.setSelected(true);
			menu_find.setSelected(false);
			menu_me.setSelected(false);
			break;
		case 3:
			menu_message.setSelected(false);
			menu_contact.setSelected(false);
			menu_water.setSelected(false);
			menu_find.setSelected(true);
			menu_me.setSelected(false);
			break;
		case 4:
			menu_message.setSelected(false);
			menu_contact.setSelected(false);
			menu_water.setSelected(false);
			menu_find.setSelected(false);
			menu_me.setSelected(true);
			break;
		}
		// When reached from onPageSelected, the pager is already on this page.
		viewPager.setCurrentItem(MENU_STATE);// 切换界面
	}

	// Skipped when a relogin is pending. The request has no query values of its own, and its reply
	// reaches onSuccessResult with flag 3.
	private void updateVersion() {
		if (!isRelogin) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					RequestParams rp = Tools.getParamsQueryNew(params,
							MainActivity.this);
					// 开始加载版本信息
					MyApplication.getHttpUtilsInstance().send(
							HttpRequest.HttpMethod.GET, URLs.VERSION, rp,
							new MyRequestCallBack(MainActivity.this,
									3, true));
				}
			}).start();
		}
	}

	/**
	 * 登录信鸽消息推送
	 */
	private void loginXGTalk() {
		// Needs a non-empty "ACCOUNT_TICKET" preference. It logs in only when the stored success
		// flag is false and no relogin is pending. A failure writes false, so the next call tries
		// again. Called from initUser and after user info arrives.
		String ticket = String.valueOf(SharedPreferencesUtils.getParam(this,
				"ACCOUNT_TICKET", ""));
		if (!(TextUtils.isEmpty(ticket))) {
			// getParam returns an Object; String.valueOf and parseBoolean turn it into a boolean,
			// and a missing key gives false.
			boolean isLogin = Boolean.parseBoolean(String
					.valueOf(SharedPreferencesUtils.getParam(this,
							"login_xgtalk_success", false)));
			if (!isLogin && !isRelogin) {
				IMCloudManager.login(getApplicationContext(),
						MyApplication.userId, ticket, new IMCloudCallback() {
							@Override
							public void onSuccess(Object data, int code) {
								Log.d("NorveNex", "登录成功！");
								DataHelper.USER_ID = MyApplication.userId;
								SharedPreferencesUtils.setParam(MainActivity.this,
										"login_xgtalk_success", true);
							}

							@Override
							public void onFail(Object data, int code, String msg) {
								Log.d("NorveNex", "登录失败！");
								Log.d("NorveNex", "arg0 = " + data);
								Log.d("NorveNex", "arg1 = " + code);
								Log.d("NorveNex", "arg2 = " + msg);
								SharedPreferencesUtils.setParam(MainActivity.this,
										"login_xgtalk_success", false);
							}

						});
			}
		}
	}
	
	// handleMessage is empty; the handler only serves as a timer for mRunnable on the thread that
	// creates the activity.
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	// Logs in again when more than 3,600,000 ms have passed since the stored time. For example,
	// after a login at time T, a check at T+50 min does nothing and a check at T+70 min logs in.
	// The time is saved only on success, so after a failure every later check retries.
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// The default 0L makes the first check always attempt a login, since any current time
			// minus one hour is greater than 0.
			long time = (Long) SharedPreferencesUtils.getParam(MainActivity.this, "last_talk_login", 0L);
			final long currentTime = new Date().getTime();
			long hours = 60 * 60 * 1000;// 相差的时间换算为毫秒
			if (currentTime - hours > time) {
				String ticket = String.valueOf(SharedPreferencesUtils.getParam(
						MainActivity.this, "ACCOUNT_TICKET", ""));
				if (!(TextUtils.isEmpty(ticket))) {
					IMCloudManager.login(getApplicationContext(), MyApplication.userId, ticket,
							new IMCloudCallback() {
								@Override
								public void onSuccess(Object data, int code) {
									Log.d("NorveNex", "登录成功！");
									DataHelper.USER_ID = MyApplication.userId;
									SharedPreferencesUtils.setParam(MainActivity.this,
											"login_xgtalk_success", true);
									// Stores the time taken when the check started, not when the
									// callback arrived.
									SharedPreferencesUtils.setParam(MainActivity.this, "last_talk_login", currentTime);
								}

								@Override
								public void onFail(Object data, int code, String msg) {
									Log.d("NorveNex", "登录失败！");
									Log.d("NorveNex", "arg0 = " + data);
									Log.d("NorveNex", "arg1 = " + code);
									Log.d("NorveNex", "arg2 = " + msg);
									SharedPreferencesUtils.setParam(MainActivity.this,
											"login_xgtalk_success", false);
								}

							});
				}
			}
			// The runnable schedules itself again every 600000 ms whether or not a login happened,
			// until onDestroy removes it.
			mHandler.postDelayed(mRunnable, 10 * 60 * 1000);// 10分钟检查一次
		}
	};

	/**
	 * ViewPager的适配器
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Creates each page's fragment on first request and keeps it in the activity fields. Each
		 * one gets a bundle with its tab name and index; hf is created up front because the
		 * default branch also returns it.
		 */
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Log.d("xiaoming test" , "MyPagerAdapter position = " + position);
			if (hf == null) {
				hf = new HomeFragment();
			}
			Bundle bundle = new Bundle();
			bundle.putString("intent_String_tabname", tabNames[position]);
			bundle.putInt("intent_int_index", position);
			Fragment fragment;
			switch (position) {
			case 0:
				if (mf == null) {
					mf = new MessageFragment();
				}
				mf.setArguments(bundle);
				fragment = mf;
				break;
			case 1:
				if (cf == null) {
					cf = new ContactMainFragment();
				}
				cf.setArguments(bundle);
				fragment = cf;
				break;
			case 2:
				hf.setArguments(bundle);
				fragment = hf;
				break;
			case 3:
				if (ff == null) {
					ff = new FindMainFragment();
				}
				ff.setArguments(bundle);
				fragment = ff;
				break;
			case 4:
				if (sf == null) {
					sf = new SettingFragment();
				}
				sf.setArguments(bundle);
				fragment = sf;
				break;
			default:
				hf.setArguments(bundle);
				fragment = hf;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Fixed at five, the length of tabNames; a larger count would index past that array in
			// getItem.
			return 5;
		}
	}

	// The reply is Base64-decoded and passed through Tools.getString with the app token before
	// parsing. The result is logged both before and after decoding.
	public void onSuccessResult(String str, int flag) {
		super.onSuccessResult(str, flag);
		Log.d("xiaoming test.........", "str = " + str);
		String string = Tools.getString(MyApplication.getToken(),
				Base64.decode(str));
		Log.d("xiaoming test.........", "str = " + string);
		switch (flag) {
		case 2:// 获取用户信息
			UserInfoResult uir = UserInfoResult.parseToT(string,
					UserInfoResult.class);
			if (MyConstans.objectNotNull(uir)) {
				// Only code 0 with non-null data updates the user; any other reply is ignored
				// without notice.
				if (uir.getCode() == 0) {// 请求成功
					if (MyConstans.objectNotNull(uir.data)) {
						userInfo = uir.data;
						Log.v("error", "账户信息>>>>" +
									userInfo.addtime + "..." + userInfo.number + "..." + userInfo.nickname);
						// A reply with no Id shows a toast and sends the same flag-2 request
						// again, so this repeats until an Id arrives.
						if (userInfo.Id == null) {
							UIHelper.ToastMessage(this, "用户信息获取失败，正在重新获取，请稍候。");
							final String userID = (String) SharedPreferencesUtils.getParam(this, "ID", "");
							Map<String, String> params = new HashMap<String, String>();
							params.put("userid", userID);
							RequestParams rp = Tools.getParamsQueryNew(params, MainActivity.this);
							// 开始加载
							MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.USERINFO, rp,
									new MyRequestCallBack(this, 2, true));

						} else {
							MyApplication.userInfo = userInfo;
							MyApplication.userId = userInfo.Id;
							// money may be null; the balance is copied only when it is present.
							if (userInfo.money != null) {
								MyApplication.accountRemain = userInfo.money.remain;
								MyApplication.setAccountRemain(userInfo.money.remain);
							}
							// These preferences are written only when the reply has an Id, so they
							// always describe a user the server returned.
							SharedPreferencesUtils.setParam(MainActivity.this, "telvalid", userInfo.telvalid);
							SharedPreferencesUtils.setParam(MainActivity.this, "myuserid", userInfo.Id);
							SharedPreferencesUtils.setParam(MainActivity.this, "User_number", userInfo.number);
							loginXGTalk();
	
							DataHelper.USER_ID = MyApplication.userId;
	
							initPush();
						}
					}
				}
			}
			break;
		case 3:// 版本更新
			Log.d("version info", string);
			VersionResult result = VersionResult.parseToT(string,
					VersionResult.class);
			// A prompt appears only when the server's versionCode is above the installed one and
			// level is above 1. A failed reply shows the server message when the result could be
			// parsed.
			if (MyConstans.objectNotNull(result) && result.getCode() == 0
					&& MyConstans.objectNotNull(result.data)) {
				VersionEntity entity = result.data;
				if (entity.versionCode > Tools.getVersionCode(this)) {
					if (entity.level > 1) {
						final String url = entity.apkUrl;
						downLoadNoticeDialog(url, entity);
					}
				}
			} else {
				if (result != null) {
					UIHelper.ToastMessage(this, result.getMsg());
				}
			}
			break;
		}
	}

	/**
	 * 版本更新提示框
	 */
	private void downLoadNoticeDialog(final String url, VersionEntity entity) {
		// Level 2 uses a counter in "update_count_shared" and shows the dialog only when count % 5
		// == 0, so counts 0, 5 and 10 prompt while 1 to 4 stay silent; the counter grows on every
		// check. Level 3 always prompts. Level 4's negative button closes this screen. Any other
		// level shows nothing.
		SharedPreferences shared = getSharedPreferences("update_count_shared",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("版本更新");
		switch (entity.level) {
		case 2:
			int count = shared.getInt("update_count", 0);
			Log.d("xiaoming test", "count = " + count);
			if (count % 5 == 0) {// 对于非强制更新，每5次检查提示一次。
				String _msg = "\n版本号:" + entity.versionName + "\n更新内容:\n" + entity.content;
				dialog.setMessage("有最新版本,是否需要更新?" + _msg);
				dialog.setPositiveButton("去更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DownLoadUtils.downLoadApk(url, MainActivity.this);
							}
						});
				dialog.setNegativeButton("暂不", null);
				// Non-cancelable, so the user must pick one of the two buttons to dismiss it.
				dialog.setCancelable(false);
				dialog.show();
			}
			++count;
			editor.putInt("update_count", count);
			editor.commit();
			break;
		case 3:// 正常更新
			String _msg = "\n版本号:" + entity.versionName + "\n更新内容:\n"
					+ entity.content;
			dialog.setMessage("有最新版本,是否需要更新?" + _msg);
			dialog.setPositiveButton("去更新",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DownLoadUtils.downLoadApk(url, MainActivity.this);
						}
					});
			dialog.setNegativeButton("暂不", null);
			dialog.setCancelable(false);
			dialog.show();
			break;
		case 4:// 强制更新
			String msg = "\n版本号:" + entity.versionName + "\n更新内容:\n"
					+ entity.content;
			dialog.setMessage("新版本有重要更新，为了带给您更好的体验，请务必进行更新，谢谢！" + msg);
			dialog.setPositiveButton("去更新",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DownLoadUtils.downLoadApk(url, MainActivity.this);
						}
					});
			dialog.setNegativeButton("关闭程序",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.this.finish();
						}
					});
			dialog.setCancelable(false);
			dialog.show();
		}

	}

	// Adds nothing here; failures are handled by BaseActivity.
	public void onFaileResult(String str, int flag) {
		super.onFaileResult(str, flag);
	}

	// --------------------------------------------
	// 双击退出程序

	// 标记两次的点击间隔
	private long exitTime = 0;

	/**
	 * 重写按键响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pressed within 2000 ms of the previous press exits the whole app through
		// AppManager; otherwise a toast is shown and the time recorded. Since exitTime starts at
		// 0, the first press always only shows the toast. Returning true consumes the key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				UIHelper.ToastMessage(this, R.string.two_click_exit);
				exitTime = System.currentTimeMillis();
			} else {
				AppManager.getAppManager().AppExit(
						getApplicationContext());
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
    // On ACTION_DOWN, a touch outside the focused EditText clears its focus and hides the keyboard
    // before the event is dispatched as usual. Other actions go to the window first and reach
    // onTouchEvent only when no view handles them.
    public boolean dispatchTouchEvent(MotionEvent ev) {
            if(ev.getAction() == MotionEvent.ACTION_DOWN ){  
                View v = getCurrentFocus();  
                if (isShouldHideInput(v, ev)) {  
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
                    if (imm != null) {  
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
                    }  
                }  
                return super.dispatchTouchEvent( ev );  
            }  
            // 必不可少，否则所有的组件都不会有TouchEvent了  
            if (getWindow().superDispatchTouchEvent(ev)) {  
                return true;  
            }  
            return onTouchEvent(ev);  
    }
	
    /**
     * 返回键关闭当前页面并播放退出动画
     */
    public void onBackPressed() {
            finish();
            overridePendingTransition(0, R.anim.main_exit);
            // The service is fetched but nothing is done with it.
            InputMethodManager systemService = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
    }  
    
    // Compares the touch point with the field's bounds in window coordinates, using strict
    // inequalities so the edges count as outside. For a field at left 100 and width 200, only x
    // between 100 and 300 keeps the keyboard. When returning true, it also clears focus.
    public  boolean isShouldHideInput(View v, MotionEvent event) {  
        if (v != null && (v instanceof EditText)) {  
            int[] leftTop = { 0, 0 };  
            //获取输入框当前的location位置  
            v.getLocationInWindow(leftTop);  
            int left = leftTop[0];  
            int top = leftTop[1];  
            int bottom = top + v.getHeight();  
            int right = left + v.getWidth();  
            if (event.getX() > left && event.getX() < right  
                    && event.getY() > top && event.getY() < bottom) {  
                // 点击的是输入框区域，保留点击EditText的事件  
                return false;  
            } else {  
                v.clearFocus();  
                return true;  
            }  
        }  
        return false;  
    }  
    
    // Debug mode turns on MTA debug output and leaves uncaught exceptions alone; otherwise
    // debugging is off, uncaught exceptions are caught, and reports are sent at app launch.
    private void initMTAConfig (boolean isDebugMode) {

        if (isDebugMode) {
            // 根据情况，决定是否开启MTA对app未捕获异常的catch功能
            StatConfig.setDebugEnable(true);// 测试时开启
            StatConfig.setAutoExceptionCaught(false);
        } else {
            StatConfig.setDebugEnable(false);
            StatConfig.setAutoExceptionCaught(true);
         // 开启每次启动时发送
            StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);
        }
    }
    
    // Static, so other screens can set it without holding this activity; onResume reads it and
    // resets it.
    private static boolean uInfoChanged = false;
    public static void setUserInfoChanged(boolean isChange) {
    	uInfoChanged = isChange;
    }
    
    // Ignores the intent's contents; either registered action triggers a full unread recount.
    class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
        	getUnreadCount();
		}
    }
}
