/*
 * Shows a pull-to-refresh list that pages through URLs.WEBVIEW_GIFT_SMALL, together with a form
 * that submits a five-character guess to the same URL. Each request is tagged with a flag: 1 for
 * the guess POST, and LOAD, LOAD_MORE or REFERSH for list GETs. The success and failure callbacks
 * branch on that flag. pageNo is the shared page counter: pulling down resets it to 1, pulling up
 * increments it, and it is rolled back when a next-page load fails.
 */
package com.norvenex.zhongchou;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/*
 * 竞猜页面，小确幸
 */
public class SmallGiftActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	/**
	 * These flags travel with each request and come back in the callbacks. None of them equals 1,
	 * so the guess submission can be told apart from list loads.
	 */
	public static final int LOAD=3;
	public static final int LOAD_MORE=4;
	public static final int REFERSH=5;
	public ListView lv;
	PullToRefreshListView pv; 
	
	private LinearLayout mLinBack;
	private EditText mEtGuessNum;
	private Button mBtnGuess;
	/**
	 * A 1-based page number sent as "page", with defaultSize rows per page.
	 */
	private int pageNo=1;
	private int defaultSize=10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_small_gift);
		initView();
		initPVBoth();
		loadData(LOAD);
	}
	
	private void initView(){
		mLinBack=(LinearLayout) findViewById(R.id.layout_ib_back);
		mEtGuessNum=(EditText) findViewById(R.id.small_gift_guess_num);
		mBtnGuess=(Button) findViewById(R.id.small_gift_guess_btn);
		pv=(PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		
		setOnClick(mBtnGuess);
	}
	
	public void initPVBoth() {
		// BOTH enables pull-down refresh and pull-up paging. The label proxy for the end (false,
		// true) customizes only the footer text.
		pv.setMode(PullToRefreshBase.Mode.BOTH); 
		pv.setOnRefreshListener(this);
		// 开始第一次加载
		pv.setRefreshing(true);
		// 上拉加载的提示文字
		pv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		pv.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中……");
		pv.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多");
		lv = pv.getRefreshableView();
	}
	
	/**
	 * Dispatches taps by view id; only the guess button has a case.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.small_gift_guess_btn:
			submitGuessNum();
			break;

		default:
			break;
		}
	}
	
	private void submitGuessNum() {
		String guessNum = mEtGuessNum.getText().toString().trim();
		// Only exactly five characters after trimming go on to submit; any other length shows a
		// toast and sends nothing.
		if (guessNum.length()!=5) {
			UIHelper.ToastMessage(getApplicationContext(), "请输入五位竞猜数字");
		}
		else {
			// 处理字符串提交数字
			String[] array = guessNum.split(""); 
			// The list's toString wraps the elements in brackets and joins them with ", ". For the
			// elements 1 to 5 it gives "[1, 2, 3, 4, 5]", and the substring below sends "1, 2, 3,
			// 4, 5".
			String numbers = Arrays.asList(array).toString();
			Log.d("asker","提交的数字" + numbers.substring(1, numbers.length()-1));
			// 提交数字
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", MyApplication.getInstance().getId());
			params.put("numbers", numbers.substring(1, numbers.length()-1));
			RequestParams rp=Tools.getParamsQueryNew(params, SmallGiftActivity.this);
			MyApplication
					.getHttpUtilsInstance()
					.send(HttpRequest.HttpMethod.POST,URLs.WEBVIEW_GIFT_SMALL, rp,
							new MyRequestCallBack(SmallGiftActivity.this, 1, true));
		}
	}
	
	private void loadData(int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "" + pageNo);
		params.put("pagesize", "" + defaultSize);
		params.put("userid", MyApplication.getInstance().getId());  //用户ID
		
		RequestParams rp = Tools.getParamsQueryNew(params,
				SmallGiftActivity.this);
		MyApplication
				.getHttpUtilsInstance()
				.send(HttpRequest.HttpMethod.GET,URLs.WEBVIEW_GIFT_SMALL, rp,
						new MyRequestCallBack(SmallGiftActivity.this, type, false));
	}
	
	@Override
	public void onSuccessResult(String result, int flag) {
		super.onSuccessResult(result, flag);
		// Only list loads use the pull view, so the guess submission (flag 1) must not end its
		// refresh indicator.
		if (flag != 1) {
			pv.onRefreshComplete();
		}
		
		String json = Tools.getString(MyApplication.getToken(),
				Base64.decode(result));
		switch(flag){
		case 1:
			Log.d("asker","抽奖----------->>>"  + json);
			Result dataBean = Result.parseToT(json, Result.class);
			// 这里只要Code是0 就可以了
			if (MyConstans.objectNotNull(dataBean)
					&& dataBean.getCode() == 0) {
				UIHelper.ToastMessage(getApplicationContext(), "提交成功");
				mBtnGuess.setVisibility(View.GONE);
				mEtGuessNum.setVisibility(View.GONE);
			}
			else if(MyConstans.objectNotNull(dataBean)
					&& dataBean.getCode() != 0) {
				UIHelper.ToastMessage(getApplicationContext(), dataBean.getMsg());
			} else {
				UIHelper.ToastMessage(getApplicationContext(), "请求失败");
			}
			break;
		// LOAD only logs the response. REFERSH and LOAD_MORE have no branch, so for them the only
		// effect is the ended refresh above.
		case LOAD:
			Log.d("asker","我推荐人的数据" + json);
			break;
		}
		
	}
	
	@Override
	public void onFaileResult(String result, int flag) {
		super.onFaileResult(result, flag);
		if (flag != 1) {
			pv.onRefreshComplete();
		}
		// Undoes the increment from onPullUpToRefresh so that the next pull-up requests the same
		// page again. For example, a failed load of page 3 leaves pageNo at 2. The pageNo > 1
		// check keeps it from going below the first page.
		if (flag == LOAD_MORE && pageNo > 1) {
			pageNo--;
		}
		Tools.getString(MyApplication.getToken(), Base64.decode(result));
		UIHelper.ToastMessage(getApplicationContext(), "连接服务器失败");
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down always restarts from the first page.
		pageNo=1;
		loadData(REFERSH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo++;
		loadData(LOAD_MORE);
	}
	
	
}
