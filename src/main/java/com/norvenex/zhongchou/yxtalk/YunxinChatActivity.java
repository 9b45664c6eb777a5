/*
 * Runs a one-to-one chat screen on the NIM SDK and adds a paid-chat layer on top of the SDK's
 * message fragment. onCreate reads the peer account, builds the views, registers the SDK observers
 * and asks the server for the paid-chat status. The message fragment is attached only after the
 * first status arrives successfully. Every HTTP reply comes back through onSuccessResult or
 * onFaileResult with a type code (1 status, 2 settle, 3 end, 4 paste) that picks the handling, and
 * settle and end both reload the status. applyPayStatus turns each status into a role, the amounts
 * shown in the tip bar, button visibility and the static VIP flags. Incoming messages can schedule
 * delayed status reloads or react to an end-of-pay attachment.
 */
package com.norvenex.zhongchou.yxtalk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.netease.nim.demo.session.extension.PayChatAttachment;
import com.netease.nim.demo.session.extension.RTSAttachment;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.fragment.MessageFragment;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nim.uikit.uinfo.UserInfoObservable;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.telrodex.util.ToastUtils;
import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.ChatPayEndEntity;
import com.norvenex.zhongchou.entity.ChatPayEndResult;
import com.norvenex.zhongchou.entity.ChatPayStatusEntity;
import com.norvenex.zhongchou.entity.ChatPayStatusResult;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.HttpCallback;
import com.norvenex.zhongchou.utils.RequestUtils;
import com.norvenex.zhongchou.utils.ResponseDecoder;
import com.norvenex.zhongchou.utils.ValidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YunxinChatActivity extends BaseActivity implements MessageFragment.MessageListener, PayChatListener {

	public static final String EXTRA_USER_NAME = "yx_user_name_extra";
	public static String currentAccount;
	/**
	 * Static VIP flags, rewritten by applyPayStatus on every status load from the provider and
	 * customer VipLevel fields, with the roles swapped according to isProvider.
	 */
	public static boolean selfVip = false;
	public static boolean otherVip = false;
	/**
	 * One-shot flags consumed in onResume: each is reset to false there and then applied to the
	 * fragment, if one exists.
	 */
	public static boolean needReloadMessage = false;
	public static boolean needRefreshMessage = false;
	
	// p2p对方Account
	String toAccount;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Role and pay state derived from the latest status in applyPayStatus; isProvider is true only
	 * when the status's provider id equals the logged-in user's id.
	 */
	boolean isProvider = false;
	boolean payEnabled = false;
	float income = 0;
	float expense = 0;
	int chance = 0;
	int availableChats = 0;
	/**
	 * Set when an end request succeeds. While it is set, the finish button is ignored and the
	 * in-trade toast is suppressed, and applyPayStatus clears it after the following status load.
	 */
	boolean justEnded = false;
	boolean inTrade = false;
	private boolean isResumed;
	private TextView titleView;
	private LinearLayout optionLayout;
	private SessionCustomization customization;
	private String pendingTitle;
	Button finishButton;
	private Button settleButton;
	private LinearLayout backLayout;
	MessageFragment messageFragment;
	ChatPayStatusEntity payStatus;
	private RelativeLayout chatLayout;
	private RelativeLayout payTipLayout, payTipTextLayout;
	private TextView payTipText, payTipAccount;
	private boolean payActive = false;
	/**
	 * Guards addMessageFragment, because loadStatus runs again after settle, end and scheduled
	 * refreshes, and each success would otherwise replace the fragment.
	 */
	private boolean fragmentAdded = false;
	private Handler handler = new Handler();

	/**
	 * Both starters pass the peer account and customization as extras. This one also passes a
	 * display name that updateTitle shows once, before it falls back to the looked-up name.
	 */
	public static void start(Context context, String account, SessionCustomization customization, String userName) {
		Intent intent = new Intent();
		intent.putExtra("account", account);
		intent.putExtra("customization", customization);
		intent.putExtra(EXTRA_USER_NAME, userName);
		intent.setClass(context, YunxinChatActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	public static void start(Context context, String account, SessionCustomization customization) {
		Intent intent = new Intent();
		intent.putExtra("account", account);
		intent.putExtra("customization", customization);
		intent.setClass(context, YunxinChatActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status bar flag exists only from API 19, so older versions keep the
		// default bar.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// readIntent must come before refreshTitle, which needs toAccount and pendingTitle.
		// fragmentManager must be set before loadStatus, because the status reply calls
		// addMessageFragment, which uses it.
		readIntent();
		setContentView(R.layout.activity_yunxin_chat);
		initViews();
		refreshTitle();
		registerObservers(true);
		fragmentManager = getSupportFragmentManager();
		loadStatus();
	}

	/**
	 * 获取初始状态
	 */
	final void loadStatus() {
		// Requests the paid-chat status for this peer. The reply arrives in onSuccessResult or
		// onFaileResult with type 1, and a failure there leaves the screen.
		showProgressDialog("正在初始化数据");
		Map<String, String> params = new HashMap<>();
		params.put("toid", toAccount);
		RequestParams p = RequestUtils.buildParams(params, this);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, URLs.CHAT_PAY_CURRENT_STATUS, p, new HttpCallback(this, 1, false));
	}

	/**
	 * 结算
	 */
	final void settle() {
		// Posts a settlement for this peer. The reply arrives as type 2, and on success the queues
		// are cleared and the status is reloaded.
		showProgressDialog("正在结算");
		Map<String, String> params = new HashMap<>();
		params.put("toid", toAccount);
		RequestParams p = RequestUtils.buildParams(params, this);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, URLs.CHAT_PAY_SATTLE, p, new HttpCallback(this, 2, false));
	}

	final void endPay() {
		// Posts the end of paid chat. The reply arrives as type 3; it is reached from the
		// confirmation in showEndDialog.
		showProgressDialog("正在结束付费聊天");
		Map<String, String> params = new HashMap<>();
		params.put("toid", toAccount);
		RequestParams p = RequestUtils.buildParams(params, this);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, URLs.CHAT_PAY_END, p, new HttpCallback(this, 3, false));
	}

	private void readIntent() {
		toAccount = getIntent().getStringExtra("account");
		customization = (SessionCustomization) getIntent().getSerializableExtra("customization");
		pendingTitle = getIntent().getStringExtra(EXTRA_USER_NAME);
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.yunxin_chat_back);
		optionLayout = (LinearLayout) findViewById(R.id.yunxin_option_layout);
		titleView = (TextView) findViewById(R.id.yunxin_chat_title);
		chatLayout = (RelativeLayout) findViewById(R.id.yunxin_chat_layout);
		payTipLayout = (RelativeLayout) findViewById(R.id.yunxin_chat_pay_tip_layout);
		payTipAccount = (TextView) findViewById(R.id.yunxin_chat_pay_tip_account);
		payTipTextLayout = (RelativeLayout) findViewById(R.id.yunxin_chat_pay_tip_text_layout);
		payTipText = (TextView) findViewById(R.id.yunxin_chat_pay_tip_text);
		finishButton = (Button) findViewById(R.id.yunxin_chat_pay_tip_finish);
		settleButton = (Button) findViewById(R.id.yunxin_chat_pay_tip_settle);
		backLayout.setOnClickListener(clickListener);
		finishButton.setOnClickListener(clickListener);
		settleButton.setOnClickListener(clickListener);
		optionLayout.setOnClickListener(clickListener);
	}

	private void addMessageFragment() {
		// Reuses the launch extras (account, customization, user name) as the fragment's arguments
		// and adds the P2P session type. The activity registers itself as both the fragment's
		// callback and its message listener.
		Bundle arguments = getIntent().getExtras();
		arguments.putSerializable("type", SessionTypeEnum.P2P);
		messageFragment = new MessageFragment();
		messageFragment.setCallBack(this);
		messageFragment.setOnMessageListener(this);
		messageFragment.setArguments(arguments);
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.yunxin_chat_layout, messageFragment);
		fragmentTransaction.commit();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.yunxin_chat_back:
				YunxinChatActivity.this.onBackPressed();
				break;
			case R.id.yunxin_chat_pay_tip_settle:
				settle();
				break;
			case R.id.yunxin_chat_pay_tip_finish:
				// A tap is ignored until the status reload that follows a successful end has
				// cleared justEnded.
				if (!justEnded) {
					showEndDialog();
				}
				break;
			case R.id.yunxin_option_layout:
				showInfoDialog("提醒", "第一次购买服务/课程/商品/大会，自动添加商家为好友", true);
				break;
			}
		}

	};

	/**
	 * 请求成功后的回调
	 */
	@Override
	public void onSuccessResult(String str, int type) {
		super.onSuccessResult(str, type);
		// Decodes and unwraps the raw body before any branch parses it, and dismisses the progress
		// dialog shown by whichever request started.
		str = RequestUtils.parseResponse(MyApplication.getInstance(), ResponseDecoder.decode(str));
		cancelProgressDialog();
		MyApplication.log("BaseActivity", "str = " + str);
		switch (type) {
		case 1: // 获取当前付费聊天状态
			ChatPayStatusResult statusResult = ChatPayStatusResult.parseToT(str, ChatPayStatusResult.class);
			if (ValidUtils.isValid(statusResult) && statusResult.getCode() == 0 && ValidUtils.isValid(statusResult.data)) {
				// Only the first valid status attaches the fragment; later loads update the state
				// of the fragment that already exists.
				if (!fragmentAdded) {
					fragmentAdded = true;
					addMessageFragment();
				}
				payActive = true;
				payStatus = statusResult.data;
				applyPayStatus(payStatus);
			} else {
				if (ValidUtils.isValid(statusResult) && !TextUtils.isEmpty(statusResult.getMsg())) {
					ToastUtils.show(this, statusResult.getMsg());
				} else {
					ToastUtils.show(this, "初始化数据失败，请重试");
				}
				// Without a valid status the screen cannot decide whether paid chat applies, so
				// after the toast it backs out.
				onBackPressed();
			}
			break;
		case 2: // 结算
			Result result = Result.parseToT(str, Result.class);
			if (ValidUtils.isValid(result) && result.getCode() == 0) {
				ToastUtils.show(this, "结算成功");
				// After a settlement the queued message lists start empty and the status is
				// reloaded so the tip bar shows the new totals.
				deferredMessages.clear();
				pendingMessages.clear();
				loadStatus();
			} else {
				if (ValidUtils.isValid(result) && !TextUtils.isEmpty(result.getMsg())) {
					ToastUtils.show(this, result.getMsg());
				} else {
					ToastUtils.show(this, "结算失败");
				}
			}
			break;
		case 3: // 结束
			ChatPayEndResult endResult = ChatPayEndResult.parseToT(str, ChatPayEndResult.class);
			if (ValidUtils.isValid(endResult) && endResult.getCode() == 0 && endResult.data != null) {
				// The end result is applied only when paid chat is on. justEnded is set before
				// loadStatus, so the next applyPayStatus skips the in-trade toast and then clears
				// the flag.
				if (payEnabled) {
					payActive = false;
					justEnded = true;
					deferredMessages.clear();
					pendingMessages.clear();
					ToastUtils.show(this, "结束成功");
					sendPayEndMessage(endResult.data);
					loadStatus();
				}
			} else {
				if (ValidUtils.isValid(endResult) && !TextUtils.isEmpty(endResult.getMsg())) {
					ToastUtils.show(this, endResult.getMsg());
				} else {
					ToastUtils.show(this, "结束失败，请重试");
				}
			}
			break;
		// Paste reports sent by sendPaste need no handling of their reply.
		case 4: // 粘贴监听
			break;
		}
	}

	private void sendPayEndMessage(ChatPayEndEntity payEndEntity) {
		PayChatAttachment pcAttachment = new PayChatAttachment();
		// Builds the end notice sent to the peer. The type 100 written here is the value
		// onIncomingMessage checks on received PayChatAttachments to detect an end, and the
		// amounts come from the server's end result.
		pcAttachment.data.type = 100;
		pcAttachment.data.title = "付费聊天已结束";
		pcAttachment.data.content = MyApplication.userInfo.nickname;
		pcAttachment.data.customerPayMoney = payEndEntity.customerPayMoney;
		pcAttachment.data.customerPayScore = payEndEntity.customerPayScore;
		pcAttachment.data.sellGetFee = payEndEntity.sellGetFee;
		if (isProvider) {
			pcAttachment.data.isCustomer = false;
		} else {
			pcAttachment.data.isCustomer = true;
		}
		pcAttachment.setData(pcAttachment.data);
		IMMessage msg = MessageBuilder.createCustomMessage(toAccount, SessionTypeEnum.P2P, "付费聊天结束", pcAttachment);
		// Nothing is sent if the fragment was never attached.
		if (messageFragment != null) {
			messageFragment.sendMessage(msg);
		}
	}

	private void applyPayStatus(ChatPayStatusEntity payStatus) {
		inTrade = payStatus.InTrade;
		// An empty provider id means no provider, so this user is treated as the customer.
		if (TextUtils.isEmpty(payStatus.Provider.Id)) {
			isProvider = false;
		} else {
			if (payStatus.Provider.Id.equals(MyApplication.getId())) {
				isProvider = true;
			} else {
				isProvider = false;
			}
		}
		// A price above zero turns on paid chat. Otherwise both tip areas are hidden and only the
		// VIP flags below are updated.
		if (payStatus.Price > 0) {
			payEnabled = true;
			if (isProvider) {
				payTipLayout.setVisibility(View.VISIBLE);
				payTipTextLayout.setVisibility(View.GONE);
				// The provider sees the gross total minus the fee percentage. For example, Price
				// 2, TotalChance 5 and SellGetFee 20 give 2*5*80/100 = 8.
				income = payStatus.Price * payStatus.TotalChance * (100 - payStatus.SellGetFee) / 100;
				showAmount(income);
				chance = payStatus.Chance;
				settleButton.setVisibility(View.VISIBLE);
				finishButton.setVisibility(View.VISIBLE);
			} else {
				settleButton.setVisibility(View.GONE);
				finishButton.setVisibility(View.GONE);
				if (payStatus.Customer != null) {
					// Scores count as hundredths of the money unit. For example, PayMoney 3,
					// PayMoneyFreeze 1, PayScore 250 and PayScoreFreeze 50 give 3 + 1 + 2.5 + 0.5
					// = 7. With no customer the previous expense is shown again.
					expense = payStatus.Customer.PayMoney + payStatus.Customer.PayMoneyFreeze + (payStatus.Customer.PayScore / 100.0F) + (payStatus.Customer.PayScoreFreeze / 100.0F);
				}
				showAmount(expense);
				availableChats = chatCount(payStatus);
				if (messageFragment != null) {
					// Tells the fragment how many messages the customer can still afford, so it
					// can limit sending.
					messageFragment.setCanChat(availableChats, payEnabled);
				}
				if (!inTrade) {
					payTipLayout.setVisibility(View.GONE);
					payTipTextLayout.setVisibility(View.VISIBLE);
					if (!hasEnoughBalance(payStatus)) {
						payTipText.setText("小贴士: 对方设置了付费聊天，您的余额不足。");
						// Returning here skips the justEnded reset and the VIP flag updates for
						// this load.
						return;
					} else {
						payTipText.setText("小贴士: 对方设置了付费聊天，每条" + payStatus.Price + "元");
					}
				} else {
					if (!justEnded) {
						Toast.makeText(this, "您处于与对方付费聊天的交易中,当右上方有结束按钮时，点击可结束聊天", Toast.LENGTH_LONG).show();
					}
					payTipLayout.setVisibility(View.VISIBLE);
					payTipTextLayout.setVisibility(View.GONE);
					// When the chance count is zero, the customer is also given the finish button.
					if (payStatus.Chance == 0) {
						finishButton.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			payTipLayout.setVisibility(View.GONE);
			payTipTextLayout.setVisibility(View.GONE);
		}
		if (justEnded) {
			justEnded = false;
		}
		if (isProvider) {
			if (!TextUtils.isEmpty(payStatus.Provider.VipLevel)) {
				selfVip = true;
			} else {
				selfVip = false;
			}
			if (!TextUtils.isEmpty(payStatus.Customer.VipLevel)) {
				otherVip = true;
			} else {
				otherVip = false;
			}
		} else {
			if (!TextUtils.isEmpty(payStatus.Customer.VipLevel)) {
				selfVip = true;
			} else {
				selfVip = false;
			}
			if (!TextUtils.isEmpty(payStatus.Provider.VipLevel)) {
				otherVip = true;
			} else {
				otherVip = false;
			}
		}
	}

	private boolean hasEnoughBalance(ChatPayStatusEntity payStatus) {
		// Compares in hundredths. For example, RemainMoney 1.5, RemainScore 30 and Price 2 give
		// 150 + 30 = 180 against 200, which is not enough. A missing customer counts as enough.
		return payStatus.Customer == null || !(((payStatus.Customer.RemainMoney * 100.0F) + payStatus.Customer.RemainScore) < (payStatus.Price * 100.0F));
	}

	private int chatCount(ChatPayStatusEntity payStatus) {
		// Whole messages affordable, truncated by the int cast. For example, RemainMoney 5,
		// RemainScore 50 and Price 2 give 550 / 200 = 2.75, which becomes 2. Callers reach it only
		// when Price > 0.
		return (int) (((payStatus.Customer.RemainMoney * 100.0F) + payStatus.Customer.RemainScore) / (payStatus.Price * 100.0F));
	}

	/**
	 * 显示金额
	 */
	private void showAmount(float amount) {
		// Showing an amount forces the amount bar into view and hides the text tip, because the
		// two share the same space.
		if (payTipLayout.getVisibility() == View.GONE) {
			payTipLayout.setVisibility(View.VISIBLE);
			payTipTextLayout.setVisibility(View.GONE);
		}
		if (isProvider) {
			// Rounds to four decimals by way of the int from Math.round. For example, 8.123456
			// becomes 81234.56, then 81235, then 8.1235.
			payTipAccount.setText("聊天收益: " + ((float) Math.round(amount * 10000) / 10000) + "元");
		} else {
			payTipAccount.setText("聊天支出: " + ((float) Math.round(amount * 10000) / 10000) + "元");
		}
	}

	/**
	 * The positive button only dismisses the dialog, and the negative button closes the chat
	 * screen. needCancle controls both back-key dismissal and outside-touch dismissal.
	 */
	private void showDialog(String title, String content, boolean needCancle) {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton("继续聊", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						
					}
				})
				.setNegativeButton("先不聊", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						YunxinChatActivity.this.finish();
					}
				})
				.create();
		dialog.setCancelable(needCancle);
		dialog.setCanceledOnTouchOutside(needCancle);
		dialog.show();
	}

	final void showEndDialog() {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("结束付费聊天")
				.setMessage("您确定要结束与对方的付费聊天吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						endPay();
					}
				})
				.setNegativeButton("取消", null)
				.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * A single-button notice. Its close button just dismisses it, and needCancle decides whether
	 * back or an outside touch also does.
	 */
	private void showInfoDialog(String title, String content, boolean needCancle) {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				})
				.create();
		dialog.setCancelable(needCancle);
		dialog.setCanceledOnTouchOutside(needCancle);
		dialog.show();
	}

	/**
	 * 请求失败后的回调
	 */
	@Override
	public void onFaileResult(String str, int type) {
		// This runs for every request type, settle and end included. Only a failed status load
		// shows the init message and leaves the screen.
		super.onFaileResult(str, type);
		cancelProgressDialog();
		if (type == 1) {
			ToastUtils.show(this, "初始化数据失败，请重试");
			onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tells the SDK this peer's session is on screen. onPause clears it to none, so the two
		// calls must stay paired.
		NIMClient.getService(MsgService.class).setChattingAccount(toAccount, SessionTypeEnum.P2P);
		// isResumed gates onCustomNotification, so typing toasts appear only while the screen is
		// in the foreground.
		isResumed = true;
		if (needReloadMessage) {
			needReloadMessage = false;
			if (messageFragment != null) {
				messageFragment.reloadMessage();
			}
		}
		if (needRefreshMessage) {
			needRefreshMessage = false;
			if (messageFragment != null) {
				messageFragment.refreshMessageList();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
		isResumed = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending scheduleRefreshCheck runnables first, so loadStatus never runs after
		// the activity is destroyed. Then every observer added in onCreate is removed.
		handler.removeCallbacksAndMessages(null);
		registerObservers(false);
		super.onDestroy();
	}

	final void refreshTitle() {
		updateTitle(UserInfoHelper.getUserTitleName(toAccount, SessionTypeEnum.P2P));
	}

	/**
	 * One method serves both directions: true from onCreate, false from onDestroy. The SDK calls
	 * take the same flag, so each registration has a matching removal.
	 */
	private void registerObservers(boolean register) {
		if (register) {
			registerUserInfoObserver();
		} else {
			unregisterUserInfoObserver();
		}

		MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
		service.observeMsgStatus(messageObserver, register);
		service.observeCustomNotification(customNotificationObserver, register);
		FriendDataCache.getInstance().registerFriendDataChangedObserver(friendDataObserver, register);
	}

	private UserInfoObservable.UserInfoObserver userInfoObserver;

	private void registerUserInfoObserver() {
		// The observer is created only once, so the same instance that was registered can later be
		// unregistered.
		if (userInfoObserver == null) {
			userInfoObserver = new UserInfoObservable.UserInfoObserver() {
				@Override
				public void onUserInfoChanged(List<String> accounts) {
					if (accounts.contains(toAccount)) {
						refreshTitle();
					}
				}
			};
		}
		UserInfoHelper.registerObserver(userInfoObserver);
	}

	private void unregisterUserInfoObserver() {
		if (userInfoObserver != null) {
			UserInfoHelper.unregisterObserver(userInfoObserver);
		}
	}

	/**
	 * Any friend or blacklist change that involves the peer or the current user refreshes the
	 * title, because the displayed name can depend on that relationship.
	 */
	FriendDataCache.FriendDataChangedObserver friendDataObserver = new FriendDataCache.FriendDataChangedObserver() {
		@Override
		public void onAddedOrUpdatedFriends(List<String> accounts) {
			if (accounts.contains(toAccount)
					|| accounts.contains(NimUIKit.getAccount())) {
				refreshTitle();
			}
		}

		@Override
		public void onDeletedFriends(List<String> accounts) {
			if (accounts.contains(toAccount)
					|| accounts.contains(NimUIKit.getAccount())) {
				refreshTitle();
			}
		}

		@Override
		public void onAddUserToBlackList(List<String> account) {
			if (account.contains(toAccount)
					|| account.contains(NimUIKit.getAccount())) {
				refreshTitle();
			}
		}

		@Override
		public void onRemoveUserFromBlackList(List<String> account) {
			if (account.contains(toAccount)
					|| account.contains(NimUIKit.getAccount())) {
				refreshTitle();
			}
		}
	};

	Observer<CustomNotification> customNotificationObserver = new Observer<CustomNotification>() {
		@Override
		public void onEvent(CustomNotification customNotification) {
			// 在这里处理自定义通知。
			onCustomNotification(customNotification);
		}
	};

	/**
	 * Message queues for paid chat. The provider side collects incoming messages in
	 * pendingMessages, and the customer side moves them into deferredMessages. Both are cleared on
	 * settle, on end, and when an end notice arrives.
	 */
	List<IMMessage> deferredMessages = new ArrayList<>();
	List<IMMessage> pendingMessages = new ArrayList<>();

	/**
	 * 消息状态变化观察者
	 */
	Observer<IMMessage> messageObserver = new Observer<IMMessage>() {
		@Override
		public void onEvent(IMMessage message) {
		}
	};

	@Override
	public void onMove() {
		// Turns off the inherited swipe-back while the fragment reports a move, so the gesture
		// doesn't close the screen. cancelMove turns it back on.
		swipeBackLayout.swipeEnabled = false;
	}

	@Override
	public void cancelMove() {
		swipeBackLayout.swipeEnabled = true;
	}

	protected void onCustomNotification(CustomNotification message) {
		if (isResumed) {
			String content = message.getContent();
			try {
				// A JSON content with id 1 means the peer is typing; any other id is shown raw.
				// Content that fails to parse is dropped silently.
				if (JSON.parseObject(content).getIntValue("id") == 1) {
					ToastUtils.show(this, "对方正在输入...");
				} else {
					ToastUtils.show(this, "command: " + content);
				}
			} catch (Exception e) {

			}
		}
	}

	private void updateTitle(String titleName) {
		// The name passed at launch takes priority once and is then cleared, so later refreshes
		// show the looked-up name. An empty looked-up name keeps the current title.
		if (!TextUtils.isEmpty(pendingTitle)) {
			titleView.setText(pendingTitle);
			pendingTitle = "";
		} else {
			if (!TextUtils.isEmpty(titleName)) {
				titleView.setText(titleName);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The fragment gets the back press first. The activity handles it only when there is no
		// fragment or the fragment does not consume it.
		if (messageFragment == null) {
			super.onBackPressed();
		} else {
			if (!messageFragment.onBackPressed()) {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results both to the fragment and to the session customization, for whichever of
		// them started the request.
		if (messageFragment != null) {
			messageFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (customization != null) {
			customization.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public void onIncomingMessage(List<IMMessage> list) {
		// A paying user who is not yet in a trade gets a delayed status reload, so the first
		// message exchange can update the trade state.
		if (payStatus.IspayUser && !inTrade && !justEnded) {
			scheduleRefreshCheck();
		}
		if (payEnabled || justEnded) {
			for (IMMessage message : list) {
				// A call or whiteboard attachment stops processing of the whole batch, and any
				// messages after it are skipped.
				if (message.getAttachment() instanceof AVChatAttachment || message.getAttachment() instanceof RTSAttachment) {
					return;
				} else if (message.getAttachment() instanceof PayChatAttachment) {
					// An end notice from the peer reloads the status and resets the queues and
					// payActive, just as a local end does. The return stops processing of the rest
					// of the batch.
					if (((PayChatAttachment) message.getAttachment()).type == 100) {
						loadStatus();
						pendingMessages.clear();
						deferredMessages.clear();
						payActive = false;
						return;
					}
				}
				// Right after an end, each further message schedules another reload. Otherwise the
				// provider queues the message, and the customer moves the queued messages over and
				// gets the finish button.
				if (justEnded) {
					scheduleRefreshCheck();
				} else if (isProvider) {
					pendingMessages.add(message);
				} else {
					deferredMessages.addAll(pendingMessages);
					pendingMessages.clear();
					finishButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void scheduleRefreshCheck() {
		// Waits 1500 ms before reloading the status. onDestroy removes the pending runnable, so it
		// cannot fire after the screen closes.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadStatus();
			}
		}, 1500);
	}

	@Override
	public void onCreditLow() {
		ToastUtils.show(this, "您的余额不足，不能发送消息");
	}

	@Override
	public void onSendMessage(IMMessage message) {
	}

	public boolean isOwnP2PMessage(IMMessage imMessage) {
		// True only for P2P messages that have a session id and whose sender equals the logged-in
		// user's id.
		return imMessage.getSessionType() == SessionTypeEnum.P2P && imMessage.getSessionId() != null
				&& imMessage.getFromAccount().equals(MyApplication.getId());
	}

	@Override
	public void onEditTextPasteListener(String content) {
		sendPaste(content, "聊天", MyApplication.getId());
	}

	public void sendPaste(String content, String from, String fromId) {
		// Reports pasted text with a source label and the sender's id. The reply arrives as type
		// 4, which onSuccessResult leaves unhandled.
		Map<String, String> params = new HashMap<>();
		params.put("content", content);
		params.put("from", from);
		params.put("fromid", fromId);
		RequestParams p = RequestUtils.buildParams(params, this);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, URLs.PASTE_LISTENER_URL, p, new HttpCallback(this, 4, false));
	}
}
