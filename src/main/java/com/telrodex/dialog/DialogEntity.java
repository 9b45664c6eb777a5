/*
 * Holds the settings for a dialog: context, title, message, button labels and an optional custom
 * view. The two getInstance factories fill it for either a text message or a custom view.
 */
package com.telrodex.dialog;

import android.content.Context;
import android.view.View;

public class DialogEntity {
	private Context context;
	private String title;
	private String message;
	private String btnSure;
	private String btnCancel;
	private View view;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getBtnSure() {
		return btnSure;
	}

	public void setBtnSure(String btnSure) {
		this.btnSure = btnSure;
	}

	public String getBtnCancel() {
		return btnCancel;
	}

	public void setBtnCancel(String btnCancel) {
		this.btnCancel = btnCancel;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * 获取实例
	 * 
	 * @param context
	 *            上下文
	 * @param tittle
	 *            标题
	 * @param msg
	 *            信息
	 * @return DialogEntity
	 */
	public static DialogEntity getInstance(Context context, String tittle,
			String msg) {
		// Message variant: fixed confirm and cancel labels, with view left null.
		DialogEntity de = new DialogEntity();

		de.setContext(context);
		de.setBtnSure("确定");
		de.setBtnCancel("取消");
		de.setTitle(tittle);
		de.setMessage(msg);

		return de;
	}

	public static DialogEntity getInstance(Context context, String tittle,
			View v) {
		// View variant: same default labels, but message stays null and the supplied view is the
		// content.
		DialogEntity de = new DialogEntity();

		de.setContext(context);
		de.setBtnSure("确定");
		de.setBtnCancel("取消");
		de.setTitle(tittle);
		de.setView(v);

		return de;
	}
}
