/*
 * Shows a web page chosen by intent extras (title, URL, whether it was opened from chat, and a
 * recipient id) and keeps every clicked link inside the WebView. Each followed link goes through
 * shouldOverrideUrlLoading. That method records it in urlList, shows the send button on lottery
 * pages when fromTalk is set, and exposes this activity to page script as "payByAlipay" only on
 * mall pay pages. Script calls to payByAlipay hand off to MyAlipayUtils, whose result comes back
 * to handler as message 1. The send button takes the lottery id from the last recorded URL and
 * sends a request with flag 1. Its decoded reply is handled in onSuccessResult.
 */
package com.norvenex.zhongchou;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.norvenex.zhongchou.entity.PayResult;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.AnimUtils;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyAlipayUtils;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.utils.WebViewInterfaceUtils;
import com.norvenex.zhongchou.xgtalk.IMDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @description:
 * 该类实现主界面二级页面
 */
@SuppressLint("JavascriptInterface")
public class HomeWebSecondActivity extends BaseActivity{
    /**
     * Used as the log tag in onFaileResult.
     */
    public final String TAG = "EnterpriseActivity";
    
    @ViewInject(R.id.topbar_title)
    TextView tittle;
    
    @ViewInject(R.id.enterprise_webview)
    WebView mWebView;
    
    @ViewInject(R.id.enterprise_binding)
    TextView tv_bind;
    
    @ViewInject(R.id.enterprise_send)
    TextView tv_send;
    
    @ViewInject(R.id.layout_ib_back)
    LinearLayout back;
    
    /**标题*/
    private String title="";
    
    /**网页地址*/
    private String url;
    
    /**
     * Recipient id from the "toid" extra; when it is empty, sendGift returns without sending
     * anything.
     */
    private String toid;
    /**加载进度条*/
    @ViewInject(R.id.enterprise_progress)
    ProgressBar progressBar;
    
    /**
     * Every URL loaded at start or through a link click is appended in order. Going back removes
     * nothing, so the last entry is the most recently followed link.
     */
    private List<String> urlList = new ArrayList<String>();
    
    /**
     * Built in onCreate with handler and the value 1, which is the only message code handler acts
     * on.
     */
    private MyAlipayUtils myAlipayUtils;
    
    //if from talk chat activity, send gift is avliable.
    private boolean fromTalk = false;
    /**
     * Exposed to page script under the name "WebViewInterfaceUtils" before the first page loads.
     */
    private WebViewInterfaceUtils wiUtils;
    /**
     * Records whether tv_send is currently shown, so it is hidden once when leaving a lottery page
     * or stepping back.
     */
    private boolean showSendBtn = false;

