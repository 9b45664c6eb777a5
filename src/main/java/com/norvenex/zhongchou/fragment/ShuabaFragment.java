/*
 * Shows a paged list of ShuabaInfo items fetched with the user's id and location, and handles
 * report and delete replies for them. Requests go out with a flag (3 first load, 4 next page, 5
 * reload from page 1, 7 report), and onSuccessResult switches on that flag, with 6 as a delete
 * reply, to replace, append to or clear dynamicList before rebuilding or refreshing the
 * ShuabaAdapter. pageNo is the shared paging state: pull-down and activity results reset it to 1,
 * pull-up raises it before requesting, and a failed pull-up lowers it again. The view tree is
 * inflated once in onCreate, which must run before onCreateView.
 */
package com.norvenex.zhongchou.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.adapter.ShuabaAdapter;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.ShuabaInfo;
import com.norvenex.zhongchou.entity.ShuabaResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说说的fragment
 */
public class ShuabaFragment extends BaseListviewFragement {
	/** 上下文 */
	Activity mActivity;
	/** 变量缓存 */
	private MyApplication mApplication;
	/** 主的view */
	private View mParentView;
	/** 刷吧实例 */
	private ShuabaResult shuabaResult;
	/** 当前页码 */
	private int pageNo = 1;
	/** 查询个数 */
	private int defaultSize = 10;
	/** ListView */
	PullToRefreshListView pv;
	/** 显示等待的progressbar */
	ProgressBar bar;
	/** 记录的数据 */
	private List<ShuabaInfo> dynamicList = new ArrayList<ShuabaInfo>();

	/**
	 * Built by initAdpater over dynamicList; a later page only refreshes it, while a first load or
	 * reload builds a new one, and onActivityResult for 120 reads its currentPositon, so it must
	 * already exist then.
	 */
	private ShuabaAdapter dynamicAdapter;

	/**
	 * Created by initPop each time the view is created; its WRAP_CONTENT size comes from popView's
	 * own measured layout.
	 */
	private PopupWindow mPopupWindow;

	private View popView;

	private final String TAG = "DynamicFragment";

	@Override
	@SuppressWarnings({ "deprecation", "unused" })
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onCreate and loadData read this reference, and Android attaches a fragment before
		// creating it, so it is set in time.
		mActivity = activity;
		mApplication = (MyApplication) activity.getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = mActivity.getLayoutInflater();
		// Inflated once per fragment instance with attach set to false, the pager only supplying
		// layout params, so the same view is reused by every later onCreateView.
		mParentView = inflater.inflate(R.layout.fragment_neiber,
				(ViewGroup) mActivity.findViewById(R.id.pager), false);
		pv = (PullToRefreshListView) mParentView
				.findViewById(R.id.pull_refresh_list);
		bar = (ProgressBar) mParentView.findViewById(R.id.progressbar);
		initPVBoth(pv);
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		// A view can have only one parent, and the cached mParentView may still sit in the
		// container of an earlier view, so that container is emptied before the view is set again.
		ViewGroup p = (ViewGroup) mParentView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		setContentView(mParentView);

