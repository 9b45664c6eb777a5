/*
 * Shows an order's description and price from the launching intent, checks the user's account
 * balance, and then either pays or sends the user to recharge. The balance comes from
 * MyApplication.accountRemain when that is not -1, otherwise from a GET request. initAccount
 * compares the balance with the price and sets remainTag and the button text. The pay button uses
 * isGetedRemain and remainTag to choose between a POST payment, a phone-binding dialog when the
 * "telvalid" preference is false, and the recharge screen. Replies arrive under flag 1 for the
 * balance and flag 2 for payment, and returning screens trigger a balance reload or the payment
 * through onActivityResult.
 */
package com.norvenex.zhongchou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telrodex.util.SharedPreferencesUtils;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UserAccountInfo;
import com.norvenex.zhongchou.entity.UserAccountResult;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付界面
 * **/
public class PayActivity extends BaseActivity {
	private static final String TAG = "PayActivity";
	@ViewInject(R.id.layout_ib_back)
	LinearLayout back;// 返回
	@ViewInject(R.id.layout_pay)
	LinearLayout layout_recharge;// 充值

	@ViewInject(R.id.activity_pay_remain)
	TextView remain;// 余额
	@ViewInject(R.id.activity_pay_notmore)
	TextView notMore;// 余额不足

	@ViewInject(R.id.activity_pay_orderdetail)
	TextView orderDetail;// 订单介绍

	@ViewInject(R.id.activity_pay_requirepay)
	TextView pay;// 支付内容

	@ViewInject(R.id.activity_pay_btnpay)
	Button btnPay;// 确认支付
	

	/**
	 * Shown by initAccount when the balance could not be fetched; its button requests the balance
	 * again.
	 */
	@ViewInject(R.id.activity_pay_errorlayout)
	RelativeLayout errorLayout;
	@ViewInject(R.id.activity_pay_lodapay)
	Button loadingPay;
	

	private String introductContent="";
	private UserAccountInfo accountInfo;
	
	/**
	 * True when the known balance covers the price; decides whether the pay button pays or opens
	 * recharge.
	 */
	private boolean remainTag = true;
	/**
	 * Set only once a balance is known, either cached in MyApplication or from a successful reply;
	 * recharge and pay are refused until then.
	 */
	private boolean isGetedRemain = false;
	private double currentRecharge = 0;
	private double accountRemain;
	private String cfid = "";
	private String goodsid = "";
	private int payCount=0;
	private boolean isValid = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		introductContent = getIntent().getStringExtra("content");
		// Price in whole yuan, read as an int that defaults to 0 when missing; it is compared with
		// the double balance.
		payCount = getIntent().getIntExtra("money", 0);
		cfid = getIntent().getStringExtra("cfid");
		goodsid = getIntent().getStringExtra("goodsid");

		setContentView(R.layout.activity_pay);
		// Whether the account has a bound phone, read from preferences; without it, payment opens
		// the binding dialog first.
		isValid = (Boolean) SharedPreferencesUtils.getParam(this, "telvalid", false);
		ViewUtils.inject(this);
		
		accountRemain = MyApplication.accountRemain;
		if(introductContent.equals("")) {
			orderDetail.setText("没有介绍");
		}else {
			orderDetail.setText(introductContent);
		}
		pay.setText(payCount + "元");
		

		back.setOnClickListener(this);
		layout_recharge.setOnClickListener(this);
		btnPay.setOnClickListener(this);
		
		loadingPay.setOnClickListener(this);


