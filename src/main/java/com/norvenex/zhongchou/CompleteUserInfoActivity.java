/*
 * Finishes sign-up by optionally uploading a profile photo and then logging the user in. The User
 * arrives as a serializable intent extra, and a picked image is handed over through the static
 * setPendingBitmap and shown in onResume. On upload, the image view's rendering is saved to a file
 * and sent by ImageUploader. The result comes back through postResult to the handler, which passes
 * the returned URL to updateUserIcon, and that request's success (code 4097) runs the login steps.
 * Without a new photo, the upload button runs those same login steps directly.
 */
package com.norvenex.zhongchou;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrodex.util.PreferenceUtils;
import com.telrodex.util.ToastUtils;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.picturechoose.ChoosePicActivity;
import com.norvenex.zhongchou.entity.UrlResult;
import com.norvenex.zhongchou.entity.User;
import com.norvenex.zhongchou.utils.HttpCallback;
import com.norvenex.zhongchou.utils.ImageUploader;
import com.norvenex.zhongchou.utils.ImageUtils;
import com.norvenex.zhongchou.utils.LoginHelper;
import com.norvenex.zhongchou.utils.RequestUtils;
import com.norvenex.zhongchou.utils.ResponseDecoder;
import com.norvenex.zhongchou.utils.ValidUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CompleteUserInfoActivity extends BaseActivity implements
		ImageUploader.UploadListener {

	private static final String TAG = "CompleteUserInfoActivity";
	public static final int PHOTO_REQUEST_CODE = 5;

	private LinearLayout backLayout;
	private TextView titleText;
	private FrameLayout photoLayout;
	private CircleImageView photoImage;
	private Button uploadButton;

	/**
	 * These fields are static, so setPendingBitmap can be called without an instance. onResume
	 * consumes the bitmap and clears photoPending, so each bitmap that is set is applied once.
	 */
	private static boolean photoPending = false;
	static Bitmap pendingBitmap;

	private User user;
	/**
	 * Set once a pending bitmap is shown; it decides whether the upload button uploads first or
	 * logs in straight away.
	 */
	boolean photoChanged = false;

	/**
	 * The handler is created on the main thread while the activity is constructed, so it delivers
	 * to the main looper, and handleMessage may touch views even when postResult is called from
	 * another thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 图片上传结果
			case 22:
				// A negative code from the uploader is only logged, and only in debug builds; the
				// user sees no message.
				if (msg.arg1 < 0) {
					if (BuildConfig.DEBUG)
						MyApplication.log(TAG, "post image failed");
				} else {
					try {
						MyApplication.log(TAG, "返回值：" + msg.obj.toString());
						// The upload reply goes through the same decode-then-decrypt steps as HTTP
						// replies before it is parsed.
						UrlResult url = UrlResult.parseToT(
								RequestUtils.decryptResponse(MyApplication.getAppContext(),
										ResponseDecoder.decode(msg.obj.toString())),
								UrlResult.class);
						if (BuildConfig.DEBUG)
							MyApplication.log(TAG, "post image success");
						if (ValidUtils.isValid(url) && 0 == url.getCode()) {
							// The returned UrlClientPhoto is then attached to the account by a
							// separate request.
							if (ValidUtils.isValid(url.data))
								updateUserIcon(url.data.UrlClientPhoto);
							else if (BuildConfig.DEBUG) {
								MyApplication.log(TAG, "data is null");
							}
						} else {
							ToastUtils.show(CompleteUserInfoActivity.this,
									"上传头像失败, 请重试");
						}
					} catch (Exception e) {
						if (BuildConfig.DEBUG)
							MyApplication.log(TAG, "post image to string failed");
						ToastUtils.show(CompleteUserInfoActivity.this,
								"上传头像失败, 请重试");
					}
				}
				break;
			}

			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		loadUserFromIntent();
		setContentView(R.layout.activity_complete_user_info);

		findViews();

	}

	private void loadUserFromIntent() {
		// This is null when the extra is absent; the upload button checks it before use.
		user = (User) getIntent().getSerializableExtra(
				"complete_user_data");
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View ele) {

			switch (ele.getId()) {

			case R.id.activity_complete_back:
				finish();
				break;
			case R.id.activity_complete_userphoto_tv_layout:
				// The value 5 sent to the picker equals PHOTO_REQUEST_CODE.
				startActivity(new Intent(CompleteUserInfoActivity.this,
						ChoosePicActivity.class).putExtra("choose_pic_by", 5));
				break;
			case R.id.activity_complete_upload_btn:

				User user = CompleteUserInfoActivity.this.user;
				// Nothing happens unless both the user and its id are valid.
				if (ValidUtils.isValid(user)) {
					String id = user.getId();
					if (ValidUtils.isValid(id)) {
						if (photoChanged) {
							// The drawing cache is the view's rendered content, so the uploaded
							// file holds the image as it is displayed in the circular view, at
							// view size, and not pendingBitmap itself.
							photoImage.setDrawingCacheEnabled(true);
							uploadBitmap(photoImage.getDrawingCache());
						} else {
							// Stores the id and token, logs in through LoginHelper, marks the app
							// logged in, clears the cached user and opens MainActivity.
							// onSuccessResult repeats this exact sequence after a successful icon
							// update.
							PreferenceUtils.put(CompleteUserInfoActivity.this,
									"ID", user.getId());
							PreferenceUtils.put(CompleteUserInfoActivity.this,
									"ACCOUNT_YUNXIN_TOKEN", user.yunxinToken);

							MyApplication.userId = user.getId();
							LoginHelper.getInstance(
									CompleteUserInfoActivity.this).login(
									MyApplication.userId, user.yunxinToken);
							try {
								MyApplication.setLoggedIn(true);
								MyApplication.cachedUser = null;
								MyApplication.getInstance().onLoginSuccess();
								startActivity(new Intent(
										CompleteUserInfoActivity.this,
										MainActivity.class));
								CompleteUserInfoActivity.this.finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
			}
		}
	};

	private void findViews() {
		backLayout = (LinearLayout) findViewById(R.id.activity_complete_back);
		titleText = (TextView) findViewById(R.id.activity_complete_topbar_title);

		photoLayout = (FrameLayout) findViewById(R.id.activity_complete_userphoto_tv_layout);
		photoImage = (CircleImageView) findViewById(R.id.activity_complete_userphoto);

		uploadButton = (Button) findViewById(R.id.activity_complete_upload_btn);

		photoLayout.setOnClickListener(clickListener);
		uploadButton.setOnClickListener(clickListener);

		backLayout.setOnClickListener(clickListener);
	}

	public static void setPendingBitmap(Bitmap b) {
		pendingBitmap = b;
		photoPending = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Swaps the photo placeholder layout for the image view and shows the chosen bitmap there.
		if (photoPending && null != pendingBitmap) {
			photoLayout.setVisibility(View.GONE);
			photoImage.setVisibility(View.VISIBLE);
			photoImage.setImageBitmap(pendingBitmap);
			photoChanged = true;
			photoPending = false;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onSuccessResult(String result, int what) {
		super.onSuccessResult(result, what);
		switch (what) {
		// Only the icon-update reply is handled here; code 4097 comes from updateUserIcon.
		case 4097:
			result = ResponseDecoder.decode(result);
			String str = RequestUtils.decryptResponse(MyApplication.getAppContext(), result);
			UrlResult ur = UrlResult.parseToT(str, UrlResult.class);
			MyApplication.log("asker", "头像参数修改" + str);
			if (ValidUtils.isValid(ur) && 0 == ur.getCode()) {
				ToastUtils.show(this, "头像上传成功");
				// This is the same login sequence as the no-photo branch of the upload button, so
				// when a photo was chosen the account is signed in only after the icon is saved.
				PreferenceUtils.put((Context) this, "ID", (Object) user.getId());
				PreferenceUtils.put((Context) this, "ACCOUNT_YUNXIN_TOKEN",
						(Object) user.yunxinToken);

				MyApplication.userId = user.getId();
				LoginHelper.getInstance(this).login(MyApplication.userId,
						user.yunxinToken);
				try {
					MyApplication.setLoggedIn(true);
					MyApplication.cachedUser = null;
					MyApplication.getInstance().onLoginSuccess();
					startActivity(new Intent(this, MainActivity.class));
					this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtils.show(CompleteUserInfoActivity.this, "上传头像失败, 请重试");
			}
			break;

		}
	}

	@Override
	public void onFaileResult(String result, int what) {
		super.onFaileResult(result, what);
		// Shown for any failed HttpCallback request; in this class only updateUserIcon sends one.
		ToastUtils.show(CompleteUserInfoActivity.this, "上传头像失败, 请重试");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Progress and error callbacks are left empty, and only postResult moves the upload flow
	 * forward.
	 */
	@Override
	public void onProgress(int progress) {
	}

	@Override
	public void onError(int code) {
	}

	@Override
	public void postResult(int code, String result) {
		// Forwards the uploader's code and raw reply to the handler as message 22, with the code
		// in arg1 and the reply in obj.
		Message msg = Message.obtain();
		msg.what = 22;
		msg.arg1 = code;
		msg.obj = result;
		handler.sendMessage(msg);
	}

	/**
	 * 上传bitmap
	 */
	public void uploadBitmap(Bitmap bm) {
		showProgressDialog("正在提交, 请稍候。");

		if (bm == null) {
			ToastUtils.show(getApplicationContext(), "加载失败");
			return;
		}

		// ImageUtils.saveToFile writes the bitmap to a file, and uploadFile then posts that file.
		uploadFile(ImageUtils.saveToFile(bm));
	}

	/**
	 * 上传文件, 字段名为file
	 */
	private void uploadFile(File file) {
		ImageUploader imageUploader = ImageUploader
				.getInstance(CompleteUserInfoActivity.this);
		// Registering this activity as the listener is what routes the result to postResult, so it
		// must happen before upload is called.
		imageUploader.setListener(this);

		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "userphoto");

		// The user id goes in the query string, the image in the multipart field "file", and
		// key=userphoto is added through buildUploadParams.
		imageUploader.upload(file, "file", URLs.IMAGE_POST_URL + "?userid="
				+ user.getId(),
				RequestUtils.buildUploadParams(params, CompleteUserInfoActivity.this));
	}

	private void updateUserIcon(String url) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("userid", user.getId());
		params.put("uri", url);
		params.put("setDefPhoto", "true");
		RequestParams reqParams = RequestUtils.buildParams(params,
				CompleteUserInfoActivity.this);
		// The reply arrives in onSuccessResult with code 4097, where a zero code completes the
		// login.
		MyApplication
				.getHttpUtils()
				.send(HttpRequest.HttpMethod.POST, URLs.USERICON, reqParams,
						new HttpCallback(CompleteUserInfoActivity.this, 4097, true));
	}
}
