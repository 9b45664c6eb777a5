/*
 * Lists free gifts in a pull-to-refresh grid, fetched page by page from the server for the current
 * user and location. Each request carries one of three flags: LOAD on first open, REFERSH on
 * pull-down and LOAD_MORE on pull-up. onSuccessResult uses that flag to decide whether to fill,
 * replace or extend dataList, the list the adapter shows. pageNo is the page cursor: pull-down
 * resets it to 1, pull-up advances it before the request, and a failed LOAD_MORE steps it back.
 * Tapping a gift or the record label opens HomeWebActivity with a title and URL.
 */
package com.norvenex.zhongchou;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import com.norvenex.zhongchou.adapter.GiftGridAdapter;
import com.norvenex.zhongchou.entity.GiftListInfo;
import com.norvenex.zhongchou.entity.GiftListResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftListActivity extends BaseActivity{

	private LinearLayout back;//点击返回键
	private PullToRefreshGridView gridView;//礼品列表
	/**
	 * 1-based page sent as "page"; it is changed before each request, so the request uses the new
	 * value.
	 */
	private int pageNo = 1;//当前的页数
	private int defaultSize = 10;//定义默认的每页显示数量
	private GiftGridAdapter adapter;//自定义适配器
	/**
	 * Only ever 0 in this class; passed unchanged to every GiftGridAdapter this screen creates.
	 */
	private int from_flag = 0;//传给适配器的来源类型
    private ProgressBar progressBar;//进度条
    private TextView record;//领取记录
    private TextView topBar;
    
    //数据集合
    private List<GiftListInfo> dataList = new ArrayList<GiftListInfo>();
    public GiftListResult gr;
    public static final String CHOUJIANG_FLAG = "choujiang_flag";
    //刷新标识
    public static final int LOAD = 3;
    public static final int LOAD_MORE = 4;
    public static final int REFERSH = 5;
	public EmptyLayout emptyLayout;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On API 19 and up the layout is drawn under a translucent status bar; older versions keep
		// the default bar.
		if (Build.VERSION.SDK_INT >= 19) { 
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
			}		
		setContentView(R.layout.activity_choujiang);
		
		initView();
		
		loadData(LOAD);
	}

	/**
	 * 加载数据
	 */
	private void loadData(int refresh) {
		
		// Query holds the user ID, page, page size and current latitude and longitude, each turned
		// into a string. For example, the second page with the default size sends page=2 and
		// pagesize=10.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		params.put("page", pageNo + "");
		params.put("pagesize", defaultSize + "");
		params.put("lat", MyApplication.getLat()+"");
		params.put("lng", MyApplication.getLon() + "");
		
		RequestParams rp = Tools.getParamsQueryNew(params, GiftListActivity.this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.GIFT_LIST_URL, rp, new MyRequestCallBack(this, refresh, false));
	}

	private void initView() {
		
		back = (LinearLayout) findViewById(R.id.choujiang_back);
		topBar = (TextView) findViewById(R.id.choujiang_topbar_title);
		record = (TextView) findViewById(R.id.choujiang_record);
		gridView = (PullToRefreshGridView) findViewById(R.id.choujiang_grid);
		progressBar = (ProgressBar)findViewById(R.id.choujiang_progressbar);

		// The proxy is fetched with start false and end true, so these labels apply only to the
		// bottom pull-up layout.
		gridView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
		gridView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中……");// 刷新时
		gridView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多");// 上拉达到一定距离时，显示的提示
		
		topBar.setText("免费礼品");
		record.setText("领取记录");


		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cjIntent = new Intent(GiftListActivity.this, HomeWebActivity.class);
				String url = URLs.GIFT_HISTORY_URL;
				cjIntent.putExtra("web_load_title", "领取记录");
				cjIntent.putExtra("web_load_url", url);
				startActivity(cjIntent);
			}
		});
		
		
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				//刷新
				pageNo = 1;
				loadData(REFERSH);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				//加载
				pageNo++;
				// Example: after page 1, a pull-up asks for page 2. If that fails, onFaileResult
				// brings pageNo back to 1, so the next pull asks for page 2 again.
				loadData(LOAD_MORE);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The gift's Id is appended as the id query parameter of the detail URL.
				String choujiangId = dataList.get(position).Id;
				Intent cjIntent = new Intent(GiftListActivity.this,HomeWebActivity.class);
				String url = URLs.GIFT_DETAIL_URL + "?id=" + choujiangId;
				cjIntent.putExtra("web_load_title", "免费礼品");
				cjIntent.putExtra("web_load_url", url);
				startActivity(cjIntent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Each call builds and sets a new adapter, so the whole grid is redrawn from the given list;
	 * it also stops the pull indicator.
	 */
	private void initAdpater(List<GiftListInfo> nearList) {
		adapter = new GiftGridAdapter(this, nearList, from_flag);
		gridView.setAdapter(adapter);
		gridView.onRefreshComplete();
	}



	
	@Override
	public void onSuccessResult(String response,int flag) {
		super.onSuccessResult(response,flag);
		
		// The pull indicator and progress bar are cleared before parsing, so they stop even when
		// the reply is rejected.
		gridView.onRefreshComplete();
		
		progressBar.setVisibility(View.GONE);
		String string = Tools.getString(MyApplication.getToken(), Base64.decode(response));
		switch (flag) {
		case LOAD:
			gr = GiftListResult.parseToT(string, GiftListResult.class);
			
			if(MyConstans.objectNotNull(gr)){
				
				if(gr.getCode() == 0){
				
					// An empty first page leaves dataList and the grid untouched and no adapter is
					// created; a later LOAD_MORE then creates it.
					if(MyConstans.objectNotNull(gr.data)  && gr.data.size() > 0){
						dataList = gr.data;
						initAdpater(dataList);
					}
					
				}
			}
			break;
		case LOAD_MORE:
			gr = GiftListResult.parseToT(string, GiftListResult.class);
			
			// A page with data is appended to dataList. A nonzero code shows the server message.
			// Any other outcome, such as an empty page or an unparsable reply, is reported as
			// everything loaded.
			if(MyConstans.objectNotNull(gr) && gr.getCode() == 0
					&& MyConstans.objectNotNull(gr.data)  && gr.data.size() > 0){
				if(dataList == null){
					dataList = new ArrayList<GiftListInfo>();
				}
				
				dataList.addAll(gr.data);
				
				if(adapter == null){
					initAdpater(dataList);
				}else{
					adapter.refresh(dataList);
				}
			} else if(MyConstans.objectNotNull(gr) && gr.getCode() != 0){
				UIHelper.ToastMessage(GiftListActivity.this, gr.getMsg());
			} else {
				UIHelper.ToastMessage(this, "加载完毕");	
			}
			break;
		case REFERSH:
			gr = GiftListResult.parseToT(string, GiftListResult.class);
			
			if(MyConstans.objectNotNull(gr)){
				if(gr.getCode() == 0){
					// Unlike LOAD, an empty page is accepted here: the list is cleared and the
					// grid rebuilt with nothing in it. The clear works in place, and after LOAD
					// dataList is the same list object as that earlier gr.data.
					if(MyConstans.objectNotNull(gr.data)){
						if(dataList == null){
							dataList = new ArrayList<GiftListInfo>();
						}
						dataList.clear();
						dataList.addAll(gr.data);
						initAdpater(dataList);
					}
				}else{
					if(MyConstans.objectNotNull(gr)){
						if(gr.getCode() != 0){
							UIHelper.ToastMessage(GiftListActivity.this, gr.getMsg());
						}
					}
				}
			}
		break;
		}
	}
	
	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response, flag);
		gridView.onRefreshComplete();
		progressBar.setVisibility(View.GONE);
		// Only a failed pull-up rolls the page back, and never below 1, so the same page is
		// requested again next time.
		if(flag == LOAD_MORE && pageNo > 1){
			pageNo--;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
