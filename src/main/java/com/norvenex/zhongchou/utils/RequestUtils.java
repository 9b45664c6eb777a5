/*
 * Provides alias methods for building request parameters, building upload form fields and decoding
 * replies, all delegating to Tools. It also holds a bitmap loader and a time formatter.
 */
package com.norvenex.zhongchou.utils;

import android.app.Activity;
import android.content.Context;

import com.lidroid.xutils.http.RequestParams;
import com.norvenex.zhongchou.MyApplication;

import java.util.Map;

/**
 * 新版界面的请求工具，协议与 Tools 相同。
 */
public class RequestUtils {

	/**
	 * All three builders return identical parameters: _data plus the current token.
	 */
	public static RequestParams buildParams(Map<String, String> params, Activity activity) {
		return Tools.getParamsQueryNew(params, activity);
	}

	public static RequestParams getRequestParams(Map<String, String> params, Activity activity) {
		return Tools.getParamsQueryNew(params, activity);
	}

	public static RequestParams buildRequestParams(Map<String, String> params, Activity activity) {
		return Tools.getParamsQueryNew(params, activity);
	}

	/** 上传图片的表单参数：参数表写成一个 "_data" 字段（同 Tools.getParamsKeyString），令牌由上传工具加上 */
	public static Map<String, String> buildUploadParams(Map<String, String> params, Activity activity) {
		// Unlike the query builders, this map carries no token field.
		Map<String, String> fields = new java.util.HashMap<String, String>();
		fields.put("_data", Tools.getParamsKeyString(params, activity));
		return fields;
	}

	public static Map<String, String> getUploadParams(Map<String, String> params, Activity activity) {
		return buildUploadParams(params, activity);
	}

	/** 用所给的密钥还原 ResponseDecoder.decode 的结果 */
	public static String decrypt(String key, String body) {
		// key must be the token the reply was encoded with, and body must already have passed
		// through ResponseDecoder.decode.
		return Tools.getString(key, body);
	}

	public static String decode(String key, String body) {
		return Tools.getString(key, body);
	}

	/** 用当前令牌还原 */
	public static String decryptResponse(Context context, String body) {
		// The context is not used; the token comes from MyApplication.
		return Tools.getString(MyApplication.getToken(), body);
	}

	public static String parseResponse(Context context, String body) {
		return decryptResponse(context, body);
	}

	/** 读出本地图片 */
	public static android.graphics.Bitmap loadBitmap(String path) {
		// BitmapFactory.decodeFile returns null when the file cannot be decoded.
		return android.graphics.BitmapFactory.decodeFile(path);
	}

	/** 服务端的时间（秒）显示为日期时间 */
	public static String formatTime(long seconds) {
		// Seconds are scaled to milliseconds and shown in the device's default time zone.
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(seconds * 1000));
	}
}
