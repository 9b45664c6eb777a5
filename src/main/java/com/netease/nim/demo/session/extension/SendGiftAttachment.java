package com.netease.nim.demo.session.extension;

import android.text.TextUtils;

import com.a.a.e;
import com.norvenex.zhongchou.entity.SendGiftResult;
import com.norvenex.zhongchou.entity.URLs;

public class SendGiftAttachment extends CustomAttachment {

    public String thumbUrl,contentUrl,subTitle,title;

    public SendGiftAttachment() {
        super(6);
    }

    @Override
    protected void parseData(e data) {
    	thumbUrl = data.w("thumbUrl");
    	contentUrl = data.w("contentUrl");
    	subTitle = data.w("subTitle");
    	title = data.w("title");
    }

    @Override
    protected e packData() {
        e data = new e();
        data.a("contentUrl", contentUrl);
        data.a("subTitle", subTitle);
        data.a("thumbUrl", thumbUrl);
        data.a("title", title);
        return data;
    }

	public void setParseString(String gift_data) {
		if (!TextUtils.isEmpty(gift_data)) {
			SendGiftResult mResult = SendGiftResult.parseToT(gift_data,
					SendGiftResult.class);
			thumbUrl = URLs.HOST + mResult.data.thumb;
	    	contentUrl = mResult.data.url;
	    	subTitle = mResult.data.title;
	    	title = "礼物";
		}
	}

}
