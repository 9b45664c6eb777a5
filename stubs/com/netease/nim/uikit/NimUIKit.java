/* Stand-in for the NIM UIKit entry (not served): the signed-in account (the app's user id, as its Yunxin account)
 * and the message-item view holders registered for custom attachment types, which the MessageFragment stand-in draws. */
package com.netease.nim.uikit;

import android.content.Context;

import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.norvenex.zhongchou.MyApplication;

import java.util.HashMap;
import java.util.Map;

public class NimUIKit {
	private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> viewHolders
			= new HashMap<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>>();

	public static String getAccount() {
		return MyApplication.getCurrentAccount();
	}

	public static Context getContext() {
		return MyApplication.getInstance();
	}

	public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
		viewHolders.put(attach, viewHolder);
	}

	/** The holder registered for the message's attachment type, or null (a plain text row). */
	public static Class<? extends MsgViewHolderBase> getViewHolder(MsgAttachment attachment) {
		return attachment == null ? null : viewHolders.get(attachment.getClass());
	}
}
