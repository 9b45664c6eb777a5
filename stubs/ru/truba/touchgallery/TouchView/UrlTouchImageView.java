/* Stand-in for the TouchGallery library (not served): only the members this app calls. */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.norvenex.zhongchou.utils.LruCacheUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A page holding a TouchImageView whose picture is read from a local path, a content/file Uri
 * or an http URL on a background thread and decoded with BitmapFactory; the picture is kept in the
 * app's memory cache under url + "big".
 */
public class UrlTouchImageView extends FrameLayout {

	private static final String TAG = "UrlTouchImageView";
	/** Larger pictures are sampled down to at most this many pixels a side. */
	private static final int MAX_SIDE = 2048;

	protected TouchImageView mImageView;

	public UrlTouchImageView(Context context) {
		super(context);
		mImageView = new TouchImageView(context);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public TouchImageView getImageView() {
		return mImageView;
	}

	public void setUrl(final String imageUrl) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					bitmap = decode(read(imageUrl));
				} catch (IOException e) {
					Log.w(TAG, "cannot load " + imageUrl, e);
					return;
				}
				if (bitmap != null) {
					// the app reads the shown picture back under url + "big" (ImageZSActivity's long-press QR decode)
					LruCacheUtils.getInstance().put(imageUrl + "big", bitmap);
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	private byte[] read(String imageUrl) throws IOException {
		InputStream in;
		HttpURLConnection conn = null;
		if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			in = conn.getInputStream();
		} else if (imageUrl.contains("://")) {
			in = getContext().getContentResolver().openInputStream(Uri.parse(imageUrl));
			if (in == null) {
				throw new IOException("no stream for " + imageUrl);
			}
		} else {
			in = new FileInputStream(imageUrl);
		}
		try {
			return in.readAllBytes();
		} finally {
			in.close();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
