/*
 * Tops up the wallet through Alipay. onCreate takes the cached balance and score from
 * MyApplication and, if either is -1, fetches them with flag 1. The user picks an amount from a
 * dialog; confirming needs user info and the phone-bound flag, then loadData posts an order
 * request with flag 2, whose order id goes to MyAlipayUtils.pay. The payment outcome is handled as
 * message 1 on handler: on success a caller that passed the "pay" extra gets RESULT_OK and the
 * screen closes, otherwise the balance is reloaded.
 */
package com.norvenex.zhongchou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.alipass.sdk.enums.PassType;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telrodex.util.SharedPreferencesUtils;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.entity.OrderInfo;
import com.norvenex.zhongchou.entity.OrderResult;
import com.norvenex.zhongchou.entity.PayResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UserAccountInfo;
import com.norvenex.zhongchou.entity.UserAccountResult;
import com.norvenex.zhongchou.entity.UserInfo;
import com.norvenex.zhongchou.utils.MyAlipayUtils;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 账户余额
 * 
 * @name AccountRemainActivity.java
 */
public class AccountRemainActivity extends BaseActivity {
	private static final String TAG = "AccountRemainActivity";
	private static final PassType[] ALIPASS_TYPE_VALUE = { PassType.boardingPass, PassType.coupon, PassType.eventTicket };

	@ViewInject(R.id.layout_ib_back)
	LinearLayout back;
	@ViewInject(R.id.account_tv)
	TextView account_tv;
	@ViewInject(R.id.account_sure_btn)
	Button payBtn;
	@ViewInject(R.id.account_choose_layout)
	RelativeLayout chooseLayout;

	private double accountRemain;
	private float scoreRemain;
	/**
	 * Whether balance and score are known; set in onCreate from the cached values and updated by
	 * the flag 1 callbacks.
	 */
	private boolean isGetedRemain = false;
	private boolean isPay = false;// 是否是去支付
	private UserInfo mUserInfo;
	/**
	 * Amount of the order in flight; set before the request so the order reply can pass the same
	 * sum to the payment call.
	 */
	private double currentRecharge = 0.00;
	private boolean isValid = false;

	private UserAccountInfo accountInfo;
	private MyAlipayUtils myAlipayUtils;
	private String orderId;
	private OrderResult or;
	private OrderInfo orderInfo;
	/**
	 * Labels and amounts are parallel arrays indexed by singleSelectedId, so they must keep the
	 * same length and order: index 4 is "1000元" and 1000.
	 */
	private String[] items = { "50元", "100元", "200元", "300元", "1000元", "5000元" };
	private int[] acItems = { 50, 100, 200, 300, 1000, 5000 };
	/**
	 * Defaults to index 0, so confirming without opening the dialog recharges 50.
	 */
	private int singleSelectedId = 0;

