/* Stand-in for xUtils 2 (com.lidroid.xutils, not served): only the members this app calls. */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * One request sent by HttpUtils: runs over HttpURLConnection on the pool and hands the
 * outcome to the callback on the main looper. After cancel no callback is called.
 */
public class HttpHandler<T> implements Runnable {

	private final HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final RequestCallBack<T> callBack;
	private final int connectTimeout;
	private final int readTimeout;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;
	private volatile Future<?> future;

	/** Made by HttpUtils.send. */
	public HttpHandler(HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack, int connectTimeout, int readTimeout) {
		this.method = method;
		this.url = url;
		this.params = params != null ? params : new RequestParams();
		this.callBack = callBack;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	/** Called by HttpUtils.send: onStart, then the request on the pool. */
	public void start(ExecutorService pool) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callBack.onStart();
		} else {
			deliver(callBack::onStart);
		}
		future = pool.submit(this);
	}

	/**
	 * Here cancel only stops the pending task and any later delivery; xUtils' handler also calls
	 * the callback's onCancelled, a method this stub's callback lacks.
	 */
	public void cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		Future<?> f = future;
		if (f != null) {
			f.cancel(mayInterruptIfRunning);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		if (cancelled) {
			return;
		}
		HttpURLConnection conn = null;
		try {
			// Every GET goes to the network here; xUtils can answer a repeated GET from its
			// in-memory response cache.
			conn = (HttpURLConnection) new URL(fullUrl()).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod(method.name());
			if (method != HttpMethod.GET) {
				writeBody(conn);
			}
			final int code = conn.getResponseCode();
			if (code >= 200 && code < 300) {
				// The body is always decoded as UTF-8; xUtils lets the caller set the text charset
				// with configResponseTextCharset.
				String body = new String(readAll(conn.getInputStream()), StandardCharsets.UTF_8);
				final ResponseInfo<T> info = new ResponseInfo<T>((T) body);
				deliver(() -> callBack.onSuccess(info));
			} else {
				String reason = conn.getResponseMessage();
				final String msg = reason != null ? reason : "HTTP " + code;
				// Only the reason text is kept; xUtils' HttpException also carries the status
				// code.
				final HttpException error = new HttpException(msg);
				deliver(() -> callBack.onFailure(error, msg));
			}
		} catch (IOException e) {
			final HttpException error = new HttpException(e);
			final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
			deliver(() -> callBack.onFailure(error, msg));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void deliver(final Runnable r) {
		mainHandler.post(() -> {
			if (!cancelled) {
				r.run();
			}
		});
	}

	private String fullUrl() {
		if (params.queryParams.isEmpty()) {
			return url;
		}
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + formEncode(params.queryParams);
	}

	private static String formEncode(List<RequestParams.Param> list) {
		StringBuilder sb = new StringBuilder();
		for (RequestParams.Param p : list) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.name, StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(p.value != null ? p.value : "", StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	private void writeBody(HttpURLConnection conn) throws IOException {
		byte[] body = formEncode(params.bodyParams).getBytes(StandardCharsets.UTF_8);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		conn.setFixedLengthStreamingMode(body.length);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			return is.readAllBytes();
		}
	}
}
