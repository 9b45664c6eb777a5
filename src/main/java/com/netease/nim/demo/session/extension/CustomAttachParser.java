/*
 * Reads and writes the JSON of custom message attachments. parse takes the integer "type" and the
 * "data" object and picks the attachment class. packData writes the same two keys, and
 * CustomAttachment.toJson uses it.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * 自定义消息附件的解析：5 快捷回复，6 礼物，7 付费聊天，8 红包照片
 */
public class CustomAttachParser implements MsgAttachmentParser {

	private static final String KEY_TYPE = "type";
	private static final String KEY_DATA = "data";

	@Override
	public MsgAttachment parse(String json) {
		CustomAttachment attachment = null;
		try {
			JSONObject object = JSON.parseObject(json);
			int type = object.getIntValue(KEY_TYPE);
			JSONObject data = object.getJSONObject(KEY_DATA);
			switch (type) {
			case 5:
				attachment = new QuickAttachment();
				break;
			case 6:
				attachment = new SendGiftAttachment();
				break;
			case 7:
				attachment = new PayChatAttachment();
				break;
			case 8:
				// Type 8 is built straight from data and skips fromJson. Any unknown type gives
				// null.
				return new RedPicAttachment(data);
			default:
				return null;
			}
			// fromJson ignores a null data object, so a type sent without data still returns an
			// attachment.
			attachment.fromJson(data);
		} catch (Exception e) {
			// On bad JSON the error is printed and the result is null, or an attachment whose data
			// was only partly read.
			e.printStackTrace();
		}
		return attachment;
	}

	public static String packData(int type, JSONObject data) {
		JSONObject object = new JSONObject();
		object.put(KEY_TYPE, type);
		if (data != null) {
			object.put(KEY_DATA, data);
		}
		return object.toJSONString();
	}
}
