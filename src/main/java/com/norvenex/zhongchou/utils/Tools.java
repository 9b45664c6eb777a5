/*
 * Implements the request and reply protocol. A parameter map becomes one Base64 JSON _data value
 * plus a token, sent as query parameters or appended to a page URL, and replies are recovered by
 * XOR with the token. The class also holds device helpers: the app version code, the status bar
 * height, downscaled image loading and saving an image to the gallery.
 */
package com.norvenex.zhongchou.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.content.Intent;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.norvenex.zhongchou.MyApplication;
import com.telrodex.util.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求与回复的协议：
 * 请求参数整体写成 JSON，Base64 后放在一个 "_data" 字段里，另带 "token" 字段（登录前为空），都在查询串中；
 * 回复是 JSON 的 UTF-8 字节与令牌逐字节异或后再 Base64（令牌为空时不变），由 Base64.decode 和 getString 还原。
 */
public class Tools {

	/** 普通请求：_data 加当前令牌 */
	public static RequestParams getParamsQueryNew(Map<String, String> params, Context context) {
		// Every normal request goes through buildParams with the stored token, while the login
		// variants pass an empty token.
		return buildParams(params, context, MyApplication.getToken());
	}

	public static RequestParams getParamsQuery(Map<String, String> params, Activity context) {
		return getParamsQueryNew(params, context);
	}

	/** 登录类请求：还没有令牌，回复不加密 */
	public static RequestParams getLoginParamsQueryNew(Map<String, String> params, Activity context) {
		// The token field is still sent, only empty, so the server sees the same set of fields.
		return buildParams(params, context, "");
	}

	public static RequestParams getLoginParamsQuery(Map<String, String> params, Activity context) {
		return getLoginParamsQueryNew(params, context);
	}

	private static RequestParams buildParams(Map<String, String> params, Context context, String token) {
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("_data", getParamsKeyString(params, context));
		rp.addQueryStringParameter("token", token);
		return rp;
	}

	/** 把参数表写成 "_data" 字段的值 */
	public static String getParamsKeyString(Map<String, String> params, Context context) {
		// A null map is sent as "{}", so the server always receives a JSON object.
		String json = new Gson().toJson(params == null ? new HashMap<String, String>() : params);
		// NO_WRAP keeps the value on one line; the DEFAULT flag would insert line breaks.
		return android.util.Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
	}

	/** 网页地址带上参数和令牌 */
	public static String getParamsUrl(Map<String, String> params, Context context, String url) {
		// The separator depends on whether the URL already has a query: "a.html" gets "?" and
		// "a.html?x=1" gets "&". Both values are URL-encoded because Base64 text can contain "+",
		// "/" and "=".
		return url + (url.contains("?") ? "&" : "?") + "_data=" + encode(getParamsKeyString(params, context))
				+ "&token=" + encode(MyApplication.getToken());
	}

	/** 网页地址带上当前用户 */
	public static String getParamsStrUrl(String url, Activity context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		return getParamsUrl(params, context, url);
	}

	/** 用令牌还原 Base64.decode 得到的回复 */
	public static String getString(String token, String s) {
		// ISO-8859-1 maps each char back to exactly the byte Base64.decode stored, so no byte is
		// lost before the XOR; only after it are the bytes read as UTF-8.
		return new String(xor(s.getBytes(StandardCharsets.ISO_8859_1), token), StandardCharsets.UTF_8);
	}

	/** 逐字节与令牌异或；令牌为空时原样返回 */
	public static byte[] xor(byte[] data, String token) {
		// A null token is treated like an empty one, and in both cases the input array itself is
		// returned rather than a copy.
		byte[] key = token == null ? new byte[0] : token.getBytes(StandardCharsets.UTF_8);
		if (key.length == 0) {
			return data;
		}
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// The key repeats over the data: with a 2-byte token, bytes 0, 2 and 4 use key[0], and
			// bytes 1, 3 and 5 use key[1]. XOR is its own inverse, so the same function both
			// encodes and decodes.
			out[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return out;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this branch is not reached.
			return "";
		}
	}

	public static int getVersionCode(Activity activity) {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns 0 when the package is not found.
			return 0;
		}
	}

	/** 状态栏高度 */
	public static int getStatusHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Returns 0 when the platform has no such dimension resource.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** 按 480x800 缩小读入图片 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without decoding any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// Doubles the sample size until halving again would bring the height below 800 and the
		// width below 480. A 2000-wide by 3000-high image stops at 4, which decodes to about 500
		// by 750.
		while (options.outHeight / (inSampleSize * 2) >= 800 || options.outWidth / (inSampleSize * 2) >= 480) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/** 保存图片到相册目录并通知图库 */
	public static void saveImageToGallery(Activity context, Bitmap bmp) {
		// Saves to a zhongchou folder at the external storage root, with the file named by the
		// current time in milliseconds.
		File appDir = new File(Environment.getExternalStorageDirectory(), "zhongchou");
		appDir.mkdirs();
		File file = new File(appDir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			// insertImage also adds a copy to the media store, alongside the file written here.
			MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
			UIHelper.ToastMessage(context, "下载成功" + file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			UIHelper.ToastMessage(context, "下载失败");
		}
		// The scan broadcast is sent after the try block, whether or not saving succeeded.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}
}
