/* Stand-in for the zijunlin Zxing camera scanner (a device: no camera here): decodes a chosen image with zxing core instead. */
package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.norvenex.zhongchou.utils.ZxingUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The scanner screen. Without a camera it reads the code from a picture: one handed over in the
 * starting Intent (extra "image_path", a file path or Uri string, or the Intent's data Uri) or
 * one chosen with the "选择图片" button. A found code is returned as
 * setResult(RESULT_OK, intent with String extra "Code") and the screen closes; a picture without a
 * code shows "未发现二维码" and the screen stays. Back returns RESULT_CANCELED with no data.
 */
public class CaptureActivity extends Activity {

	/** Extra of the starting Intent: a picture to decode at once (file path or Uri string). */
	public static final String EXTRA_IMAGE_PATH = "image_path";
	/** Extra of the result Intent: the decoded text, as the callers read it. */
	public static final String RESULT_CODE = "Code";

	private static final int REQUEST_PICK_IMAGE = 1;
	/** Pictures are sampled down to at most this many pixels a side before decoding. */
	private static final int MAX_SIDE = 2048;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		TextView prompt = new TextView(this);
		prompt.setText("没有可用的相机，请选择含有二维码或条码的图片");
		prompt.setGravity(Gravity.CENTER);
		root.addView(prompt);
		Button pick = new Button(this);
		pick.setText("选择图片");
		pick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_PICK_IMAGE);
			}
		});
		root.addView(pick);
		setContentView(root);

		String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
		if (path != null) {
			scan(path.contains("://") ? Uri.parse(path) : Uri.fromFile(new java.io.File(path)));
		} else if (getIntent().getData() != null) {
			scan(getIntent().getData());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			scan(data.getData());
		}
	}

	private void scan(Uri uri) {
		Bitmap bitmap = load(uri);
		if (bitmap == null) {
			Toast.makeText(this, "图片无法读取", Toast.LENGTH_SHORT).show();
			return;
		}
		String text = decode(bitmap);
		if (text == null) {
			Toast.makeText(this, "未发现二维码", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent result = new Intent();
		result.putExtra(RESULT_CODE, text);
		setResult(RESULT_OK, result);
		finish();
	}

	private Bitmap load(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException | SecurityException e) {
			return null;
		}
	}

	/** The text of the first QR or bar code found in the picture, or null. */
	static String decode(Bitmap bitmap) {
		Result result = new ZxingUtils(null).scanningImage(bitmap);
		return result == null ? null : result.getText();
	}
}
