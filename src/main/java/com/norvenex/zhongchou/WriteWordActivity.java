/*
 * Lets the user write a text post with optional pictures and publish it, either as a dynamic
 * (come_from 0) or as a "刷吧" (come_from 1). The pictures are kept as bitmaps in bitmapList, and
 * the code treats the last entry as the add-picture placeholder. Pictures arrive from the gallery,
 * from ImageChooserManager, or as a path list handed over through the static setImagePathList;
 * onResume replays that list through MyRunnable, one image every 200 ms. On publish, loadData
 * uploads each picture from a worker thread. Every upload result comes back through onUploadDone
 * to mHandler on the main thread, which collects the returned URLs and calls postTalk once there
 * is one URL per picture. postTalk sends the text, the URLs and the location, and the reply lands
 * in onSuccessResult or onFaileResult.
 */
package com.norvenex.zhongchou;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telrodex.util.CommonUtil;
import com.telrodex.util.SharedPreferencesUtils;
import com.telrodex.util.UIHelper;
import com.dranenor.zhongchou.picturechoose.ChoosePicActivity;
import com.norvenex.zhongchou.entity.ImageUrlResult;
import com.norvenex.zhongchou.entity.Result;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.fragment.DynamicFragment;
import com.norvenex.zhongchou.utils.AnimUtils;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.BitmapUtil;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.utils.UploadImgUtil;
import com.norvenex.zhongchou.views.DragGridBaseAdapter;
import com.norvenex.zhongchou.views.MyDragGridView;
import com.norvenex.zhongchou.views.MyScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WriteWordActivity extends BaseActivity implements
		ImageChooserListener, MyDragGridView.GridScrollListener,
		UploadImgUtil.OnUploadProcessListener {
	@ViewInject(R.id.et_write)
	EditText et_write; // 要发表的内容
	@ViewInject(R.id.activity_write_gv)
	MyDragGridView gridView;
	private Dialog dialog;
	@ViewInject(R.id.activity_writeword_myscroll)
	MyScrollView mScrollView;
	private String TAG = "WriteWordActivity";
	private ImageChooserManager imageChooserManager;
	private ImageAdapter imageAdapter;
	private MyApplication mApplication;
	/**
	 * Backs the grid, so the number of pictures is size() - 1; for example, three pictures give a
	 * size of 4.
	 */
	private LinkedList<Bitmap> bitmapList = new LinkedList<Bitmap>();

	/**
	 * Holds the image URLs returned by uploads, in the order their results arrive; it is cleared
	 * at each publish and compared with bitmapList.size() - 1 to detect when every upload is back.
	 */
	private List<String> urlList = new ArrayList<String>();
	@ViewInject(R.id.layout_ib_back)
	LinearLayout back;
	@ViewInject(R.id.layout_pub)
	LinearLayout pub;

	private int imgWidth;

	private int paddingWidth;
	private int screenWidth;

	@ViewInject(R.id.activity_write_tip)
	TextView writeTip;
	@ViewInject(R.id.topbar_title)
	TextView topTitle;
	@ViewInject(R.id.activity_write_intro)
	TextView shuabaIntro;
	private int come_from; // 来源于哪里 0写动态（默认） 1写刷吧

	/**
	 * Read once here and used by mHandler to decode the upload replies.
	 */
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (MyApplication) getApplication();
		token = (String) SharedPreferencesUtils.getParam(WriteWordActivity.this,
				"ACCOUNT_TOKEN", "");
		setContentView(R.layout.activity_writeword);
		come_from = getIntent().getIntExtra("come_from", 0);
		// pathsList1 is static and outlives earlier instances, so both lists are reset before
		// initGV adds the placeholder; stale paths would otherwise shift where MyRunnable inserts.
		bitmapList.clear();
		pathsList1.clear();
		// Must run before any @ViewInject field is touched, such as topTitle just below.
		ViewUtils.inject(WriteWordActivity.this);
		if (come_from == 1) {
			topTitle.setText("刷吧");
			et_write.setHint("限优惠活动、开业庆典及新奇产品上市");
			shuabaIntro.setVisibility(View.VISIBLE);
			writeTip.setVisibility(View.GONE);
		}
		back.setOnClickListener(this);
		pub.setOnClickListener(this);
		shuabaIntro.setOnClickListener(this);

		paddingWidth = DensityUtil.dip2px(this, 40);
		screenWidth = CommonUtil.getScreenWidth(this);
		// If the 40dp padding comes to 120 px on a 1080 px screen, each square cell is (1080 -
		// 120) / 3 = 320 px wide.
		imgWidth = (screenWidth - paddingWidth) / 3;
		initGV();
	}

	/**
	 * Filled by setImagePathList; it is static so another screen can set it before this activity
	 * resumes.
	 */
	private static List<String> pathsList = new ArrayList<String>();

	/**
	 * Paths of the pictures added through MyRunnable, matched by index to their bitmaps; its size
	 * is the insert offset for the next batch, and the delete button removes the same index from
	 * both lists.
	 */
	public static List<String> pathsList1 = new ArrayList<String>();
	/**
	 * Raised by setImagePathList and consumed once in onResume, so a batch is not added again on
	 * later resumes.
	 */
	private static boolean isImagepathsChange = false;

	@Override
	protected void onResume() {
		super.onResume();
		if (isImagepathsChange) {
			if (pathsList != null) {
				// Posted rather than run inline so the images are decoded one per handler turn and
				// not all at once.
				mHandler.post(new MyRunnable(pathsList));
			}
			isImagepathsChange = false;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 返回
		case R.id.layout_ib_back:
			finish();
			break;
		case R.id.layout_pub:// 点击发表
			// Publishing goes ahead only when this returns false.
			boolean isLogin = AnimUtils.startActivityLogin(this);
			if (!isLogin) {
				// Keeps a second tap from starting another submission; the button is enabled again
				// on empty text and in both result callbacks.
				pub.setEnabled(false);
				String content = et_write.getText().toString().trim();
				if (content.equals("")) {
					Toast.makeText(WriteWordActivity.this, "请输入要发表的内容", 0)
							.show();
					pub.setEnabled(true);
					return;
				} else {
					loadData(content);
				}
			}
			break;
		case R.id.activity_write_intro:
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("title", "刷吧说明");
			intent.putExtra("tag", 98);
			startActivity(intent);
			break;
		}
	}

	// 初始化gridView
	private void initGV() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.addpicture);
		bitmapList.add(bitmap);
		imageAdapter = new ImageAdapter();
		// Registering this activity as the scroll listener lets onscroller switch swipe-back off
		// while the grid is being dragged.
		gridView.setAdapter(imageAdapter, mScrollView);
		gridView.setGridScroll(this);
	}

	// 加载弹窗布局
	private void loadDialogLayout() {
		dialog = new Dialog(this);
		View view = View.inflate(this, R.layout.dialog_layout, null);
		Button dialogFirst = (Button) view.findViewById(R.id.dialog_first);
		Button dialogSecond = (Button) view.findViewById(R.id.dialog_second);
		Button dialogThird = (Button) view.findViewById(R.id.dialog_third);
		dialogFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent picture = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picture, 0);
				dialog.dismiss();
			}
		});
		dialogSecond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageChooserManager = new ImageChooserManager(
						WriteWordActivity.this, 294);
				imageChooserManager.setImageChooserListener(WriteWordActivity.this);
				try {
					imageChooserManager.choose();
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		dialogThird.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * The worker thread converts every entry except the last into a file and starts its upload
	 * without waiting for it; completion is counted in mHandler. With only the placeholder
	 * present, the text is posted straight away with an empty URL list. For example, a size of 4
	 * uploads indices 0 to 2.
	 */
	private void loadData(final String content) {
		showProgressDialog("正在提交, 请稍候。");
		if (urlList.size() > 0) {
			urlList.clear();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> imageuri = new ArrayList<String>();
				if (bitmapList.size() > 1) {
					for (int i = 0; i < bitmapList.size(); i++) {
						if (i != bitmapList.size() - 1) { // 最后一张内容为空的加号
							File file = BitmapUtil.bitmapToFile(bitmapList.get(i));
							toUploadFile(file);
						}
					}
				} else {
					postTalk(imageuri); // 没有传图，直接提交文字
				}
			}
		}).start();
	}

	/**
	 * Each run decodes and inserts one path, then posts itself again after 200 ms until the list
	 * is used up. location is fixed at construction, so the batch lands after the pictures added
	 * earlier and before the placeholder. With 2 paths already in pathsList1 and 3 new ones, the
	 * inserts go to indices 2, 3 and 4, and the placeholder ends at index 5.
	 */
	class MyRunnable implements Runnable {
		private List<String> list;
		private int position;
		private int location; // 在bitmapList里开始的位置

		public MyRunnable(List<String> list) {
			this.list = list;
			this.position = 0;
			Log.d("writeword test", "list.size = " + list.size());
			if (pathsList1.size() > 0) {
				location = pathsList1.size();
			} else {
				location = 0;
			}
		}

		@Override
		public void run() {
			String path = list.get(position);
			Bitmap bitmap = Tools.getSmallBitmap(path);
			bitmapList.add(location + position, bitmap);

			pathsList1.add(path);
			imageAdapter.notifyDataSetChanged();
			position++;
			if (position < list.size()) {
				mHandler.postDelayed(this, 200);
			}
		}
	}

	@Override
	public void onSuccessResult(String response, int t) {
		cancelProgressDialog();
		MyApplication.userInfoUpdate = true;
		// The reply is Base64-decoded, passed through Tools.getString with the app token, and then
		// parsed; a code of 0 counts as success.
		String deString = Base64.decode(response);
		Result result = Result.parseToT(
				Tools.getString(MyApplication.getToken(), deString),
				Result.class);
		if (MyConstans.objectNotNull(result) && result.getCode() == 0) {
			if (!pub.isEnabled())
				pub.setEnabled(true);
			// Every bitmap, including the placeholder, is recycled here, so the grid must not draw
			// again: dynamic mode finishes at once and 刷吧 mode hides the grid before showing the
			// dialog.
			for (Bitmap bitmap : bitmapList) {
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			if (come_from == 0) { // 写动态
				DynamicFragment.setIsWriteWord(true);
				finish();
				return;
			}
			if (come_from == 1) { // 写刷吧
				gridView.setVisibility(View.GONE);
				showDialog();
			}
		} else {
			if (!pub.isEnabled())
				pub.setEnabled(true);
			if (MyConstans.objectNotNull(result)
					&& !TextUtils.isEmpty(result.getMsg()))
				UIHelper.ToastMessage(WriteWordActivity.this, result.getMsg());
			else
				UIHelper.ToastMessage(WriteWordActivity.this, "发表失败");
		}
	}

	@Override
	public void onFaileResult(String response, int t) {
		cancelProgressDialog();
		String deString = Base64.decode(response);
		Tools.getString(MyApplication.getToken(), deString);
		Toast.makeText(WriteWordActivity.this, "发表失败", 0).show();
		if (!pub.isEnabled())
			pub.setEnabled(true);

	}

	private void showDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(
						"您已成功发布了一个刷吧，您可以进入“我的发布”中“刷吧”选项，关注您发布的内容的审核状态，我们会在24小时内进行审核，请勿重复发布。")
				.setPositiveButton("好的",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								WriteWordActivity.this.finish();
							}
						}).create();
		// Touching outside does not close the dialog; "好的" finishes the activity.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("bitmapList", "bitmap onActivityResult");
		// Codes 291 and 294 are handed to imageChooserManager, which reports back through
		// onImageChosen or onError; code 0 is the gallery pick from loadDialogLayout.
		if (resultCode == RESULT_OK
				&& (requestCode == 291 || requestCode == 294)) {
			imageChooserManager.submit(requestCode, data);// 拍摄或从相册选择的回调
		} else if (requestCode == 0 && resultCode == RESULT_OK) {// 从文件夹选择图片的回调
			if (data != null) {
				Uri selectedImage = data.getData();
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumns, null, null, null);
				// The MediaStore DATA column supplies the file path that getSmallBitmap needs.
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumns[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();

				Bitmap bitmap = Tools.getSmallBitmap(picturePath);
				Log.v("bitmapTest", "cameraDirectory bitmap---"
						+ bitmap.getWidth() + "..." + bitmap.getHeight());
				// A size of 7 means six pictures plus the placeholder, so a further picture is
				// refused; otherwise it goes in front of everything.
				if (bitmapList.size() == 7) {
					Toast.makeText(WriteWordActivity.this, "最多只能上传六张图片", 0)
							.show();
				} else {
					bitmapList.addFirst(bitmap);
					imageAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * The list reference is stored and flagged, and nothing is added until the next onResume.
	 */
	public static void setImagePathList(List<String> pathList) {
		pathsList = pathList;
		isImagepathsChange = true;
	}

	/**
	 * ImageAdapter用于描述每一个item视图样式
	 */
	public class ImageAdapter extends BaseAdapter implements DragGridBaseAdapter {
		private int mHidePosition = -1;
		private LayoutInflater mInflater;

		public ImageAdapter() {
			this.mInflater = LayoutInflater.from(WriteWordActivity.this);
		}

		@Override
		public int getCount() {
			return bitmapList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 获得该adapter的list
		 * 
		 * @return
		 */
		public List<Bitmap> getList() {
			return bitmapList;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh view is inflated on every call and convertView is ignored, so each cell's
			// listeners capture only its own position.
			convertView = mInflater.inflate(R.layout.item_user_icon, null);
			// 每张图片的布局
			final ImageView mImageView = (ImageView) convertView
					.findViewById(R.id.usericon_item);
			final ImageView mImageViewDelete = (ImageView) convertView
					.findViewById(R.id.usericon_delete);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					imgWidth, imgWidth);
			mImageView.setLayoutParams(params);
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageView.setClickable(true);
			mImageView.setImageBitmap(bitmapList.get(position));
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the last cell, the placeholder, reacts to taps; it opens
					// ChoosePicActivity while bitmapList holds fewer than 10 entries.
					if (position == bitmapList.size() - 1) { // 点击加号
						if (bitmapList.size() < 10) {
							Intent i = new Intent();
							i.setClass(WriteWordActivity.this,
									ChoosePicActivity.class);
							i.putExtra("choose_pic_by", 1);
							startActivity(i);
						} else {
							Toast.makeText(WriteWordActivity.this, "最多只能选择九张",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			if (position == bitmapList.size() - 1) { // 最后一张是加号，不给删除
				mImageViewDelete.setVisibility(View.GONE);
			}
			mImageViewDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the same index from bitmapList and pathsList1, so it relies on the
					// two lists lining up by index.
					bitmapList.remove(position);
					WriteWordActivity.pathsList1.remove(position);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		@Override
		public void reorderItems(int oldPosition, int newPosition) {
			if (oldPosition < bitmapList.size() - 1 && oldPosition >= 0
					&& newPosition < bitmapList.size() - 1 && newPosition >= 0) {// 最后一张加号不参与排序
				Bitmap temp = bitmapList.get(oldPosition);
				if (oldPosition < newPosition) {
					for (int i = oldPosition; i < newPosition; i++) {
						Collections.swap(bitmapList, i, i + 1);
					}
				} else if (oldPosition > newPosition) {
					for (int i = oldPosition; i > newPosition; i--) {
						Collections.swap(bitmapList, i, i - 1);
					}
				}
				bitmapList.set(newPosition, temp);
			}
		}

		@Override
		public void setHideItem(int hidePosition) {
			this.mHidePosition = hidePosition;
			notifyDataSetChanged();
		}
	}

	@Override
	public void onError(String arg0) {
		UIHelper.ToastMessage(this, arg0);
	}

	@Override
	public void onImageChosen(final ChosenImage chosenImage) {
		// Hops to the UI thread so that bitmapList and the adapter change on the main thread; the
		// bitmap is decoded from the chosen image's thumbnail file.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (chosenImage != null) {
					Bitmap bitmap = Tools.getSmallBitmap(chosenImage
							.getFileThumbnail());
					// Applies the same limit of seven entries as the gallery path.
					if (bitmapList.size() == 7) {
						Toast.makeText(WriteWordActivity.this, "最多只能上传七张图片",
								Toast.LENGTH_SHORT).show();
					} else {
						bitmapList.addFirst(bitmap);
						imageAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * 当activity中的gridview滑动的时候，禁止侧滑返回
	 */
	@Override
	public void onscroller(boolean flag) {
		Log.d("writeword test", "flag = " + flag);
		if (flag) {
			swipeBackLayout.sliding = false;
		} else {
			swipeBackLayout.sliding = true;
		}
	}

	@Override
	public void initUpload(int fileSize) {
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		// Wraps each upload result as message 22, with the response code in arg1 and the body in
		// obj, so that mHandler handles urlList and the UI on the main thread where the handler
		// was created.
		Message msg = Message.obtain();
		msg.what = 22;
		msg.arg1 = responseCode;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 22:
				if (msg.arg1 == 1) {
					String deString = Tools.getString(token,
							Base64.decode(String.valueOf(msg.obj)));
					ImageUrlResult result = Result.parseToT(deString,
							ImageUrlResult.class);
					Log.d("writeword test", "上传图片的地址是：" + result.data);
					urlList.add(result.data);
					if (urlList.size() == bitmapList.size() - 1) {
						postTalk(urlList);
					}
				} else if (msg.arg1 == 3) {
					UIHelper.ToastMessage(WriteWordActivity.this,
							String.valueOf(msg.obj));
					cancelProgressDialog();
					WriteWordActivity.this.finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends the bitmap file as form field "file" to IMAGE_POST_URL with the user id in the query.
	 * The "key" parameter is "talk" or "flowads" according to come_from, wrapped by
	 * Tools.getParamsKeyString into _data. The listener is set on the shared uploader each time.
	 */
	private void toUploadFile(File file) {
		String fileKey = "file";
		UploadImgUtil uploadUtil = UploadImgUtil.getInstance(this);
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态
		Map<String, String> params = new HashMap<String, String>();
		switch (come_from) {
		case 0: // 写动态
			params.put("key", "talk");
			break;
		case 1: // 写刷吧
			params.put("key", "flowads");
			break;
		default:
			break;
		}
		Map<String, String> params1 = new HashMap<String, String>();
		params1.put("_data", Tools.getParamsKeyString(params, this));
		uploadUtil.uploadFile(file, fileKey, URLs.IMAGE_POST_URL + "?userid="
				+ MyApplication.getId(), params1);
	}

	/**
	 * Joins the URLs with commas, so [a,b,c] becomes "a,b,c" and an empty list becomes "". The
	 * text is read again from the editor at send time, and the location comes from MyApplication.
	 * come_from picks the endpoint, and any value other than 0 or 1 sends nothing. The reply goes
	 * to MyRequestCallBack, which leads on to onSuccessResult or onFaileResult.
	 */
	private void postTalk(List<String> imageuri) {
		StringBuilder stringBuilder = new StringBuilder();
		Map<String, String> httppaString = new HashMap<String, String>();
		if (imageuri.size() > 0) {
			int i = 0;
			for (String uri : imageuri) {
				stringBuilder.append(uri);
				if (i != imageuri.size() - 1) {
					stringBuilder.append(",");
				}
				i++;
			}
			httppaString.put("imageuri", stringBuilder.toString());
		} else {
			httppaString.put("imageuri", "");
		}
		String content = et_write.getText().toString().trim();
		httppaString.put("userid", MyApplication.getId());
		httppaString.put("content", content);
		httppaString.put("lat", MyApplication.getLat() + "");
		httppaString.put("lng", MyApplication.getLon() + "");
		RequestParams rp = Tools.getParamsQueryNew(httppaString,
				WriteWordActivity.this);
		switch (come_from) {
		case 0: // 写动态
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
					URLs.USER_DYNAMIC, rp,
					new MyRequestCallBack(WriteWordActivity.this, 0, true));
			break;
		case 1: // 写刷吧
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
					URLs.USER_SHUABA, rp,
					new MyRequestCallBack(WriteWordActivity.this, 0, true));
			break;
		}
	}
}
