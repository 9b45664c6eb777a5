/*
 * Base of the custom attachments. It keeps the subclass's type number, toJson wraps the subclass's
 * packData under that type through CustomAttachParser.packData, and fromJson passes only a
 * non-null data object to parseData.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 自定义消息的附件：{"type": 类型, "data": 内容}，内容由子类读写
 */
public abstract class CustomAttachment implements MsgAttachment {

	private int type;

	CustomAttachment(int type) {
		this.type = type;
	}

	public void fromJson(JSONObject data) {
		if (data != null) {
			parseData(data);
		}
	}

	@Override
	public String toJson(boolean send) {
		return CustomAttachParser.packData(type, packData());
	}

	protected abstract void parseData(JSONObject data);

	protected abstract JSONObject packData();
}
