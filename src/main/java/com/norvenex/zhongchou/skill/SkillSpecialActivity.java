/*
 * Lists skill categories fetched from the server in an expandable list and returns the one the
 * user picks to the caller. onCreate wires the back button and starts the load, which shows a
 * progress dialog that both the success and the failure callbacks dismiss. A parsed reply with
 * code 0 and a non-empty list becomes a SkillSpecialAdapter, which reports choices through
 * onSkillTypeSelected. That method puts the id and name in a result intent and finishes.
 */
package com.norvenex.zhongchou.skill;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.utils.Log;
import com.telrodex.util.ToastUtils;
import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.SkillSpecialEntity;
import com.norvenex.zhongchou.entity.SkillSpecialResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.HttpCallback;
import com.norvenex.zhongchou.utils.RequestUtils;
import com.norvenex.zhongchou.utils.ResponseDecoder;
import com.norvenex.zhongchou.utils.ValidUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示所有的技能分类的Activity。
 */

public class SkillSpecialActivity extends BaseActivity implements SkillSpecialAdapter.OnSkillTypeSelectListener {

	/**
	 * 显示分类的ListView
	 */
	private ExpandableListView listView;

	private LinearLayout backLayout;
	
	/**
	 * Read from the from_category_search extra; false when the extra is absent.
	 */
	private boolean   fromCategorySearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		fromCategorySearch = getIntent().getBooleanExtra("from_category_search", false);
		setContentView(R.layout.activity_skill_special);
		listView = (ExpandableListView) findViewById(R.id.skill_special_list);
		backLayout = (LinearLayout) findViewById(R.id.skill_special_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back closes without setting a result, so the caller gets the default cancelled
				// result.
				finish();
			}
		});
		loadSkillTypes();
	}

	/**
	 * 加载技能列表。
	 */
	private void loadSkillTypes() {
		showProgressDialog("正在加载中......");
		Map<String, String> params = new HashMap<String, String>();
		// No parameters are added; the empty map only passes through RequestUtils.buildParams.
		// Request code 1 is the only one onSuccessResult handles.
		RequestParams requestParams = RequestUtils.buildParams(params, this);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, URLs.SKILL_TYPE_URL, requestParams, new HttpCallback(this , 1, false));
	}

	private void showSkillTypes(List<SkillSpecialEntity> data) {
		// This activity is passed twice, once as the context and once as the selection listener.
		SkillSpecialAdapter adapter =new SkillSpecialAdapter(this, this, data);
		listView.setAdapter(adapter);
		// Passing null removes the default expand indicator from group rows.
		listView.setGroupIndicator(null);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
    @Override
	public void onSuccessResult(String response, int requestCode) {
		super.onSuccessResult(response, requestCode);
		cancelProgressDialog();
		String str = ResponseDecoder.decode(response);
		str = RequestUtils.decrypt(MyApplication.getDecryptKey(), str);
		Log.d("BaseActivity", "str = " + str);
		SkillSpecialResult result;
		switch (requestCode) {
		case 1:
			result =SkillSpecialResult.parseToT(str, SkillSpecialResult.class);
			if (ValidUtils.isNotNull(result)) {
				// The list is shown only for code 0 with non-null, non-empty data. Otherwise the
				// server's message is toasted if it has one, and a fixed no-categories text if it
				// does not.
				if (result.getCode() == 0 && ValidUtils.isNotNull((Object) result.data) && result.data.size() > 0 ) {
					showSkillTypes(result.data);
				}else{
					if(!TextUtils.isEmpty(result.getMsg())){
						ToastUtils.show(this, result.getMsg());
					}else{
						ToastUtils.show(this, "未获取到技能分类");
					}
				}
			}else{
				ToastUtils.show(this, "未获取到技能分类");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFaileResult(String exception, int requestCode) {
		super.onFaileResult(exception, requestCode);
		// The dialog opened in loadSkillTypes is closed here too, so a failed load does not leave
		// it on screen.
		cancelProgressDialog();
		ToastUtils.show(this, "获取技能分类失败");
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
	public void onSkillTypeSelected(String typeId, String typeName) {
		// A selection with a null or empty id or name is ignored, and the screen stays open.
		if(!TextUtils.isEmpty(typeId) && !TextUtils.isEmpty(typeName)){
			Intent intent = new Intent();
			intent.putExtra("skill_type_id", typeId);
			intent.putExtra("skill_type_name", typeName);
		    setResult(RESULT_OK,intent);
		    finish();
		}
	}
	
	
}
