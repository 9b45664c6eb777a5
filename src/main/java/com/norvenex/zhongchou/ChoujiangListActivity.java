/*
 * Shows a paged grid of items fetched from one of two list endpoints, chosen by the CHOUJIANG_FLAG
 * extra, and opens HomeWebActivity for detail or record pages. For flag 2 no request is sent.
 * loadData sends a GET carrying the current pageNo and tags it with LOAD, REFERSH or LOAD_MORE.
 * The same tag comes back to onSuccessResult or onFaileResult. The response is Base64-decoded and
 * turned to text with the token, then used to fill, replace or extend dataList. pageNo and
 * dataList are shared between the pull listeners and the result handlers. The static isSuccessed
 * flag, set through sendGiftSuccessed, closes the screen on its next resume.
 */
package com.norvenex.zhongchou;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quadaren.emptylayout.EmptyLayout;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.adapter.ChoujiangGridAdapter;
import com.norvenex.zhongchou.entity.ChoujiangEntity;
import com.norvenex.zhongchou.entity.ChoujiangResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoujiangListActivity extends BaseActivity
{
    // 上拉加载更多
    public static final int LOAD_MORE = 0x004;
    // 下拉刷新
    public static final int REFERSH = 0x005;
    /**
     * Request tags passed to MyRequestCallBack and matched in the result handlers. LOAD is the
     * first fill from onCreate, REFERSH reloads from page 1, and LOAD_MORE appends the next page.
     */
    public static final int LOAD = 0x003;
    /**
     * Static so that sendGiftSuccessed can set it without an instance. The first onResume that
     * sees it true clears it and finishes that instance.
     */
    private static boolean isSuccessed = false;

    // 抽奖任务
    private LinearLayout back;
    private TextView topBar;
    private TextView record;

    // 抽奖列表
    private PullToRefreshGridView gridView;
    private ChoujiangGridAdapter adapter;
    private ProgressBar progressBar;
    /**
     * One-based page sent with each request. Pull-down resets it to 1. Pull-up increments it
     * before requesting.
     */
    private int pageNo = 1;
    /**
     * Page size sent with every request, as "16".
     */
    private int defaultSize = 16;
    /**
     * Taken from the intent before initView and loadData run, because both branch on it. It also
     * picks the URLs in the click handlers. A value other than 0, 1 or 2 leaves the title
     * unchanged and sends no request.
     */
    private int from_flag = 0;
    /**
     * Must hold the same items in the same order as the grid, because item clicks index it by grid
     * position. LOAD replaces it with the parsed list, REFERSH clears and refills it, and
     * LOAD_MORE appends to it.
     */
    private List<ChoujiangEntity> dataList = new ArrayList<ChoujiangEntity>();
    /**
     * Together with toid, forwarded to the detail page only when from_flag is 0. When set, the
     * screen also finishes after an item is opened.
     */
    private boolean fromTalk = false;
    private String toid;
    /**
     * Most recent parsed response; every successful request overwrites it.
     */
    public ChoujiangResult cr;
    public EmptyLayout emptyLayout;

    public static final String CHOUJIANG_FLAG = "choujiang_flag";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // FLAG_TRANSLUCENT_STATUS exists only from API 19.
        if (android.os.Build.VERSION.SDK_INT >= 19)
        {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        from_flag = getIntent().getIntExtra(CHOUJIANG_FLAG, 0);
        fromTalk = getIntent()
                .getBooleanExtra("from_talk_choujiang", false);
        toid = getIntent().getStringExtra("toid");
        setContentView(R.layout.activity_choujiang);
        initView();
        loadData(LOAD);
    }

    private void loadData(final int flag)
    {
        // Query values are strings. For example, the third pull-up page sends page "3" and
        // pagesize "16", along with the user id and the current latitude and longitude from
        // MyApplication.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", MyApplication.getId());
        params.put("page", "" + pageNo);
        params.put("pagesize", "" + defaultSize);
        params.put("lat", "" + MyApplication.getLat());
        params.put("lng", MyApplication.getLon() + "");
        RequestParams rp = Tools.getParamsQueryNew(params, this);
        // For 2, no request is made, so neither result handler runs and no adapter is ever set.
        switch (from_flag)
        {
            case 0:// 抽奖
                MyApplication.getHttpUtilsInstance().send(
                        HttpRequest.HttpMethod.GET, URLs.CHOUJIANG_LIST_URL, rp,
                        new MyRequestCallBack(this, flag, false));
                break;
            case 1:// 商城
                MyApplication.getHttpUtilsInstance().send(
                        HttpRequest.HttpMethod.GET, URLs.MALL_LIST_URL, rp,
                        new MyRequestCallBack(this, flag, false));
                break;
            case 2:// 免费礼品
                break;
        }
    }

    private void initView()
    {

        back = (LinearLayout) findViewById(R.id.choujiang_back);
        topBar = (TextView) findViewById(R.id.choujiang_topbar_title);
        record = (TextView) findViewById(R.id.choujiang_record);
        gridView = (PullToRefreshGridView) findViewById(R.id.choujiang_grid);

        progressBar = (ProgressBar) findViewById(R.id.choujiang_progressbar);
        // 上拉加载更多
        gridView.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉加载更多");
        // 刷新时
        gridView.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("加载中……");
        // 上拉达到一定距离时，显示释放加载更多
        gridView.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("释放加载更多");

        // Title and record label per source. For 2 the record view is hidden, so its click handler
        // only fires for 0 or 1.
        switch (from_flag)
        {
            case 0:
                topBar.setText("天天抽奖");
                record.setText("抽奖记录");
                break;
            case 1:
                topBar.setText("乐购商城");
                record.setText("购买记录");
                break;
            case 2:
                topBar.setText("免费礼品");
                record.setVisibility(View.GONE);
                break;
        }

        back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        record.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent cjIntent = new Intent(ChoujiangListActivity.this,
                        HomeWebActivity.class);
                String url;
                // Any flag other than 0 opens the purchase history.
                if (from_flag == 0)
                {
                    url = URLs.CHOUJIANG_HISTORY_URL;
                    cjIntent.putExtra("web_load_title", "抽奖记录");
                }
                else
                {
                    url = URLs.MALL_HISTORY_URL;
                    cjIntent.putExtra("web_load_title", "购买记录");
                }
                cjIntent.putExtra("web_load_url", url);
                startActivity(cjIntent);
            }
        });

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
            {
                // Back to the first page so that the REFERSH result replaces the list instead of
                // extending it.
                pageNo = 1;
                loadData(REFERSH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
            {
                // pageNo is not decremented when the next page comes back empty; a failed request
                // steps it back in onFaileResult.
                pageNo++;
                loadData(LOAD_MORE);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // position maps straight to dataList, which relies on the list and the adapter
                // staying in step.
                String choujiangId = dataList.get(position).Id;
                String url;
                Log.d("daishihao test", "choujiang id = " + choujiangId);
                Intent cjIntent = new Intent(ChoujiangListActivity.this,
                        HomeWebActivity.class);
                if (from_flag == 0)
                {
                    // The item id goes in as a query parameter. For example, Id "42" gives
                    // CHOUJIANG_DETAIL_URL + "?id=42".
                    url = URLs.CHOUJIANG_DETAIL_URL + "?id=" + choujiangId;
                    cjIntent.putExtra("web_load_title", "天天抽奖");
                    if (fromTalk)
                    {
                        cjIntent.putExtra("toid", toid);
                        cjIntent.putExtra("from_talk_choujiang", fromTalk);
                    }
                }
                else
                {
                    url = URLs.MALL_DETAIL_URL + "?id=" + choujiangId;
                    cjIntent.putExtra("web_load_title", "乐购商城");
                }
                cjIntent.putExtra("web_load_url", url);
                startActivity(cjIntent);

                // When opened from a chat, one pick ends this screen so the user does not return
                // to the list.
                if (fromTalk)
                {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Checked on every resume. If a gift was sent from a screen on top of this one, the list
        // closes as soon as it regains focus.
        if (isSuccessed)
        {
            isSuccessed = false;
            finish();
        }
    }

    // 赠送礼品成功后结束稍前活动
    public static void sendGiftSuccessed(boolean flag)
    {
        isSuccessed = flag;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * Builds a fresh adapter on every call instead of refreshing the old one, and also ends any
     * running pull animation.
     */
    private void initAdpater(List<ChoujiangEntity> nearList)
    {
        adapter = new ChoujiangGridAdapter(this, nearList, from_flag);
        gridView.setAdapter(adapter);
        gridView.onRefreshComplete();
    }

    @Override
    public void onSuccessResult(String response, int flag)
    {
        super.onSuccessResult(response, flag);
        // Cleared before parsing, so the pull indicator and progress bar stop whatever the
        // outcome.
        gridView.onRefreshComplete();
        progressBar.setVisibility(View.GONE);
        // The response is Base64-decoded, then converted with the user token into the text parsed
        // in each case below.
        String result = Tools.getString(MyApplication.getToken(),
                Base64.decode(response));
        switch (flag)
        {
            // On success with a non-null list, the list is cleared and refilled; an empty page
            // therefore empties the grid. A non-zero code toasts the server message. An unparsable
            // response, or code 0 with null data, leaves everything unchanged.
            case REFERSH:
                cr = ChoujiangResult.parseToT(
                        result, ChoujiangResult.class);
                if (MyConstans.objectNotNull(cr)
                        && cr.getCode() == 0 && MyConstans.objectNotNull(cr.data))
                {
                    if (dataList == null)
                    {
                        dataList = new ArrayList<ChoujiangEntity>();
                    }
                    dataList.clear();
                    dataList.addAll(cr.data);
                    initAdpater(dataList);
                }
                else if (MyConstans.objectNotNull(cr)
                        && cr.getCode() != 0)
                {
                    UIHelper.ToastMessage(ChoujiangListActivity.this,
                            cr.getMsg());
                }
                break;
            // A non-empty page is appended. The adapter is created here if the first load never
            // produced one. A non-zero code shows the server message. An empty page, null data or
            // an unparsable response shows the end-of-list toast, and pageNo keeps its advanced
            // value.
            case LOAD_MORE:
                cr = ChoujiangResult.parseToT(
                        result, ChoujiangResult.class);
                if (MyConstans.objectNotNull(cr)
                        && cr.getCode() == 0 && MyConstans.objectNotNull(cr.data)
                        && cr.data.size() > 0)
                {
                    if (dataList == null)
                    {
                        dataList = new ArrayList<ChoujiangEntity>();
                    }
                    dataList.addAll(cr.data);

                    if (adapter == null)
                    {
                        initAdpater(dataList);
                    }
                    else
                    {
                        adapter.refresh(dataList);
                    }
                }
                else if (MyConstans.objectNotNull(cr)
                        && cr.getCode() != 0)
                {
                    UIHelper.ToastMessage(ChoujiangListActivity.this,
                            cr.getMsg());
                }
                else
                {
                    UIHelper.ToastMessage(this, "加载完毕");
                }
                break;
            // dataList becomes the parsed list object itself, so later REFERSH clears and
            // LOAD_MORE appends act on it. An empty or failed first load sets no adapter and shows
            // no message.
            case LOAD:
                cr = ChoujiangResult.parseToT(
                        result, ChoujiangResult.class);
                if (MyConstans.objectNotNull(cr)
                        && cr.getCode() == 0 && MyConstans.objectNotNull(cr.data)
                        && cr.data.size() > 0)
                {
                    dataList = cr.data;
                    initAdpater(dataList);
                }
                break;
        }
    }

    @Override
    public void onFaileResult(String response, int flag)
    {
        super.onFaileResult(response, flag);
        gridView.onRefreshComplete();
        progressBar.setVisibility(View.GONE);
        // Only load-more failures undo the increment, and never below 1. For example, a failure at
        // page 3 returns pageNo to 2, so the next pull-up asks for 3 again.
        if (flag == LOAD_MORE && pageNo > 1)
        {
            pageNo--;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

}
