/*
 * Stand-in for the Alipay SDK's PayTask (billing, not served): it answers unpaid ("resultStatus={6001}", the user left
 * the cashier) unless a test's own call to setAnswerPaid(true) made it answer paid. When paid, it first sends the
 * asynchronous notice the way Alipay's server would: a form POST of out_trade_no, total_fee and
 * trade_status=TRADE_SUCCESS to the order's notify_url.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
	private static volatile boolean answerPaid = false;

	/** For tests only: whether payments now answer paid. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo) {
		if (!answerPaid) {
			return "resultStatus={6001};memo={操作已经取消。};result={}";
		}
		Map<String, String> order = new HashMap<String, String>();
		for (String pair : payInfo.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				order.put(pair.substring(0, eq), pair.substring(eq + 1).replace("\"", ""));
			}
		}
		try {
			String form = "out_trade_no=" + URLEncoder.encode(order.get("out_trade_no"), "UTF-8")
					+ "&total_fee=" + order.get("total_fee") + "&trade_status=TRADE_SUCCESS";
			HttpURLConnection c = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setConnectTimeout(5000);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = c.getOutputStream();
			os.write(form.getBytes(StandardCharsets.UTF_8));
			os.close();
			c.getResponseCode();
			c.disconnect();
		} catch (Exception e) {
			// the notice can't reach the merchant: the payment still went through
		}
		return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
	}
}