	/**
	 * Built during activity construction on the main thread, so its messages are handled on that
	 * thread and may touch views and finish the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				PayResult alipayResult = new PayResult((String) msg.obj);
				// 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				alipayResult.getResult();
				String resultStatus = alipayResult.getResultStatus();
				// 9000 is treated as success; isPay then decides whether to return to the caller
				// or stay and refresh the balance.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(AccountRemainActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					if (isPay) {
						setResult(Activity.RESULT_OK);
						AccountRemainActivity.this.finish();
					} else {
						loadDataRemain();
					}
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(AccountRemainActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户中途取消支付操作，系统网络异常等
						Toast.makeText(AccountRemainActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserInfo = MyApplication.userInfo;
		scoreRemain = MyApplication.accountScore;
		accountRemain = MyApplication.accountRemain;
		// False when the extra is absent; when true, a successful payment closes this screen with
		// RESULT_OK instead of reloading.
		isPay = getIntent().getBooleanExtra("pay", false);
		myAlipayUtils = new MyAlipayUtils(this, handler, 0);// 充值钱包

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_accountremain);

		ViewUtils.inject(this);

		// The phone-bound flag is read here and again when the bind-phone screen returns; a
		// recharge without it shows the bind-phone prompt instead.
		isValid = (Boolean) SharedPreferencesUtils.getParam(AccountRemainActivity.this, "telvalid", false);
		back.setOnClickListener(this);
		chooseLayout.setOnClickListener(this);
		payBtn.setOnClickListener(this);

		// A value of -1 in either cached field counts as unknown; only when both are known does
		// init skip the fetch.
		if (accountRemain != -1 && scoreRemain != -1) {
			isGetedRemain = true;
		} else {
			isGetedRemain = false;
		}

		init();
	}

	private void init() {
		if (!isGetedRemain) {
			loadDataRemain();
		}
	}

	/** 获取账户余额 */
	private void loadDataRemain() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		params.put("fields", "money.remain,score");
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.USERINFO, rp, new MyRequestCallBack(this, 1, true));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_ib_back:
			this.finish();
			break;
		case R.id.account_choose_layout:
			showChooseDialog();
			break;
		case R.id.account_sure_btn:
			// The amount comes from the last confirmed dialog choice.
			recharge(acItems[singleSelectedId]);
			break;
		default:
			break;
		}

	}

	private void showChooseDialog() {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择您要充值的金额");
		// 只有点击确定后才更新所选金额
		final int[] checkedId = { singleSelectedId };
		builder.setSingleChoiceItems(items, singleSelectedId, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkedId[0] = which;
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button commits the pick; cancel or back leaves
				// singleSelectedId and the label unchanged, and a negative index falls back to the
				// first amount.
				singleSelectedId = checkedId[0];
				if (singleSelectedId < 0)
					singleSelectedId = 0;
				account_tv.setText(items[singleSelectedId]);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	private void recharge(int money) {
		// mUserInfo is the MyApplication.userInfo captured in onCreate; without it no order is
		// created.
		if (mUserInfo == null) {
			UIHelper.ToastMessage(this, "没有当前用户信息");
		} else {
			if (isValid) {
				loadData(money);
			} else {
				showDialog();
			}
		}

	}

	private void showDialog() {
		new AlertDialog.Builder(this).setTitle("绑定手机号").setMessage("你的账户没有绑定手机号,是否需要绑定你的手机号?").setPositiveButton("绑定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(AccountRemainActivity.this, BindPhoneActivity.class);
				// Request code 113 re-reads the phone-bound flag in onActivityResult.
				startActivityForResult(intent, 113);
			}
		}).setNegativeButton("取消", null).show();
	}

	private void loadData(int money) {
		currentRecharge = money;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		// The amount is sent as a whole-number string, for example "200".
		params.put("money", "" + money);
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.CREATE_ORDER_GOODS, rp, new MyRequestCallBack(this, 2, true));

	}

	@Override
	public void onSuccessResult(String str, int flag) {
		super.onSuccessResult(str, flag);
		String string = Tools.getString(MyApplication.getToken(), com.norvenex.zhongchou.utils.Base64.decode(str));
		UserAccountResult uar;
		switch (flag) {
		case 1:
			uar = UserAccountResult.parseToT(string, UserAccountResult.class);
			// Success updates MyApplication's static fields, setAccountRemain and the local
			// copies; a nonzero code shows the server's own message and any other outcome a
			// generic one, both leaving isGetedRemain false.
			if (MyConstans.objectNotNull(uar) && uar.getCode() == 0 && MyConstans.objectNotNull(uar.data)) {
				isGetedRemain = true;
				accountInfo = uar.data;
				MyApplication.accountRemain = accountInfo.money.remain;
				MyApplication.accountScore = accountInfo.score;
				accountRemain = accountInfo.money.remain;
				scoreRemain = accountInfo.score;
				MyApplication.setAccountRemain(accountInfo.money.remain);
			} else if (MyConstans.objectNotNull(uar) && uar.getCode() != 0) {
				isGetedRemain = false;
				UIHelper.ToastMessage(this, uar.getMsg());
			} else {
				isGetedRemain = false;
				UIHelper.ToastMessage(this, "获取账户信息失败");
			}
			break;
		case 2:
			or = OrderResult.parseToT(string, OrderResult.class);
			// The order id from a code-0 reply is kept in orderId and paid with currentRecharge
			// under a fixed subject.
			if (MyConstans.objectNotNull(or) && or.getCode() == 0 && MyConstans.objectNotNull(or.data)) {
				orderId = or.data.orderid;
				myAlipayUtils.pay(orderId, "小水滴充值", currentRecharge);
			} else {
				Toast.makeText(this, "获取订单id失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onFaileResult(String str, int flag) {
		super.onFaileResult(str, flag);
		Tools.getString(MyApplication.getToken(), com.norvenex.zhongchou.utils.Base64.decode(str));
		// Only the balance load (flag 1) has failure handling here; a failed order request (flag
		// 2) shows nothing.
		switch (flag) {
		case 1:
			isGetedRemain = false;
			UIHelper.ToastMessage(this, "连接服务器失败");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any result code, so leaving the bind-phone screen by cancel still refreshes
		// isValid.
		if (requestCode == 113) {
			isValid = (Boolean) SharedPreferencesUtils.getParam(AccountRemainActivity.this, "telvalid", false);
		}
	}
}
