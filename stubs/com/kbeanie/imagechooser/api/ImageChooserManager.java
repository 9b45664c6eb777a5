/* Stand-in for the kbeanie image-chooser library (not served): only the members this app calls. */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the system picture picker (type 291) or the camera (type 294) with the type as request
 * code; submit() turns the returned Uri, camera file or camera thumbnail into a local file and
 * hands it to the listener as a ChosenImage, or calls onError.
 */
public class ImageChooserManager {

	private static final int CHOOSE_IMAGE = 291;
	private static final int TAKE_PICTURE = 294;

	private final Activity activity;
	private final int type;
	private ImageChooserListener listener;
	private File cameraFile;

	public ImageChooserManager(Activity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	/** Returns the file the camera is asked to write to, or null. */
	public String choose() throws Exception {
		Intent intent;
		if (type == TAKE_PICTURE) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraFile = new File(pictureDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		try {
			activity.startActivityForResult(intent, type);
		} catch (ActivityNotFoundException e) {
			error(type == TAKE_PICTURE ? "没有可用的相机" : "没有可用的相册");
			return null;
		} catch (RuntimeException e) {
			// file:// outputs are refused on newer systems: the camera then returns a thumbnail
			cameraFile = null;
			intent.removeExtra(MediaStore.EXTRA_OUTPUT);
			activity.startActivityForResult(intent, type);
		}
		return cameraFile == null ? null : cameraFile.getAbsolutePath();
	}

	public void submit(int requestCode, Intent data) {
		if (requestCode != CHOOSE_IMAGE && requestCode != TAKE_PICTURE) {
			return;
		}
		try {
			String path = null;
			Uri uri = data == null ? null : data.getData();
			if (uri != null) {
				path = toPath(uri);
			} else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
				path = saveBitmap((Bitmap) data.getExtras().get("data"));
			} else if (cameraFile != null && cameraFile.length() > 0) {
				path = cameraFile.getAbsolutePath();
			}
			if (path == null || !new File(path).exists()) {
				error("未获取到图片");
				return;
			}
			if (listener != null) {
				listener.onImageChosen(new ChosenImage(path));
			}
		} catch (IOException e) {
			error("图片读取失败");
		}
	}

	private String toPath(Uri uri) throws IOException {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equals(uri.getScheme())) {
			Cursor c = null;
			try {
				c = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (c != null && c.moveToFirst()) {
					String path = c.getString(0);
					if (path != null && new File(path).exists()) {
						return path;
					}
				}
			} catch (RuntimeException e) {
				// no DATA column: copy the stream below
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		InputStream in = activity.getContentResolver().openInputStream(uri);
		if (in == null) {
			return null;
		}
		File out = new File(pictureDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
		OutputStream os = new FileOutputStream(out);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
		} finally {
			in.close();
			os.close();
		}
		return out.getAbsolutePath();
	}

	private String saveBitmap(Bitmap bitmap) throws IOException {
		File out = new File(pictureDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
		OutputStream os = new FileOutputStream(out);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
		} finally {
			os.close();
		}
		return out.getAbsolutePath();
	}

	private File pictureDir() {
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = activity.getCacheDir();
		}
		dir.mkdirs();
		return dir;
	}

	private void error(String reason) {
		if (listener != null) {
			listener.onError(reason);
		}
	}
}
