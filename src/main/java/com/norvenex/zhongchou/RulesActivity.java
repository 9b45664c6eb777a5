/*
 * Shows the registration terms. On creation it requests the rules text from the server and puts it
 * into the single text view, or a fallback message when the reply or its data is missing. The back
 * layout is the only view given a click listener, and a click closes the screen. A failed request
 * leaves the text view empty.
 */
package com.norvenex.zhongchou;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.utils.Log;
import com.norvenex.zhongchou.entity.RulesResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册规则页面
 */
public class RulesActivity extends BaseActivity {
	TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rules);
		tv = (TextView) findViewById(R.id.tv);
		findViewById(R.id.layout_ib_back).setOnClickListener(this);

		Map<String, String> params = new HashMap<String, String>();
		RequestParams rp = Tools.getLoginParamsQuery(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
				URLs.service_rules, rp, new MyRequestCallBack(this, 1));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		finish();
	}

	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		// Unlike the registration replies, this response is parsed as it arrives, without Base64
		// decoding.
		String str = response;
		Log.d("","str = "+str);
		RulesResult rr=RulesResult.parseToT(str, RulesResult.class);
		if(MyConstans.objectNotNull(rr)&&MyConstans.objectNotNull(rr.data)){
			tv.setText(rr.data);
		}else{
			tv.setText("没有条款信息");
		}
	}

	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response, flag);
		Tools.getString(MyApplication.getToken(),
				Base64.decode(response));
		// On failure the text view is emptied, so no terms are shown.
		tv.setText("");
	}
}
