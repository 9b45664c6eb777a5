/*
 * Writes given HTML text to a fixed private file, replacing any earlier copy.
 */
package com.norvenex.zhongchou.utils;

import android.content.Context;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件工具
 */
public class FileUtils {
	/** 众筹介绍页的文件名，CrowdfundingIntroductActivity 从 files 目录读它 */
	public static final String HTML_FILE_NAME = "crowdfundingIntro.html";

	/** 把网页内容存到 files 目录 */
	public static void saveHtmlFile(String content, Context context) {
		// Null content returns early and keeps whatever file was saved before.
		if (content == null) {
			return;
		}
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces the file's content rather than appending to it.
			fos = context.openFileOutput(HTML_FILE_NAME, Context.MODE_PRIVATE);
			fos.write(content.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}
}
