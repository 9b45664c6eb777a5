/*
 * Holds a gift as custom attachment type 6, with the same four keys written by packData and read
 * by parseData. setParseString fills it from the raw gift JSON that GiftAction receives.
 */
package com.netease.nim.demo.session.extension;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.norvenex.zhongchou.entity.SendGiftResult;
import com.norvenex.zhongchou.entity.URLs;

public class SendGiftAttachment extends CustomAttachment {

    public String thumbUrl,contentUrl,subTitle,title;

    public SendGiftAttachment() {
        super(6);
    }

    @Override
    protected void parseData(JSONObject data) {
    	thumbUrl = data.getString("thumbUrl");
    	contentUrl = data.getString("contentUrl");
    	subTitle = data.getString("subTitle");
    	title = data.getString("title");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("contentUrl", contentUrl);
        data.put("subTitle", subTitle);
        data.put("thumbUrl", thumbUrl);
        data.put("title", title);
        return data;
    }

	public void setParseString(String gift_data) {
		// Empty input leaves all four fields null. Otherwise the thumb path gets the URLs.HOST
		// prefix, the gift's title becomes the subtitle, and the title is fixed.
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
