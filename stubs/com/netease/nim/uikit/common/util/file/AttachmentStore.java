/* Stand-in for the NIM UIKit file helper (not served): copies a file, making the target's folder. */
package com.netease.nim.uikit.common.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AttachmentStore {

	/** The number of bytes copied, or -1. */
	public static long copy(String srcPath, String dstPath) {
		File dst = new File(dstPath);
		dst.getParentFile().mkdirs();
		long total = 0;
		try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dst)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				total += n;
			}
		} catch (Exception e) {
			return -1;
		}
		return total;
	}
}
