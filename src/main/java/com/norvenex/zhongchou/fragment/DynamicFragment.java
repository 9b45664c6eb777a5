/*
 * Shows a paged, pull-to-refresh feed of posts and handles deleting or reporting a post. Every
 * server call goes through the shared HTTP client with a MyRequestCallBack carrying a flag: 3
 * loads the first page, 4 appends the next page, 5 replaces the list with page 1, 6 is a delete
 * and 7 a report. onSuccessResult and onFaileResult switch on that flag, and pageNo is the state
 * they share with the pull handlers. Views are inflated once in onCreate and re-attached in
 * onCreateView, which must run after onCreate.
 */
package com.norvenex.zhongchou.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.norvenex.zhongchou.adapter.DynamicAdapter;
import com.norvenex.zhongchou.entity.DynamicInfo;
import com.norvenex.zhongchou.entity.DynamicResult;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicFragment extends BaseListviewFragement {
	
	ProgressBar bar;
	Activity mActivity;
	private View mParentView;
	PullToRefreshListView pv;
	/**
	 * Last parsed feed response; overwritten by every flag 3, 4 and 5 reply.
	 */
	private DynamicResult nur;
	/**
	 * 1-based page sent with each feed request; pull-up raises it before loading, and pull-down,
	 * resume and delete reset it to 1.
	 */
	private int pageNo = 1;
	private int defaultSize = 10;
	/**
	 * Backing list for the adapter; a flag 3 reply replaces this reference with the parsed list,
	 * while flags 4 and 5 change it in place.
	 */
	private List<DynamicInfo> dynamicList = new ArrayList<DynamicInfo>();
	private MyApplication mApplication;
	private DynamicAdapter dynamicAdapter;
	private final String TAG = "DynamicFragment";
	private PopupWindow mPopupWindow;
	private View popView;
	/**
	 * Static, so a flag set from another screen reaches whichever instance resumes next; onResume
	 * consumes it once.
	 */
	private static boolean isWriteWord = false;
	/** 标签id（TagsFragment），有值时只加载带该标签的动态 */
	String tagsId;
	
	public DynamicFragment() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mApplication = (MyApplication) activity.getApplication();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = mActivity.getLayoutInflater();
		// Passing false takes layout params from the pager without attaching, so onCreateView can
		// attach the view itself.
		mParentView = inflater.inflate(R.layout.fragment_neiber, (ViewGroup) mActivity.findViewById(R.id.pager), false);
		pv = (PullToRefreshListView) mParentView.findViewById(R.id.pull_refresh_list);
		bar = (ProgressBar) mParentView.findViewById(R.id.progressbar);
		
		initPVBoth(pv);
	}
	
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		// A View can have only one parent, so any old parent is emptied before setContentView
		// attaches mParentView again.
		ViewGroup p = (ViewGroup) mParentView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		setContentView(mParentView);
		initPop();
		loadData(3);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Set through setIsWriteWord; when true the feed is reloaded from page 1 with flag 5 and
		// the flag is cleared so later resumes skip it.
		if (isWriteWord) {
			isWriteWord = false;// 恢复原值
			pageNo = 1;
			loadData(5);
		}
	}
	
	public static void setIsWriteWord(boolean isWrite) {
		DynamicFragment.isWriteWord = isWrite;
	}
	
	private void initPop() {
		popView = LayoutInflater.from(getActivity()).inflate(R.layout.discuss_pop_layout, null);
		// Measuring with zero (unspecified) specs fills in the measured width and height that
		// onDiscussListener reads before the popup is ever shown.
		popView.measure(0, 0);
		mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置动画效果
		mPopupWindow.setAnimationStyle(R.style.pop_anim_style);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.discuss_pop_window_bg));
		// With a background drawable set, an outside touch dismisses the popup.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
	}
	
	/**
	 * Builds a new adapter over the dynamicList field and wires its two callbacks; it also ends
	 * any refresh animation.
	 */
	private void initAdpater(List<DynamicInfo> nearList) {
		dynamicAdapter = new DynamicAdapter(mActivity, dynamicList, this);
		lv.setAdapter(dynamicAdapter);
		lv.setSmoothScrollbarEnabled(true);
		pv.onRefreshComplete();
		dynamicAdapter.setReportOrDeleteListener(new DynamicAdapter.ReportOrDeleteListener() {
			
			@Override
			public void onReportOrDeleteListener(DynamicInfo obj, final String talkId, final String userId, final boolean isMyTalk) {
				String items[] = null;
				if (isMyTalk) {
					items = new String[] {"删除"};
				} else {
					items = new String[] {"举报"};
				}
				AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("提示").setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (isMyTalk) {
							Map<String, String> params = new HashMap<String, String>();
							params.put("talkid", talkId);
							RequestParams rp = Tools.getParamsQueryNew(params, getActivity());
							// DELETE on the feed URL with the post id; the reply arrives as flag
							// 6, which reloads page 1 on success.
							MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.DELETE, URLs.USER_DYNAMIC, rp, new MyRequestCallBack(DynamicFragment.this, 6, true));
						} else {
							showReportDialog(userId);
						}
						
					}
				}).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
		dynamicAdapter.setOnDiscussListener(new DynamicAdapter.DiscussListener() {
			
			@Override
			public void onDiscussListener(DynamicInfo obj, int position) {
				// Tapping the comment icon again while the popup is open closes it instead of
				// reopening it.
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				} else {
					ImageView view = dynamicAdapter.viewMap.get(position);
					final int location[] = new int[2];
					view.getLocationOnScreen(location);
					final int popWidth = mPopupWindow.getContentView().getMeasuredWidth();
					final int popHeight = mPopupWindow.getContentView().getMeasuredHeight();
					// Places the popup to the left of the icon, 10 px clear. For an icon at (600,
					// 400) of height 40 and a 300x80 popup: x = 600 - 300 - 10 = 290, y = 400 -
					// (80 - 20) = 340.
					mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - popWidth - 10, location[1] - (popHeight - view.getMeasuredHeight() / 2));
				}
			}
		});
	}
	
	/**
	 * @Title: showReportDialog
	 * @Description: (举报内容)
	 */
	private void showReportDialog(final String id) {
		// The chosen reason text itself, items[which], is sent as reportType along with the
		// reported user id; the reply comes back as flag 7.
		final String[] items = {"骚扰信息", "虚假身份", "广告欺诈", "不当发言"};
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("举报说说").setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Map<String, String> params = new HashMap<String, String>();
				params.put("reportuserid", id);
				params.put("reportType", items[which]);
				RequestParams rp = Tools.getParamsQueryNew(params, getActivity());
				MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.REPORT, rp, new MyRequestCallBack(DynamicFragment.this, 7, true));
				
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	private void loadData(int refersh) {
		Map<String, String> params = new HashMap<String, String>();
		// Every feed request carries the user id, page, page size and the stored location; the
		// flag passed in decides how the reply is merged.
		params.put("userid", MyApplication.getId());
		params.put("page", "" + pageNo);
		params.put("pagesize", "" + defaultSize);
		params.put("lat", "" + MyApplication.getLat());
		params.put("lng", MyApplication.getLon() + "");
		// tagsId is null by default, in which case no tagid is sent and the full feed loads.
		if (tagsId != null) {
			params.put("tagid", tagsId);
		}
		RequestParams rp = Tools.getParamsQueryNew(params, mActivity);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.USER_DYNAMIC, rp, new MyRequestCallBack(this, refersh, false));
		
	}
	
	@Override
	public void onSuccessResult(String str, int flag) {
		super.onSuccessResult(str, flag);
		bar.setVisibility(View.GONE);
		pv.onRefreshComplete();
		// The reply is Base64-decoded and the decoded bytes are passed with the token to
		// Tools.getString to get the JSON text parsed below.
		String res = Tools.getString(MyApplication.getToken(), Base64.decode(str));
		switch (flag) {
		// First load: needs code 0 and a non-empty list, otherwise the empty view is shown.
		case 3:
			nur = DynamicResult.parseToT(res, DynamicResult.class);
			if (MyConstans.objectNotNull(nur) && nur.getCode().intValue() == 0 && MyConstans.objectNotNull(nur.data) && nur.data.size() > 0) {
				dynamicList = nur.data;
				initAdpater(dynamicList);
			} else {
				emptyLayout.showEmpty();
			}
			break;
		case 4:
			nur = DynamicResult.parseToT(res, DynamicResult.class);
			if (MyConstans.objectNotNull(nur) && nur.getCode().intValue() == 0 && MyConstans.objectNotNull(nur.data) && nur.data.size() > 0) {
				// An empty or failed next page only shows a toast and keeps the current list.
				if (dynamicList == null) {
					dynamicList = new ArrayList<DynamicInfo>();
				}
				dynamicList.addAll(nur.data);
				if (dynamicAdapter == null) {
					initAdpater(dynamicList);
				} else {
					dynamicAdapter.refresh(dynamicList);
				}
			} else {
				UIHelper.ToastMessage(mActivity, "加载完毕");
			}
			break;
		case 5:
			nur = DynamicResult.parseToT(res, DynamicResult.class);
			if (MyConstans.objectNotNull(nur) && nur.getCode().intValue() == 0 && MyConstans.objectNotNull(nur.data)) {
				// An empty reload clears dynamicList before it returns.
				if (nur.data.size() == 0) {
					if (dynamicList != null) {
						dynamicList.clear();
					}
					if (dynamicAdapter != null) {
						dynamicAdapter.refresh(dynamicList);
					}
					emptyLayout.showEmpty();
					return;
				}
				// A non-empty reload keeps the same list object, refills it and then builds a
				// fresh adapter over it.
				if (dynamicList == null) {
					dynamicList = new ArrayList<DynamicInfo>();
				}
				dynamicList.clear();
				dynamicList.addAll(nur.data);
				initAdpater(dynamicList);
			} else {
				emptyLayout.showEmpty();
			}
			break;
		case 6:
			Result result = Result.parseToT(res, Result.class);
			if (MyConstans.objectNotNull(result) && result.getCode().intValue() == 0) {
				UIHelper.ToastMessage(getActivity(), "删除成功");
				// Flag 5 replaces the whole list with the server's first page.
				pageNo = 1;
				loadData(5);
			}
			break;
		case 7:
			// A report only shows a toast on code 0; the list is left as is.
			Result result1 = Result.parseToT(res, Result.class);
			if (MyConstans.objectNotNull(result1) && result1.getCode().intValue() == 0) {
				UIHelper.ToastMessage(getActivity(), "举报成功");
			}
			break;
		
		default:
			break;
		}
		
	}
	
	@Override
	public void onFaileResult(String result, int flag) {
		super.onFaileResult(result, flag);
		// Undoes the increment made by onPullUpToRefresh so the same page is asked for again; e.g.
		// page 3, pull up to 4, failure, back to 3.
		if (flag == 4) {
			pageNo--;
		}
		bar.setVisibility(View.GONE);
		emptyLayout.showError();
		pv.onRefreshComplete();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always restarts from page 1 with flag 5, so the list is replaced, not
		// appended.
		pageNo = 1;
		loadData(5);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 with RESULT_OK reloads the feed from page 1.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				pageNo = 1;
				loadData(5);
			}
		} else if (requestCode == 115) {
			if (resultCode == Activity.RESULT_OK) {
				// Request 115 returns the updated post in the "dynamicInfo" extra, which the
				// adapter applies at its currentPositon.
				DynamicInfo info = (DynamicInfo) data.getSerializableExtra("dynamicInfo");
				dynamicAdapter.loadDiscussData(info, dynamicAdapter.currentPositon);
			}
			
		}
		
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page number is raised before the request; onFaileResult lowers it again if the flag
		// 4 load fails.
		++pageNo;
		loadData(4);
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
}
