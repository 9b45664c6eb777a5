/*
 * Wraps the parent uploader as a lazily created singleton. It adapts the parent's progress
 * callbacks to a listener interface whose methods all default to doing nothing, so a listener
 * overrides only what it needs.
 */
package com.norvenex.zhongchou.utils;

import android.content.Context;

import java.io.File;
import java.util.Map;

/**
 * 新版界面对 UploadImgUtil 的叫法：同一个上传，结果经 UploadListener 交回。
 * 监听者可用两种写法之一：onUploadStart / onUploadProgress / onUploadDone，
 * 或 onProgress / onError / postResult（postResult 成功时 code 为 0，失败时为负数）。
 */
public class ImageUploader extends UploadImgUtil {
	private static ImageUploader uploader;

	public static ImageUploader getInstance(Context context) {
		// The context argument is not used; every caller shares one instance and therefore one
		// current listener.
		if (uploader == null) {
			uploader = new ImageUploader();
		}
		return uploader;
	}

	/**
	 * Both setters register the listener on the parent, and either call replaces the previous
	 * listener.
	 */
	public void setListener(UploadListener listener) {
		setOnUploadProcessListener(listener);
	}

	public void setUploadListener(UploadListener listener) {
		setOnUploadProcessListener(listener);
	}

	public void upload(File file, String fileKey, String requestURL, Map<String, String> param) {
		uploadFile(file, fileKey, requestURL, param);
	}

	public interface UploadListener extends OnUploadProcessListener {
		default void onUploadStart(int fileSize) {
		}

		default void onUploadProgress(int uploadSize) {
		}

		default void onProgress(int uploadSize) {
		}

		default void onError(int code) {
		}

		default void postResult(int code, String result) {
		}

		@Override
		default void initUpload(int fileSize) {
			onUploadStart(fileSize);
		}

		@Override
		default void onUploadProcess(int uploadSize) {
			// Both progress methods are called on every tick, so a listener that overrides both
			// hears each tick twice.
			onUploadProgress(uploadSize);
			onProgress(uploadSize);
		}

		@Override
		default void onUploadDone(int responseCode, String message) {
			// Success maps to code 0, and any other response code is negated; a code of 3, for
			// example, arrives as -3 in both onError and postResult.
			if (responseCode == UPLOAD_SUCCESS_CODE) {
				postResult(0, message);
			} else {
				onError(-responseCode);
				postResult(-responseCode, message);
			}
		}
	}
}
