/*
 * Holds a shared link as custom attachment type 5. packData writes all four fields, but parseData
 * reads back only the URL and the subtitle, so title and thumbUrl on a parsed attachment keep the
 * constructor's defaults.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

public class QuickAttachment extends CustomAttachment {

	public String sharedUrl, title, subtitle, thumbUrl;

	public QuickAttachment() {
		super(5);
		title = "分享链接";
		subtitle = "";
		thumbUrl = "share_EARTH_COLOR";
	}

	@Override
	protected void parseData(JSONObject data) {
		sharedUrl = data.getString("contentUrl");
		subtitle = data.getString("subTitle");
	}

	@Override
	protected JSONObject packData() {
		JSONObject data = new JSONObject();
		data.put("contentUrl", sharedUrl);
		data.put("subTitle", subtitle);
		data.put("title", title);
		data.put("thumbUrl", thumbUrl);
		return data;
	}

	public void setSharedUrl(String url,String sub_title) {
		sharedUrl = url;
		subtitle = sub_title;
	}

}
