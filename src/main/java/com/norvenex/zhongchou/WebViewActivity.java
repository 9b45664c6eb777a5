/*
 * Shows web pages in a MyWebView and connects them to native screens, login checks, sharing, form
 * submission and photo upload. onCreate reads the Intent extras, sets up the WebView, and
 * loadWebView picks the first page by the integer tag, registering this activity under the names
 * the page's JavaScript calls. shouldOverrideUrlLoading takes over every link: links containing
 * "appapi" are rebuilt on URLs.HOST, recorded in currentUrl and urlList, and either loaded or
 * turned into a form POST. Other links open in an external app or are fetched on a worker thread.
 * Server replies return through onSuccessResult by flag (1 gift request, 2 form submit, 3 upload),
 * and back() uses urlList as its own history for appapi pages.
 */
package com.norvenex.zhongchou;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.controller.UMSocialService;
import com.telrodex.bean.BaseEntity;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UserInfo;
import com.norvenex.zhongchou.utils.AnimUtils;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.DialogUtils;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.ShareUtils;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.utils.WebViewInterfaceUtils;
import com.norvenex.zhongchou.views.MyWebView;
import com.norvenex.zhongchou.xgtalk.IMDetailActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * JavaScript is switched on in onCreate, which this suppression covers.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {
    /**
     * Chooses the start page in loadWebView; the default -1 matches no case there, so no page is
     * loaded until the user follows a link.
     */
    private int tag = -1;//积分说明、增加积分、众筹说明、增加众筹
    private String topTitle = "";
    private String httpUrl = "";
    private String number = "";
    private boolean isFromIm;//是否从IM跳转来的
    private boolean isFromHome;//是否从主页跳转来的
    TextView title;
    private TextView send;
    ProgressBar progressBar;
    MyWebView mWebView;
    /**
     * Set when an intercepted appapi link contains "upload"; onActivityResult later posts the
     * picked image to this address.
     */
    private String uploadURL;

    /**
     * Built from the text after the last "://" of a form-submit link; it is loaded only after a
     * flag 2 reply with code 0.
     */
    private String jumpUrl = "";

    private RelativeLayout layout;
    private String key;// 图片上传用的
    /**
     * History for appapi pages that back() walks instead of the WebView's own history. Link
     * handling skips duplicates, but the submit-success path and tag 100 add entries without
     * checking.
     */
    private List<String> urlList = new LinkedList<String>();
    /**
     * Last URL recorded by link handling or tag 11, without the extra parameters added by
     * Tools.getParamsStrUrl; back() tests it, and the send button hands it to IMDetailActivity.
     */
    private String currentUrl = "";

	/* -------------------分享所用------------------ */
    private UMSocialService mController;
    private WebViewInterfaceUtils wiUtils;

    /**
     * Created with the activity on the main thread, so handleMessage runs there; giftIntro and
     * giftBigIntro are called on the JavaScript bridge thread and send messages here because the
     * WebView must be driven from the UI thread. Message 0 loads the personal gift page and
     * message 1 loads the gift intro page.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    mWebView.loadUrl(Tools.getParamsStrUrl(URLs.WEBVIEW_GIFT_SMALL, WebViewActivity.this));//个人礼物详情
                    mWebView.addJavascriptInterface(WebViewActivity.this, "android");//js调用java
                    mWebView.addJavascriptInterface(WebViewActivity.this, "giftSmallShare");//分享
                    break;
                case 1:
                    mWebView.loadUrl(URLs.WEBVIEW_GIFT_INTRO + "?platform=Android");
                    mWebView.addJavascriptInterface(WebViewActivity.this, "giftSmallShare");//分享
                    mWebView.addJavascriptInterface(WebViewActivity.this, "giftIntro");
                    break;
            }
            ;
        }
    };

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        tag = intent.getIntExtra("tag", -1);
        topTitle = intent.getStringExtra("title");
        httpUrl = intent.getStringExtra("url");
        isFromIm = intent.getBooleanExtra("from_im", false);
        isFromHome = intent.getBooleanExtra("from_home", false);

        setContentView(R.layout.activity_webview);
        layout = (RelativeLayout) findViewById(R.id.web_rl);

        mWebView = (MyWebView) findViewById(R.id.webview_webview);

        WebSettings setting = mWebView.getSettings();
        setting.setBuiltInZoomControls(true);
        setting.setJavaScriptEnabled(true);// 设置支持javascript脚本
        setting.setJavaScriptCanOpenWindowsAutomatically(true);// 允许js打开新的窗口
        setting.setAllowFileAccess(true); // 允许访问文件
        setting.setUseWideViewPort(true);

        // Registered before any page loads, so the helper is available to the first page as well
        // as later ones.
        wiUtils = new WebViewInterfaceUtils(WebViewActivity.this, mWebView);
        mWebView.addJavascriptInterface(wiUtils, "WebViewInterfaceUtils");

        send = (TextView) findViewById(R.id.web_topbar_send);
        // The send button is shown only when the screen was opened from IM; tapping it gives
        // currentUrl back through a static setter and closes the screen.
        if (isFromIm == true) {
            send.setVisibility(View.VISIBLE);
        }
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IMDetailActivity.setWebResultUrl(currentUrl);
                finish();
            }
        });
        mWebView.setOnScrollChangedListener(new MyWebView.OnScrollChangedListener() {
            @Override
            public void scrollChanged(float scrollY) {

                // scrollY comes from MyWebView's listener. Past 150 the top bar slides out, and
                // below -150 it slides back in. The visibility checks mean each animation starts
                // once per change rather than on every scroll event.
                if (scrollY > 150 && layout.getVisibility() == View.VISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(WebViewActivity.this, R.anim.web_top_exit);
                    layout.startAnimation(anim);
                    layout.setVisibility(View.GONE);
                } else if (scrollY < -150 && layout.getVisibility() == View.GONE) {
                    Animation anim = AnimationUtils.loadAnimation(WebViewActivity.this, R.anim.web_top_in);
                    layout.startAnimation(anim);
                    layout.setVisibility(View.VISIBLE);
                }

            }
        });
        progressBar = (ProgressBar) findViewById(R.id.webview_progress);
        title = (TextView) findViewById(R.id.topbar_title);
        title.setText(topTitle);
        findViewById(R.id.layout_ib_back).setOnClickListener(this);
        // The first page is requested before the chrome and view clients below are attached.
        loadWebView();
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is hidden once at 100 percent and never shown again, so later page loads
                // show no progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);

                }

            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d("webview test", "errorCode = " + errorCode);
                Log.d("webview test", "failingUrl = " + failingUrl);
                Log.d("webview test", "description = " + description);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so such pages stay blank instead of
                // proceeding.
                handler.cancel();
            }


            // Always returns true, so the WebView never follows a link by itself and each branch
            // below must load or hand off the URL explicitly. Links without "appapi" are sorted
            // three ways: an http(s) link to another host opens in an external app, an http(s)
            // link to URLs.HOST loads here, and any other scheme goes to webLoadData.
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                Log.d("webview test", "url = " + url);
                if (!url.contains("appapi")) {
                    if (isDecodeUrl(url) && !Uri.parse(URLs.HOST).getHost().equals(Uri.parse(url).getHost())) {
                        // 其他网站的链接交给浏览器，不在带有接口的页面里打开
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else if (isDecodeUrl(url)) {
                        mWebView.loadUrl(url);//活动展示
                        currentUrl = url;
                    } else {
                        webLoadData(url);
                    }

                } else {
                    // Everything from "appapi" onward is moved onto URLs.HOST and then
                    // URL-decoded, so a link ending in "appapi/x" becomes HOST + "/appapi/x"
                    // whatever host it had before.
                    String path = url.substring(url.indexOf("appapi"), url.length());
                    String url1 = URLs.HOST + "/" + path;
                    url1 = java.net.URLDecoder.decode(url1);
                    Log.d("webview test", "url1 = " + url1);
                    // A form-submit link carries JSON starting with {"realname, then "://", then
                    // the next page path.
                    if (url1.contains("{\"realname")) {
                        // lastIndexOf("://") + 2 skips the colon and one slash, so a link ending
                        // in "}://next" gives jumpUrl = HOST + "/next".
                        jumpUrl = URLs.HOST + url1.substring(url1.lastIndexOf("://") + 2, url1.length());
                        // The submit address is the text before the JSON, minus the two characters
                        // just before it; the JSON runs up to the last "://".
                        String mSubmitUrl = url1.substring(0, url1.indexOf("{\"realname") - 2);
                        String jsonStr = url1.substring(url1.indexOf("{\"realname"), url1.lastIndexOf("://"));
                        submit(mSubmitUrl, jsonStr);//提交信息
                    } else {
                        // Pages are loaded with the parameters from Tools.getParamsStrUrl, but
                        // currentUrl and urlList keep the plain decoded URL so history entries can
                        // be compared and reloaded the same way.
                        mWebView.loadUrl(Tools.getParamsStrUrl(url1, WebViewActivity.this));//活动展示
                        currentUrl = url1;
                        // Upload and "show_" pages get extra JavaScript names, chooseFile and
                        // activityShare, that no tag in loadWebView registers.
                        if (url1.contains("upload")) {//上传照片
                            uploadURL = url1;
                            mWebView.addJavascriptInterface(WebViewActivity.this, "chooseFile");
                        } else if (url1.contains("show_")) {
                            mWebView.addJavascriptInterface(WebViewActivity.this, "activityShare");
                        }
                        if (!urlList.contains(url1)) {
                            urlList.add(url1);
                        }
                    }
                }
                return true;
            }

        });

        mController = MyApplication.getUmentControl(WebViewActivity.this);
    }


    public String decodeUrl(String url) {
        String urlDecode = url;
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            int index = url.indexOf("://");
            if (index > 0) {
                String temp = url.substring(index, url.length());
                String http = "http";
                urlDecode = http + temp;
            }
            return urlDecode;
        } else {
            return url;
        }

    }

    /**
     * True only for non-empty strings beginning with "http", so both http and https count, and
     * null gives false.
     */
    public boolean isDecodeUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            return true;
        }else {
            return false;
        }

    }

    /**
     * The URLConnection probe runs on the calling thread with a 15 second connect timeout. Its
     * failure is only logged, and the GET below runs regardless. The page is then fetched with a
     * fresh HttpClient on a new thread.
     */
    public void webLoadData(String url) {
        try {
            URL localUrl = new URL(url);
            URLConnection connection = localUrl.openConnection();
            connection.setConnectTimeout(15 * 1000);
            connection.connect();
        } catch (Exception e) {
            Log.d("webview test", "111111e.getMessage" + e.getMessage());
        }
        final HttpGet httpGet = new HttpGet(url);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                InputStream instream = null;
                try {
                    HttpResponse response = httpClient.execute(httpGet);
                    int status = response.getStatusLine().getStatusCode();


                    // Only a 200 reply with a body is shown; other statuses and exceptions end in
                    // a log line or nothing.
                    if (status == 200) {
                        Header[] allHeaders = response.getAllHeaders();
                        for (Header header : allHeaders) {
                            String name = header.getName();
                            String value = header.getValue();
                            Log.d("info", "===>>> name:" + name);
                            Log.d("info", "===>>> value:" + value);
                        }
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            instream = entity.getContent();
                            Header encode = entity.getContentEncoding();

                            Log.d("webview test", "===>>> encode:" + encode);
                            final String htmlContent = convertToString(instream);
                            Log.d("info", "===>>> htmlContent:" + htmlContent);
                            if (htmlContent != null) {
                                // The HTML is loaded with a null base URL on the UI thread,
                                // because WebView calls are made from the UI thread.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
                                    }
                                });
                            }


                        }
                    }
                } catch (Exception e) {
                    Log.d("webview test", "22222222e.getMessage" + e.getMessage());
                } finally {
                    if (instream != null) {
                        try {
                            instream.close();
                        } catch (IOException e) {
                        }
                    }
                    // Each fetch creates its own client, so shutting down its connection manager
                    // here releases everything that call opened.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        });
        thread.start();
    }

    /**
     * Reads line by line with the platform default charset and adds "\n" after each line, so
     * "a\r\nb" becomes "a\nb\n". An empty stream gives "", and an IOException gives null, which
     * the caller skips. The caller closes the stream.
     */
    public String convertToString(InputStream in) {
        StringBuffer sb = new StringBuffer();
        BufferedReader bufferedRead = new BufferedReader(new InputStreamReader(in));
        try {
            String line = null;
            while ((line = bufferedRead.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            return null;
        }
        return sb.toString();
    }


    /**
     * Posts the four fields parsed from the link's JSON. Callback flag 2 sends the reply to
     * onSuccessResult case 2, which loads jumpUrl.
     */
    public void submit(String url, String jsonStr) {
        DataEntity data = DataEntity.parseToT(jsonStr, DataEntity.class);
        Map<String, String> params = new HashMap<String, String>();
        params.put("realname", data.realname);
        params.put("pcardnum", data.pcardnum);
        params.put("sex", data.sex);
        params.put("tel", data.tel);
        final MyRequestCallBack callBack = new MyRequestCallBack(WebViewActivity.this, 2, true);
        RequestParams rp = Tools.getParamsQueryNew(params, WebViewActivity.this);
        MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, rp, callBack);
    }

    @SuppressLint("JavascriptInterface")
    private void loadWebView() {
        // Tags 0–14 and 97–100 each choose a page. Some also register this activity under the
        // JavaScript names those pages call. Tag 11 uses the url extra, and any other tag loads
        // nothing.
        switch (tag) {
            case 0:
                mWebView.loadUrl(URLs.WEBVIEW_SCORE_EXPLAIN);

                break;
            case 1:
                mWebView.loadUrl(URLs.WEBVIEW_ADD_SCORE);
                break;
            case 2:
                mWebView.loadUrl(URLs.WEBVIEW_CROWDING_EXPLAIN);

                break;
            case 3:
                mWebView.loadUrl(URLs.WEBVIEW_ADD_CRODING);
                break;
            case 4:
                mWebView.loadUrl(URLs.WEBVIEW_GIFT_INTRO + "?platform=Android");
                mWebView.addJavascriptInterface(WebViewActivity.this, "giftSmallShare");//分享
                mWebView.addJavascriptInterface(WebViewActivity.this, "giftIntro");
                break;
            case 5:
                mWebView.loadUrl(Tools.getParamsStrUrl(URLs.WEBVIEW_GIFT_SMALL, WebViewActivity.this));//个人礼物详情
                mWebView.addJavascriptInterface(WebViewActivity.this, "android");//js调用java
                mWebView.addJavascriptInterface(WebViewActivity.this, "giftSmallShare");//分享
                mWebView.addJavascriptInterface(WebViewActivity.this, "friend");//查看好友

                break;
            case 6:
                mWebView.loadUrl(Tools.getParamsStrUrl(URLs.WEBVIEW_GIFT_BIG, WebViewActivity.this));
                mWebView.addJavascriptInterface(WebViewActivity.this, "giftSmallShare");//分享
                mWebView.addJavascriptInterface(WebViewActivity.this, "android");//js调用java
                break;
            case 7:
                mWebView.loadUrl(Tools.getParamsStrUrl(URLs.WEBVIEW_OURSTORY, WebViewActivity.this));
                break;
            case 8:
                mWebView.loadUrl(Tools.getParamsStrUrl(URLs.WEBVIEW_MYINFLUENCE, WebViewActivity.this));
                mWebView.addJavascriptInterface(WebViewActivity.this, "giftSmallShare");//分享
                break;
            case 9:
                mWebView.loadUrl(Tools.getParamsStrUrl(URLs.WEBVIEW_DEEP, WebViewActivity.this));
                break;
            case 10:
                mWebView.loadUrl(URLs.WEBVIEW_LIBRARY_EXPLAIN);
                break;
            case 11:
                if (isDecodeUrl(httpUrl)) {
                    mWebView.loadUrl(httpUrl);
                } else {
                    // Non-http(s) addresses are fetched as raw HTML instead of being given to the
                    // WebView.
                    webLoadData(httpUrl);
                }
                currentUrl = httpUrl;
                break;
            case 12:
                mWebView.loadUrl(URLs.WEBVIEW_NOTICE);
                break;
            case 13:
                mWebView.loadUrl(URLs.WEBVIEW_HELP);
                break;
            case 14:
                mWebView.loadUrl(URLs.WEBVIEW_ABOUTME);
                break;
            case 97:
                mWebView.loadUrl(URLs.CROWD_PROGRESS);
                break;
            case 98:
                mWebView.loadUrl(URLs.SHUABA_INTRO);
                break;
            case 99:
                mWebView.loadUrl(URLs.WEBVIEW_SCORE_EXPLAIN);
                break;
            case 100://免费领抢楼
                mWebView.loadUrl(Tools.getParamsStrUrl(URLs.WEBVIEW_FREE, this));
                // The plain address becomes the first history entry, so back() can return here
                // after later appapi pages are added.
                urlList.add(URLs.WEBVIEW_FREE);
                break;
        }
    }

    /**
     * Every reply is Base64-decoded and then passed through Tools.getString with the login token
     * before parsing. In each case, code 0 means success, -3012 opens the bind dialog, any other
     * code shows the server message, and a null parse result does nothing.
     */
    public void onSuccessResult(String result, int flag) {
        super.onSuccessResult(result, flag);
        String resultJSONString = Base64.decode(result);
        String resultInfo = Tools.getString(MyApplication.getToken(), resultJSONString);
        switch (flag) {
            case 1:
                Result result1 = Result.parseToT(resultInfo, Result.class);
                if (MyConstans.objectNotNull(result1) && result1.getCode() == 0) { //请求成功
                    mWebView.loadUrl(Tools.getParamsStrUrl(URLs.WEBVIEW_GIFT_SMALL, WebViewActivity.this));//个人礼物详情
                    mWebView.addJavascriptInterface(WebViewActivity.this, "android");//js调用java
                    mWebView.addJavascriptInterface(WebViewActivity.this, "giftSmallShare");//分享
                } else if (MyConstans.objectNotNull(result1) && result1.getCode() == -3012) {
                    DialogUtils.showBindDialog(WebViewActivity.this);
                } else if (MyConstans.objectNotNull(result1)) {//错误 处理错误信息
                    UIHelper.ToastMessage(WebViewActivity.this, result1.getMsg());
                }
                break;
            case 2:
                Result result2 = Result.parseToT(resultInfo, Result.class);
                if (MyConstans.objectNotNull(result2) && result2.getCode() == 0) { //请求成功
                    UIHelper.ToastMessage(WebViewActivity.this, "提交成功");
                    // jumpUrl is loaded and added to history, but currentUrl keeps the submit
                    // link's value.
                    mWebView.loadUrl(Tools.getParamsStrUrl(jumpUrl, WebViewActivity.this));//活动展示
                    urlList.add(jumpUrl);
                } else if (MyConstans.objectNotNull(result2) && result2.getCode() == -3012) {
                    DialogUtils.showBindDialog(WebViewActivity.this);
                } else if (MyConstans.objectNotNull(result2)) {//错误 处理错误信息
                    UIHelper.ToastMessage(WebViewActivity.this, result2.getMsg());
                }
                break;
            case 3:
                UploadResult uploadResult = UploadResult.parseToT(resultInfo, UploadResult.class);
                if (MyConstans.objectNotNull(uploadResult) && uploadResult.status == 0) { //请求成功
                    UIHelper.ToastMessage(WebViewActivity.this, "上传成功");
                    // A successful upload calls back(), leaving the upload page through the same
                    // history rules as the back key.
                    back();
                } else if (MyConstans.objectNotNull(uploadResult)) {
                    UIHelper.ToastMessage(WebViewActivity.this, uploadResult.msg);
                }
                break;
        }
    }

    public void onFaileResult(String result, int flag) {
        super.onFaileResult(result, flag);
        String resultJSONString = Base64.decode(result);
        String resultInfo = Tools.getString(MyApplication.getToken(), resultJSONString);
    }

    /**
     * Called from page JavaScript. It goes on only when AnimUtils.startActivityLogin returns false
     * and the account passes getIsVaild. It then posts the user id and the chosen numbers with
     * flag 1.
     */
    @JavascriptInterface
    public void functionJS(String number) {
        if (!AnimUtils.startActivityLogin(this)) {
            if (!MyApplication.getIsVaild()) {
                DialogUtils.showBindDialog(WebViewActivity.this);
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("userid", MyApplication.getId());
            params.put("numbers", number);
            final MyRequestCallBack callBack = new MyRequestCallBack(WebViewActivity.this, 1, true);
            RequestParams rp = Tools.getParamsQueryNew(params, WebViewActivity.this);
            MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.WEBVIEW_GIFT_SMALL, rp, callBack);
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * For appapi pages on the app's host it pops urlList: with [A, B] it removes B and reloads A,
     * and with one or zero entries it closes the screen. Other pages use the WebView history and
     * then close. currentUrl is not changed by a pop.
     */
    public void back() {
        if (currentUrl.contains("appapi") && currentUrl.contains("norvenex")) {
            if (urlList.size() <= 1) {
                finish();
            } else {
                urlList.remove(urlList.size() - 1);
                String u = urlList.get(urlList.size() - 1);
                mWebView.loadUrl(Tools.getParamsStrUrl(u, WebViewActivity.this));
                // activityShare is re-registered because, apart from here, only link handling adds
                // it for "show_" pages.
                if (u.contains("show_")) {
                    mWebView.addJavascriptInterface(WebViewActivity.this, "activityShare");
                }
            }
        } else if (mWebView.canGoBack()) {

            mWebView.goBack();

        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Loading a blank page first stops the current page before the activity is destroyed.
        mWebView.loadUrl("about:blank");
        super.onDestroy();
    }

    /**
     * Field names match the keys of the JSON embedded in form-submit links; the empty defaults
     * mean a missing key is posted as "".
     */
    class DataEntity extends BaseEntity {
        public String realname = "";
        public String pcardnum = "";
        public String tel = "";
        public String sex = "";
    }

    /**
     * status 0 marks a successful upload in onSuccessResult case 3, and msg is shown otherwise.
     */
    class UploadResult extends BaseEntity {
        private static final long serialVersionUID = 1L;
        public int status;
        public String msg;
        public String data;
        public String redirect_url;

    }

    /**
     * A case-insensitive match with the logged-in id opens the user's own profile. Any other id,
     * or no logged-in id, opens the guest profile for userid.
     */
    @JavascriptInterface
    public void friendRecord(String userid) {
        if (MyApplication.getId() != null && MyApplication.getId().equalsIgnoreCase(userid)) {
            Intent intent = new Intent(WebViewActivity.this, UserDetailActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(WebViewActivity.this, GuestUserDetailActivity.class);
            intent.putExtra("userid", userid);
            startActivity(intent);
        }

    }

    /**
     * The key from the page is kept for onActivityResult, which adds it to the upload URL. Request
     * code 0 is how that callback recognises the gallery result.
     */
    @JavascriptInterface
    public void chooseFile(String key1) {
        this.key = key1;
        Intent i = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(i, 0);
    }

    /**
     * The new thread only posts message 1 to mHandler, which loads the gift intro page on the UI
     * thread; unlike giftIntro it has no login check.
     */
    @JavascriptInterface
    public void giftBigIntro() {
        new Thread() {
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        }.start();

    }

    /**
     * The invite number comes from the cached user info; when that is null, the previous value
     * (initially empty) is used. The share sheet opens on the UI thread because this runs on the
     * bridge thread.
     */
    @JavascriptInterface
    public void giftSmallShare() {
        if (!AnimUtils.startActivityLogin(this)) {
            UserInfo userInfo = MyApplication.userInfo;
            if (userInfo != null) {
                number = String.valueOf(userInfo.number);
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    String targetUrl = "http://www.sharehost.example/mobile/intro?invitecode=" + number;
                    String content = "有趣的跨界生态社群，免费竞猜赢2部手机活动进行中";
                    ShareUtils.openUmengShare(content, targetUrl, null, mController, WebViewActivity.this);
                }
            });
        }
    }

    /**
     * The item id and the user's number are placed in the share link, and the page supplies the
     * description and title.
     */
    @JavascriptInterface
    public void activityShare(String itemId, String descStr, final String title) {
        if (!AnimUtils.startActivityLogin(this)) {
            UserInfo userInfo = MyApplication.userInfo;
            if (userInfo != null) {
                number = String.valueOf(userInfo.number);
            }
            final String url = "http://sharehost.example/mobile/share/activity/" + itemId + "?number=" + number;
            final String content = descStr;
            runOnUiThread(new Runnable() {
                public void run() {
                    ShareUtils.openUmengShare(content, url, title, mController, WebViewActivity.this);
                }
            });
        }
    }

    /**
     * After the login check, message 0 makes mHandler load the personal gift page on the UI
     * thread.
     */
    @JavascriptInterface
    public void giftIntro() {
        if (!AnimUtils.startActivityLogin(this)) {
            new Thread() {
                public void run() {
                    mHandler.sendEmptyMessage(0);
                }
            }.start();
        }
    }


    /**
     * The back button registered in onCreate is routed here, so a click follows the same history
     * rules as the back key.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        back();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Handles only the gallery pick started by chooseFile. A null cursor or a failed column
        // read abandons the upload without any message.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                if (null != imageReturnedIntent) {

                    Uri selectedImage = imageReturnedIntent.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor c = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    if (c == null) {
                        return;
                    }
                    String picturePath;
                    try {
                        c.moveToFirst();

                        int columnIndex = c.getColumnIndex(filePathColumn[0]);

                        picturePath = c.getString(columnIndex);
                    } catch (RuntimeException e) {
                        return;
                    } finally {
                        c.close();
                    }
                    // The picked image is scaled down by Tools.getSmallBitmap and sent as Base64
                    // in the "file" body field. The token goes in the query string and the key and
                    // platform in the URL. Flag 3 sends the reply to onSuccessResult case 3.
                    Bitmap b = Tools.getSmallBitmap(picturePath);
                    final MyRequestCallBack callBack = new MyRequestCallBack(WebViewActivity.this, 3, true);
                    String url = uploadURL + "?platform=Android" + "&key=" + key;
                    RequestParams rp = new RequestParams();
                    rp.addBodyParameter("file", com.norvenex.zhongchou.utils.BitmapUtil.bitmapToBase64(b).trim());
                    rp.addQueryStringParameter("token", MyApplication.getToken());

                    MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, rp, callBack);


                }

            }
        }
    }

    /**
     * Sizes the buffer from file.length() and fills it with one read call, then encodes it using
     * the DEFAULT flags of Android Base64, which add line breaks.
     */
    private String encodeBase64File(String path) {
        File file = new File(path);
        FileInputStream inputFile = null;
        try {
            inputFile = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        byte[] buffer = new byte[(int) file.length()];
        try {
            inputFile.read(buffer);
            inputFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return android.util.Base64.encodeToString(buffer, android.util.Base64.DEFAULT);
    }

    /**
     * True when java.net.URL accepts the string, meaning it has a protocol the runtime knows; any
     * exception gives false.
     */
    private boolean isURL(String str) {
        boolean isurl = false;
        try {
            URL url = new URL(str);
            url.toString();
            isurl = true;
        } catch (Exception e) {
        }
        return isurl;
    }


}
