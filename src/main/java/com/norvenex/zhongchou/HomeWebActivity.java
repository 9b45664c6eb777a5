/*
 * Hosts a WebView page whose title and URL come from the launching Intent, with JavaScript on,
 * caching off and a WebViewInterfaceUtils bridge exposed to the page. Links followed inside the
 * page are intercepted. Login links load in place and expose this activity to scripts as
 * functionAuth; any other link goes to HomeWebSecondActivity and this screen closes. Scripts call
 * functionAuth to request a login ticket (flag 1) or functionPostNum to submit a number (flag 2),
 * and onSuccessResult branches on that flag. When a ticket arrives, it builds a login URL from the
 * ticket and the stored referer and hands it to the second page.
 */
package com.norvenex.zhongchou;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.utils.Log;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.AuthTicketResult;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.utils.WebViewInterfaceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("JavascriptInterface")
public class HomeWebActivity extends BaseActivity{

	public final String TAG = "EnterpriseActivity";
	private String title="";
	@ViewInject(R.id.enterprise_webview)
    WebView mWebView;
	@ViewInject(R.id.topbar_title)
	TextView tittle;
	@ViewInject(R.id.layout_ib_back)
    LinearLayout back;
	private String url;
	private List<String> urlList = new ArrayList<String>();
	private String referer;
	private WebViewInterfaceUtils wiUtils;
	@ViewInject(R.id.enterprise_progress)
    ProgressBar progressBar;
	@ViewInject(R.id.enterprise_binding)
	TextView tv_bind;
	/**
	 * Set from the "from_talk_choujiang" extra. When true, toid and this flag are forwarded with
	 * the login URL in onSuccessResult.
	 */
	private boolean fromTalk = false;
	private String toid;
	

    @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         title = getIntent().getStringExtra("web_load_title");
         url = getIntent().getStringExtra("web_load_url");
         fromTalk = getIntent().getBooleanExtra("from_talk_choujiang", false);
         toid = getIntent().getStringExtra("toid");
		 if (Build.VERSION.SDK_INT >= 19) { 
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
			}	
		setContentView(R.layout.layout_enterprise_detail);
		ViewUtils.inject(this);
		tittle.setText(title);
		back.setOnClickListener(this);
         
