/*
 * Shows a list of image URLs from the launching intent in a swipeable pager, keeps a
 * "current/total" counter in step with the page, and saves the current image on request. Saving
 * first looks up a DiskLruCache entry keyed by the image URL and copies it into a folder on
 * external storage; on a miss, SaveTask downloads and downsamples the image off the main thread.
 * mHandler is given to both the pager adapter and ZxingUtils, and a message with what 17 carrying
 * a zxing Result opens a one-item dialog that leads to getZxingContent. getZxingContent is static
 * and dispatches scanned text by its prefix either to a server request, whose reply ScanCallBack
 * routes to onScanSuccess or onScanFaile, or to another activity.
 */
package com.norvenex.zhongchou;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.adapter.UrlPagerAdapter;
import com.norvenex.zhongchou.cache.DiskLruCache;
import com.norvenex.zhongchou.cache.DiskLruCacheUtils;
import com.norvenex.zhongchou.entity.BookScanResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.utils.ZxingUtils;
import com.norvenex.zhongchou.views.MyViewPager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.TouchView.InputStreamWrapper;

public class ImageZSActivity extends BaseActivity {
	@ViewInject(R.id.gallery_vp)
	GalleryViewPager galleryViewPager;
	@ViewInject(R.id.imagezs_tv)
	TextView tv_imgs;
	
	@ViewInject(R.id.doownload_img)
	ImageButton downLoadImg;

	
	/**
	 * Filled only in non-array mode, where each entry is a suffix that gets joined to the imgPre
	 * extra.
	 */
	private String []imgURLs;
	/**
	 * Indexes match pager positions, so onClick finds the current image with getCurrentItem(); in
	 * array mode the intent's own list replaces this one.
	 */
	List<String> urls = new ArrayList<String>();
	/**
	 * Read once in onCreate and reused for the counter text and the offscreen page limit.
	 */
	private int urlsSize = 0;
	
	private ZxingUtils mZxingUtils;
	/**
	 * Queried in onClick with the full image URL as the key.
	 */
	private DiskLruCacheUtils diskLruCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Start page, 0-based; the counter adds 1 when showing it.
		int position = getIntent().getIntExtra("position", 0);
		boolean isArray = getIntent().getBooleanExtra("array", false);
		String imgPre = getIntent().getStringExtra("imgPre");
		setContentView(R.layout.start3);
		ViewUtils.inject(this);
		mZxingUtils = new ZxingUtils(mHandler);
		diskLruCache = MyApplication.getDiskLruCache();
		// The "array" flag decides the form of the "urls" extra: a serializable list of full URLs,
		// or a String array of suffixes.
		if(isArray){
			urls = (List<String>) getIntent().getSerializableExtra("urls");
		}else{
			imgURLs = getIntent().getStringArrayExtra("urls");
			
			// For example, imgPre "p/" with entries "a.jpg" and "b.jpg" gives "p/a.jpg" and
			// "p/b.jpg".
			for(String url : imgURLs){
				urls.add(imgPre+url);
			}
			
		}
		urlsSize = urls.size();
		// With no images, the counter and save button are hidden, because onClick reads urls at
		// the current item.
		if(urlsSize == 0){
			tv_imgs.setVisibility(View.GONE);
			downLoadImg.setVisibility(View.GONE);
		}else{
			// Position 2 of 5 images shows "3/5".
			tv_imgs.setText((position+1)+"/"+urlsSize);
		}
		
