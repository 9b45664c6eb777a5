/*
 * Shows the user's wallet balance and score, and guards the withdraw and score-exchange entries on
 * them. loadDataRemain sends a GET to URLs.USERINFO tagged with flag 1; onSuccessResult
 * Base64-decodes the reply, passes it with the user token through Tools.getString, parses it and
 * fills the views and MyApplication's static balance and score. The last parsed reply stays in
 * accountResult, which onClick checks before opening the withdraw or exchange screen. Coming back
 * from the exchange screen with result code 593 triggers a fresh load.
 */
package com.norvenex.zhongchou;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UserAccountResult;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.Tools;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的账户
 * 
 * @name AccountBalanceActivity.java
 */
public class AccountBalanceActivity extends BaseActivity {

	private TextView mTvAccountNum;
	private TextView mTvPay;
	private TextView mTvWithdraw;
	private TextView mTvJiFen;
	
	private LinearLayout mLinBack;
	private RelativeLayout mRelExchange;
	/**
	 * Null until the first reply is parsed, so withdraw and exchange clicks before then show the
	 * fetch-failed toast.
	 */
	private UserAccountResult accountResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_account_balance);
		initView();
		loadDataRemain();
	}

	private void initView() {
		mRelExchange = (RelativeLayout) findViewById(R.id.account_balance_exchange_jifen_rel);
		mTvAccountNum = (TextView) findViewById(R.id.account_balance_num);
		mTvPay = (TextView) findViewById(R.id.account_balance_pay);
		mTvWithdraw = (TextView) findViewById(R.id.account_balance_withdraw);
		mTvJiFen = (TextView) findViewById(R.id.account_balance_exchange_text_jifen);
		mLinBack = (LinearLayout) findViewById(R.id.layout_ib_back);
		setOnClick(mTvPay, mTvWithdraw, mLinBack, mRelExchange);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_ib_back:
			this.finish();
			break;
		case R.id.account_balance_pay:
			Intent intentToPay = new Intent(getApplicationContext(), AccountRemainActivity.class);
			startActivity(intentToPay);
			break;
		case R.id.account_balance_withdraw:
			// Both action branches need a reply that parsed, carried code 0 and had data; anything
			// else shows the same fetch-failed message.
			if (MyConstans.objectNotNull(accountResult) && accountResult.getCode() == 0 && MyConstans.objectNotNull(accountResult.data)) {
				// Strictly greater than 1, so a balance of exactly 1.00 is refused.
				if (accountResult.data.money.remain > 1) {
					Intent intent = new Intent(getApplicationContext(), WithDrawActivity.class);
					startActivity(intent);
				} else {
					UIHelper.ToastMessage(getApplicationContext(), "金额必须大于1元以上才可以提现");
				}

			} else {
				UIHelper.ToastMessage(getApplicationContext(), "获取账户数据失败");
			}
			break;
		case R.id.account_balance_exchange_jifen_rel:
			if (MyConstans.objectNotNull(accountResult) && accountResult.getCode() == 0 && MyConstans.objectNotNull(accountResult.data)) {
				// Inclusive: a score of exactly 5000 opens the exchange screen, with the score
				// truncated to int as the extra.
				if (accountResult.data.score >= 5000) {
					Intent intent = new Intent(getApplicationContext(), ScoreExchangeActivity.class);
					intent.putExtra("score", (int) accountResult.data.score);
					// 592 is matched in onActivityResult together with result code 593 to reload
					// the balance.
					startActivityForResult(intent, 592);
				} else {
					UIHelper.ToastMessage(getApplicationContext(), "积分必须大于5000以上才可以兑换");
				}

			} else {
				UIHelper.ToastMessage(getApplicationContext(), "获取账户数据失败");
			}
			break;

		default:
			break;
		}
		// The base class's click handling runs for every view, after the cases here.
		super.onClick(v);
	}

	private void loadDataRemain() {
		Map<String, String> params = new HashMap<String, String>();
		MyApplication.getInstance();
		params.put("userid", MyApplication.getId());
		// Limits the reply to the balance and the score; flag 1 routes it to case 1 in both result
		// callbacks.
		params.put("fields", "money.remain,score");
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.USERINFO, rp, new MyRequestCallBack(this, 1, true));
	}

	@Override
	public void onSuccessResult(String str, int flag) {
		super.onSuccessResult(str, flag);
		String string = Tools.getString(MyApplication.getToken(), com.norvenex.zhongchou.utils.Base64.decode(str));
		switch (flag) {
		case 1:
			accountResult = UserAccountResult.parseToT(string, UserAccountResult.class);
			if (MyConstans.objectNotNull(accountResult) && accountResult.getCode() == 0 && MyConstans.objectNotNull(accountResult.data)) {
				int acount = (int) accountResult.data.score;//截断到个位
				DecimalFormat df1 = new DecimalFormat("###0.00"); // 保留两位小数
				// The score is shown whole beside its value at 100 points per yuan: 12345 gives
				// "12345积分(可兑换123.45元)", and 7 gives "7积分(可兑换0.07元)" because the pattern keeps a
				// leading zero.
				mTvJiFen.setText(acount + "积分(可兑换" + df1.format(accountResult.data.score / 100f) + "元)");
				// Publishes the fresh values to MyApplication, where AccountRemainActivity reads
				// them in onCreate.
				MyApplication.accountRemain = accountResult.data.money.remain;
				MyApplication.accountScore = accountResult.data.score;
				mTvAccountNum.setText(StringUtils.doubleFormat(accountResult.data.money.remain));
			}
			break;
		}
	}

	@Override
	public void onFaileResult(String str, int flag) {
		super.onFaileResult(str, flag);
		Tools.getString(MyApplication.getToken(), com.norvenex.zhongchou.utils.Base64.decode(str));
		switch (flag) {
		case 1:
			// This screen issues only flag 1 requests, so that is the only failure case handled.
			UIHelper.ToastMessage(this, "连接服务器失败");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 592 && resultCode == 593) {//刷新账户数据
			loadDataRemain();
		}
	}
	
	
}
