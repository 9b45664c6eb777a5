/* Stand-in for com.tencent.teg.util of the XG/IM SDK (not served): only the members this app calls. */
package com.tencent.teg.util;

import com.norvenex.zhongchou.entity.URLs;

public enum ConstantUtil {
	INSTANTCE;

	/** The prefix of downloaded IM pictures, on the app's current host. */
	public String getDownPicUrl() {
		return URLs.HOST + "/upload/im/";
	}
}