		downLoadImg.setOnClickListener(this);
		UrlPagerAdapter up = new UrlPagerAdapter(this, urls,mHandler);
		// A limit equal to the image count keeps every page loaded once it is created.
		galleryViewPager.setOffscreenPageLimit(urlsSize);
		galleryViewPager.setAdapter(up);
		galleryViewPager.setCurrentItem(position);
		galleryViewPager.setClickable(true);
		galleryViewPager.setOnClickListener(this);
		galleryViewPager.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the counter in step as the user swipes, using the same 1-based form as
				// onCreate.
				tv_imgs.setText((position + 1) + "/" + urlsSize);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		downLoadImg.setOnClickListener(this);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is false while this screen is resumed and is set back to true when it is
		// destroyed.
		swipeBackLayout.sliding = false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		swipeBackLayout.sliding = true;
	}
	/**
	 * The list has one item, and tapping it hands the decoded text to getZxingContent; touching
	 * outside closes the dialog without acting.
	 */
	private void showDialog(final com.google.zxing.Result result) {
		final String[] items = { "识别二维码" };
		
		if (items.length > 0) {
			AlertDialog dialog = new AlertDialog.Builder(this).setItems(items,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (items[which].equals("识别二维码")) {
								getZxingContent(ImageZSActivity.this, result.getText().toString());

							}

						}

					}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}
	/** 扫到的内容按种类处理（借书、买书、还书、网页、网页登录、名片、ISBN），结果显示在 activity 上；首页的扫描也用它 */
	public static void getZxingContent(BaseActivity activity, String content){
		Log.d("qrscan test", "zxing result content = "+content);
		String [] strs ;
		// Shared by whichever branch runs; each request branch puts its own keys before building
		// RequestParams.
		Map<String, String> params = new HashMap<String,String>();
		RequestParams rp ;
		// The branches are tested in order, so the first prefix that matches wins. The text is
		// split on "//": "bookborrow//7//9" gives ["bookborrow","7","9"], so 7 is the book owner
		// id and 9 is the renter id. With fewer than three parts the method returns without a
		// request or a message.
		if(content.startsWith("bookborrow")){
			strs = content.split("//");
			if (strs.length < 3) {
				return;
			}
			
			params.put("userid", MyApplication.getId());
			params.put("bookuserid", strs[1]);
			params.put("renterid", strs[2]);
			rp = Tools.getParamsQueryNew(params, activity);
			// Tag 1 marks a borrow; any tag other than ISBN_SCAN_TAG makes ScanCallBack pass true
			// as the third constructor argument.
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.GET_BOOK_RENT, rp, new ScanCallBack(activity, content, 1));
		}else if(content.startsWith("bookbuy")){
			strs = content.split("//");
			if (strs.length < 3) {
				return;
			}
			
			params.put("userid", MyApplication.getId());
			params.put("bookuserid", strs[1]);
			// Same three-part form as a borrow, but the third part is the buyer id, and tag 2 is
			// used.
			params.put("buyerid", strs[2]);
			rp = Tools.getParamsQueryNew(params, activity);
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.GET_GETBOOK, rp, new ScanCallBack(activity, content, 2));
		}else if(content.startsWith("givenback")){
			strs = content.split("//");
			if (strs.length < 3) {
				return;
			}
			
			params.put("userid", MyApplication.getId());
			params.put("bookuserid", strs[1]);
			params.put("renterid", strs[2]);
			// The current user is sent as both userid and ownerid, and tag 3 is used.
			params.put("ownerid", MyApplication.getId());
			rp = Tools.getParamsQueryNew(params, activity);
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.GET_GIVEBACK, rp, new ScanCallBack(activity, content, 3));
		}else if(content.startsWith("http")||content.startsWith("https")){
			Intent intent=new Intent(activity,WebViewActivity.class);
			intent.putExtra("tag", 11);
			intent.putExtra("title", "浏览");
			intent.putExtra("url", content);
			activity.startActivity(intent);
		}else if(content.startsWith("login")||content.startsWith("login")){
			strs = content.split("//");
			// Needs only two parts: "login//abc" sends uuid "abc" together with the current
			// latitude and longitude as strings.
			if (strs.length < 2) {
				return;
			}
			params.put("uuid", strs[1]);
			params.put("userid", MyApplication.getId());
			params.put("lat", ""+MyApplication.getLat());
			params.put("lng", MyApplication.getLon()+"");
			
			rp = Tools.getParamsQueryNew(params, activity);
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.zxing_login, rp, new ScanCallBack(activity, content, 4));
		}else if(content.contains("BEGIN:VCARD")){
			Intent intent=new Intent(activity,SaveCardActivity.class);
			intent.putExtra("vcard_info",content);
			activity.startActivity(intent);
		}
		else {
			// Text that matches no earlier case is treated as an ISBN.
			doSearch(activity, content);
			
		} 
	}

	/**
	 * Marks the ISBN request so that ScanCallBack and onScanSuccess can tell it apart from tags 1
	 * to 4.
	 */
	private static final int ISBN_SCAN_TAG = 0x11111;

	/**
	 * Sends the code as the "isbn" parameter with GET; the other scan requests use POST.
	 */
	private static void doSearch(BaseActivity activity, String code)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("isbn",code);
		RequestParams rp = Tools.getParamsQueryNew(map, activity);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.ISBN_SEARCH, rp, new ScanCallBack(activity, code, ISBN_SCAN_TAG));
	}

	/** 扫描请求的回复交给 onScanSuccess / onScanFaile，不经发起界面自己的 onSuccessResult */
	private static class ScanCallBack extends MyRequestCallBack {
		private final BaseActivity activity;
		private final String scanContent;
		private final int tag;

		ScanCallBack(BaseActivity activity, String scanContent, int tag) {
			// The third argument is false only for the ISBN lookup.
			super(activity, tag, tag != ISBN_SCAN_TAG);
			this.activity = activity;
			this.scanContent = scanContent;
			this.tag = tag;
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Passes the scanned text and tag along with the body so the static handler can choose
			// how to read the reply.
			onScanSuccess(activity, scanContent, responseInfo.result, tag);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			onScanFaile(activity, msg);
		}
	}

	private static void onScanSuccess(BaseActivity activity, String scanContent, String t, int tag) {
		// The progress dialog is cancelled before any parsing, on both the success path and the
		// failure path.
		activity.cancelProgressDialog();
		// The body is Base64-decoded, then turned into text by Tools.getString together with the
		// user token before it is parsed.
		String info = Tools.getString(MyApplication.getToken(), Base64.decode(t));
		if (tag == ISBN_SCAN_TAG){
			BookScanResult bsr = BookScanResult.parseToT(info, BookScanResult.class);
			if (MyConstans.objectNotNull(bsr)) {
				// Only this exact message sends the user to ScanReusltActivity; any other message
				// opens the book info screen. If parsing yields null, nothing is shown.
				if (bsr.getMsg().equals("不是一个标准的isbn")) {
					Intent intent = new Intent(activity, ScanReusltActivity.class);
					intent.putExtra("scan_result",scanContent);
					activity.startActivity(intent);
				}else {
					Intent intent = new Intent(activity, ScanBookInfoResultActivity.class);
					intent.putExtra("SCAN_RESULT",scanContent);
					activity.startActivity(intent);
				}
			}
		}else {
			
			com.norvenex.zhongchou.entity.Result result = com.norvenex.zhongchou.entity.Result.parseToT(info, com.norvenex.zhongchou.entity.Result.class);
			// Code 0 shows a success toast, any other code shows the server's message, and a null
			// parse shows nothing.
			if (MyConstans.objectNotNull(result) && result.getCode() == 0) {
				UIHelper.ToastMessage(activity, "操作成功");
			} else {
				if (MyConstans.objectNotNull(result)) {
					UIHelper.ToastMessage(activity, result.getMsg());
				}
			}
		}
	}

	private static void onScanFaile(BaseActivity activity, String t) {
		activity.cancelProgressDialog();
		// Shows the HTTP library's failure message as it is.
		UIHelper.ToastMessage(activity, t);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// A click on any other registered view, here the pager, closes the screen.
		if (v.getId() == R.id.doownload_img) {	
			// Use the cached file when available, otherwise download the image
			FileInputStream fileInputStream = null;
			// A null snapshot means the cache has no entry for this URL.
			DiskLruCache.Snapshot snapshot = diskLruCache.get(urls.get(galleryViewPager.getCurrentItem()));
			if (snapshot != null) {
				fileInputStream = (FileInputStream) snapshot.getInputStream(0);
			}
			if(fileInputStream == null){
				// On a cache miss the image is downloaded on a background thread; a cache hit is
				// copied on the main thread.
				new SaveTask().execute(urls.get(galleryViewPager.getCurrentItem()));
			}
			else
				saveImageToGallery(this, fileInputStream);
		}else
			finish();
	}

	/**
	 * Created with the activity on the main thread, so the Runnables that the save methods post
	 * show their toasts there.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 17:// a QR code was decoded from the shown image
				com.google.zxing.Result result = (com.google.zxing.Result) msg.obj;
				// The decoded string is only logged; the dialog works from the raw Result.
				final String resultStr = mZxingUtils.recode(result);
				Log.d("qrscan test","!!!!!!!!!!!!!!!resultStr = "+resultStr);
				if (result != null) {
					showDialog(result);
				}

				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Does blocking network I/O, so it must run off the main thread, since Android rejects network
	 * access there. The file is named from the current time in milliseconds plus ".jpg".
	 */
	public void saveImageToGallery(Context context, String url){
		File appDir = new File(Environment.getExternalStorageDirectory(), "norvenex");
		if (!appDir.exists()) {
			// mkdir creates only this one folder and its result is not checked.
			appDir.mkdir();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		final File file = new File(appDir,fileName);
		FileOutputStream fos = null;
		HttpURLConnection connection = null;
		InputStream inStream = null;
		try {
			fos = new FileOutputStream(file);
			URL icon_url = new URL(url);
			connection = (HttpURLConnection) icon_url.openConnection();
			connection.setRequestMethod("GET");
			// Only the connect timeout of 5000 ms is set; reads use the connection's default
			// timeout.
			connection.setConnectTimeout(5000);
			inStream = connection.getInputStream();

			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inStream.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
			
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Both failure paths return early, so neither the MediaStore insert nor the scanner
			// broadcast runs.
			postSaveFailed();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			postSaveFailed();
			return;
		} finally {
			closeQuietly(fos);
			closeQuietly(inStream);
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		try {
			// Copies the saved file into the system image store under fileName as its title.
			MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					UIHelper.ToastMessage(ImageZSActivity.this, "下载成功"+file.getAbsolutePath());
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					UIHelper.ToastMessage(ImageZSActivity.this, "下载失败");
				}
			});
			
		}
		// Also asks the media scanner to index the file in its folder; this runs even if the
		// insert failed.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	/**
	 * Copies a cached image into the same folder and closes the cache stream in finally; the
	 * scanner broadcast still runs after a failed copy.
	 */
	public void saveImageToGallery(Context context, FileInputStream fileInputStream){
		File appDir = new File(Environment.getExternalStorageDirectory(), "norvenex");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		final File file = new File(appDir,fileName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);

			int len = 0;
			byte[] buffer = new byte[1024];
			while ((len = fileInputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();

			fos.close();
			// Posting through mHandler keeps the toast on the main thread whichever thread called
			// this method.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					UIHelper.ToastMessage(ImageZSActivity.this, "下载成功"+file.getAbsolutePath());
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					UIHelper.ToastMessage(ImageZSActivity.this, "下载失败");
				}
			});
		}catch (IOException e) {
			e.printStackTrace();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					UIHelper.ToastMessage(ImageZSActivity.this, "下载失败");
				}
			});
		} finally {
			closeQuietly(fos);
			closeQuietly(fileInputStream);
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}
	/**
	 * Opens the URL twice, because the first stream is used up by the bounds-only decode and
	 * cannot be rewound.
	 */
	public class SaveTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			Bitmap bm = null;
			InputStream is = null;
			InputStream is2 = null;
			try {
				// First pass reads only the image bounds
				URL aURL = new URL(url);
				URLConnection conn = aURL.openConnection();
				conn.connect();
				is = conn.getInputStream();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With this flag the decode returns null and only fills outWidth and outHeight,
				// which calculateInSampleSize reads.
				options.inJustDecodeBounds = true;
				bm = BitmapFactory.decodeStream(is, null, options);

				URL aURL2 = new URL(url);
				URLConnection conn2 = aURL2.openConnection();
				conn2.connect();
				is2 = conn2.getInputStream();
				// getContentLength returns -1 when the server does not send a length; that value
				// goes to the wrapper as the total.
				long totalLen = conn2.getContentLength();

				InputStreamWrapper bis = new InputStreamWrapper(is2, 8192, totalLen);
				bis.setProgressListener(new InputStreamWrapper.InputStreamProgressListener() {

					@Override
					public void onProgress(float progressValue, long bytesLoaded, long bytesTotal) {
						// Turns the fraction into a 0 to 100 percentage; onProgressUpdate ignores
						// it.
						publishProgress((int) (progressValue * 100));
					}
				});

				// Downsamples toward a 600 by 800 box before the full decode.
				options.inSampleSize = ImageZSActivity.calculateInSampleSize(options, 600, 800);
				options.inJustDecodeBounds = false;
				bm = BitmapFactory.decodeStream(bis, null, options);
				bis.close();
				is.close();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeQuietly(is);
				closeQuietly(is2);
			}
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Any exception in doInBackground leaves the result null, which shows the failure
			// toast; otherwise the downsampled bitmap is saved by Tools.
			if(result != null)
				Tools.saveImageToGallery(ImageZSActivity.this, result);
			else
				UIHelper.ToastMessage(ImageZSActivity.this, "下载失败");
		}


		@Override
		protected void onProgressUpdate(Integer... values) {

		}

	}


	/**
	 * Images within the box keep a factor of 1. For 1800 wide and 3200 high, heightRatio is
	 * round(3200/800) = 4 and widthRatio is round(1800/600) = 3, so 3 is returned; taking the
	 * smaller ratio keeps both sides at or above roughly the requested size.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	private void postSaveFailed() {
		// Posts the failure toast to the main thread, because the URL save can run on another
		// thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				UIHelper.ToastMessage(ImageZSActivity.this, "下载失败");
			}
		});
	}

	/**
	 * Null-safe, and it logs an IOException instead of throwing it, so finally blocks can close
	 * every stream in turn.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
