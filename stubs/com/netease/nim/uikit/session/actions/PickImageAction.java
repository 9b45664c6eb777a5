/* Stand-in for the NIM UIKit picture action (not served): picks a picture with the system picker and hands it over
 * as a file (copied to the app's cache). */
package com.netease.nim.uikit.session.actions;

import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class PickImageAction extends BaseAction {
	private static final int PICK_IMAGE = 1;

	protected PickImageAction(int iconResId, int titleId, boolean multiSelect) {
		super(iconResId, titleId);
	}

	protected abstract void onPicked(File file);

	@Override
	public void onClick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		getActivity().startActivityForResult(intent, makeRequestCode(PICK_IMAGE));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PICK_IMAGE || data == null || data.getData() == null) {
			return;
		}
		File file = new File(getActivity().getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
		try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (Exception e) {
			return;
		}
		onPicked(file);
	}
}
