package com.netease.nim.demo.session.extension;

import com.a.a.e;

public class QuickAttachment extends CustomAttachment {

	public String sharedUrl, title, subtitle, thumbUrl;

	public QuickAttachment() {
		super(5);
		title = "分享链接";
		subtitle = "";
		thumbUrl = "share_EARTH_COLOR";
	}

	@Override
	protected void parseData(e data) {
		sharedUrl = data.w("contentUrl");
		subtitle = data.w("subTitle");
	}

	@Override
	protected e packData() {
		e data = new e();
		data.a("contentUrl", sharedUrl);
		data.a("subTitle", subtitle);
		data.a("title", title);
		data.a("thumbUrl", thumbUrl);
		return data;
	}

	public void setSharedUrl(String url,String sub_title) {
		sharedUrl = url;
		subtitle = sub_title;
	}

}
