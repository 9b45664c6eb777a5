/*
 * Builds an unsigned Alipay order string and runs the SDK payment on a new thread, then sends the
 * raw result string to the caller's Handler.
 */
package com.norvenex.zhongchou.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.norvenex.zhongchou.entity.URLs;

import java.util.Locale;

/**
 * 支付宝支付：把订单拼成支付串交给支付宝 SDK 的 PayTask（在子线程里），
 * 结果串以 msg.what = 1 交给调用者的 Handler，由 PayResult 解析（9000 成功，8000 确认中，其他失败）。
 * mode 0 为钱包充值，1 为积分商城；付款后支付宝把异步通知发到各自的 notify_url，到账以服务端为准。
 */
public class MyAlipayUtils {
	public static final int SDK_PAY_FLAG = 1;
	// 支付宝异步通知地址：充值通知本站服务端，商城通知商城
	private static final String RECHARGE_NOTIFY_URL = URLs.PRE_URL + "user/recharge/notify";
	private static final String MALL_NOTIFY_URL = "http://www.mall.example/mobile/scoreMall/mall/pay/notify";

	private Activity activity;
	private Handler handler;
	private int mode;

	public MyAlipayUtils(Activity activity, Handler handler, int mode) {
		this.activity = activity;
		this.handler = handler;
		this.mode = mode;
	}

	public void pay(String orderId, String subject, double price) {
		// The order string is built on the caller's thread; only the SDK call runs in the
		// background.
		final String payInfo = getOrderInfo(orderId, subject, price);
		new Thread() {
			public void run() {
				// PayTask.pay blocks until the payment UI finishes, so it cannot run on the main
				// thread.
				String result = new PayTask(activity).pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The Handler receives the message on its Looper's thread, which lets the caller
				// update the UI there.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 支付串（商户签名由服务端保管，这里不签） */
	private String getOrderInfo(String orderId, String subject, double price) {
		return "out_trade_no=\"" + orderId + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + subject + "\""
				+ "&total_fee=\"" + String.format(Locale.US, "%.2f", price) + "\""
				+ "&notify_url=\"" + (mode == 0 ? RECHARGE_NOTIFY_URL : MALL_NOTIFY_URL) + "\""
				+ "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
	}
}