		// -1 marks no cached balance, so one is requested; any other value is reused without a
		// request.
		if (accountRemain == -1) {
			loadData();
		} else {
			//已经获取过余额
			isGetedRemain = true;
			initAccount();
		}
	}

	/**
	 * 初始化，显示用户账户余额
	 * **/
	private void initAccount() {
		// Example: a balance of 30 and a price of 50 give -20, so remainTag becomes false, the
		// shortfall note shows and the button offers recharge; a balance of 50 and a price of 50
		// give 0 and allow payment.
		if (isGetedRemain) {
			errorLayout.setVisibility(View.GONE);
			remain.setText("￥"+StringUtils.doubleFormat(accountRemain));
			if ((accountRemain - payCount) < 0) {
				remainTag = false;
				notMore.setVisibility(View.VISIBLE);
				notMore.setText("余额不足");
				btnPay.setText("充值");
			} else {
				remainTag = true;
				notMore.setVisibility(View.GONE);
				btnPay.setText("确认支付");
			}
		}else {
			errorLayout.setVisibility(View.VISIBLE);
			remain.setText("余额获取失败");
		}
	}

	/**
	 * 获取用户账户余额信息
	 * **/
	@SuppressWarnings("unchecked")
	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		// Asks only for the money.remain field of the current user; flag 1 routes the reply to the
		// balance branch.
		params.put("userid", MyApplication.getId());
		params.put("fields", "money.remain");
		
		RequestParams rp = Tools.getParamsQueryNew(params, PayActivity.this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
				URLs.USERINFO, rp, new MyRequestCallBack(PayActivity.this, 1,
						true));

	}
	
	/**
	 * 支付
	 * **/
	@SuppressWarnings("unchecked")
	private void loadPayData() {
		Log.v(TAG, "支付。》》》》"+cfid+"....."+goodsid);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		params.put("cfid",cfid );
		params.put("goodsid", goodsid);
		
		// Unlike the balance query, this one uses Tools.getParamsQuery and POST; flag 2 routes the
		// reply to the payment branch.
		RequestParams rp = Tools.getParamsQuery(params, PayActivity.this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.CROWDFUNDING_PAY,
				rp, new MyRequestCallBack(PayActivity.this, 2, true));
	}

	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		String json = Tools.getString(MyApplication.getToken(),
				Base64.decode(response));

		com.umeng.socialize.utils.Log.v("PayActivity", "data>>>>" + json);
		UserAccountResult uar;
		Result result;
		switch (flag) {
		case 1://加载用户余额
			uar = UserAccountResult.parseToT(json,
					UserAccountResult.class);
			if (MyConstans.objectNotNull(uar)
					&& uar.getCode() == 0
					&& MyConstans.objectNotNull(uar.data)) {
				// A successful reply updates the app-wide cached balance and score as well as this
				// screen's copy, so later screens can skip the request.
				isGetedRemain = true;
				accountInfo = uar.data;
				MyApplication.accountRemain = accountInfo.money.remain;
				MyApplication.accountScore = accountInfo.score;
				accountRemain = accountInfo.money.remain;
			}else if (MyConstans.objectNotNull(uar)
					&& uar.getCode() != 0 ) {
				isGetedRemain = false;
				UIHelper.ToastMessage(PayActivity.this, uar.getMsg());
			}else{
				isGetedRemain = false;
			}
			// Runs in every balance branch, so the screen ends up showing either the balance or
			// the error layout.
			initAccount();
			break;
		case 2://支付加载
			result = Result.parseToT(json,Result.class);
			if(MyConstans.objectNotNull(result) && result.getCode() ==0) {
				UIHelper.ToastMessage(PayActivity.this, "支付成功");
				// The cached balance is lowered locally by the price rather than fetched again,
				// e.g. 80 minus 50 leaves 30.
				MyApplication.accountRemain = accountRemain-payCount;
				// RESULT_OK tells the calling screen that the payment went through.
				setResult(RESULT_OK);
				finish();
			}else if(MyConstans.objectNotNull(result) && result.getCode() !=0) {
				UIHelper.ToastMessage(PayActivity.this, result.getMsg());
			}else {
				UIHelper.ToastMessage(PayActivity.this, "支付失败");
			}
			break;
		}
	}


	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response, flag);
		String json = Tools.getString(MyApplication.getToken(),
				Base64.decode(response));

		com.umeng.socialize.utils.Log.v("PayActivity", "data failer>>>>" + json);
		
		switch (flag) {
		case 1://加载用户余额
			// A network failure for the balance shows the error layout; a failed payment only
			// shows a toast and leaves the screen unchanged.
			isGetedRemain = false;
			initAccount();
			break;
		case 2:
			UIHelper.ToastMessage(PayActivity.this, "连接服务器失败");
			break;
		}
	
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_ib_back:
			finish();
			break;
		case R.id.layout_pay://充值
			// Recharge opens with "pay" set to true and request code 101, so onActivityResult
			// reloads the balance afterwards.
			if(isGetedRemain) {
				Intent intent = new Intent(PayActivity.this,AccountRemainActivity.class);
				intent.putExtra("pay", true);
				startActivityForResult(intent, 101);
			}else{
				UIHelper.ToastMessage(PayActivity.this, "账户余额获取失败");
			}
			break;
		case R.id.activity_pay_lodapay:
			loadData();
			break;
		case R.id.activity_pay_btnpay://判断余额是否充足，如果充足，进行支付，不充足，进行充值
			if(isGetedRemain) {

				if (remainTag) {
					// 支付
					if(isValid) {
						//验证过
						loadPayData();
					}else {
						//需要验证
						showDialog();
					}
				} else {
					// 充值
					Intent intent = new Intent(PayActivity.this,AccountRemainActivity.class);
					intent.putExtra("pay", true);
					startActivityForResult(intent, 101);
				}
			}else{
				UIHelper.ToastMessage(PayActivity.this, "账户余额获取失败");
			}
			break;
		}
	}
	

	/**
	 * 未验证弹出对话框
	 * **/
	private void showDialog() {
		new AlertDialog.Builder(this).setTitle("绑定手机号")
				.setMessage("你的账户没有绑定手机号,是否需要绑定你的手机号?")
				.setPositiveButton("绑定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//跳入绑定手机号界面
						Intent intent = new Intent(PayActivity.this,BindPhoneActivity.class);
						startActivityForResult(intent,113);
					}
				}).setNegativeButton("取消", null).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is the value of RESULT_OK, so a completed recharge reloads the balance and recomputes
		// remainTag.
		if(requestCode == 101 && resultCode == -1) {
			//重新刷新界面
			loadData();
		}else if(requestCode == 113 && resultCode == RESULT_OK){
			// After binding, the flag is read again and the payment is sent straight away, without
			// the user pressing the pay button again.
			isValid = (Boolean) SharedPreferencesUtils.getParam(this, "telvalid", false);
			loadPayData();
		}
	}
	
}
