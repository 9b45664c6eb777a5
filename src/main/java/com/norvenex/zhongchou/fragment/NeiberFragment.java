/*
 * Lists nearby users for the current location, with pull-down reload, pull-up paging and tapping a
 * row to open a chat. loadData builds the query from pageNo, latitude, longitude and the
 * FILTER_TYPE and SEX_TYPE settings and tags it 3 (first load), 4 (next page) or 5 (reload), the
 * flag later seen by onSuccessResult and onFaileResult. Full loads replace nearUserList, save it
 * to a cache file and rebuild recordList, the ids already shown. Next pages are filtered against
 * recordList on a worker thread and handed back through handler, while loadGeneration lets a full
 * load discard pages still in flight.
 */
package com.norvenex.zhongchou.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.tencent.android.talk.IMMessage;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.adapter.NearPeopleListAdapter;
import com.norvenex.zhongchou.entity.NearUser;
import com.norvenex.zhongchou.entity.NearUserResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.AnimUtils;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.xgtalk.IMDetailActivity;
import com.norvenex.zhongchou.xgtalk.MyDBAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NeiberFragment extends BaseListviewFragement{

	PullToRefreshListView pv;
	ProgressBar bar;
    private int pageNo = 1;
    private int defaultSize = 10;
	private NearUserResult nur;
	private MyApplication mApplication;
	Activity mActivity;
	private List<NearUser> nearUserList = new ArrayList<NearUser>();
	private NearPeopleListAdapter nearPeopleAdapter;
    private View mParentView;
    
    /**
     * Name under which each successful full load saves the list through MyApplication.saveObject.
     */
    private final String CACHE_FILE_NAME = "附近";
    //筛选类型
    public final int FILTER_DISTANCE = 0;
    public final int FILTER_TIME     = 1;
    /**
     * Sort choice read by loadData and setFilter: FILTER_DISTANCE sends an empty order,
     * FILTER_TIME sends order=time, and any other value sends no order.
     */
    public int FILTER_TYPE           = 1;
    //性别类型
    public final int SEX_BOY         = 2;
    public final int SEX_GRIL        = 3;
    public final int SEX_ALL         = 4;
    /**
     * Sex filter: SEX_BOY sends filter=G, SEX_GRIL sends M, SEX_ALL (the default 4) sends G/M, and
     * any other value sends no filter.
     */
    public int SEX_TYPE              = 4;
    /**
     * Starts at 0, which equals LOADFAIL, so the list counts as failed until the first successful
     * reply.
     */
    private int LOADSTATE          = 0;
    private int LOADSUCCESS        = 1;
    private int LOADFAIL           = 0;
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mApplication = (MyApplication) activity.getApplication();
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = mActivity.getLayoutInflater();
		mParentView = inflater.inflate(R.layout.fragment_neiber,(ViewGroup) mActivity
				.findViewById(R.id.pager), false);

		pv = (PullToRefreshListView) mParentView.findViewById(R.id.pull_refresh_list);
        bar = (ProgressBar) mParentView.findViewById(R.id.progressbar);
		
		initPVBoth(pv);
	}
 
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // The view inflated once in onCreate is detached from any parent kept from an earlier view
        // creation, since adding a view that already has a parent throws IllegalStateException.
        ViewGroup p = (ViewGroup)mParentView.getParent();
        if (p != null) {
        	p.removeAllViewsInLayout();
        }
        setContentView(mParentView);
         loadData(3);
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	if (isVisibleToUser) {
    		// While the last reply failed, or none has succeeded yet, becoming visible re-runs
    		// initPVBoth and resets the divider; it sends no request.
    		if (pv != null && LOADSTATE == LOADFAIL) {
    			initPVBoth(pv);
    			lv.setDividerHeight(32);
				lv.setDivider(null);
			}
    	}
    }
    
    private void initAdpater(List<NearUser> nearList) {

    		// Built on the nearUserList field rather than the nearList argument; both callers pass
    		// that field.
    		nearPeopleAdapter = new NearPeopleListAdapter(mActivity, nearUserList);
    		lv.setDivider(null);
    		lv.setAdapter(nearPeopleAdapter);
  		
    	pv.onRefreshComplete();
    }
    
    
    private void loadData(int refersh) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", MyApplication.getId());
        params.put("page", pageNo+"");
        params.put("pagesize", defaultSize+"");
        params.put("lat", MyApplication.getLat()+"");
        params.put("lng",MyApplication.getLon()+"");
        switch (FILTER_TYPE) {
		case FILTER_DISTANCE:
			params.put("order", "");
			break;
		case FILTER_TIME:
			params.put("order", "time");
			break;
		default:
			break;
		}
        switch (SEX_TYPE) {
		case SEX_BOY:
			params.put("filter", "G");
			break;
		case SEX_GRIL:
			params.put("filter", "M");
			break;
		case SEX_ALL:
			params.put("filter", "G/M");
			break;
		default:
			break;
		}
        
        // The refersh number is the tag that comes back as flag in onSuccessResult or
        // onFaileResult.
        RequestParams rp = Tools.getParamsQueryNew(params, getActivity());

        MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.NEAR_USER, rp, 
        		new MyRequestCallBack(this, refersh, false));
    }
    
    /**
     * Sends the same nearby-users query as loadData but always for page 1 and without userid,
     * builds the parameters with the given context, and makes the given fragment the callback
     * target with tag 3, so it handles the reply as a first load.
     */
    public void setFilter(BaseFragment fragment,Context context){
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", "1");
        params.put("pagesize", defaultSize+"");
        params.put("lat", MyApplication.getLat()+"");
        params.put("lng",MyApplication.getLon()+"");
        Log.d("neiber test", "lat = " + MyApplication.getLat());
        Log.d("neiber test", "lng = " + MyApplication.getLat());
        switch (FILTER_TYPE) {
		case FILTER_DISTANCE:
			params.put("order", "");
			break;
		case FILTER_TIME:
			params.put("order", "time");
			break;
		default:
			break;
		}
        switch (SEX_TYPE) {
		case SEX_BOY:
			params.put("filter", "G");
			break;
		case SEX_GRIL:
			params.put("filter", "M");
			break;
		case SEX_ALL:
			params.put("filter", "G/M");
			break;
		default:
			break;
		}
        Log.v("test", "setFilter() getActivity() of NeiberFragment---"+fragment+"..."+this+"....."+fragment.getActivity()+"...."+getActivity());
        RequestParams rp = Tools.getParamsQueryNew(params, context);

        MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.NEAR_USER, rp, 
        		new MyRequestCallBack(fragment, 3, false));
    }

    /**
     * Bound to the looper of the thread that constructed the fragment; receives the filtered
     * next-page rows from the worker thread as message 0.
     */
    private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// arg1 holds the generation the page was requested under; rows from before a newer
				// full load are dropped, e.g. a page tagged 1 is ignored once a pull-down reload
				// has raised loadGeneration to 2.
				if (msg.arg1 != loadGeneration) break;
				nearUserList.addAll((List<NearUser>)msg.obj);
				Log.d("neiber test", "nearPeopleAdapter = " + nearPeopleAdapter);
				if(nearPeopleAdapter == null){
					initAdpater(nearUserList);
				}else{
					nearPeopleAdapter.refresh(nearUserList);
				}
				break;

			default:
				break;
			}
    	}
    };
    
	@Override
	public void onSuccessResult(final String str, final int flag) {
		super.onSuccessResult(str, flag);
		pv.onRefreshComplete();
		// Any success marks the state as loaded, so setUserVisibleHint stops re-initialising the
		// list.
		LOADSTATE = LOADSUCCESS;
		bar.setVisibility(View.GONE);
		String php = Base64.decode(str);
		String json = Tools.getString(MyApplication.getToken(), php);
		switch (flag) {
		case 3:
			
			nur = NearUserResult.parseToT(json, NearUserResult.class);
			if(MyConstans.objectNotNull(nur) 
            		&& nur.getCode() == 0 && MyConstans.objectNotNull(nur.data) && nur.data.size() > 0) {
    			nearUserList = nur.data;
    			pageNo = 1;
    			// The generation is raised and the id record rebuilt under the recordList lock, so
    			// next-page workers started before this reply stop before filtering.
    			synchronized (recordList) {
    				loadGeneration++;
    				recordList.clear();
    				for(NearUser n : nearUserList){
    					recordList.add(n.Id);
    				}
    			}
    			MyApplication.getInstance().saveObject(nearUserList, CACHE_FILE_NAME);
    			initAdpater(nearUserList);
    			

            } else {
            	emptyLayout.showEmpty();
            }
			break;
		case 4:
			
			nur = NearUserResult.parseToT(json, NearUserResult.class);
			if(MyConstans.objectNotNull(nur) 
            		&& nur.getCode() == 0 && MyConstans.objectNotNull(nur.data) && nur.data.size() > 0) {
				if(nearUserList == null){
					nearUserList = new ArrayList<NearUser>();
				}
				// The parsed rows and the current generation are captured for the worker, which
				// filters them while holding the recordList lock and posts what remains with the
				// generation in arg1.
				final List<NearUser> data = nur.data;
				final int gen = loadGeneration;
				new Thread(new Runnable() {
					@Override
					public void run() {
						List<NearUser> list;
						synchronized (recordList) {
							if (gen != loadGeneration) return;
							list = checkList(data);
						}
						Message msg = new Message();
						msg.what = 0;
						msg.arg1 = gen;
						msg.obj = list;
						handler.sendMessage(msg);
					}
				}).start();
			} else if(MyConstans.objectNotNull(nur) 
            		&& nur.getCode() != 0){
            	// A server error rolls back the page raised by pull-up, never below 1; a missing
            	// or empty page only shows the end-of-list toast and keeps pageNo.
            	if (pageNo > 1) pageNo--;
            	UIHelper.ToastMessage(getActivity(), nur.getMsg());
            } else {
            	UIHelper.ToastMessage(mActivity, "加载完毕");
            }
			break;
		case 5:
			nur = NearUserResult.parseToT(json, NearUserResult.class);
			if(MyConstans.objectNotNull(nur) 
            		&& nur.getCode() == 0 && MyConstans.objectNotNull(nur.data)) {
				if(nearUserList == null){
					nearUserList = new ArrayList<NearUser>();
				}
				nearUserList.clear();
				nearUserList.addAll(nur.data);
				synchronized (recordList) {
					loadGeneration++;
					recordList.clear();
					for(NearUser n : nearUserList){
						recordList.add(n.Id);
					}
				}
				MyApplication.getInstance().saveObject(nearUserList, CACHE_FILE_NAME);
				
				// A reload always builds a new adapter on the refilled list instead of refreshing
				// the existing one.
				initAdpater(nearUserList);
				if(nur.data.size() == 0) {
            		emptyLayout.showEmpty();
            	}
			} else if(MyConstans.objectNotNull(nur) 
            		&& nur.getCode() != 0){
            	UIHelper.ToastMessage(getActivity(), nur.getMsg());
            } else {
            	emptyLayout.showEmpty();
            }
			
			break;

		}
	}

	/**
	 * Ids of users already placed in the list; guarded by its own monitor because next-page
	 * filtering runs on worker threads.
	 */
	private List<String> recordList = new ArrayList<String>();
	/**
	 * Raised on each successful full load; next-page results tagged with an older value are
	 * discarded.
	 */
	private int loadGeneration = 0;
	//去掉已加载过的用户，并记录新用户
    private List<NearUser> checkList(List<NearUser> list) {
    	if(list.size() > 0 &&  recordList.size() > 0) {
    		Iterator<NearUser> it = list.iterator();
    		while(it.hasNext()){
    			NearUser u = it.next();
    			if(recordList.contains(u.Id)){
    				it.remove();
    			}else{
    				recordList.add(u.Id);
    			}
    		}
    		return list;
        } else{
        	return list;
        }
    }
	
	@Override
	public void onFaileResult(String str, int flag) {
		super.onFaileResult(str, flag);
		bar.setVisibility(View.GONE);
		LOADSTATE = LOADFAIL;
		// Only a failed next page is rolled back, and never below 1: pageNo 3 becomes 2, while
		// pageNo 1 stays 1.
		if (flag == 4 && pageNo > 1) pageNo--;
		String php = Base64.decode(str);
		String json = Tools.getString(MyApplication.getToken(), php);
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
		
		// The clicked position is one above the list index, so position 1 reads element 0.
		NearUser user = nearUserList.get(arg2-1);
		String id = user.Id;
		
		// Ids are compared ignoring case; chat repeats the same self-check after the login step.
		if (MyApplication.getId()
				.equalsIgnoreCase(id)) {
			UIHelper.ToastMessage(getActivity(), "自己不能跟自己聊天。");
			return;
		}else{
			chat(user);
		}
		
	}
	
	private void chat(NearUser nearUser){
		boolean flag = AnimUtils.startActivityLogin(getActivity());
		if(!flag){//已经登录
			if(MyApplication.getId().equalsIgnoreCase(nearUser.Id)){
				UIHelper.ToastMessage(getActivity(), "自己不能跟自己聊天。");
				return;
			}
			MyDBAdapter db = MyDBAdapter.getInstance(getActivity());
			// The other user is stored in the local conversation table for this account only if no
			// row for the pair exists yet.
			if (!db.isExistID(MyApplication.getId(), nearUser.Id))
				db.insert(MyApplication.getId(),nearUser.Id, nearUser.Username);
			Intent in = new Intent();
			in.setClass(getActivity(), IMDetailActivity.class);

			// The message handed to IMDetailActivity names the other user as sender and the
			// current user as receiver, with type 0; the nickname extra carries the other user's
			// name.
			IMMessage im = new IMMessage();
			im.msgType = 0;
			im.fromUser = nearUser.Id;
			im.toUser = MyApplication.getId();
			in.putExtra("immsg", im);
			in.putExtra("nickname", nearUser.Username);
			startActivity(in);
		}
	}
	
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}
}
