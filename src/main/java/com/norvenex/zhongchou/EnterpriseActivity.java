/*
 * Shows an enterprise account's web page in a WebView and lets that page call back into native
 * code to start a chat or to follow or unfollow the enterprise. onCreate reads the page address
 * and a binding flag from the launching intent, injects the views, turns on JavaScript, registers
 * a helper object and the activity itself as script bridges, and loads the page. The bridge
 * methods check their input and login state. Then they either open the chat screen or send a POST
 * or DELETE request. The replies arrive in onSuccessResult or onFaileResult with flag 2 or 3.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.android.talk.IMMessage;
import com.umeng.socialize.utils.Log;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.BookUser;
import com.norvenex.zhongchou.entity.Enterprise;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.AnimUtils;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.utils.WebViewInterfaceUtils;
import com.norvenex.zhongchou.xgtalk.IMDetailActivity;
import com.norvenex.zhongchou.xgtalk.MyDBAdapter;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("JavascriptInterface")
public class EnterpriseActivity extends BaseActivity {

    public final String TAG = "EnterpriseActivity";

    @ViewInject(R.id.enterprise_webview)
    WebView mWebView;

    private String url;

    @ViewInject(R.id.layout_ib_back)
    LinearLayout back;
    @ViewInject(R.id.topbar_title)
    TextView tittle;
    @ViewInject(R.id.enterprise_progress)
    ProgressBar progressBar;
    @ViewInject(R.id.enterprise_binding)
    TextView tv_bind;
    /**
     * Read only by actionCallTel, which toasts and returns while this is null or has no phone
     * number.
     */
    Enterprise ep;
    private WebViewInterfaceUtils wiUtils;
    private boolean isBinding;
    private BookUser bookUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read before the layout is set; a missing isBinding extra means false,
        // which keeps the binding button hidden.
        url = getIntent().getStringExtra("url");
        isBinding = getIntent().getBooleanExtra("isBinding", false);
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices keep an opaque status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.layout_enterprise_detail);
        // Injection must follow setContentView so the annotated fields point at views in this
        // layout before the next line uses tittle.
        ViewUtils.inject(this);
        tittle.setText("商务号");
        if(isBinding){
            tv_bind.setVisibility(View.VISIBLE);
            tv_bind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EnterpriseActivity.this,
                            CaptureActivity.class);
                    intent.putExtra("isBinding", true);
                    // Opens the scanner with request code 1 and passes isBinding so the scanner
                    // knows it was started for binding.
                    startActivityForResult(intent, 1);
                }
            });
        }
        back.setOnClickListener(this);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        wiUtils = new WebViewInterfaceUtils(EnterpriseActivity.this,
                mWebView);
        // Page script reaches the helper as window.WebViewInterfaceUtils.
        mWebView.addJavascriptInterface(wiUtils, "WebViewInterfaceUtils");
        mWebView.loadUrl(url);
        // The same activity object is registered under two names, so either name exposes both
        // functionChat and functionConcern to the page.
        mWebView.addJavascriptInterface(this, "functionConcern");
        mWebView.addJavascriptInterface(this, "functionChat");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);
                // Only an exact 100 hides the bar; at lower values it stays visible.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * Applies the same WebSettings as onCreate and exposes an AndroidScripe instance to script
     * under the name "as".
     */
    private void dealWebJS() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        mWebView.addJavascriptInterface(new AndroidScripe(), "as");
        mWebView.loadUrl("");
    }

    private class AndroidScripe {

        public void callAndroid() {
            Toast.makeText(EnterpriseActivity.this, "跳转中", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发起对话
     */
    @JavascriptInterface
    public void functionChat(final String userId,final String userName) {
        // userId is checked before userName, so at most one toast appears, for the first empty
        // value.
        if (TextUtils.isEmpty(userId)) {
            UIHelper.ToastMessage(this, "用户id是空的");
        } else if (TextUtils.isEmpty(userName)) {
            UIHelper.ToastMessage(this, "用户名是空的");
        }else {
            MyDBAdapter db = MyDBAdapter.getInstance(this);
            // Continues only when AnimUtils.startActivityLogin returns false.
            if (!AnimUtils.startActivityLogin(this)) {
                // The ids are compared ignoring case, so "Ab" and "aB" count as the same user.
                if (MyApplication.getId()
                        .equalsIgnoreCase(userId)) {
                    UIHelper.ToastMessage(this, "自己不能跟自己聊天。");
                } else {
                    // A contact row for this pair is inserted only once; later chats with the same
                    // user skip the insert.
                    if (!db.isExistID(MyApplication.getId(), userId)) {
                        db.insert(MyApplication.getId(), userId, userName);
                    }
                    Intent in = new Intent();
                    in.setClass(this, IMDetailActivity.class);

                    // fromUser is the other party and toUser is the current user, with msgType 0;
                    // IMDetailActivity receives this message as "immsg" along with the display
                    // name.
                    IMMessage im = new IMMessage();
                    im.msgType = 0;
                    im.fromUser = userId;
                    im.toUser = MyApplication.getId();
                    in.putExtra("immsg", im);
                    in.putExtra("nickname", userName);
                    startActivity(in);
                }
            }
        }
    }

    /**
     * 关注/取关企业号
     */
    @JavascriptInterface
    public void functionConcern(String method, final String id) {
        // Login is checked first, then id, then method. method must be exactly "POST" or "DELETE",
        // case-sensitive; any other value sends nothing and shows no message.
        if (!AnimUtils.startActivityLogin(this)) {
            if (TextUtils.isEmpty(id)) {
                UIHelper.ToastMessage(this, "企业id是空的");
                return;
            }
            if (TextUtils.isEmpty(method)) {
                UIHelper.ToastMessage(this, "请求方法是空的");
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("enterpriseid", id);
            RequestParams rp = Tools.getParamsQueryNew(params, this);
            // Flag 2 marks a follow and flag 3 an unfollow when the reply reaches the result
            // callbacks.
            if (method.equals("POST"))
                MyApplication
                        .getHttpUtilsInstance()
                        .send(HttpRequest.HttpMethod.POST,
                                URLs.ENTERPRISE_CONCERN, rp,
                                new MyRequestCallBack(this,
                                        2, true));
            else if (method.equals("DELETE"))
                MyApplication
                        .getHttpUtilsInstance()
                        .send(HttpRequest.HttpMethod.DELETE,
                                URLs.ENTERPRISE_CONCERN, rp,
                                new MyRequestCallBack(this,
                                        3, true));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_ib_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Sends a GET with id and scoreid as query parameters; the reply arrives with flag 1.
     */
    private void getInterpriseInfo(String enterId, String scoreid) {
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("id", enterId);
        rp.addQueryStringParameter("scoreid", scoreid);
        MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
                URLs.GET_ENTERPRISE_INFO, rp,
                new MyRequestCallBack(this, 1));
    }

    @Override
    public void onSuccessResult(String result, int flag) {
        super.onSuccessResult(result, flag);
        // The body is Base64-decoded and passed with the current token through Tools.getString
        // before logging.
        Log.d(TAG, "信息返回成功》》》》" + Tools.getString(MyApplication.getToken(), Base64.decode(result)));
        // Only a default branch exists, so every flag (1, 2 or 3) sets
        // MyApplication.enterpriseRfresh to true.
        switch (flag) {
            default:
                MyApplication.enterpriseRfresh = true;
                break;
        }

    }

    @Override
    public void onFaileResult(String result, int flag) {
        super.onFaileResult(result, flag);
        // Beyond what the superclass does, a failure is only logged.
        Log.v(TAG, "错误信息》》》》" + Tools.getString(MyApplication.getToken(), Base64.decode(result)));
    }

    /**
     * 拨打电话
     *
     * @param view
     */
    public void actionCallTel(View view){
        if(!MyConstans.objectNotNull(ep)||TextUtils.isEmpty(ep.getTel())){
            UIHelper.ToastMessage(this,"电话获取失败");
            return;
        }
        // ACTION_CALL dials straight away without the dialer screen, and Android requires the
        // CALL_PHONE permission for it.
        Intent phoneIntent =  new Intent("android.intent.action.CALL",
                Uri.parse("tel:" + ep.getTel()));
        //启动
        startActivity(phoneIntent);
    }
}