    /**
     * Receives payment results posted by myAlipayUtils; msg.obj is read as the raw result string.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
                case 1: 
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // Status "9000" shows success, steps back once if there is history, then loads
                    // the mall pay success page.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(HomeWebSecondActivity.this, "支付成功",
                                Toast.LENGTH_SHORT).show();
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();// 返回上一页面
                        }
                        mWebView.loadUrl("http://www.mall.example/mobile/scoreMall/mall/pay/success");
                    }else {
                        // Status "8000" shows a pending dialog and steps back without loading the
                        // success page; any other status only shows a failure toast.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            showDialog(
                                    "提示",
                                    "支付结果确认中， "
                                            + "您可以在收支明细中查看付款结果。");
                            if (mWebView.canGoBack()) {
                                mWebView.goBack();// 返回上一页面
                            }
                        } else {
                            Toast.makeText(HomeWebSecondActivity.this, "支付失败",
                                    Toast.LENGTH_SHORT).show();
                            
                        }
                        
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Modal notice whose only button just closes it; touching outside does not dismiss it.
     */
    private void showDialog(String title, String msg) {// 结果
        AlertDialog.Builder dialog = new AlertDialog.Builder(HomeWebSecondActivity.this)
                .setTitle(title).setMessage(msg)
                .setPositiveButton("好的",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
    
                            }
                        });
        AlertDialog dl = dialog.create();
        dl.setCanceledOnTouchOutside(false);
        
        dl.show();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All extras are read before the layout is set; a missing URL leaves the WebView blank.
        title = getIntent().getStringExtra("web_load_title");
        url = getIntent().getStringExtra("web_load_url");
        // Only when this is true can the send button appear on lottery pages.
        fromTalk = getIntent().getBooleanExtra("from_talk_choujiang", false);
        toid = getIntent().getStringExtra("toid");
        
        myAlipayUtils = new MyAlipayUtils(this,handler,1);
        Log.d("debug test", "!!!!!choujiang url = " + url);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.layout_enterprise_detail);
        
        // Must follow setContentView, since the injected view fields stay null until the layout
        // exists.
        ViewUtils.inject(this);
        
        tittle.setText(title);
        tv_send.setOnClickListener(this);
        back.setOnClickListener(this);
        
        WebSettings webSettings = mWebView.getSettings();
        //开启缩放
        webSettings.setSupportZoom(true);
        //从网络装载
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //支持JavaSript脚本
        webSettings.setJavaScriptEnabled(true); 
        //打开新页面
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //开启缩放
        webSettings.setSupportZoom(true);
        
        wiUtils = new WebViewInterfaceUtils(this, mWebView);
        mWebView.addJavascriptInterface(wiUtils, "WebViewInterfaceUtils");

        // With an empty URL, urlList stays empty and sendGift does nothing.
        if(!TextUtils.isEmpty(url)) {//网页地址加载
            mWebView.loadUrl(url);
            urlList.add(url);
        }
        mWebView.setWebChromeClient(new WebChromeClient(){
            //和Js逻辑交互
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
            //获取网页加载进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden at 100 and made visible again for each clicked link.
                if(newProgress==100){//加载完成，不显示加载窗口
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            //点击链接响应
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("debug test", "##########choujiang url = " + url);
                // Lottery show pages reveal the send button only when opened from chat; any other
                // page hides it if it was shown.
                if(url.startsWith("http://www.mall.example/mobile/scoreMall/lottery/show")){
                    if(fromTalk) {
                        tv_send.setVisibility(View.VISIBLE);
                        showSendBtn = true;
                    }
                } else if(showSendBtn) {
                    showSendBtn = false;
                    tv_send.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.VISIBLE);
                // Loading the URL here and returning true keeps navigation inside this WebView.
                view.loadUrl(url);
                boolean mallUrl = isMallUrl(url);
                // Mall pay pages get this activity as "payByAlipay", which gives script
                // closeWebView, ToastMsg and JumpToLogin too. Non-mall pages lose it, and other
                // mall pages keep whatever was set before.
                if (mallUrl && url.contains("/mobile/scoreMall/mall/pay")) {
                    Log.d("debug test", "##########pay url = " + url);
                    view.addJavascriptInterface(HomeWebSecondActivity.this, "payByAlipay");
                } else if (!mallUrl) {
                    view.removeJavascriptInterface("payByAlipay");
                }
                urlList.add(url);
                return true;
            }
        });
    }
    private static boolean isMallUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "www.mall.example".equalsIgnoreCase(uri.getHost());
    }

    @JavascriptInterface
    public void closeWebView() {
        Log.d("debug test", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!1");
        finish();
    }
    
    
    
    @Override
    public void onBackPressed() {
        back();
    }
    
    /**
     * Steps back through WebView history and hides the send button, or finishes the activity when
     * there is no history.
     */
    public void back(){
        if (mWebView.canGoBack()) {
            mWebView.goBack();// 返回上一页面
            if(showSendBtn) {
                showSendBtn = false;
                tv_send.setVisibility(View.GONE);
            }
            
        } else {
            finish();
        }
    }
    
    /**
     * 支付宝支付
     */
    @JavascriptInterface
    public void payByAlipay(String orderId,String name,double currentRecharge) {
        myAlipayUtils.pay(orderId,name,currentRecharge);
    }
    
    @JavascriptInterface
    public void ToastMsg(String Msg) {
        UIHelper.ToastMessage(this, Msg);
    }
    @JavascriptInterface
    public void JumpToLogin() {
        AnimUtils.startActivityLogin(this);
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.layout_ib_back:
                back();
                break;
            case R.id.enterprise_send:
                sendGift();
                break;
        }
    }
    
    private void sendGift() {
        // The id is cut out from the last recorded URL. For "…/lottery/show?id=42&ticket=x",
        // idStart points at "?id=" and the id is "42". The method returns early if "?id=" is
        // missing or "&ticket" comes before the id's start; "?id=&ticket" gives an empty id, which
        // the next check rejects.
        if(urlList.size()!=0){//取最后一次加载的url地址
            String url = urlList.get(urlList.size() - 1);
            // 从 "?id=...&ticket=..." 中截取抽奖id
            int idStart = url.indexOf("?id=");
            int idEnd = url.indexOf("&ticket");
            if(idStart < 0 || idEnd < idStart + 4)
                return;
            String id = url.substring(idStart+4, idEnd);
            Log.d("debug test","id = " + id);
            if(TextUtils.isEmpty(id) || TextUtils.isEmpty(toid))
                return;
            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("lotteryid", id);
            postParams.put("toid", toid);
            // Flag 1 sends the reply to case 1 of onSuccessResult.
            RequestParams params = Tools.getParamsQueryNew(postParams,HomeWebSecondActivity.this);
            MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.SEND_GIFT_URL, params, new MyRequestCallBack(HomeWebSecondActivity.this, 1, true));
        }
    }
    
    
    
    @Override
    public void onSuccessResult(String content, int requestFlag) {
        super.onSuccessResult(content, requestFlag);
        // The reply body is Base64-decoded and then converted with the current token before it is
        // parsed.
        String str = Tools.getString(MyApplication.getToken(), Base64.decode(content));
        Log.d("debug test", "choujiang str = " + str);
        switch(requestFlag){
            case 1:
                
                Result res = Result.parseToT(str, Result.class);
                // Code 0 stores the decoded reply for IMDetailActivity, marks the gift as sent for
                // ChoujiangListActivity, and closes this page; other codes show a retry toast.
                if(res.getCode()==0) {
                    IMDetailActivity.setGiftResultUrl(str);
                    ChoujiangListActivity.sendGiftSuccessed(true);
                    Intent in = new Intent();
                    in.setClass(this, IMDetailActivity.class);
                    
                    finish();
                    
                }else {
                    UIHelper.ToastMessage(this, "发送失败，请重试");
                }
                break;
            // Flag 2 only shows a toast when the code is 0.
            case 2:
                Result r1=Result.parseToT(str, Result.class);
                if(r1.getCode()==0){
                    UIHelper.ToastMessage(this, "操作成功");
                }
                break;
        }
    }
    
    @Override
    public void onFaileResult(String content, int requestFlag) {
        // Any failed request shows the same generic failure toast.
        super.onFaileResult(content, requestFlag);
        Log.v(TAG, "错误信息》》》》"+content);
        UIHelper.ToastMessage(this, "操作失败");
    }
    
}
