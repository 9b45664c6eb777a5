/*
 * Shows a paged list of enterprises for the current user, with pull-down reload and pull-up
 * paging. Each request goes through loadData, which sends pageNo and a page size of 10. It tags
 * the call with a number: 3 for the first load, 4 for the next page, 5 for a reload. That number
 * comes back as flag in onSuccessResult or onFaileResult, which decode the reply into
 * EnterpriseListResult and then replace, append to or refill nearUserList, the list the adapter
 * shows. Static flags on MyApplication, checked when the page becomes visible and on resume, start
 * a reload from page 1.
 */
package com.norvenex.zhongchou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.EnterpriseActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.adapter.EnterpriseListAdapter;
import com.norvenex.zhongchou.entity.EnterpriseInfo;
import com.norvenex.zhongchou.entity.EnterpriseListResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterpriseFragment extends BaseListviewFragement {

	PullToRefreshListView pv;
	ProgressBar bar;
    /**
     * Page index sent as the page parameter, starting at 1; pull-up raises it before the request
     * and a failed pull-up lowers it again.
     */
    private int pageNo = 1;
    private int defaultSize = 10;
	private EnterpriseListResult nur;
	private MyApplication mApplication;
	Activity mActivity;
	/**
	 * Backing list of the adapter; after a first load it is the parsed result's own list, so later
	 * clear and addAll calls change that list in place.
	 */
	private List<EnterpriseInfo> nearUserList = new ArrayList<EnterpriseInfo>();
	private EnterpriseListAdapter enterpriseListAdapter;
    private View mParentView;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mApplication = (MyApplication) activity.getApplication();
		mActivity = activity;
		// Cleared on attach so a flag left set earlier does not cause an extra reload in
		// setUserVisibleHint.
		MyApplication.concernRfresh = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = mActivity.getLayoutInflater();
		// The view tree is inflated once per fragment instance, without attaching it, and reused
		// by every onCreateView call.
		mParentView = inflater.inflate(R.layout.fragment_neiber,(ViewGroup) mActivity
				.findViewById(R.id.pager), false);

		pv = (PullToRefreshListView) mParentView.findViewById(R.id.pull_refresh_list);
        bar = (ProgressBar) mParentView.findViewById(R.id.progressbar);
		
		initPVBoth(pv);
	}
 
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // The reused view may still sit in a parent from an earlier view creation, and Android
        // throws IllegalStateException when a view that already has a parent is added again, so it
        // is detached first; removeAllViewsInLayout clears every child of that parent.
        ViewGroup p = (ViewGroup)mParentView.getParent();
        if (p != null) {
        	p.removeAllViewsInLayout();
        }
        setContentView(mParentView);
        // Each view creation starts over from page 1 with the first-load tag 3.
        pageNo = 1;
        loadData(3);
    }
    
    private void initAdpater(List<EnterpriseInfo> nearList) {
    	// The adapter is built on the nearUserList field, not on the nearList argument; both
    	// callers pass that same field.
    	enterpriseListAdapter = new EnterpriseListAdapter(mActivity, nearUserList);
		lv.setDivider(null);
		lv.setAdapter(enterpriseListAdapter);
		pv.onRefreshComplete();
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	
    	Log.v("refresh", "setUserVisibleHint");
    	// Reloads page 1 with tag 5 only when the fragment becomes visible while concernRfresh is
    	// set; the flag is reset first so one request gives one reload.
    	if(isVisibleToUser) {
    		if(MyApplication.concernRfresh){
    			MyApplication.concernRfresh = false;
    			pageNo = 1;
    			loadData(5);
    		}
    	}
    }
    
    private void loadData(int refersh) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", MyApplication.getId());
        params.put("page", pageNo+"");
        params.put("pagesize", defaultSize+"");
        
        // The refersh number is handed to MyRequestCallBack and is the value the switch in
        // onSuccessResult matches as flag.
        RequestParams rp = Tools.getParamsQueryNew(params, mActivity);

        MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.ENTERPRISE_CONCERN, rp, 
        		new MyRequestCallBack(this, refersh));
    }

	@Override
	public void onSuccessResult(String str, int flag) {
		super.onSuccessResult(str, flag);
		bar.setVisibility(View.GONE);
		pv.onRefreshComplete();
		// The reply body is Base64-decoded and then passed through Tools.getString with the
		// session token before being parsed as JSON.
		String php = Base64.decode(str);
		String json = Tools.getString(MyApplication.getToken(), php);
		Log.v("visitor", "InterpriseFragment---"+json);
		switch (flag) {
		case 3:
			
			nur = EnterpriseListResult.parseToT(json, EnterpriseListResult.class);
			// Three outcomes: code 0 with data fills the list, a non-zero code shows the server
			// message, and an unparsed reply shows the empty layout.
			if(MyConstans.objectNotNull(nur) 
            		&& nur.getCode() == 0 && MyConstans.objectNotNull(nur.data)) {
    			// A first load replaces the field with the parsed list; an empty list shows the
    			// empty layout and builds no adapter.
    			nearUserList = nur.data;
    			if(MyConstans.objectNotNull(nearUserList) && nearUserList.size() > 0){
    				initAdpater(nearUserList);
    			}else{
    				emptyLayout.showEmpty();
    			}
            } else if(MyConstans.objectNotNull(nur) 
            		&& nur.getCode() != 0) {
            	UIHelper.ToastMessage(getActivity(), nur.getMsg());
            }else {
            	emptyLayout.showEmpty();
            }
			pv.onRefreshComplete();
			break;
		case 4:
			
			nur = EnterpriseListResult.parseToT(json, EnterpriseListResult.class);
			if(MyConstans.objectNotNull(nur) 
            		&& nur.getCode() == 0 && MyConstans.objectNotNull(nur.data)) {
				if(nearUserList == null){
					nearUserList = new ArrayList<EnterpriseInfo>();
				}
				// Next-page rows are appended as they come, repeats included; the adapter is
				// created here if the first load had none.
				nearUserList.addAll(nur.data);
				if(enterpriseListAdapter == null){
					initAdpater(nearUserList);
				}else{
					enterpriseListAdapter.refresh(nearUserList);
				}
			} else if(MyConstans.objectNotNull(nur) 
            		&& nur.getCode() != 0) {
            	UIHelper.ToastMessage(getActivity(), nur.getMsg());
            }else {
            	emptyLayout.showEmpty();
            }
			pv.onRefreshComplete();
			break;
		case 5:
			nur = EnterpriseListResult.parseToT(json, EnterpriseListResult.class);
			if(MyConstans.objectNotNull(nur) 
            		&& nur.getCode() == 0 && MyConstans.objectNotNull(nur.data)) {
				if(nearUserList == null){
					nearUserList = new ArrayList<EnterpriseInfo>();
				}
				// A reload clears and refills the same list object so an existing adapter can be
				// refreshed; an empty result still empties the list before the empty layout
				// appears.
				nearUserList.clear();
				nearUserList.addAll(nur.data);
				if(enterpriseListAdapter == null){
					initAdpater(nearUserList);
				}else{
					enterpriseListAdapter.refresh(nearUserList);
				}
				if(nur.data.size() == 0) {
            		emptyLayout.showEmpty();
            	}
			} else if(MyConstans.objectNotNull(nur) 
            		&& nur.getCode() != 0) {
            	UIHelper.ToastMessage(getActivity(), nur.getMsg());
            }else {
            	emptyLayout.showEmpty();
            }
			break;

		}
	}

	@Override
	public void onFaileResult(String str, int flag) {
		super.onFaileResult(str, flag);
		bar.setVisibility(View.GONE);
		String php = Base64.decode(str);
		String json = Tools.getString(MyApplication.getToken(), php);
		// Only a failed next page is rolled back: if pull-up moved pageNo from 2 to 3, the failure
		// returns it to 2 and the next pull-up asks for page 3 again.
		if(flag == 4){
			pageNo--;
		}
		emptyLayout.showError();
		pv.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = 1;
		loadData(5);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo++;
		loadData(4);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Map<String, String> params = new HashMap<String, String>();
		// The clicked position is one above the list index, so position 1 opens element 0; its id
		// goes into a URL from Tools.getParamsUrl, passed to EnterpriseActivity as the url extra.
		params.put("id", nearUserList.get(arg2-1).Id);
		
		String urls = Tools.getParamsUrl(params, getActivity(), URLs.GET_ENTERPRISE);
		Intent intent = new Intent(getActivity(),EnterpriseActivity.class);
		intent.putExtra("url", urls);
		startActivity(intent);
	}
	
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("refresh", "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Same reset-then-reload step as setUserVisibleHint, driven by the separate
		// enterpriseRfresh flag.
		if(MyApplication.enterpriseRfresh){
			MyApplication.enterpriseRfresh = false;
			pageNo = 1;
			loadData(5);
		}
	}
	
}
