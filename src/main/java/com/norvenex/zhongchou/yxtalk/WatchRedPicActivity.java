/*
 * Displays the full image of a paid red-packet picture message in a zoomable view, with an option
 * to save it to the gallery. onCreate reads the message, builds the views and a Handler, and
 * registers a message-status observer. It then either shows the downloaded original or shows the
 * thumbnail and asks the message service to download the attachment, and onDestroy unregisters the
 * observer. The original is decoded from the attachment's local path, with default and failed
 * drawables as fallbacks. saveToGallery copies the file into the system image folder, refusing
 * targets that resolve outside it, and registers the copy with MediaStore.
 */
package com.norvenex.zhongchou.yxtalk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.netease.nim.demo.session.extension.RedPicAttachment;
import com.netease.nim.uikit.common.activity.TActionBarActivity;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.common.ui.imageview.BaseZoomableImageView;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.media.BitmapDecoder;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.norvenex.zhongchou.R;

import java.io.File;
import java.io.IOException;

public class WatchRedPicActivity extends TActionBarActivity {
	private static final String EXTRA_IMAGE_KEY = "INTENT_EXTRA_IMAGE";
	protected CustomAlertDialog dialog;
    IMMessage message;
	private View loadingView;
	private BaseZoomableImageView imageView;
	private Handler handler;

	private Observer<IMMessage> messageObserver = new RedPicStatusObserver(this);