		initPop();
		// Each creation of the view sends a first-load request for the current pageNo, whose reply
		// is handled by case 3.
		loadData(3);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initPop() {
		popView = LayoutInflater.from(getActivity()).inflate(
				R.layout.discuss_pop_layout, null);

		// Measuring with 0, 0, which is MeasureSpec.UNSPECIFIED with no size, lets popView take
		// its natural size before the window is built.
		popView.measure(0, 0);
		mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(R.style.pop_anim_style);
		// A background drawable together with outside-touchable and focusable lets a tap outside
		// the popup or the back key dismiss it.
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.discuss_pop_window_bg));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);

	}

	private void initAdpater(List<ShuabaInfo> nearList) {
		// The nearList argument is not read; the adapter is built over the dynamicList field, so
		// callers must assign or fill that field first.
		dynamicAdapter = new ShuabaAdapter(mActivity, dynamicList, this, 0);
		lv.setAdapter(dynamicAdapter);
		lv.setSmoothScrollbarEnabled(true);
		pv.onRefreshComplete();
	}

	/**
	 * 举报提示
	 */
	private void showReportDialog(final String id) {
		// The chosen label itself, not its index, is sent as reportType.
		final String[] items = { "骚扰信息", "虚假身份", "广告欺诈", "不当发言" };

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle("举报说说")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes before the request is sent; the reply comes back with
						// flag 7, and unlike the list loads true is passed as the third argument.
						dialog.dismiss();
						Map<String, String> params = new HashMap<String, String>();
						params.put("reportuserid", id);
						params.put("reportType", items[which]);

						RequestParams rp = Tools.getParamsQueryNew(params,
								getActivity());
						MyApplication.getHttpUtilsInstance().send(
								HttpRequest.HttpMethod.POST, URLs.REPORT, rp,
								new MyRequestCallBack(ShuabaFragment.this, 7,
										true));

					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 加载服务器的数据
	 */
	private void loadData(int refersh) {
		Map<String, String> params = new HashMap<String, String>();
		// Sends userid, the 1-based page, page size 10 and the cached latitude and longitude as
		// strings; for pageNo 2 it sends page=2 and pagesize=10.
		params.put("userid", MyApplication.getId());
		params.put("page", "" + pageNo);
		params.put("pagesize", "" + defaultSize);
		params.put("lat", "" + MyApplication.getLat());
		params.put("lng", MyApplication.getLon() + "");
		RequestParams rp = Tools.getParamsQueryNew(params, mActivity);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
				URLs.USER_SHUABA, rp,
				new MyRequestCallBack(this, refersh, false));
	}

	@Override
	public void onSuccessResult(String str, int flag) {
		super.onSuccessResult(str, flag);
		// The progress bar and refresh spinner are cleared before parsing, so they stop even when
		// the reply is empty or can't be parsed.
		bar.setVisibility(View.GONE);
		pv.onRefreshComplete();
		// The body is Base64-decoded and then passed with the token from MyApplication through
		// Tools.getString, giving the text the entity parsers read.
		String string = Tools.getString(MyApplication.getToken(),
				Base64.decode(str));
		Result result;
		switch (flag) {
		case 3:// 首次加载
			shuabaResult = ShuabaResult.parseToT(string, ShuabaResult.class);
			// A null parse, non-zero code, null data or zero items all show the empty layout and
			// leave dynamicList and the adapter as they were.
			if (MyConstans.objectNotNull(shuabaResult)
					&& shuabaResult.getCode() == 0
					&& MyConstans.objectNotNull(shuabaResult.data)
					&& shuabaResult.data.size() > 0) {
				dynamicList = shuabaResult.data;
				initAdpater(dynamicList);
			} else {
				emptyLayout.showEmpty();
			}
			break;
		case 4:// 加载更多数据
			shuabaResult = ShuabaResult.parseToT(string, ShuabaResult.class);
			if (MyConstans.objectNotNull(shuabaResult)
					&& shuabaResult.getCode() == 0
					&& MyConstans.objectNotNull(shuabaResult.data)
					&& shuabaResult.data.size() > 0) {
				// The new page is appended to the items already shown; an adapter is only created
				// here if no earlier load built one.
				if (dynamicList == null) {
					dynamicList = new ArrayList<ShuabaInfo>();
				}
				dynamicList.addAll(shuabaResult.data);
				if (dynamicAdapter == null) {
					initAdpater(dynamicList);
				} else {
					dynamicAdapter.refresh(dynamicList);
				}
			} else {
				// An empty or failed next page only shows a toast, and pageNo stays at the page
				// just asked for.
				UIHelper.ToastMessage(mActivity, "加载完毕");
			}
			break;
		case 5:
			shuabaResult = ShuabaResult.parseToT(string, ShuabaResult.class);
			if (MyConstans.objectNotNull(shuabaResult)
					&& shuabaResult.getCode() == 0
					&& MyConstans.objectNotNull(shuabaResult.data)) {
				// A valid reply with zero items shows the empty layout and keeps the old items in
				// dynamicList.
				if (shuabaResult.data.size() == 0) {
					emptyLayout.showEmpty();
					break;
				}
				if (dynamicList == null) {
					dynamicList = new ArrayList<ShuabaInfo>();
				}
				// The list is cleared in place and refilled, and a fresh adapter is always built
				// over it.
				dynamicList.clear();
				dynamicList.addAll(shuabaResult.data);
				initAdpater(dynamicList);
			} else {
				emptyLayout.showEmpty();
			}
			break;
		case 6:
			result = Result.parseToT(string, Result.class);
			if (MyConstans.objectNotNull(result) && result.getCode() == 0) {
				UIHelper.ToastMessage(getActivity(), "删除成功");
				// After a delete the list is reloaded with flag 5 from page 1.
				pageNo = 1;
				loadData(5);
			}
			break;
		case 7:
			result = Result.parseToT(string, Result.class);
			// Only success gets a toast; a non-zero code ends without any message.
			if (MyConstans.objectNotNull(result) && result.getCode() == 0) {
				UIHelper.ToastMessage(getActivity(), "举报成功");
			}
			break;
		}
	}

	@Override
	public void onFaileResult(String str, int flag) {
		super.onFaileResult(str, flag);
		// A failed pull-up gives back the page it asked for, so the next pull-up asks for it again.
		if (flag == 4) {
			pageNo--;
		}
		bar.setVisibility(View.GONE);
		Tools.getString(MyApplication.getToken(), Base64.decode(str));
		// Any failed request, including a report or a pull-up, swaps in the error layout.
		emptyLayout.showError();
		pv.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always restarts at page 1 and replaces the whole list through case 5.
		pageNo = 1;
		loadData(5);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For 100, the list is reloaded from page 1. For 120, the returned "shuabaInfo" item is
		// applied at the adapter's currentPositon.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			pageNo = 1;
			loadData(5);
		} else if (requestCode == 120 && resultCode == Activity.RESULT_OK) {
			// Needs a non-null data intent and an adapter built by an earlier successful load.
			ShuabaInfo dynamicData = (ShuabaInfo) data.getSerializableExtra("shuabaInfo");
			dynamicAdapter.loadDiscussData(dynamicData,
					dynamicAdapter.currentPositon);
		}

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is advanced before the request: with pages 1 and 2 shown pageNo becomes 3, and
		// a failure brings it back to 2.
		pageNo++;
		loadData(4);
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void onScrollStateChanged(final AbsListView view, int scrollState) {

	}

}
