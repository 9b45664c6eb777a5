package com.netease.nim.demo.session.extension;

import android.text.TextUtils;

import com.a.a.e;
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

    public RedPicAttachment(e data) {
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
        e data = new e();
        try {
            if (!isThumb && !TextUtils.isEmpty(path)) {
                data.a(KEY_PATH, path);
            }
            if (!TextUtils.isEmpty(md5)) {
                data.a(KEY_MD5, md5);
            }
            data.a(KEY_URL, url);
            data.a(KEY_SIZE, size);
            data.a(KEY_PAYED, isPayed);
            data.a(KEY_COUNT, count);
            data.a(KEY_LAST_MONGEY, lastMoney);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CustomAttachParser.packData(8, data);
    }

    private void load(e data) {
        path = data.w(KEY_PATH);
        md5 = data.w(KEY_MD5);
        url = data.w(KEY_URL);
        size = data.o(KEY_SIZE);
        imageUrl = url;
        isPayed = data.f(KEY_PAYED);
        count = data.m(KEY_COUNT);
        lastMoney = data.s(KEY_LAST_MONGEY);

    }

    //用于更新是否付过款
    public void setPayed(boolean isPayed){
        this.isPayed = isPayed;


    }

}
