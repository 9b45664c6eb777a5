package com.norvenex.zhongchou;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.Tools;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Waits for replies on the main looper; sends requests the way the app builds them (the server runs from TestMyApplication). */
public class ServerTestSupport {

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends a request built by Tools (with the stored token, or none for login-type calls) and returns the decoded reply. */
	public static String call(HttpRequest.HttpMethod method, String url, Map<String, String> params, boolean login) {
		final AtomicReference<String> body = new AtomicReference<String>();
		MyApplication.getHttpUtilsInstance().send(method, url,
				login ? Tools.getLoginParamsQueryNew(params, null) : Tools.getParamsQueryNew(params, MyApplication.getInstance()),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						body.set(info.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						body.set("FAIL " + msg);
					}
				});
		waitFor(() -> body.get() != null);
		if (body.get().startsWith("FAIL ")) {
			throw new AssertionError(body.get());
		}
		return Tools.getString(login ? "" : MyApplication.getToken(), Base64.decode(body.get()));
	}
}
