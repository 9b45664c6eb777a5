/*
 * Keeps a process-wide map from a key string to a list of cookies. NetworkTool uses that key as a
 * request URI's authority, such as host:port. Because each request uses a new HTTP client, this
 * map is what carries cookies from one request to the next. Lists are stored and replaced whole,
 * never merged.
 */
package com.telrodex.networktool;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.cookie.Cookie;

public class CookieUtil {

	/**
	 * A preset Cookie header value that NetworkTool.getContent sends as-is.
	 */
	public static String cookieStr;

	/** 存储cookie的map */
	private static Map<String, List<Cookie>> cookies = new HashMap<String, List<Cookie>>();

	/** 查找是否存在该cookie */
	public static List<Cookie> findCookies(String url) {
		return cookies.get(url);
	}

	/** 查找针对指定url的cookie字符串 */
	public static String findCookiesString(String url) {
		Log.d("cookieUtil-find", url);
		return toString(findCookies(url));
	}

	/** 获取所有网站的url */
	public static String[] getAllUrl() {
		// An empty map gives a zero-length array. Otherwise keys are returned in HashMap iteration
		// order, which is not insertion order.
		String[] res = new String[cookies.size()];
		if (cookies.size() != 0) {
			int i = 0;
			Set<String> urlSet = cookies.keySet();
			for (String url : urlSet) {
				res[i++] = url;
			}
			return res;
		}
		return res;
	}

	/** 给新的网页添加相关的cookie */
	public static void addCookies(String url, List<Cookie> cookie) {
		if (findCookies(url) == null) {
			Log.d("cookieUtil-add", url + ":" + toString(cookie));
		} else {
			Log.d("cookieUtil-update", url + ":" + toString(cookie));
		}
		// Replaces any earlier list for the key instead of merging cookies into it.
		cookies.put(url, cookie);
	}

	/** 查找所有的网页cookie */
	public static Map<String, List<Cookie>> findAll() {
		// Returns the live map itself, so changes made by callers affect every later lookup.
		return cookies;
	}

	/** 重置指定页面的cookie */
	public static void reset(String url) {
		cookies.remove(url);
	}

	/** 重置所有cookie* */
	public static void reset() {
		cookies.clear();
	}

	/** cookie对象转换成可直接使用的string格式 */
	private static String toString(List<Cookie> cookies) {
		StringBuffer sb = new StringBuffer("");
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				// Two cookies a=1 and b=2 give "a=1;b=2;". A null list gives "".
				sb.append(cookie.getName()).append("=").append(cookie.getValue())
						.append(";");
			}
		}
		Log.d("cookieUtil-toString", sb.toString());
		return sb.toString();
	}

	public CookieUtil() {
		super();
	}
}
