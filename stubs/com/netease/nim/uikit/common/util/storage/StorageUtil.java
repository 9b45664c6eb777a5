/* Stand-in for the NIM UIKit storage helper (not served): the system camera folder, where saved pictures go. */
package com.netease.nim.uikit.common.util.storage;

import android.os.Environment;

public class StorageUtil {

	public static String getSystemImagePath() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera/";
	}
}
