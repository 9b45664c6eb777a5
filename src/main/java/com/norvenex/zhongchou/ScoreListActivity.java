/*
 * Shows the user's score list, paged, in a pull-to-refresh list. A cached copy saved under
 * CACHE_FILE_NAME is used first, and the server is asked only when the cache is empty. Each
 * request carries a flag (LOAD, LOAD_MORE or REFERSH) that returns in onSuccessResult and decides
 * whether the list is built, appended to or rebuilt; pageNo tracks the last page requested. Each
 * decoded reply is also written to scoreList.txt in the app's files directory. Tapping a row opens
 * ScoreDetialActivity, and a matching result reloads page one.
 */
package com.norvenex.zhongchou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrodex.util.SharedPreferencesUtils;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.adapter.ScoreListAdapter;
import com.norvenex.zhongchou.entity.Score;
import com.norvenex.zhongchou.entity.ScoreListResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class ScoreListActivity extends BaseListActivity {

	private List<Score> scorList;
	private static final String CACHE_FILE_NAME = "SCORE_LIST";
	private ScoreListAdapter scoreListAdapter;
	ScoreListResult slr;
	private int pageNo = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPVBoth();
		topBarTittle.setText("");
		lv.setDivider(null);
		lv.setDividerHeight(32);
		showListView(URLs.GET_SCORE_LIST);

	}

	private void showListView(String url) {
		scorList = (List<Score>) MyApplication.getInstance().readObject(
				CACHE_FILE_NAME);
		// A non-empty cached list is shown with no request at all; only a missing or empty cache
		// fetches page 1.
		if (MyConstans.listNotNull(scorList) && scorList.size() > 0) {
			initAdpater(scorList);
		} else {
			loadData(url, LOAD, pageNo);
		}
	}

	private void initAdpater(List<Score> bookList) {
		scoreListAdapter = new ScoreListAdapter(this, bookList);
		lv.setAdapter(scoreListAdapter);
		pv.onRefreshComplete();
	}

	private void loadData(String url, final int refersh,
			final int pageNo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "" + pageNo);
		// Each request asks for seven rows per page.
		params.put("pagesize", "7");
		params.put(
				"userid",
				(String) SharedPreferencesUtils.getParam(this, "",
						""));
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, url, rp,
				new MyRequestCallBack(this, refersh, false));
	}

	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		String string = Tools.getString(MyApplication.getToken(),
				Base64.decode(response));

		try {
			// FileWriter without append overwrites the file, so it holds only the most recent
			// decoded reply, whatever its flag.
			File file = new File(getFilesDir(), "scoreList" + ".txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			FileWriter fw = new FileWriter(file);
			fw.write(string);
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (flag) {
		case LOAD:
			slr = ScoreListResult.parseToT(string, ScoreListResult.class);
			if (MyConstans.objectNotNull(slr) && slr.getCode() == 0
					&& MyConstans.objectNotNull(slr.getData())) {
				scorList = slr.getData();
				// Only LOAD and REFERSH save to the cache. LOAD_MORE pages stay in memory, so the
				// cache holds just the first page.
				MyApplication.getInstance().saveObject(
						scorList, CACHE_FILE_NAME);
				initAdpater(scorList);
			} else {
				emptyLayout.showEmpty();
			}
			pv.onRefreshComplete();
			break;
		case LOAD_MORE:
			slr = ScoreListResult.parseToT(string, ScoreListResult.class);
			if (MyConstans.objectNotNull(slr) && slr.getCode() == 0
					&& MyConstans.objectNotNull(slr.getData())) {
				// scorList may still be null if no earlier load succeeded, so it is created before
				// the new page is appended.
				if (scorList == null)
					scorList = new ArrayList<Score>();
				scorList.addAll(slr.getData());
				if (scoreListAdapter == null) {
					initAdpater(scorList);
				} else {
					scoreListAdapter.refresh(scorList);
				}
			} else {
				UIHelper.ToastMessage(this, "");
			}
			pv.onRefreshComplete();
			break;
		case REFERSH:
			slr = ScoreListResult.parseToT(string, ScoreListResult.class);
			if (MyConstans.objectNotNull(slr) && slr.getCode() == 0
					&& MyConstans.objectNotNull(slr.getData())) {
				if (scorList == null)
					scorList = new ArrayList<Score>();
				// The list is emptied first, so a pull-down after three pages leaves only the
				// fresh page 1 in memory and in the cache.
				scorList.clear();
				scorList.addAll(slr.getData());
				MyApplication.getInstance().saveObject(
						scorList, CACHE_FILE_NAME);
				if (scoreListAdapter == null) {
					initAdpater(scorList);
				} else {
					scoreListAdapter.refresh(scorList);
				}
				pv.onRefreshComplete();
			} else {
				emptyLayout.showEmpty();
				pv.onRefreshComplete();
			}
			break;
		}
	}

	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response, flag);
		if (flag == LOAD_MORE) {
			// The pull-up handler has already advanced pageNo, so a failed LOAD_MORE steps it
			// back. A failure while fetching page 3 leaves pageNo at 2, and the next pull-up asks
			// for page 3 again.
			pageNo--;
		}
		Tools.getString(MyApplication.getToken(),
				Base64.decode(response));
		emptyLayout.showError();
		pv.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = 1;
		loadData(URLs.GET_SCORE_LIST, REFERSH, pageNo);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo += 1;
		loadData(URLs.GET_SCORE_LIST, LOAD_MORE, pageNo);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ScoreDetialActivity.class);
		// The detail screen receives a position one lower than the clicked row, so row 1 becomes
		// 0, together with the cache file name.
		intent.putExtra("position", position - 1);
		intent.putExtra("fileName", CACHE_FILE_NAME);
		startActivityForResult(intent, requestCode);
	}

	int requestCode = 10000;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a return from this launch carrying ScoreDetialActivity.RESULT_CODE reloads, and it
		// restarts from page one as a pull-down would.
		if (requestCode == this.requestCode && resultCode == ScoreDetialActivity.RESULT_CODE) {
			pageNo = 1;
			loadData(URLs.GET_SCORE_LIST, REFERSH, pageNo);
		}
	}

}
