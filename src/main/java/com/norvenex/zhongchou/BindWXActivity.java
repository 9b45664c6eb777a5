/*
 * Lets a signed-in user link a WeChat account to their profile and, once it is linked, query or
 * request a cash withdrawal. onCreate reads the shared MyApplication.userInfo to decide whether
 * the account is already linked. If it is, onCreate shows the two cash buttons and sets hasBind.
 * Tapping bind runs the Umeng authorization in login, whose openid is posted to the server. Every
 * server reply returns through onSuccessResult, keyed by the integer tag given to
 * MyRequestCallBack. A bind reply triggers regetUserInfo, and its tag-2 reply refreshes userInfo
 * and the bind state, so the screen changes only after the fresh profile arrives.
 */
package com.norvenex.zhongchou;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.CashSearchResult;
import com.norvenex.zhongchou.entity.QQ;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UserInfo;
import com.norvenex.zhongchou.entity.UserInfoResult;
import com.norvenex.zhongchou.entity.WB;
import com.norvenex.zhongchou.entity.WX;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.ShareUtils;
import com.norvenex.zhongchou.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class BindWXActivity extends BaseActivity{

	private LinearLayout back;
	private Button bind;
	private Button share;
	private TextView bind_gongzhonghao;
	private TextView bind_id;
	private ClipboardManager clip;
	private UserInfo userInfo;
	private UMSocialService controller;
	/**
	 * True once the stored profile carries a WeChat openid; the bind button checks it so that a
	 * linked account is not sent through authorization again.
	 */
	private boolean hasBind = false;
	private Button cash;
	private Button cashSearch;
	QQ qq = new QQ();
	/**
	 * Filled with the uid, openid and token fields returned by a WEIXIN authorization in login.
	 */
	WX wx = new WX();
	WB wb = new WB();
	/** 友盟登录 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	/**
	 * Builds the screen from the cached profile; MyApplication.userInfo must already be set, since
	 * its number and OAuthInfo are read without a null check on userInfo itself.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//同sdk19以上版本支持沉浸式状态栏的方法
		 if(VERSION.SDK_INT>=19){
		     getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);       
	    }
		 
		 // This controller serves only the share button; authorization goes through the separate
		 // mController.
		 controller = MyApplication.getUmentControl(BindWXActivity.this);
		setContentView(R.layout.activity_bindwx);
		clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
		back = (LinearLayout) findViewById(R.id.bind_wx_back);
		bind = (Button) findViewById(R.id.bind_wx);
		cashSearch = (Button) findViewById(R.id.bind_cash_search);
		cash = (Button) findViewById(R.id.bind_cash);
		share = (Button) findViewById(R.id.bind_share);
		bind_gongzhonghao = (TextView) findViewById(R.id.bind_gongtonghao_text);
		bind_id = (TextView) findViewById(R.id.bind_id);
		userInfo = MyApplication.userInfo;
		// A number of zero or less leaves the ID text empty, so long-pressing it then offers to
		// copy an empty string.
		if (userInfo.number > 0) {
			bind_id.setText(String.valueOf(userInfo.number));
		}
		
		
		// The spans split the 31-character text into three runs: indices 0–6 cover "2.长按复制", 6–19
		// cover the 13-character account name, and 19–31 cover the rest; editing the text requires
		// recomputing these offsets.
		SpannableString s = new SpannableString("2.长按复制examplewxacct去添加小水滴微信公众号.");    
		s.setSpan(new TextAppearanceSpan(BindWXActivity.this, R.style.bind_wx_style0), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);     
		s.setSpan(new TextAppearanceSpan(BindWXActivity.this, R.style.bind_wx_style1), 6, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new TextAppearanceSpan(BindWXActivity.this, R.style.bind_wx_style0), 19, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		bind_gongzhonghao.setText(s);
		
		
		// Any non-empty WXAppOpenid counts as linked; onSuccessResult repeats the same test after
		// a profile refresh, so both places must change together.
		if (userInfo.OAuthInfo != null) {
			if (!TextUtils.isEmpty(userInfo.OAuthInfo.WXAppOpenid)) {
				bind.setText("");
				cash.setVisibility(View.VISIBLE);
				cashSearch.setVisibility(View.VISIBLE);
				hasBind = true;
			}
		}
		
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share passes an empty focused_id and the user's number as the userId.
				String focused_id = "";
				String userId = "" + userInfo.number;
				String title_txt = "小水滴邀请奖励";
				ShareUtils.openUmengShare(focused_id, userId, title_txt, controller, BindWXActivity.this);
			}
		});
		
		bind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasBind) {
					Toast.makeText(BindWXActivity.this, "您已绑定过了", Toast.LENGTH_SHORT).show();
				} else {
					String appId = "";
					String appSecret = "";
					// The WeChat handler is registered with the social SDK just before each
					// authorization, with refresh tokens turned off, so that login finds a WEIXIN
					// platform to authorize.
					UMWXHandler wxHandler = new UMWXHandler(BindWXActivity.this, appId, appSecret);
					wxHandler.addToSocialSDK();
					wxHandler.setRefreshTokenAvailable(false);
					login(SHARE_MEDIA.WEIXIN);
				}
			}
		});
		
		cashSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> paramMap = new HashMap<String, String>();
			 	// Both cash buttons send an empty parameter map, so the request carries only what
			 	// Tools.getParamsQueryNew adds; tag 8738 routes the reply to the query branch of
			 	// onSuccessResult.
			 	RequestParams params = Tools.getParamsQueryNew(paramMap,BindWXActivity.this);
			 	MyApplication.getHttpUtilsInstance().send(HttpMethod.GET, URLs.WECASH_SEARCH_URL, params,new MyRequestCallBack(BindWXActivity.this, 8738, true));
			}
		});
		
		cash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> paramMap = new HashMap<String, String>();
			 	RequestParams params = Tools.getParamsQueryNew(paramMap,BindWXActivity.this);
			 	// Tag 13107 routes this reply to the withdrawal branch of onSuccessResult.
			 	MyApplication.getHttpUtilsInstance().send(HttpMethod.GET, URLs.WECASH_URL, params,new MyRequestCallBack(BindWXActivity.this, 13107, true));
			}
		});
		
		
		bind_gongzhonghao.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showDialog("examplewxacct");
				// Returning false leaves the long press unconsumed by this listener.
				return false;
			}
		});
		
		bind_id.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showDialog(bind_id.getText().toString());
				return false;
			}
		});
		
	}
	
	
	/**
	 * Shows a one-item list; the only item sits at index 0 and matches the tested value, so
	 * choosing it copies str to the system clipboard, while touching outside closes the dialog
	 * without copying.
	 */
	private void showDialog(final String str) {
		final String[] items = new String[] { "" };
		if (items.length > 0) {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (items[which].equals("")) {
								clip.setText(str);
							} 
						}
					}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}
	
	/**
	 * Shows a message dialog whose single negative button has no listener and only closes it;
	 * touching outside also closes it.
	 */
	private void showReportDialog(String title,String content) {
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(content)
		.setNegativeButton("", null)
		.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	

	/**
	 * Starts the Umeng authorization for the given platform; the progress dialog opened in onStart
	 * is closed in both onError and onComplete.
	 */
	private void login(final SHARE_MEDIA shareMedia) {
		mController.doOauthVerify(BindWXActivity.this, shareMedia, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				Log.d("BaseActivity", "onStart--platform.name():" + platform.name());
				showProgressDialog("第三方授权中...", true);
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				Log.d("BaseActivity", "onError:---e.getErrorCode():" + e.getErrorCode() + "---e.getMessage():" + e.getMessage());
				Toast.makeText(BindWXActivity.this, "", Toast.LENGTH_SHORT).show();
				cancelProgressDialog();
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				cancelProgressDialog();
				// Only a WEIXIN result fills the wx holder, but the bind request below runs for
				// any platform that returned a uid.
				if (platform.name().equals("WEIXIN")) {
					wx.setUid(value.getString("uid"));
					wx.setOpenid(value.getString("openid"));
					wx.setExpires_in(value.getString("expires_in"));
					wx.setRefresh_token(value.getString("refresh_token"));
					wx.setAccess_token(value.getString("access_token"));
				} 

				String uId = value.getString("uid");
				// A missing or empty uid is treated as a failed authorization, and no request is
				// sent; otherwise the POST carries only the openid, and tag 4369 makes
				// onSuccessResult refetch the profile.
				if (!TextUtils.isEmpty(uId)) {
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("openid", value.getString("openid"));
				 	RequestParams params = Tools.getParamsQueryNew(paramMap,BindWXActivity.this);
				 	MyApplication.getHttpUtilsInstance().send(HttpMethod.POST, URLs.BIND_WX_URL, params,new MyRequestCallBack(BindWXActivity.this, 4369, true));
				} else {
					cancelProgressDialog();
					Toast.makeText(BindWXActivity.this, "", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				UIHelper.ToastMessage(BindWXActivity.this, "你已取消授权登陆");
			}
		});
	}
	
	
	
	

	/**
	 * Each reply body is Base64-decoded and passed with the session token through Tools.getString
	 * before parsing. It is then dispatched on the tag chosen when the request was sent: 4369 for
	 * bind, 2 for profile, 8738 for cash query and 13107 for withdrawal. Other tags do nothing.
	 */
	public void onSuccessResult(String t, int requestTag) {
		super.onSuccessResult(t, requestTag);
		String resultStr = Tools.getString(MyApplication.getToken(), Base64.decode(t));
		final int REQUEST_NUMBER = requestTag;
		switch (REQUEST_NUMBER) {
		case 4369: {
			// The bind reply body is not inspected; the refreshed profile decides whether binding
			// took effect.
			regetUserInfo();
			break;
		}
		case 2: {
			UserInfoResult uir = UserInfoResult.parseToT(resultStr, UserInfoResult.class);
			if (MyConstans.objectNotNull(uir) && uir.getCode() == 0) {
				if (MyConstans.objectNotNull(uir.data)) {
					// Replaces both the local and the application-wide profile, so later screens
					// see the new OAuth data.
					userInfo = uir.data;
					MyApplication.userInfo = userInfo;
					if (userInfo.OAuthInfo != null) {
						if (!TextUtils.isEmpty(userInfo.OAuthInfo.WXAppOpenid)) {
							bind.setText("");
							cash.setVisibility(View.VISIBLE);
							cashSearch.setVisibility(View.VISIBLE);
							hasBind = true;
							Toast.makeText(BindWXActivity.this, "", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(BindWXActivity.this, "", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(BindWXActivity.this, "", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(BindWXActivity.this, "", Toast.LENGTH_SHORT).show();
				}
				
			} else {
				Toast.makeText(BindWXActivity.this, "", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case 8738: {
			Log.d("", "wecash search str = " + resultStr);
			CashSearchResult csr = CashSearchResult.parseToT(resultStr, CashSearchResult.class);
			if (MyConstans.objectNotNull(csr) && csr.getCode() == 0) {
				if (MyConstans.objectNotNull(csr.data)) {
					// A present but empty content string produces neither a dialog nor a toast.
					if (!TextUtils.isEmpty(csr.data.content)) {
						showReportDialog("", csr.data.content);
					}
				} else {
					Toast.makeText(BindWXActivity.this, "", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(BindWXActivity.this, "", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case 13107: {
			Log.d("", "wecash search str = " + resultStr);
			Result cr = Result.parseToT(resultStr, Result.class);
			if (MyConstans.objectNotNull(cr) && cr.getCode() == 0) {
				showReportDialog("", "提现成功，您可以在微信钱包中进行查询。");
			} else if (MyConstans.objectNotNull(cr) && cr.getCode() < 0) {
				Toast.makeText(BindWXActivity.this, cr.getMsg(), Toast.LENGTH_SHORT).show();
			}
			break;
		}
		default:
			
			break;
		}
		
	}
	
	
	
	/**
	 * Fetches the profile for MyApplication.getId() with tag 2, whose reply updates the bind state
	 * and the cash buttons.
	 */
	private void regetUserInfo() {
	 	Map<String, String> paramMap = new HashMap<String, String>();
	 	paramMap.put("userid", MyApplication.getId());
	 	RequestParams params = Tools.getParamsQueryNew(paramMap,BindWXActivity.this);
	 	MyApplication.getHttpUtilsInstance().send(HttpMethod.GET, URLs.USERINFO, params,new MyRequestCallBack(BindWXActivity.this, 2, true));
    }
	
	
	/**
	 * Decodes and parses a failure body the same way as a success, but every tag ends in the same
	 * generic retry toast.
	 */
	public void onFaileResult(String t, int requestTag) {
		super.onFaileResult(t, requestTag);
		String result = Tools.getString(MyApplication.getToken(), Base64.decode(t));
		Result r = Result.parseToT(result, Result.class);
		switch (requestTag) {
		default:
			Toast.makeText(this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
			break;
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

	
	

}
