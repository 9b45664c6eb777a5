/* Stand-in for xUtils 2 (com.lidroid.xutils, not served): only the members this app calls. */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * xUtils' HttpUtils: sends requests over
 * HttpURLConnection on a pool of background threads (3 unless configured); the callbacks
 * run on the main looper. Timeouts are in milliseconds, 15 s unless configured.
 */
public class HttpUtils {

	private int poolSize = 3;
	private int connectTimeout = 15000;
	private int soTimeout = 15000;
	private ExecutorService pool;

	public HttpUtils configRequestThreadPoolSize(int size) {
		synchronized (this) {
			if (size > 0 && size != poolSize) {
				poolSize = size;
				if (pool != null) {
					// queued requests still run on the old pool
					pool.shutdown();
					pool = null;
				}
			}
		}
		return this;
	}

	/** Connect timeout. */
	public HttpUtils configTimeout(int timeout) {
		connectTimeout = timeout;
		return this;
	}

	/** Read timeout. */
	public HttpUtils configSoTimeout(int timeout) {
		soTimeout = timeout;
		return this;
	}

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callBack,
				connectTimeout, soTimeout);
		handler.start(pool());
		return handler;
	}

	private synchronized ExecutorService pool() {
		if (pool == null) {
			final AtomicInteger count = new AtomicInteger();
			pool = Executors.newFixedThreadPool(poolSize, r -> {
				Thread t = new Thread(r, "xutils-http-" + count.incrementAndGet());
				t.setDaemon(true);
				return t;
			});
		}
		return pool;
	}
}
