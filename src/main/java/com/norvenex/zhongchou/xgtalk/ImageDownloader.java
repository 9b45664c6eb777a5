/*
 * Loads images for URLs and local files into ImageViews, RequestListener callbacks or returned
 * bitmaps, checking NativeImageLoader's memory cache (on some paths), then a file per URL on
 * external storage, then HTTP. On a miss, a URL is recorded in mUrlQueue, the waiting view or
 * listener is stored under that URL, and a message is posted to a handler thread. That thread
 * hands the URL to one of 20 single-use worker threads. The worker downloads the bytes and passes
 * them to InitImgTask, whose onPostExecute shows the image, notifies the waiter, saves the bytes
 * to disk and clears the URL's entries. The object is a singleton built by getInstance and reset
 * by destroy.
 */
package com.norvenex.zhongchou.xgtalk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvenex.zhongchou.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageDownloader {

	private static ImageDownloader imageDownloader = null;
	private static final int POOL_SIZE = 20;
	/**
	 * URLs whose fetch is in flight, holding at most 100; a queued URL is not fetched a second
	 * time until InitImgTask removes it.
	 */
	private BlockingQueue<String> mUrlQueue = new ArrayBlockingQueue<String>(
			100);
	/**
	 * Views waiting for a URL; while an entry exists, later view requests for the same URL are
	 * ignored and only this view receives the image.
	 */
	private ConcurrentHashMap<String, ImageView> imgViewMap = new ConcurrentHashMap<String, ImageView>();
	/**
	 * Worker pool keyed "0" to "19"; getWorker replaces finished threads under their key, since a
	 * Thread can be started only once.
	 */
	private ConcurrentHashMap<String, FetchImgThread> imgMap = new ConcurrentHashMap<String, FetchImgThread>();
	private ConcurrentHashMap<String, RequestListener> imgViewListenerMap = new ConcurrentHashMap<String, RequestListener>();
	/**
	 * Adapters refreshed once their URL's fetch completes; each entry is removed after it is
	 * notified.
	 */
	private ConcurrentHashMap<String, BaseAdapter> imgViewAdapterMap = new ConcurrentHashMap<String, BaseAdapter>();
	private Context context;
	private ImgHandlerThread mTask = null;
	private Handler taskHandler = null;

	/**
	 * Creates all 20 workers unstarted and starts the handler thread first, because
	 * HandlerThread.getLooper waits until the started thread has prepared its looper.
	 */
	private ImageDownloader(Context context) {
		this.context = context;
		for (int i = 0; i < POOL_SIZE; i++) {
			FetchImgThread t = new FetchImgThread();
			imgMap.put(String.valueOf(i), t);
		}
		if (mTask == null) {
			mTask = new ImgHandlerThread("imgtask");
			mTask.setDaemon(true);
			mTask.start();
			taskHandler = new Handler(mTask.getLooper(), mTask);
		}
	}

	/**
	 * The download result reaches the views and listeners through InitImgTask.onPostExecute; its
	 * doInBackground does no work.
	 */
	private void initImg(String url, byte[] os) {
		InitImgTask task = new InitImgTask(url, os);
		task.execute("");
	}

	/**
	 * Synchronized so concurrent first calls build only one instance; on later calls the context
	 * argument is ignored.
	 */
	public synchronized static ImageDownloader getInstance(Context context) {
		if (imageDownloader == null) {
			imageDownloader = new ImageDownloader(context);
		}
		return imageDownloader;
	}

	/**
	 * After the pool is cleared, getWorker finds no thread, so URLs posted before the looper stops
	 * are dropped. Clearing the static field lets the next getInstance build a fresh pool and
	 * handler thread.
	 */
	public void destroy() {
		if (!imgViewMap.isEmpty()) {
			imgViewMap.clear();
		}

		if (!imgMap.isEmpty()) {
			imgMap.clear();
		}

		if (!mUrlQueue.isEmpty()) {
			mUrlQueue.clear();
		}
		if (mTask != null) {
			mTask.getLooper().quit();
			mTask = null;
		}
		imageDownloader = null;
		System.gc();
	}

	/**
	 * Null or empty arrays are not written, and write errors are printed rather than thrown.
	 */
	public void addBitmapToCache(String url, byte[] os) {
		if (os != null && os.length > 0) {
			try {
				SaveIMG(os, url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A disk hit is also decoded and handed to NativeImageLoader's memory cache; if decoding runs
	 * out of memory, the bytes are still returned. A missing or empty file yields null.
	 */
	private byte[] getBitmapFromCache(String url) {
		byte[] bitmap = null;
		if (TextUtils.isEmpty(url)) {
			return bitmap;
		} else {
			bitmap = GetIMG(url);
			if (bitmap != null && bitmap.length > 0) {
				try {
					NativeImageLoader.getInstance().addBitmapToMemoryCache(
							url,
							BitmapFactory.decodeByteArray(bitmap, 0,
									bitmap.length));
				} catch (OutOfMemoryError e) {
					System.gc();
				}
			} else {
				bitmap = null;
			}
		}

		return bitmap;
	}

	/**
	 * Blocking call that reads from disk or the network, so it must run off the main thread. Bytes
	 * found on disk are written back again, and a failed download gives null, which
	 * addBitmapToCache skips.
	 */
	public byte[] download(Context c, String url) {
		// Spaces become %20 before the lookup, so the disk file name and the request use the same
		// string.
		if (!TextUtils.isEmpty(url) && url.contains(" ")) {
			url = url.replace(" ", "%20");
		}
		byte[] bitmap = getBitmapFromCache(url);
		if (bitmap == null) {
			bitmap = downloadBitmap(url);
		}
		addBitmapToCache(url, bitmap);
		return bitmap;
	}

	/**
	 * Returns true only when the URL is already queued. When the queue holds 100 URLs, add throws
	 * IllegalStateException, the catch drops the oldest URL, and false is returned without queuing
	 * this one. For example, a 101st URL evicts the head and its fetch still proceeds.
	 */
	private boolean checkDupliUrl(String url) {
		boolean isExist = false;
		try {
			if (mUrlQueue.contains(url)) {
				isExist = true;
			} else {
				mUrlQueue.add(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mUrlQueue.poll();
		}
		return isExist;
	}

	/**
	 * Fills the view from the memory cache, then from disk. On a full miss, the view is recorded
	 * and what 1001 is posted; an empty URL shows default_icon at once.
	 */
	public void fetchLocalImg(Context c, String url, ImageView imageView) {
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(R.drawable.default_icon);
			return;
		} else {
			Bitmap bitmap = null;
			byte[] os = null;

			try {
				bitmap = NativeImageLoader.getInstance()
						.getBitmapFromMemCache(url);
				if (bitmap == null) {
					// 如果缓存中没有
					os = getBitmapFromCache(url);

					if (os == null) {
						// If another view already waits for this URL, this view is left unchanged.
						if (!imgViewMap.containsKey(url)) {
							if (!checkDupliUrl(url)) {
								imgViewMap.put(url, imageView);
								if (mTask != null) {
									android.os.Message msg = taskHandler.obtainMessage();
									msg.what = 1001;
									msg.obj = url;
									taskHandler.sendMessage(msg);
								}
							}
						}
					} else {
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						try {
							bitmap = BitmapFactory.decodeByteArray(os, 0,
									os.length);

							imageView.setImageBitmap(bitmap);
						} catch (OutOfMemoryError e) {
							System.gc();
						}
					}
				} else {
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same lookups as fetchLocalImg, but the result is returned. On a miss it returns null and
	 * only starts a fetch without recording a view, so InitImgTask just saves the bytes to disk,
	 * and a later call finds them there.
	 */
	public Bitmap fetchLocalPho(Context c, String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		} else {
			Bitmap bitmap = null;
			byte[] os = null;

			try {
				bitmap = NativeImageLoader.getInstance()
						.getBitmapFromMemCache(url);

				if (bitmap == null) {
					// 如果缓存中没有
					os = getBitmapFromCache(url);

					if (os == null) {
						if (!imgViewMap.containsKey(url)) {
							if (!checkDupliUrl(url)) {
								if (mTask != null) {
									android.os.Message msg = taskHandler.obtainMessage();
									msg.what = 1001;
									msg.obj = url;
									taskHandler.sendMessage(msg);
								}
							}
						}
					} else {
						try {
							bitmap = BitmapFactory.decodeByteArray(os, 0,
									os.length);
						} catch (OutOfMemoryError e) {
							System.gc();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return bitmap;
		}

	}

	/**
	 * True when java.net.URL can parse the string, which needs a protocol it knows; null or a bare
	 * path throws inside the try and gives false.
	 */
	private boolean isURL(String url) {
		try {
			URL u = new URL(url);
			u.toString();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The listener is stored before the lookup, so for a URL already in flight it replaces the
	 * earlier listener and only the newest one is called. It receives onResult(0, null) on a disk
	 * hit, or later 0 or -1 from InitImgTask, and never the bytes.
	 */
	public void download(Context c, String url, RequestListener listener) {
		// isURL rejects null and empty strings first, so the isEmpty test here never decides the
		// result.
		if (!isURL(url) || TextUtils.isEmpty(url)) {
			return;
		}
		if (!TextUtils.isEmpty(url) && url.contains(" ")) {
			url = url.replace(" ", "%20");
		}

		try {
			imgViewListenerMap.put(url, listener);

			byte[] os = getSDFromCache(url);

			if (os == null) {
				if (!checkDupliUrl(url) && mTask != null) {
					android.os.Message msg = taskHandler.obtainMessage();
					msg.what = 1000;
					msg.obj = url;
					taskHandler.sendMessage(msg);
				}
			} else {
				if (imgViewListenerMap.containsKey(url)) {
					imgViewListenerMap.get(url).onResult(0,
							null);
					imgViewListenerMap.remove(url);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return;
	}

	/**
	 * Disk-only lookup that, unlike getBitmapFromCache, leaves the memory cache untouched; empty
	 * files count as misses.
	 */
	private byte[] getSDFromCache(String url) {
		byte[] os = null;
		if (TextUtils.isEmpty(url)) {
			return os;
		} else {
			os = GetIMG(url);
			if (os == null || os.length <= 0) {
				os = null;
			}
		}

		return os;
	}

	/**
	 * Starts at disk, skipping the memory cache; strings that are not URLs, including null and
	 * empty ones, show default_icon.
	 */
	public void download(Context c, String url, ImageView imageView) {
		if (!isURL(url)) {
			imageView.setImageResource(R.drawable.default_icon);
			return;
		}
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(R.drawable.default_icon);
			return;
		} else {
			if (!TextUtils.isEmpty(url) && url.contains(" ")) {
				url = url.replace(" ", "%20");
			}
			byte[] os = null;

			try {
				os = getBitmapFromCache(url);

				if (os == null) {
					// 如果缓存中没有
					if (!imgViewMap.containsKey(url)) {
						if (!checkDupliUrl(url)) {
							imgViewMap.put(url, imageView);
							if (mTask != null) {
								android.os.Message msg = taskHandler.obtainMessage();
								msg.what = 1000;
								msg.obj = url;
								taskHandler.sendMessage(msg);
							}
						}
					}
				} else {
					Bitmap bitmap = null;
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					try {
						bitmap = BitmapFactory.decodeByteArray(os, 0,
								os.length);

						imageView.setImageBitmap(bitmap);
					} catch (OutOfMemoryError e) {
						System.gc();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Bypasses mUrlQueue and the worker pool: every miss starts its own FetchDatuTask, so repeated
	 * calls for one URL each download it.
	 */
	public void downloadDatu(Context c, String url, ImageView itemView) {
		if (url == null) {
			return;
		}
		if (!TextUtils.isEmpty(url) && url.contains(" ")) {
			url = url.replace(" ", "%20");
		}

		byte[] os = null;
		try {
			// 首先尝试从本地内存获取
			os = getBitmapFromCache(url);
			if (os == null) {
				FetchDatuTask task = new FetchDatuTask(c, itemView);
				task.execute(url);
			} else {
				try {
					Bitmap bitmap = BitmapFactory.decodeByteArray(os, 0,
							os.length);
					itemView.setImageBitmap(bitmap);
				} catch (OutOfMemoryError e) {
					System.gc();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
		}
	}

	public void downloadLoacalDatu(Context c, String path,
			ImageView itemView) {
		BitmapTask task = new BitmapTask(c, path, itemView);
		task.execute("");
	}

	/**
	 * Maps EXIF orientation to clockwise degrees. Normal, flipped or transposed values, a missing
	 * tag or an unreadable file all give 0.
	 */
	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Rotates with filtering into a new bitmap; for example, 90 degrees turns 400x300 into
	 * 300x400. If memory runs out, the original bitmap is returned unrotated.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		return returnBm;
	}

	/**
	 * Decodes a local file path in the background, then applies its EXIF rotation when the result
	 * is shown.
	 */
	class BitmapTask extends AsyncTask<String, Void, Bitmap> {
		String url = "";
		ImageView itemView;
		Context c;

		public BitmapTask(Context c, String url, ImageView itemView) {
			this.url = url;
			this.itemView = itemView;
			this.c = c;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			 BitmapFactory.Options opts = new BitmapFactory.Options(); //创建解析图片参数对象  
			 opts.inJustDecodeBounds = true;//设置只获取尺寸而不解析图片  
			 opts.inPreferredConfig = Bitmap.Config.RGB_565;//设置图片格式  
			 try{
	        	        // With inJustDecodeBounds set, decodeFile returns null and only fills in
	        	        // the size fields of opts.
	        	        Bitmap mBitmap = BitmapFactory.decodeFile(url, opts); //解析图片获取尺寸，但不解析图片  
	        	        SoftReference<Bitmap> mReference = new SoftReference<Bitmap>(mBitmap); 
	        	        opts.inJustDecodeBounds = false;
	        	        mBitmap  = mReference.get(); 
	        	        // The full decode reuses opts with RGB_565, 2 bytes per pixel, so
	        	        // 1000x1000 takes about 2 MB rather than 4 MB in ARGB_8888.
	        	        mBitmap = BitmapFactory.decodeFile(url, opts); //传入要解析的图片路径和设置好的参数对象到解析图片函数中解析图片  
	        	        return mBitmap;
			 }catch(OutOfMemoryError e){
			    	System.gc();
			  }
			return null;
		}

		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (itemView != null && result != null) {
				// The EXIF header is read here, on the main thread, from the same path.
				int degree = getBitmapDegree(url);
				if (degree != 0) {
					itemView.setImageBitmap(rotateBitmapByDegree(result, degree));
				} else {
					itemView.setImageBitmap(result);
				}
			}
		}

	};

	/**
	 * Returns the response body only for status 200; any other status, an empty entity or an
	 * exception gives null.
	 */
	private byte[] downloadBitmap(String url) {
		final HttpClient client = new DefaultHttpClient();

		HttpGet getRequest = null;
		HttpEntity entity = null;
		InputStream inputStream = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] bs = null;
		// get a bitmap from passed URL
		try {
			getRequest = new HttpGet(url);
			// Read timeout of 20000 ms, 20 seconds, set through the HttpClient parameter key for
			// socket timeout.
			client.getParams().setParameter("http.socket.timeout", 20000);

			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				entity = response.getEntity();
				if (entity != null) {
					inputStream = entity.getContent();
					byte[] data = new byte[1024];
					int len = -1;
					// Copies the body in 1 KB chunks until read returns -1.
					while ((len = inputStream.read(data)) != -1) {
						os.write(data, 0, len);
					}
					bs = os.toByteArray();

				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (entity != null) {
					entity.consumeContent();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (getRequest != null) {
					// Aborting after the body is consumed releases the request's connection on
					// every exit path.
					getRequest.abort();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bs;
	}

	/**
	 * Downloads on the background thread. When it finishes it saves and shows the image, or shows
	 * default_icon when nothing arrived.
	 */
	private class FetchDatuTask extends AsyncTask<String, Void, byte[]> {

		private ImageView view;
		private Context context;
		private String url;

		public FetchDatuTask(Context c, ImageView itemView) {
			context = c;
			view = itemView;
		}

		protected byte[] doInBackground(String... params) {
			// Stored in the field so onPostExecute can save the bytes under the same URL.
			url = params[0];
			if (url == null) {
				return null;
			}
			return downloadBitmap(url);
		}

		protected void onPostExecute(byte[] bitmap) {
			if(bitmap != null && bitmap.length > 0){
				addBitmapToCache(url, bitmap);
			
				try {
					
					Bitmap mbitmap = BitmapFactory.decodeByteArray(bitmap, 0,
							bitmap.length);
					view.setImageBitmap(mbitmap);
				
				} catch (OutOfMemoryError e) {
					System.gc();
				}
				
			}else {

				view.setImageBitmap(BitmapFactory.decodeResource(context
						.getResources(), R.drawable.default_icon));
			}

		}

	}

	/**
	 * The file name is MD5.MD5Encode of the URL plus ".r", inside a fixed folder on external
	 * storage that the first save creates; an existing file is overwritten. An empty URL is
	 * skipped, and a null one throws NullPointerException, which addBitmapToCache catches.
	 */
	public static void SaveIMG(byte[] os, String URLStr) {
		if (URLStr.equals("")) {
			return;
		}

		String str = MD5.MD5Encode(URLStr);

		String path = Environment.getExternalStorageDirectory().getPath();
		path += "/tencent/imdemo/resource/";

		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		path += (str + ".r");

		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(new File(path)),
					1024);
			bos.write(os);
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Builds the same path as SaveIMG, so the URL must match exactly, %20 included. It returns
	 * null when the file is absent or reading fails or runs out of memory, and a zero-length array
	 * for an empty file, which callers treat as a miss.
	 */
	public static byte[] GetIMG(String URLStr) {
		String str = MD5.MD5Encode(URLStr);

		String path = Environment.getExternalStorageDirectory().getPath();
		Log.d("devuser test", "str = " + str);
		path += "/tencent/imdemo/resource/" + str + ".r";
		File file = new File(path);
		byte[] fileByte = null;
		FileInputStream fis = null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		if (!file.exists()) {
			Log.d("devuser test", "!!!!!!!!!!!! !file.exists");
		} else {

			try {
				byte[] buffer = new byte[1024];
				int len = -1;
				fis = new FileInputStream(file);
				while ((len = fis.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				fileByte = os.toByteArray();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
			      System.gc();
			}  finally {
				try {
					if (fis != null) {
						fis.close();
					}

					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return fileByte;
	}




	/**
	 * Single-use worker: setUrl must run before start. It passes null to initImg on failure, so
	 * the URL's waiting entries are cleared either way.
	 */
	private class FetchImgThread extends Thread {
		private String url = "";

		public FetchImgThread() {
			setDaemon(true);
		}

		public void setUrl(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			if (!TextUtils.isEmpty(url)) {
				byte[] bitmap = downloadBitmap(url);
				if (bitmap != null && bitmap.length > 0) {
					initImg(url, bitmap);
				} else {
					initImg(url, null);
				}
			}
		}

	}

	/**
	 * onPostExecute settles one URL: it fills any waiting view, or shows default_icon on failure,
	 * calls its listener with 0 or -1, refreshes its adapter, drops its entries and saves
	 * non-empty bytes to disk.
	 */
	class InitImgTask extends AsyncTask<String, String, byte[]> {
		String url = "";
		byte[] os;

		public InitImgTask(String url, byte[] os) {
			this.url = url;
			this.os = os;
		}

		@Override
		protected byte[] doInBackground(String... params) {					
			return null;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			if (!TextUtils.isEmpty(url)) {
				if (imgViewMap.containsKey(url)) {
					ImageView iv = imgViewMap.get(url);
					if (iv != null) {
						iv.setScaleType(ImageView.ScaleType.FIT_XY);
						if (os == null || os.length == 0) {
							iv.setImageResource(R.drawable.default_icon);
						} else {
							try {
								iv.setImageBitmap(BitmapFactory
										.decodeByteArray(os, 0, os.length));
							} catch (OutOfMemoryError e) {
								System.gc();
							}
						}

						try {
							if (mUrlQueue.contains(url)) {
								mUrlQueue.remove(url);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (imgViewListenerMap.containsKey(url)) {
						imgViewListenerMap.get(url).onResult(
								(os != null && os.length > 0) ? 0 : -1, null);
						imgViewListenerMap.remove(url);
					}

					if (imgViewAdapterMap.containsKey(url)) {
						imgViewAdapterMap.get(url)
								.notifyDataSetChanged();
						imgViewAdapterMap.remove(url);
					}

					imgViewMap.remove(url);
				}

				// Removed even when no view waited, as for listener or fetchLocalPho requests, so
				// later requests can fetch this URL again.
				mUrlQueue.remove(url);

				if (os != null && os.length > 0) {
					Log.i("test", " os = " + os
							+ " url = " + url + "imgViewListenerMap.containsKey(url) = " + imgViewListenerMap.containsKey(url));
					// Listener requests record no view, so they are answered here rather than in
					// the block above.
					if (imgViewListenerMap.containsKey(url)) {
						imgViewListenerMap.get(url).onResult(
								0, null);
						imgViewListenerMap.remove(url);
					}
					addBitmapToCache(url, os);
				} else {
					if (imgViewListenerMap.containsKey(url)) {
						imgViewListenerMap.get(url).onResult(
								-1, null);
						imgViewListenerMap.remove(url);
					}
				}
			}
		}
	}

	class ImgFetchThread extends HandlerThread implements Handler.Callback {

		public ImgFetchThread(String name) {
			super(name);
		}

		@Override
		public boolean handleMessage(android.os.Message msg) {
			return false;
		}

	}

	/**
	 * Runs as the Handler.Callback of taskHandler, so handleMessage executes on this thread, and
	 * its blocking join stalls only this message queue, not the caller.
	 */
	private class ImgHandlerThread extends HandlerThread implements
			Handler.Callback {

		public ImgHandlerThread(String name) {
			super(name);
		}

		/**
		 * Returns false when getLooper gives null, as when the thread is not alive.
		 */
		public boolean quit() {
			boolean isQuit = false;
			Looper l = getLooper();
			if (l != null) {
				l.quit();
				isQuit = true;
			}
			return isQuit;
		}

		/**
		 * A Thread can be started only once, so a NEW worker is used as is and a TERMINATED one is
		 * replaced by a fresh thread under the same key. When all 20 are running, this returns
		 * null and handleMessage waits for a running worker to finish.
		 */
		public FetchImgThread getWorker() {
			FetchImgThread t = null;
			Set<String> keys = imgMap.keySet();
			for (Iterator<String> it = keys.iterator(); it.hasNext();) {
				String key = it.next();
				// ConcurrentHashMap iterates keys in no fixed order, so the worker chosen need not
				// be the lowest-numbered free one.
				State state = imgMap.get(key).getState();
				if (State.NEW == state) {
					t = imgMap.get(key);
					t.setName("FetchImgThread-" + key);
					break;
				} else if (State.TERMINATED == state) {
					t = new FetchImgThread();
					t.setName("FetchImgThread-" + key);
					imgMap.put(key, t);
					break;
				}
			}

			return t;
		}

		@Override
		public boolean handleMessage(android.os.Message msg) {
			// Both what 1000 and 1001, which the local fetch methods send, start a fetch.
			if (msg.what == 1000 || msg.what == 1001) {
				String url = (String) msg.obj;
				if (!TextUtils.isEmpty(url)) {
					FetchImgThread f = getWorker();
					// When all workers are running, wait for one to finish. Returning false drops
					// the URL only when no worker is left, as after destroy.
					if (f == null) {
						// Reaching here means no worker is NEW or TERMINATED. After join returns,
						// that worker is TERMINATED, so the second getWorker call replaces it,
						// unless the pool has been cleared.
						Iterator<FetchImgThread> busy = imgMap.values().iterator();
						if (busy.hasNext()) {
							try {
								busy.next().join();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						f = getWorker();
					}
					if (f == null) {
						return false;
					} else {
						// The URL is set before start so run reads it; each worker is started at
						// most once.
						f.setUrl(url);
						f.start();
					}
				}
			}
			return true;
		}

	}

}
