/* Stand-in for the NIM UIKit message-item view holder (not served): makes the view of one message from the
 * subclass's layout, binds it, and sends a tap to onItemClick. */
package com.netease.nim.uikit.session.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class MsgViewHolderBase {
	protected Context context;
	protected IMMessage message;
	protected View view;

	public View getView(Context context, IMMessage message) {
		this.context = context;
		this.message = message;
		view = LayoutInflater.from(context).inflate(getContentResId(), null);
		inflateContentView();
		bindContentView();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick();
			}
		});
		return view;
	}

	protected abstract int getContentResId();

	protected abstract void inflateContentView();

	protected abstract void bindContentView();

	protected View findViewById(int id) {
		return view.findViewById(id);
	}

	protected boolean isReceivedMessage() {
		return message.getDirect() == MsgDirectionEnum.In;
	}

	protected int leftBackground() {
		return 0;
	}

	protected int rightBackground() {
		return 0;
	}

	protected void onItemClick() {
	}

	/** Asks the SDK for the attachment (without the NIM cloud it never arrives). */
	protected void downloadAttachment() {
		NIMClient.getService(MsgService.class).downloadAttachment(message, true);
	}
}
