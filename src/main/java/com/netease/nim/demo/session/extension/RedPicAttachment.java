/*
 * Describes a red-packet photo as an SDK FileAttachment with payment state added. toJson writes
 * the file fields plus isPayed, count and lastMoney and wraps them with
 * CustomAttachParser.packData under type 8. The JSON constructor reads the same keys back through
 * load.
 */
package com.netease.nim.demo.session.extension;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

public class RedPicAttachment extends FileAttachment {

    private static final String KEY_MD5 = "md5";
    private static final String KEY_URL = "url";
    private static final String KEY_SIZE = "size";
    private static final String KEY_PATH = "path";
    public final String KEY_PAYED = "payed";
    public final String KEY_COUNT = "count";
    public final String KEY_LAST_MONGEY = "lastMoney";

    public RedPicAttachment() {
    }

    public RedPicAttachment(JSONObject data) {
        load(data);
    }

    public boolean isPayed = false;// 是否付过款
    public int count = 0;// 红包照片剩余查看数量
    public double lastMoney = 0.00;
    public String imageUrl;

    /**
     * @param isThumb 为 true 时不写入本地路径
     */
    @Override
    public String toJson(boolean isThumb) {
        JSONObject data = new JSONObject();
        try {
            // Thumbnail JSON and empty paths leave out the local path. md5 is written only when it
            // is non-empty, while url, size and the payment fields are written every time.
            if (!isThumb && !TextUtils.isEmpty(path)) {
                data.put(KEY_PATH, path);
            }
            if (!TextUtils.isEmpty(md5)) {
                data.put(KEY_MD5, md5);
            }
            data.put(KEY_URL, url);
            data.put(KEY_SIZE, size);
            data.put(KEY_PAYED, isPayed);
            data.put(KEY_COUNT, count);
            data.put(KEY_LAST_MONGEY, lastMoney);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CustomAttachParser.packData(8, data);
    }

    private void load(JSONObject data) {
        path = data.getString(KEY_PATH);
        md5 = data.getString(KEY_MD5);
        url = data.getString(KEY_URL);
        size = data.getLongValue(KEY_SIZE);
        // imageUrl copies url so the view holder can test it. Keys missing from the JSON come back
        // as null, 0 or false from the fastjson getters.
        imageUrl = url;
        isPayed = data.getBooleanValue(KEY_PAYED);
        count = data.getIntValue(KEY_COUNT);
        lastMoney = data.getDoubleValue(KEY_LAST_MONGEY);

    }

    //用于更新是否付过款
    public void setPayed(boolean isPayed){
        this.isPayed = isPayed;


    }

}
