/*
 * One process-wide instance keeps a stack of activities. AppExit pops and finishes them one by
 * one, newest first, until the stack is empty.
 */
package com.telrodex.app;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 界面栈：BaseActivity 创建时入栈、销毁时出栈；AppExit 关闭所有界面。
 */
public class AppManager {
	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		// Removes the first entry equal to the activity. It does nothing when the activity is
		// absent.
		activityStack.remove(activity);
	}

	/** 退出应用程序 */
	public void AppExit(Context context) {
		while (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
	}
}
