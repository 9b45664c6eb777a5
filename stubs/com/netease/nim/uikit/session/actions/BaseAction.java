/* Stand-in for the NIM UIKit chat action (not served): a button of the message fragment's input panel with its icon
 * and title; its request codes carry its index so the fragment hands results back to it. */
package com.netease.nim.uikit.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.session.fragment.MessageFragment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;

public abstract class BaseAction implements Serializable {
	private final int iconResId;
	private final int titleId;
	private transient MessageFragment container;
	private int index;

	protected BaseAction(int iconResId, int titleId) {
		this.iconResId = iconResId;
		this.titleId = titleId;
	}

	public int getIconResId() {
		return iconResId;
	}

	public int getTitleId() {
		return titleId;
	}

	public void setContainer(MessageFragment container, int index) {
		this.container = container;
		this.index = index;
	}

	public Activity getActivity() {
		return container.getActivity();
	}

	public String getAccount() {
		return container.getAccount();
	}

	public SessionTypeEnum getSessionType() {
		return container.getSessionType();
	}

	protected int makeRequestCode(int requestCode) {
		return ((index + 1) << 8) + (requestCode & 0xff);
	}

	protected void sendMessage(IMMessage message) {
		container.sendByUser(message);
	}

	public abstract void onClick();

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
