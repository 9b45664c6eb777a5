/*
 * Holds process-wide state and shared services as statics on the Application object. onCreate
 * stores the instance in myapp, and most static helpers read preferences or build objects through
 * myapp, so they depend on onCreate having run. onCreate builds the HTTP and bitmap helpers and
 * registers WeChat, push, IM and chat-SDK services, in that order. Login state, ids, tokens and
 * balance live in SharedPreferences behind static getters and setters. The class also serializes
 * objects to private files and wipes cache folders.
 */
package com.norvenex.zhongchou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.netease.nim.demo.session.extension.CustomAttachParser;
import com.netease.nim.demo.session.extension.PayChatAttachment;
import com.netease.nim.demo.session.extension.QuickAttachment;
import com.netease.nim.demo.session.extension.RedPicAttachment;
import com.netease.nim.demo.session.extension.SendGiftAttachment;
import com.netease.nim.demo.session.viewholder.MsgViewHolderPayChat;
import com.netease.nim.demo.session.viewholder.MsgViewHolderQuick;
import com.netease.nim.demo.session.viewholder.MsgViewHolderRedPic;
import com.netease.nim.demo.session.viewholder.MsgViewHolderSendGift;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.msg.MsgService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.android.talk.IMCloudManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.telrodex.app.AppManager;
import com.telrodex.util.SharedPreferencesUtils;
import com.norvenex.zhongchou.cache.DiskLruCacheUtils;
import com.norvenex.zhongchou.entity.UserInfo;
import com.norvenex.zhongchou.utils.CrashHandler;
import com.norvenex.zhongchou.utils.LruCacheUtils;
import com.norvenex.zhongchou.utils.ShareUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@SuppressLint("NewApi")
public class MyApplication extends Application {
	private static HttpUtils httpUtils;
	private static BitmapUtils bitmapUtils;
	private static DbUtils dbUtils;
	/**
	 * Preferences file "lat_lon_shared", opened in onCreate; getLat and getLon read the LAT and
	 * LON strings from it.
	 */
	public static SharedPreferences shared;
	public static String cardNumber = "";
	public static String password = "";
	public static UserInfo userInfo = null;
	public static double accountRemain = -1;
	public static float accountScore = -1;
	/**
	 * getId fills this from the "ID" preference only while it is null, so a later change to the
	 * stored ID is not seen until this field is reset to null.
	 */
	public static String userId = null;
	public static boolean isValid = false;
	public static boolean isSetInfo = false;
	public static boolean concernRfresh = false;
	public static boolean enterpriseRfresh = false;
	public static float lat = 0;
	public static float lng = 0;
	private static boolean isLogin = false;
	public static String phone = "";
	/**
	 * The push registration token, kept under preference key "TOKEN". It is separate from the
	 * account token that getToken reads from "ACCOUNT_TOKEN".
	 */
	public static String TOKEN;
	public static final String TAG = "MyApplication";
	public static boolean userInfoUpdate = false;
	/**
	 * While this is true, onCreate installs CrashHandler before the rest of its setup.
	 */
	public static boolean isDebug = true;

	private static DiskLruCacheUtils mDiskLruCacheUtils;
	public static MyApplication myapp;
	public static LruCache<String, Bitmap> mMemoryCache;
	public static LruCacheUtils memoryCache;

	private static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
	private IWXAPI api;
	private int count = 0;

