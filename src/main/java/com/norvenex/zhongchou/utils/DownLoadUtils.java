/*
 * Downloads an update package to the app's external files dir on a worker thread, while a
 * non-cancelable progress dialog shows the bytes received. Afterwards it switches to the UI
 * thread, closes the dialog, and either toasts a failure or opens the package installer on the
 * file.
 */
package com.norvenex.zhongchou.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.telrodex.util.UIHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版安装包：显示进度，下载完成后打开安装界面。
 */
public class DownLoadUtils {

	public static void downLoadApk(final String url, final Activity activity) {
		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.setCancelable(false);
		pd.show();
		new Thread() {
			@Override
			public void run() {
				// The file name is fixed, so each download overwrites the previous one.
				final File file = new File(activity.getExternalFilesDir(null), "update.apk");
				boolean ok = false;
				HttpURLConnection conn = null;
				InputStream is = null;
				OutputStream os = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					// getContentLength is -1 when the server sends no length; clamping gives a max
					// of 0 instead of a negative value.
					pd.setMax(Math.max(conn.getContentLength(), 0));
					is = conn.getInputStream();
					os = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					// total counts bytes, and the dialog max is the content length in bytes, so
					// both use the same unit.
					int len, total = 0;
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
						total += len;
						pd.setProgress(total);
					}
					os.close();
					is.close();
					// ok is set only after the whole body is written, so any exception leaves it
					// false and the failure toast shows.
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeQuietly(os);
					closeQuietly(is);
					if (conn != null) {
						conn.disconnect();
					}
				}
				// A final copy is needed because the anonymous Runnable can only read final
				// locals.
				final boolean done = ok;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						if (!done) {
							UIHelper.ToastMessage(activity, "下载失败");
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}
				});
			}
		}.start();
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
