/*
 * Wraps HTTP calls over Apache HttpClient and HttpURLConnection. The main paths are postRequest
 * and getRequest. Each first checks connectivity through LoginUtil, creates a new client, applies
 * the shared timeout and user agent, and runs the request through cookieManAndExeRequest. That
 * method loads the host's cookies from CookieUtil and stores the updated set back. A 302 is
 * followed by calling the same method again. Responses come back as plain strings, so callers tell
 * success from error text by parsing it as JSON.
 */
package com.telrodex.networktool;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 网络工具类（使用httpClient）
 * 
 * */
public class NetworkTool {
	public static String userAgent = "edp-i/2.0 Mozilla/5.0 (Linux; U; Android 2.3.6; en-us; Nexus S Build/GRK39F) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	/**
	 * Milliseconds, applied to both connect and socket timeouts by setTimout, so 10000 allows 10 s
	 * for each.
	 */
	public static int timeout = 10000;
	
	public static String getContent(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		// This method uses its own fixed 5 s timeouts instead of the shared timeout field.
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		HttpGet httpGet = new HttpGet(url);
		httpGet.setHeader("Cookie", CookieUtil.cookieStr);
		try {
			HttpResponse response = client.execute(httpGet);
			Header[] header = response.getHeaders("Set-Cookie");
			for (Header h : header) {
				// Set-Cookie headers are printed only; they are not saved into CookieUtil.
				System.out.println(h.getName() + ":" + h.getValue());
			}
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
				try {
					String line = null;
					while ((line = reader.readLine()) != null) {
						// Each line is re-terminated with "\n", so the result keeps line breaks,
						// with a trailing one.
						sb.append(line + "\n");
					}
				} finally {
					reader.close();
				}
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
		return sb.toString();
	}

	/* 以POST方法提交请求 */
	public static String post(String Url) throws Exception {
		String strResult = null;
		HttpPost httpRequest = new HttpPost(Url);
		// 利用NameValuePair设置请求参数，使用HttpEntity传输
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("par", "HttpClient_android_Post"));

		// The fixed form field is encoded as gb2312, unlike the UTF-8 used by postRequest.
		HttpEntity httpentity = new UrlEncodedFormEntity(params, "gb2312");
		// 设置请求参数
		httpRequest.setEntity(httpentity);
		HttpClient httpclient = new DefaultHttpClient(); // 获取默认的Httpclient
		// 获取并判定返回码
		HttpResponse httpResponse = httpclient.execute(httpRequest);
		if (httpResponse.getStatusLine().getStatusCode() == 200) // 判定为200
			// 则请求成功
		{
			// Any status other than 200 leaves the result null.
			strResult = EntityUtils.toString(httpResponse.getEntity()); // 获取文本信息
		}
		return strResult;
	}

