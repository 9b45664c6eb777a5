/* Stand-in for xUtils 2 (com.lidroid.xutils, not served): only the members this app calls. */
package com.lidroid.xutils;

import android.content.Context;

/**
 * The app only creates the database helper (MyApplication.getDbUtilsInstance) and never
 * stores or queries anything through it, so this handle opens no database.
 */
public class DbUtils {

	private DbUtils() {
	}

	public static DbUtils create(Context context) {
		return new DbUtils();
	}
}