	// 收到退出消息时退出应用
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Only a message with what 1 and arg1 80 exits the app through AppManager; every
				// other message is ignored.
				if (msg.arg1 == 80) {
					AppManager.getAppManager().AppExit(MyApplication.this);
				}
				break;
			default:
				break;
			}
		}
	};

	private static SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {
			// Status 200 counts as a successful share; any other code is shown in the toast. myapp
			// is the toast context, so this needs onCreate to have run.
			if (stCode == 200) {
				Toast.makeText(myapp, "分享成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(myapp, "分享失败 : error code : " + stCode,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void regWX() {
		// 以下用来注册微信
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
		api.registerApp(WX_APP_ID);
	}
	@Override
	public void onCreate() {
		super.onCreate();

		if (myapp != this) {
			// myapp must be set first, because the next line and registerXGPush, the cache getters
			// and the preference helpers all read it.
			myapp = this;
		}
		shared = myapp.getSharedPreferences("lat_lon_shared",
				Context.MODE_PRIVATE);
		if (isDebug) {
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(this.getApplicationContext());
		}
		httpUtils = new HttpUtils();
		// Allows ten concurrent requests. getHttpUtilsInstance later adds 10 s timeouts to this
		// same instance.
		httpUtils.configRequestThreadPoolSize(10);
		bitmapUtils = new BitmapUtils(myapp);
		regWX();
		//注册信鸽推送服务
		registerXGPush();
		
		IMCloudManager.start(myapp);
		// 初始化云信 SDK
		com.netease.nimlib.sdk.NIMClient.init(this, null, null);
		// The custom attachment parser is registered right after SDK init. Each custom attachment
		// class is then paired with the view holder that draws it in the chat list.
		com.netease.nimlib.sdk.NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
		NimUIKit.registerMsgItemViewHolder(SendGiftAttachment.class, MsgViewHolderSendGift.class);
		NimUIKit.registerMsgItemViewHolder(QuickAttachment.class, MsgViewHolderQuick.class);
		NimUIKit.registerMsgItemViewHolder(PayChatAttachment.class, MsgViewHolderPayChat.class);
		NimUIKit.registerMsgItemViewHolder(RedPicAttachment.class, MsgViewHolderRedPic.class);

		initImageLoader(this);
	}

	/**
	 * On low memory this exits every activity through AppManager instead of trimming caches;
	 * configuration changes are ignored.
	 */
	public class MyCallback implements ComponentCallbacks {

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
		}

		@Override
		public void onLowMemory() {
			Log.d("daishihao test", "onLowMemory ......");
			AppManager.getAppManager().AppExit(MyApplication.this);
		}

	}

	// 获取单例对象
	public static LruCacheUtils getMemoryCache() {
		if (memoryCache == null) {
			memoryCache = LruCacheUtils.getInstance();
		}
		return memoryCache;
	}

	public static DiskLruCacheUtils getDiskLruCache() {
		// A new instance is built when none exists or the last one was closed, so a caller that
		// closes the cache gets a fresh one on the next call.
		if (null == mDiskLruCacheUtils || mDiskLruCacheUtils.isClosed()) {
			mDiskLruCacheUtils = new DiskLruCacheUtils(myapp);
		}
		return mDiskLruCacheUtils;
	}

	public static void initImageLoader(Context context) {
		// Thread.NORM_PRIORITY is 5, so loader threads run at priority 3. Three threads serve a
		// LIFO queue, so the most recently requested image loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				// 设置当前线程的优先级
				.denyCacheImageMultipleSizesInMemory()
				// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
				.threadPoolSize(3)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				// 设置图片下载和显示的工作队列排序
				.build();
		ImageLoader.getInstance().init(config);
	}

	private static UMSocialService mController;

	/**
	 * 获得友盟控制器
	 */
	public static UMSocialService getUmentControl(Activity act) {
		// Setup happens only on the first call, using that call's activity to add the QQ/QZone and
		// WeChat platforms and register the share listener. Later calls ignore act.
		if (null == mController) {
			mController = UMServiceFactory.getUMSocialService("com.umeng.share");
			ShareUtils.addQQQZonePlatform(act);
			ShareUtils.addWXPlatform(act);
			mController.registerListener(mSnsPostListener);
		}
		return mController;
	}
	
	public static void registerXGPush() {
		TOKEN = (String) SharedPreferencesUtils.getParam(myapp, "TOKEN", "");
		// When a token is already stored, nothing happens: there is no registration and no service
		// start. Otherwise the token is saved on success, so later launches skip this branch. The
		// service starts right away, without waiting for the callback.
		if (TextUtils.isEmpty(TOKEN)) {
			XGPushManager.registerPush(myapp, new XGIOperateCallback() {
				@Override
				public void onFail(Object obj, int flag, String msg) {
					Log.d(TAG, "信鸽注册失败的Object:" + obj + "Flag:" + flag + "MSG:" + msg);
				}

				@Override
				public void onSuccess(Object obj, int flag) {
					TOKEN = (String) obj;
					Log.d(TAG, "信鸽注册成功过的object:" + TOKEN + "---Flag:" + flag);
					SharedPreferencesUtils.setParam(myapp, "TOKEN", TOKEN);
				}
			});
			Intent service = new Intent(myapp,XGPushService.class);  
			myapp.startService(service);  
		}
	}
	
	public static String getCurProcessName(Context context) {// 获取当前进程名称
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches the running processes against this process's pid and returns null when none
		// matches.
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}
	

	/**
	 * 获取激活码是否有效
	 */
	public static boolean getIsVaild() {
		// Reads the same "telvalid" key as getValid, with a default of false.
		return (Boolean) SharedPreferencesUtils.getParam(myapp,
				"telvalid", false);
	}

	public static MyApplication getInstance() {

		return myapp;
	}

	public static void setAccountRemain(float remain) {

		// The balance is stored under the key "Float". The static accountRemain field is neither
		// read nor written by this pair.
		SharedPreferencesUtils.setParam(myapp, "Float",
				remain);
	}

	public static float getAccountRemain() {
		return (Float) SharedPreferencesUtils.getParam(myapp,
				"Float", 0);
	}

	public static boolean getIsLogin() {

		return (Boolean) SharedPreferencesUtils.getParam(myapp,
				"login", false);
	}

	public static void setLogin(boolean mIsLogin) {
		SharedPreferencesUtils.setParam(myapp, "login", mIsLogin);
	}

	public static String getToken() {
		// Returns an empty string when there is no stored token. onSuccessResult in the password
		// screen uses this value to decode replies.
		return (String) SharedPreferencesUtils.getParam(myapp,
				"ACCOUNT_TOKEN", "");
	}

	/** 新版界面解回复用的密钥，都是当前令牌 */
	public static String getDecryptKey() {
		return getToken();
	}

	public static String getCryptKey() {
		return getToken();
	}

	/**
	 * Each key getter rereads the preference on every call, so a new token applies to the next
	 * call.
	 */
	public static String getSecretKey() {
		return getToken();
	}

	public static String getRequestKey() {
		return getToken();
	}

	public static Context getAppContext() {
		return getInstance();
	}

	public static void setLoggedIn(boolean mIsLogin) {
		setLogin(mIsLogin);
	}

	public static String getUid() {
		return getId();
	}

	/** 云信账号即用户 id */
	public static String getCurrentAccount() {
		return getId();
	}

	/** 技能详情登记的大图和缩略图地址 */
	private static final com.norvenex.zhongchou.cache.PhotoUrlCache photoCache = new com.norvenex.zhongchou.cache.PhotoUrlCache();
	private static final com.norvenex.zhongchou.cache.PhotoUrlCache thumbnailCache = new com.norvenex.zhongchou.cache.PhotoUrlCache();

	public static com.norvenex.zhongchou.cache.PhotoUrlCache getPhotoCache() {
		return photoCache;
	}

	public static com.norvenex.zhongchou.cache.PhotoUrlCache getThumbnailCache() {
		return thumbnailCache;
	}

	/** 新版界面缓存的当前用户信息（旧界面用 userInfo） */
	public static UserInfo cachedUser;

	/** 新版界面登录成功后的收尾，同 LoginActivity：丢掉上一个用户的信息和缓存 */
	public void onLoginSuccess() {
		// Only userInfo is reset; cachedUser is left as it was. clearAppCache also deletes files
		// that saveObject wrote to the files directory.
		userInfo = null;
		clearAppCache();
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
	
	public static String getUserNumber() {
		// Appending "" turns whatever value is stored into a String.
		return SharedPreferencesUtils.getParam(myapp,
				"User_number", "") + "";
	}

	/**
	 * 获取HtppUtils
	 */
	public static HttpUtils getHttpUtilsInstance() {
		if (null == httpUtils) {
			httpUtils = new HttpUtils();
		}
		// The 10 000 ms socket and connect timeouts are applied on every call, including to the
		// instance built in onCreate.
		httpUtils.configSoTimeout(10000);
		httpUtils.configTimeout(10000);
		return httpUtils;
	}

	public static HttpUtils getHttpUtils() {
		return getHttpUtilsInstance();
	}

	/**
	 * 获取BitmapUtils
	 */
	public static BitmapUtils getBitmapUtilsInstance() {
		if (null == bitmapUtils) {
			bitmapUtils = new BitmapUtils(getInstance());
		}
		return bitmapUtils;
	}

	/**
	 * 数据库
	 */
	public static DbUtils getDbUtilsInstance() {
		if (null == dbUtils) {
			dbUtils = DbUtils.create(getInstance());
		}
		return dbUtils;
	}

	public static String getId() {
		if (userId == null) {
			userId = (String) SharedPreferencesUtils.getParam(myapp,
					"ID", "");
		}
		return userId;

	}

	public static boolean getValid() {
		return (Boolean) SharedPreferencesUtils.getParam(myapp,
				"telvalid", false);
	}

	public static Float getLat() {
		// The stored string is parsed on every call and copied into the static lat; a missing key
		// gives 0.0, and non-numeric text makes parseFloat throw NumberFormatException.
		lat = Float.parseFloat(shared.getString("LAT", "0.0"));
		return lat;
	}

	public static float getLon() {
		lng = Float.parseFloat(shared.getString("LON", "0.0"));
		return lng;
	}

	/**
	 * ser must be Serializable for writeObject to succeed. Returns true only after the flush
	 * completes; any exception is printed and false is returned.
	 */
	public boolean saveObject(Object ser, String file) {
		boolean saved = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			saved = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// If opening the file failed, oos is still null here, and the empty catch absorbs
				// the resulting exception from close.
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return saved;
	}

	/**
	 * 读取缓存对象
	 */
	public Object readObject(String file) {
		// Returns null both when the file is absent and when reading or deserializing fails.
		if (!isExistDataCache(file))
			return null;
		Object reObj = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(file);
			ois = new ObjectInputStream(fis);
			reObj = ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return reObj;
	}

	// 判断文件是否存在
	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		// getFileStreamPath resolves the name inside the private files directory, where
		// openFileOutput writes.
		File data = getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}

	// 清除本地网络数据
	public void clearAppCache() {
		// Each call passes the current time, so every file modified before that moment is removed,
		// which in practice is the whole folder.
		clearCacheFolder(this.getFilesDir(), System.currentTimeMillis());
		clearCacheFolder(this.getCacheDir(), System.currentTimeMillis());
		getBitmapUtilsInstance().clearCache();
		getBitmapUtilsInstance().clearDiskCache();

		// Also clears the "shenhuoCache" folder on external storage and blanks the cached
		// cardNumber and password.
		String files = Environment.getExternalStorageDirectory()
				+ File.separator + "shenhuoCache";
		File file = new File(files);
		clearCacheFolder(file, System.currentTimeMillis());
		cardNumber = "";
		password = "";
	}

	// 删除.data 文件
	public void deleteFileWithName(String fileName) {
		// 删除文件
		File file = new File(this.getFilesDir() + File.separator + fileName);
		// Deletes only a regular file in the files directory; directories are left alone and the
		// result of delete is ignored.
		if (file.isFile()) {

			file.delete();

		}

	}

	private int clearCacheFolder(File dir, long curTime) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				// Subfolders are emptied first, so the later delete of a now-empty directory can
				// succeed. Example: a.txt plus sub/b.txt gives b (1), sub (1) and a (1), for 3. If
				// listFiles fails, the catch ends the scan.
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, curTime);
					}
					if (child.lastModified() < curTime) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}
}