	public static String postAndResult(String urlString) throws Exception {

		URL url = new URL(urlString);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

		// 允许输入
		urlConn.setDoInput(true);
		// 允许输出
		urlConn.setDoOutput(true);
		// 设置请求方式
		urlConn.setRequestMethod("POST");
		// POST请求不能使用缓存
		urlConn.setUseCaches(false);
		// 设置请求头
		urlConn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		urlConn.setRequestProperty("Charset", "utf-8");

		urlConn.connect();
		// 获得输出流
		DataOutputStream dop = new DataOutputStream(urlConn.getOutputStream());
		// Sends one fixed, URL-encoded param field; the body does not depend on any argument.
		dop.writeBytes("param=" + URLEncoder.encode("我是参数", "utf-8"));
		dop.flush();
		dop.close();
		BufferedReader bufferReader = null;
		String result = "";
		try {
			bufferReader = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));
			while (true) {
				String readLine = bufferReader.readLine();
				if (readLine != null) {
					// Lines are joined without separators, so line breaks in the response are
					// lost.
					result += readLine;
				} else {
					break;
				}
			}
		} finally {
			if (bufferReader != null) {
				bufferReader.close();
			}
			urlConn.disconnect();
		}
		return result;
	}

	/**
	 * 发起Post请求
	 * @param url 请求地址
	 * @param jsonParam json格式参数
	 * @return 如果成功则返回服务端返回的字符串，如果失败则返回错误信息
	 */

		public static String postRequest(String url, String jsonParam) {
			if (!LoginUtil.isNetworkConnected()) {
				// Offline gives "", which fails JSON parsing in callers such as checkLoginInfo.
				return "";
			}
			Map<String, Object> result = new HashMap<String, Object>();
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(url);
			try {
				// 添加请求参数
				NetworkTool.setTimout(httpClient, timeout); // 超时检测
				NetworkTool.setUserAgent(httpClient, userAgent);// usageragent
				HttpEntity httpEntity = new UrlEncodedFormEntity(
						postRequestExec(jsonParam), "UTF-8");
				postRequest.setEntity(httpEntity);

				HttpResponse postResponse = NetworkTool.cookieManAndExeRequest(httpClient,
						postRequest);

				// 使用httpClient发起请求
				if (postResponse.getStatusLine().getStatusCode() == 200) {

					result.put("status", "success");
					result.put("data", EntityUtils.toString(postResponse
							.getEntity()));
					Log.d("post-url", url);
					Log.d("post-data", result.get("data").toString());
				} else if (postResponse.getStatusLine().getStatusCode() == 302) {
					String location = postResponse.getFirstHeader("location")
							.getValue();// 重定向代码
					Log.d("post-url", url);
					Log.d("post-location", location);
					// Redirects are followed by recursion with the same parameters and a new
					// client. The outer client is shut down in the finally block only after the
					// nested call returns.
					return postRequest(location, jsonParam);

				} else {// 请求失败
					Log.i("post-url", url);
					result.put("status", "error");
					// Non-200, non-302 codes return text such as "Response StatusCode:500", not
					// JSON.
					result.put("data", "Response StatusCode:"
							+ postResponse.getStatusLine().getStatusCode());
				}
			} catch (Exception e) {// 异常
				Log.e("post-url", url);
				Log.e("post-error", e.getMessage() + "");
				result.put("status", "error");
				// Adding "" turns a null message into "null", so the data lookup below does not
				// fail.
				result.put("data", e.getMessage() + "");
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			result.get("data").toString();

			return result.get("data").toString();
		}

		public static String getRequest(String url) {
			if (!LoginUtil.isNetworkConnected()) {
				return "";
			}
			Map<String, Object> result = new HashMap<String, Object>();
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet getRequest = new HttpGet(url);

				NetworkTool.setTimout(httpClient, timeout); // 超时检测
				NetworkTool.setUserAgent(httpClient, userAgent);
				HttpResponse postResponse = NetworkTool.cookieManAndExeRequest(httpClient,
						getRequest);

				// 使用httpClient发起请求
				if (postResponse.getStatusLine().getStatusCode() == 200) {
					result.put("status", "success");
					String string = EntityUtils.toString(postResponse
							.getEntity());
					result.put("data", string);
					Log.d("post-url", url);
					Log.d("post-data", result.get("data").toString());
				} else if (postResponse.getStatusLine().getStatusCode() == 302) {
					String location = postResponse.getFirstHeader("location")
							.getValue();// 重定向代码
					Log.d("post-url", url);
					Log.d("post-location", location);
					// The redirect is re-issued as a GET to the Location value. A missing header
					// throws and is reported as an error.
					return getRequest(location);

				} else {// 请求失败
					Log.i("post-url", url);
					result.put("status", "error");
					result.put("data", "Response StatusCode:"
							+ postResponse.getStatusLine().getStatusCode());
				}
			} catch (Exception e) {// 异常
				Log.e("post-url", url);
				Log.e("post-error", e.getMessage() + "");
				result.put("status", "error");
				result.put("data", e.getMessage());
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

			// Success returns the raw body. Failures return JSON such as
			// {"status":"error","data":"Response StatusCode:404"}, which checkServerValid reads as
			// invalid.
			return "success".equals(result.get("status")) ? result.get("data")
					.toString() : new JSONObject(result).toString();
		}

		/**
		 * 将请求封装并发送，提取保存Cookie信息
		 * @param httpClient
		 * @param httpRequest
		 * @return 请求返回结果
		 */
		public static HttpResponse cookieManAndExeRequest(
				DefaultHttpClient httpClient, HttpRequestBase httpRequest)
				throws Exception {
			URI uri = httpRequest.getURI();
			
			// The authority is host plus any port, such as "host:8080", so the same host on
			// different ports keeps separate cookie lists.
			List<Cookie> cookies = CookieUtil.findCookies(uri.getAuthority());
			// 取出原有的cookie
			if (cookies != null) {
				for (Cookie cookie : cookies) {
					httpClient.getCookieStore().addCookie(cookie);
				}
			}

			HttpResponse postResponse = httpClient.execute(httpRequest);

			// cookie重新入库
			CookieUtil.addCookies(uri.getAuthority(), httpClient.getCookieStore()
					.getCookies());
			return postResponse;
		}

		/**
		 * 设置请求的超时时间
		 */
		public static void setTimout(HttpClient httpClient, int ms) {
			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, ms);
			HttpConnectionParams.setSoTimeout(httpParams, ms);
			Log.d("set-timeout", ms + " ms");
		}

	private static List<NameValuePair> postRequestExec(String jsonPara)
			throws Exception {
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		JSONObject jsonObject = new JSONObject(jsonPara);
		NameValuePair vPair = null;
		// Each top-level key becomes one form field. {"username":"a","password":"b"} becomes the
		// fields username=a and password=b. Nested objects or arrays are sent as their JSON text.
		Iterator<String> jsonKeys = jsonObject.keys();// 获取所有临时迭代器key
		String name = null;
		while (jsonKeys.hasNext()) {
			name = jsonKeys.next();
			vPair = new BasicNameValuePair(name, jsonObject.get(name)
					.toString());
			postParams.add(vPair);
			Log.d("json-name", vPair.getName());
		}
		return postParams;
	}

		/**
		 * 设置客户端使用Agent
		 */
		public static void setUserAgent(HttpClient httpClient, String userAgent) {
			HttpParams httpParams = httpClient.getParams();

			Log.d("set-userAgent", userAgent);
			HttpProtocolParams.setUserAgent(httpParams, userAgent);
		}

}
