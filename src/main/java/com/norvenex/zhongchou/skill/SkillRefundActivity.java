/*
 * Screen for a skill order refund: the buyer asks for one, or the seller agrees to or rejects it,
 * depending on an int extra read at start. onCreate reads the order id and role first, then
 * inflates the layout and lets initViews pick the title, hint and button row to show. All four
 * clickable views share one listener built from this activity. sendRequest posts the encoded
 * parameters with a callback that routes the reply to onSuccessResult or onFaileResult by request
 * code, and a reply with code 0 for requests 1 to 3 ends the screen with RESULT_OK.
 */
package com.norvenex.zhongchou.skill;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.utils.Log;
import com.telrodex.util.ToastUtils;
import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.utils.HttpCallback;
import com.norvenex.zhongchou.utils.RequestUtils;
import com.norvenex.zhongchou.utils.ResponseDecoder;
import com.norvenex.zhongchou.utils.ValidUtils;

import java.util.Map;

/**
 * 申请退款，或者处理退款。
 */
public class SkillRefundActivity extends BaseActivity {
	LinearLayout backLayout;

	Button sellerAgreeButton;

	Button sellerRejectButton;

	Button buyerButton;

	EditText reasonEdit;

	private TextView titleView;

	private LinearLayout buyerButtonLayout;

	private LinearLayout sellerButtonLayout;

	/**
	 * Order id from the launching intent; null if the extra is absent.
	 */
	String orderId;

	/**
	 * A value of 1 marks the seller; any other value, including the default 0 when the extra is
	 * missing, gives the buyer view.
	 */
	private int isSeller = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Must run before initViews, which branches on isSeller.
		readIntentExtras();
		setContentView(R.layout.activity_skill_order_refund);
		initViews();
	}
	
	private void readIntentExtras() {
		Intent intent = getIntent();
		orderId = intent.getStringExtra("skill_refund_orderid");
		isSeller = intent.getIntExtra("skill_refund_is_seller", 0);
		
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.skill_refund_back);
		sellerButtonLayout = (LinearLayout) findViewById(R.id.skill_refund_seller_btn_layout);
		buyerButtonLayout = (LinearLayout) findViewById(R.id.skill_refund_buyer_btn_layout);
		titleView = (TextView) findViewById(R.id.skill_refund_title);
		reasonEdit = (EditText) findViewById(R.id.skill_refund_et);
		sellerAgreeButton = (Button) findViewById(R.id.skill_refund_seller_agree);
		sellerRejectButton = (Button) findViewById(R.id.skill_refund_seller_reject);
		buyerButton = (Button) findViewById(R.id.skill_refund_buyer_btn);
		// Only one of the two button layouts is made visible here; the other keeps whatever
		// visibility the layout file gives it.
		if(isSeller == 1){
			//如果是卖家
			titleView.setText("处理退款");
			reasonEdit.setHint("若拒绝退款,请在此描述拒绝退款原因,若同意退款,可不填.");
			sellerButtonLayout.setVisibility(View.VISIBLE);
		}else{
			//如果是买家
			titleView.setText("申请退款");
			reasonEdit.setHint("请在此描述申请退款的原因.");
			buyerButtonLayout.setVisibility(View.VISIBLE);
		}
		backLayout.setOnClickListener(clickListener);
		sellerAgreeButton.setOnClickListener(clickListener);
		sellerRejectButton.setOnClickListener(clickListener);
		buyerButton.setOnClickListener(clickListener);
	}

	/**
	 * Field initializers run when the object is constructed, so this listener exists before
	 * onCreate calls initViews and registers it on the four views.
	 */
	private View.OnClickListener clickListener = new SkillRefundClickListener(this);

	/**
	 * 发送请求的方法。
	 * @param params 参数
	 * @param url 接口
	 * @param requestCode 请求码
	 */
	final void sendRequest(Map<String, String> params, String url,
			int requestCode) {
		RequestParams requestParams = RequestUtils.buildParams(params, this);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url,
				requestParams, new HttpCallback(this, requestCode, true));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// An enter animation of 0 means none; the closing screen slides out to the right.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// getCurrentFocus can be null when no view holds focus, so the keyboard is hidden only
		// when one does.
		if (getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onSuccessResult(String response, int requestCode) {
		super.onSuccessResult(response, requestCode);
		// The body is decoded first and then decrypted with the application key, and only then
		// parsed.
		String decode = ResponseDecoder.decode(response);
		decode = RequestUtils.decrypt(MyApplication.getDecryptKey(),
				decode);
		Log.d("SKillOrderDetailActivity", "str = " + decode);
		Result result;
		switch (requestCode) {
		// Codes 1, 2 and 3 share one handling: a parsed result with code 0 toasts success, sets
		// RESULT_OK and finishes. A non-zero code or a null parse shows the failure toast and the
		// screen stays open. Any other code is ignored.
		case 1:
		case 2:
		case 3:
			result = Result.parseToT(decode, Result.class);
			if (ValidUtils.isNotNull(result)) {
				if (result.getCode() == 0) {
					ToastUtils.show(this, "操作成功！");
					setResult(RESULT_OK);
					finish();
				}else{
					ToastUtils.show(this, "操作失败！");
				}
			}else{
				ToastUtils.show(this, "操作失败！");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFaileResult(String response, int requestCode) {
		super.onFaileResult(response, requestCode);
		// Every transport failure shows the same failure toast, whatever the request code.
		ToastUtils.show(this, "操作失败！");
	}

}
