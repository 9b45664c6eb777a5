/*
 * Shows VIP membership prices and lets the user buy a membership, or give one to another user when
 * started with from_guest. onCreate reads the extras, builds the views and requests the config,
 * and the response on code 1 fills five price rows and the status line. submitPurchase sends the
 * purchase as a POST on code 2. Both responses go through onSuccessResult, which decodes and
 * decrypts the body before parsing. A purchase result reports success, reloads the config, returns
 * RESULT_OK or offers a recharge dialog when the balance is too low.
 */
package com.norvenex.zhongchou.vip;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrodex.util.ToastUtils;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.VipConfigEntity;
import com.norvenex.zhongchou.entity.VipConfigResult;
import com.norvenex.zhongchou.utils.ValidUtils;
import com.norvenex.zhongchou.utils.HttpCallback;
import com.norvenex.zhongchou.utils.RequestUtils;
import com.norvenex.zhongchou.utils.ResponseDecoder;
import com.norvenex.zhongchou.views.ListViewLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * vip中心
 */
public class VipCenterActivity extends BaseActivity {
	private final String tag = "VipCenterActivity";
	private LinearLayout backLayout;
	private Button payButton;
	private CheckBox useScoreBox;
	private TextView stateText;
	private TextView titleText;
	private TextView introText;
	boolean isForever = false;
	List<PriceOption> dataList = new ArrayList<PriceOption>();
	/**
	 * Level keys in row order, index 0 forever through index 4 month; selectedIndex is looked up
	 * here when confirming and submitting.
	 */
	private List<String> levelKeys = new ArrayList<String>();
	PriceAdapter priceAdapter;
	ListViewLinearLayout priceList;
	/**
	 * Stays -1 until bindVipConfig sets it to 4; showConfirmDialog and submitPurchase pass it to
	 * levelKeys.get, which throws while it is still -1.
	 */
	int selectedIndex = -1;
	boolean fromGuest = false;
	private String giveNickname;
	private String giveUserId;
	private boolean fromNearFilter = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			// 透明状态栏
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// Extras are read before initViews and loadVipConfig, because the title text and the uid
		// sent both depend on fromGuest and give_userId.
		readIntentExtras();
		setContentView(R.layout.activity_vip_center);
		initViews();
		loadVipConfig();
	}

	private void readIntentExtras() {
		fromGuest = getIntent().getBooleanExtra("from_guest", false);
		fromNearFilter = getIntent().getBooleanExtra("from_near_filter", false);
		if(fromGuest){
			// The recipient's id and nickname are only read in guest mode; otherwise they stay
			// null.
			giveUserId = getIntent().getStringExtra("give_userId");
			giveNickname = getIntent().getStringExtra("give_nickname");
		}
	}

	private void initViews(){
		backLayout = (LinearLayout)findViewById(R.id.vip_center_back);
		priceList = (ListViewLinearLayout)findViewById(R.id.vip_center_list);
		useScoreBox = (CheckBox)findViewById(R.id.vip_center_check_box);
		stateText = (TextView)findViewById(R.id.vip_center_state);
		titleText = (TextView)findViewById(R.id.vip_center_title);
		introText = (TextView)findViewById(R.id.vip_center_intro);
		payButton = (Button)findViewById(R.id.vip_center_pay_btn);

		if(fromGuest){
			titleText.setText("赠送会员");
		}

		priceList.setOnItemListener(new PriceSelectListener(this));
		backLayout.setOnClickListener(clickListener);
		payButton.setOnClickListener(clickListener);
		introText.setOnClickListener(clickListener);
	}

	/**
	 * 加载vip配置
	 */
	private void loadVipConfig(){
		Map<String, String> params = new HashMap<String, String>();
		// In guest mode the config is fetched for the recipient, so the status line reflects that
		// user's membership, not the current user's.
		params.put("uid", fromGuest ? giveUserId : MyApplication.getId());
		RequestParams rp = RequestUtils.buildParams(params, this);
		// Request code 1 routes the response to the config branch of onSuccessResult.
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, URLs.VIP_BUY_URL,
				rp, new HttpCallback(this, 1, true));
	}

	private void bindVipConfig(VipConfigEntity data){
		// Without both config and Price the rows are left as they were, and only the status line
		// is updated.
		if(data.config != null && data.config.Price != null){
			dataList.clear();
			PriceOption option = new PriceOption();
			option.label = "永久会员"+data.config.Price.forever+"元";
			option.selected = false;
			option.level = "forever";
			dataList.add(option);
			levelKeys.add("forever");
			// 获取年会员费用
			option = new PriceOption();
			option.label = "12个月"+data.config.Price.year+"元";
			option.selected = false;
			option.level = "year";
			dataList.add(option);
			levelKeys.add("year");
			// 获取半年会员费用
			option = new PriceOption();
			option.label = "6个月"+data.config.Price.halfYear+"元";
			option.selected = false;
			option.level = "halfYear";
			dataList.add(option);
			levelKeys.add("halfYear");
			// 获取季度会员费用
			option = new PriceOption();
			option.label = "3个月"+data.config.Price.season+"元";
			option.selected = false;
			option.level = "season";
			dataList.add(option);
			levelKeys.add("season");
			// 获取月会员费用
			option = new PriceOption();
			option.label = "1个月"+data.config.Price.month+"元";
			option.selected = true;
			option.level = "month";
			// The month row is preselected, so a purchase can be confirmed without tapping a row.
			selectedIndex = 4;
			dataList.add(option);
			levelKeys.add("month");
			MyApplication.log(tag, "dataList.size() = "+dataList.size());
			priceAdapter = new PriceAdapter(this, dataList);
			priceList.setAdapter(priceAdapter);
		}

		// An empty vipLevel means no membership: the line is hidden for a self-purchase and names
		// the recipient in guest mode.
		if(TextUtils.isEmpty(data.vipLevel)){
			if(fromGuest){
				stateText.setVisibility(View.VISIBLE);
				stateText.setText("您即将赠送会员给 "+giveNickname);
			} else {
				stateText.setVisibility(View.GONE);
			}
		} else{
			// Makes the line visible again in case an earlier bind hid it.
			if(stateText.getVisibility() == View.GONE){
				stateText.setVisibility(View.VISIBLE);
			}
			if(data.vipLevel.equals("forever")){
				isForever = true;
				if(fromGuest){
					stateText.setText(giveNickname+"是永久会员，无需赠送。");
				} else {
					stateText.setText("您是永久会员，无需续费。");
				}
			} else {
				if(fromGuest){
					stateText.setText("您即将赠送会员给 "+giveNickname);
				}else{
					stateText.setText("您的会员到期时间为 "+RequestUtils.formatTime(data.endtime));
				}

			}

		}
	}

	final void showConfirmDialog(){
		// A level outside the five known keys adds no duration text to the message.
		String level = levelKeys.get(selectedIndex);
		StringBuilder sb = new StringBuilder();

		if(fromGuest){
			sb.append("您即将赠送云朵用户");
			sb.append(giveNickname);
		} else {
			sb.append("您即将购买云朵");
		}
		if("forever".equals(level)){
			sb.append("永久会员");
		} else if("year".equals(level)){
			sb.append("12个月会员");
		} else if("halfYear".equals(level)){
			sb.append("6个月会员");
		} else if("season".equals(level)){
			sb.append("3个月会员");
		} else if("month".equals(level)){
			sb.append("1个月会员");
		}

		new AlertDialog.Builder(this).setTitle("提示").setMessage(sb.toString())
				.setPositiveButton("确定",new ConfirmClickListener(this))
				.setNegativeButton("取消", null)
				.create().show();
	}

	final void submitPurchase(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("vipLevel", levelKeys.get(selectedIndex));
		// The checkbox state is sent as the string true or false.
		params.put("useScore", String.valueOf(useScoreBox.isChecked()));
		params.put("count", "1");
		// The uid is the recipient in guest mode and the current user otherwise; count is always
		// one.
		params.put("uid", fromGuest ? giveUserId : MyApplication.getId());

		RequestParams rp = RequestUtils.buildParams(params, this);
		// Request code 2 selects the purchase branch of onSuccessResult.
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, URLs.VIP_BUY_URL,
				rp, new HttpCallback(this, 2, true));
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onSuccessResult(String result, int code) {
		super.onSuccessResult(result, code);
		// The raw body is decoded first and then decrypted with the application key, and the
		// parsing below works on the plain text.
		String str = RequestUtils.decrypt(MyApplication.getDecryptKey(),
				ResponseDecoder.decode(result));
		cancelProgressDialog();
		MyApplication.log(tag, "str = "+str);
		switch (code) {
			case 1:
				// A parse failure, a nonzero code or missing data all close the screen after a
				// toast, since the page has no prices to show.
				VipConfigResult ecdResult = VipConfigResult.parseToT(str, VipConfigResult.class);
				if(ValidUtils.isValid(ecdResult) && ecdResult.getCode() == 0
						&& ValidUtils.isValid(ecdResult.data)){
					bindVipConfig(ecdResult.data);
				} else {
					if(ValidUtils.isValid(ecdResult) && !TextUtils.isEmpty(ecdResult.getMsg())){
						ToastUtils.show(this, ecdResult.getMsg());
					} else {
						ToastUtils.show(this, "初始化数据失败，请重试");
					}
					onBackPressed();
				}

				break;

			case 2:
				Result buyResult = Result.parseToT(str, Result.class);
				if(ValidUtils.isValid(buyResult) && buyResult.getCode() == 0){
					// Guest mode stays open and updates the line; from_near_filter returns
					// RESULT_OK and closes; otherwise the config is reloaded so the new expiry
					// shows, which also resets the selection to month.
					if(fromGuest){
						ToastUtils.show(this, "赠送成功");
						stateText.setText("您已成功赠送会员给 "+giveNickname);
					} else if(fromNearFilter){
						ToastUtils.show(this, "购买成功");
						setResult(RESULT_OK);
						onBackPressed();
					} else {
						ToastUtils.show(this, "购买成功");
						loadVipConfig();
					}
				} else if(ValidUtils.isValid(buyResult)){
					// -1004 opens the recharge prompt instead of a toast; other failure codes show
					// the server message only when it is not empty.
					if(buyResult.getCode() == -1004){
						showInsufficientBalanceDialog();
					} else if(!TextUtils.isEmpty(buyResult.getMsg())) {
						ToastUtils.show(this, buyResult.getMsg());
					}
				} else {
					ToastUtils.show(this, "购买失败");
				}
				break;
		}
	}

	private void showInsufficientBalanceDialog() {
		new AlertDialog.Builder(this)
				.setTitle("余额不足")
				.setMessage("您的账户余额不足，您想要现在充值吗？")
				.setPositiveButton("去充值", new RechargeClickListener(this))
				.setNegativeButton("暂不", null)
				.create().show();
	}

	@Override
	public void onFaileResult(String result, int code) {
		super.onFaileResult(result, code);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful result for request code 0 with data reopens the confirmation for the same
		// selectedIndex and checkbox state.
		if(resultCode == RESULT_OK && data != null){
			switch (requestCode){
				case 0:
					ToastUtils.show(this, "系统检测到您已成功充值，将自动为您购买");
					showConfirmDialog();
					break;
			}
		}
	}

	/**
	 * Shared by the back layout, the pay button and the intro text; initViews can use it because
	 * field initializers run before onCreate.
	 */
	private View.OnClickListener clickListener = new ButtonClickListener(this);
}