        // 启用JavaScript   
        WebSettings webSettings = mWebView.getSettings();       
        webSettings.setSupportZoom(true);  
        // LOAD_NO_CACHE makes every page load go to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);  
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
         // 添加用于供JavaScript调用的桥梁
        wiUtils = new WebViewInterfaceUtils(HomeWebActivity.this, mWebView);  
         mWebView.addJavascriptInterface(wiUtils, "WebViewInterfaceUtils");
		 // With no URL extra nothing is loaded and the page stays blank.
		 if(!TextUtils.isEmpty(url)){
			 mWebView.loadUrl(url);
			 urlList.add(url);
			 // Only this exact URL, compared as a whole string, also exposes the activity to
			 // scripts under the name functionPostNum.
			 if(url.equals("http://www.fundmall.example/mobile/scoreMall/lottery?platform=Android")){
				 mWebView.addJavascriptInterface(this, "functionPostNum");
			 }
		 }
         mWebView.setWebChromeClient(new WebChromeClient() {
        	 @Override
        	public boolean onJsAlert(WebView view, String url, String message,
        			JsResult result) {
        		return super.onJsAlert(view, url, message, result);
        	}
        	 @Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		super.onProgressChanged(view, newProgress);
        		// The bar is hidden only at 100 percent, and this code never makes it visible
        		// again.
        		if(newProgress == 100){
        			progressBar.setVisibility(View.GONE);
        		}
        	}
         });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {  
            	// Both branches return true, so the WebView never follows a link on its own: the
            	// link is either reloaded here explicitly or moved to a new activity.
            	Log.d("webdebug test", "url = " + url);
            	// 登录页在当前页加载，其余链接交给二级页面打开
            	if(url.startsWith("http://www.fundmall.example/mobile/sso/Login")){
            		
            		view.loadUrl(url);
            		view.addJavascriptInterface(HomeWebActivity .this, "functionAuth");
            		
            	} else {
            		Intent gIntent = new Intent(HomeWebActivity.this, HomeWebSecondActivity.class);
            		gIntent.putExtra("web_load_title", title);
            		gIntent.putExtra("web_load_url", url);
            		startActivity(gIntent);
            		// This screen finishes after handing off, so it is no longer in the back stack
            		// behind the second page.
            		HomeWebActivity.this.finish();
            	}
            	return true;
            }  
        });
    	
    }
    
	@Override
	public void onBackPressed() {
		back();
	}
	/**
	 * The back key and the top-bar back button both end here, so back closes the screen instead of
	 * stepping through WebView history.
	 */
	public void back(){
	        finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
    @JavascriptInterface
    public void functionPostNum(String num, String id){
    	// Both arguments must be non-empty; otherwise a toast names the missing one and nothing is
    	// sent.
    	if(TextUtils.isEmpty(num)){
    		UIHelper.ToastMessage(this, "手机号码是空的");
    		return ;
    	}
    	if(TextUtils.isEmpty(id)){
    		UIHelper.ToastMessage(this, "活动ID是空的");
    		return ;
    	}
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("number", num);
    	params.put("id", id);
    	RequestParams rp = Tools.getParamsQueryNew(params, HomeWebActivity.this);
		// Flag 2 selects the Result branch in onSuccessResult.
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.CHOUJIANG_POST_URL, rp, new MyRequestCallBack(this, 2, true));
    }

    @JavascriptInterface
    public void functionAuth(String referer){
    	Log.d("webdebug test", "referer = " + referer);
    	// Saved for onSuccessResult, which URL-encodes it into the login URL once the ticket
    	// arrives.
    	this.referer = referer;
    	Map<String, String> params = new HashMap<String, String>();
    	RequestParams rp = Tools.getParamsQueryNew(params, HomeWebActivity.this);
		// The ticket request adds no fields of its own; it carries only what
		// Tools.getParamsQueryNew supplies.
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.SHOUQUAN_TICKET_URL, rp, new MyRequestCallBack(this, 1, false));
    }
    
    
    @Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_ib_back:
			back();
			break;

		default:
			break;
		}
	}
	@Override
	public void onSuccessResult(String response,int flag) {
		super.onSuccessResult(response, flag);
		String string = Tools.getString(MyApplication.getToken(), Base64.decode(response));
		Log.d("webdebug test", "choujiang flag = " + flag);
		switch (flag) {
		case 1:
			AuthTicketResult atr = AuthTicketResult.parseToT(string, AuthTicketResult.class);
			// With code 0 and data present the screen finishes whether or not a ticket came back;
			// an empty ticket only shows a toast first.
			if(MyConstans.objectNotNull(atr) && atr.getCode() == 0 && MyConstans.objectNotNull(atr.data)){
				if(!TextUtils.isEmpty(atr.data.ticket)){

					// Uri.encode escapes the referer so its own ? and & cannot split the query;
					// for example a/b?x=1 becomes a%2Fb%3Fx%3D1.
					String url = "http://www.fundmall.example/mobile/sso/Login?ticket=" + atr.data.ticket + "&referer=" +Uri.encode(referer) ;
					Intent gIntent = new Intent(HomeWebActivity.this, HomeWebSecondActivity.class);
					gIntent.putExtra("web_load_title", title);
            		gIntent.putExtra("web_load_url", url);
            		if(fromTalk){
            			gIntent.putExtra("toid", toid);
            			gIntent.putExtra("from_talk_choujiang", fromTalk);
            		}
            		startActivity(gIntent);
				} else {
					Toast.makeText(this, "没有获取到ticket", 0).show();
				}
				HomeWebActivity.this.finish();
			}else{
				// A failed or unparsable reply shows the server message only when there is one.
				if(MyConstans.objectNotNull(atr) && !TextUtils.isEmpty(atr.getMsg())){
					UIHelper.ToastMessage(HomeWebActivity.this, atr.getMsg());
				}
			}
			break;
		
		case 2:
			// Code 0 shows a success toast; other codes show nothing.
			Result result = Result.parseToT(string, Result.class);
			if(result.getCode() == 0){
				UIHelper.ToastMessage(HomeWebActivity.this, "操作成功");
			}
			break;
		
		}
		
	}
	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response, flag);
		// The error body is decoded the same way as success replies before it is logged; the user
		// sees only a generic failure toast.
		Log.v(TAG, "错误信息》》》》"+ Tools.getString(MyApplication.getToken(), Base64.decode(response)));
		UIHelper.ToastMessage(HomeWebActivity.this,"操作失败");
	}
}