	public static void start(Context context, IMMessage message) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_IMAGE_KEY, message);
		intent.setClass(context, WatchRedPicActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMessage();
		setContentView(R.layout.nim_watch_picture_activity);
		initViews();
		// Created before loadAttachment because showImageAsync posts to it; built in onCreate, it
		// runs posted work on the main thread.
		handler = new Handler();
		// Registered before loadAttachment starts a download, so the observer is already in place
		// when status changes arrive; onDestroy makes the matching unregister call.
		observeStatus(true);
		loadAttachment();
	}

	@Override
	protected void onDestroy() {
		observeStatus(false);
		super.onDestroy();
	}

	private void loadMessage() {
		message = (IMMessage) getIntent().getSerializableExtra(EXTRA_IMAGE_KEY);
	}

	private void initViews() {
		dialog = new CustomAlertDialog(this);
		loadingView = findViewById(R.id.loading_layout);
		imageView = (BaseZoomableImageView) findViewById(R.id.watch_image_view);

		setGestureListener(imageView);
	}

	private void loadAttachment() {
		if (isTransferred(message)) {
			showImageAsync(message);
		} else {
			showLoadingState(message);
			// false asks for the full attachment rather than its thumbnail, and the thumbnail and
			// spinner stay up meanwhile.
			NIMClient.getService(MsgService.class).downloadAttachment(message, false);
		}
	}

	// 数据检查
	private boolean isTransferred(IMMessage message) {
		// Both conditions must hold: a transferred status with an empty path still counts as not
		// ready and leads to a download.
		return message.getAttachStatus() == AttachStatusEnum.transferred
				&& !TextUtils.isEmpty(((RedPicAttachment) message.getAttachment()).getPath());
	}

	//显示缩略图
	private void showThumbnail() {
		String thumPath = ((RedPicAttachment) message.getAttachment()).getThumbPath();
		if (!TextUtils.isEmpty(thumPath)) {
			// A missing thumbnail path or a failed decode falls through to the default drawable
			// below.
			Bitmap bitmap = ImageUtil.rotateBitmapInNeeded(thumPath,
					BitmapDecoder.decodeSampledForDisplay(thumPath));
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				return;
			}
		}
		imageView.setImageBitmap(ImageUtil.getBitmapFromDrawableRes(getDefaultImageRes()));
	}

	// 显示原始图片
	final void showOriginal(IMMessage message) {
		String path = ((RedPicAttachment) message.getAttachment()).getPath();
		if (TextUtils.isEmpty(path)) {
			imageView.setImageBitmap(ImageUtil.getBitmapFromDrawableRes(getDefaultImageRes()));
		} else {
			Bitmap bitmap = ImageUtil.rotateBitmapInNeeded(path,
					BitmapDecoder.decodeSampledForDisplay(path, false));
			// A path that exists but fails to decode shows an error toast and the failed drawable,
			// not the default one.
			if (bitmap == null) {
				Toast.makeText(this, R.string.picker_image_error, Toast.LENGTH_LONG).show();
				imageView.setImageBitmap(ImageUtil.getBitmapFromDrawableRes(getFailedImageRes()));
			} else {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	// 默认资源
	private int getDefaultImageRes() {
		return R.drawable.nim_image_default;
	}

	// 失败资源
	private int getFailedImageRes() {
		return R.drawable.nim_image_download_failed;
	}

	// 消息状态的监听
	private void observeStatus(boolean register) {
		NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageObserver, register);
	}

	// 下载中的加载界面
	private void showLoadingState(IMMessage message) {
		showThumbnail(); 		// 显示低分辨率的图

		// 开始下载后，加载loading
		if (TextUtils.isEmpty(((RedPicAttachment) message.getAttachment()).getPath())) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}

	}

	// 显示图片
	final void showImageAsync(final IMMessage message) {
		loadingView.setVisibility(View.GONE);
		// Posting defers the work to a later turn of the main thread's message queue, after the
		// loading view has been hidden.
		handler.post(new ShowRedPicRunnable(this,message));
	}

	// 显示下载失败
	final void showDownloadFailed() {
		loadingView.setVisibility(View.GONE);
		imageView.setImageBitmap(ImageUtil.getBitmapFromDrawableRes(getFailedImageRes()));
		Toast.makeText(this, R.string.download_picture_fail, Toast.LENGTH_LONG).show();
	}

	// 手势交互
	protected void setGestureListener(BaseZoomableImageView imageView) {
		imageView.setImageGestureListener(new RedPicGestureListener(this));
	}

	protected void finishActivity() {
		finish();
	}

	// 图片操作
	protected void showOptionsDialog() {
		// Works as a toggle: calling it while the dialog is open just closes it.
		if (dialog.isShowing()) {
			dialog.dismiss();
		} else {
			// Clearing first keeps items from piling up when the dialog is opened again.
			dialog.clearData();

			// With no local path, no item is added and the dialog is not shown at all.
			if (!TextUtils.isEmpty(((RedPicAttachment) message.getAttachment()).getPath())) {
				if (!TextUtils.isEmpty(((RedPicAttachment) message.getAttachment()).getPath())) {
					String saveIcon = getString(R.string.save_to_device);
					dialog.addItem(saveIcon, new SaveToDeviceClickListener(this));
				}

				dialog.show();
			}
		}
	}

	// 保存至相册
	public void saveToGallery() {
		RedPicAttachment attachment = (RedPicAttachment) message.getAttachment();
		String path = attachment.getPath();
		if (TextUtils.isEmpty(path)) {
			return;
		}

		// For example, fileName "abc" with an empty extension gives "abc.jpg".
		String saveFileName = attachment.getFileName() + "."
				+ (TextUtils.isEmpty(attachment.getExtension()) ? "jpg"
				: attachment.getExtension());
		String imageFolder = StorageUtil.getSystemImagePath();
		String target = imageFolder + saveFileName;
		// A file name with path parts such as "../" could resolve outside the image folder, so
		// such targets are refused before anything is copied.
		if (!isInsideFolder(imageFolder, target)) {
			Toast.makeText(this, getString(R.string.picture_save_fail), Toast.LENGTH_LONG).show();
			return;
		}
		long result = AttachmentStore.copy(path, target);
		// copy reports failure as -1.
		if (result != -1) {
			// 更新系统媒体数据库
			try {
				// The row is inserted with an image/jpeg MIME type and the absolute path, whatever
				// the file's extension. If the insert throws, the copied file stays on disk but a
				// failure toast is shown.
				ContentValues values = new ContentValues(2);
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				values.put(MediaStore.Images.Media.DATA, target);
				getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				Toast.makeText(this, getString(R.string.picture_save_to), Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.picture_save_fail), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.picture_save_fail), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. The separator is
	 * appended so that folder /a/b does not match /a/bc/x.jpg. Any IOException while resolving
	 * counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String target) {
		try {
			String base = new File(folder).getCanonicalPath();
			String file = new File(target).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return file.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
