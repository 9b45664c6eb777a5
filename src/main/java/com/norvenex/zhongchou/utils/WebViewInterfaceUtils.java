/*
 * Exposes methods that page JavaScript in a WebView can call: prompt for login, open a chat with
 * another user, and close the page. The context is cast to Activity for the dialog, the login
 * check and finishing, so the bridge expects the hosting Activity.
 */
package com.norvenex.zhongchou.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tencent.android.talk.IMMessage;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.LoginActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.xgtalk.IMDetailActivity;
import com.norvenex.zhongchou.xgtalk.MyDBAdapter;

public class WebViewInterfaceUtils {
	private Context context;
	private WebView  mWebView ;
	public WebViewInterfaceUtils(Context c,WebView webView){
		context = c;
		mWebView = webView;
	}
	
	/**
	 * Page JavaScript calls these methods on a WebView background thread, not the UI thread, so
	 * the login dialog is built and shown on the UI thread.
	 */
	@JavascriptInterface
	public void JumpToLogin() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the positive button opens LoginActivity; the negative button has no
				// listener, so it just dismisses the dialog.
				AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示")
						.setMessage("对不起，浏览此内容需要登录账号，请您先登录，谢谢")
						.setPositiveButton("去登录", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(context, LoginActivity.class);
								intent.putExtra("finish", true);
								context.startActivity(intent);
								((Activity) context).overridePendingTransition(
										R.anim.search_in, R.anim.activity_exit);
							}

						}).setNegativeButton("取消", null).create();

				dialog.show();
			}
		});
	}
	@JavascriptInterface
	public void functionChat(String userId ,String userName) {	
		  // An empty id or name shows a toast and stops before any database or login check.
		  if(android.text.TextUtils.isEmpty(userId)){
			  UIHelper.ToastMessage(context, "用户id是空的");
		  }else if(android.text.TextUtils.isEmpty(userName)){
			  UIHelper.ToastMessage(context, "用户名是空的");
		  }else{
			    MyDBAdapter db=MyDBAdapter.getInstance(context);
				// The chat opens only when AnimUtils.startActivityLogin returns false for this
				// activity.
				if(!AnimUtils.startActivityLogin((Activity)context)){
					
					// The comparison ignores case, so an id that differs only in case still counts
					// as the current user.
					if (MyApplication.getId().equalsIgnoreCase(userId)) {
						UIHelper.ToastMessage(context, "自己不能跟自己聊天。");
						return;
					}
				
					// A contact row for this user pair is inserted only once, so repeated calls
					// add no duplicate.
					if (!db.isExistID(MyApplication.getId(), userId)) {
						db.insert(MyApplication.getId(), userId, userName);
					}
					Intent in = new Intent();
					in.setClass(context, IMDetailActivity.class);
					IMMessage im = new IMMessage();
					im.msgType = 0;
					// The other user is set as sender and the current user as receiver.
					im.fromUser = userId;
					im.toUser = MyApplication.getId();
					in.putExtra("immsg", im);
					in.putExtra("nickname", userName);
					context.startActivity(in);
			}
		  }
	}
	@JavascriptInterface
	public void closeWebView() {		         
		Log.d("lihua test", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!1");
		 // Finishes only when the context is an Activity; otherwise the call just logs.
		 if(context instanceof Activity){
			 Log.d("lihua test", "@");
			 ((Activity) context).finish();
		 }
	}
}
