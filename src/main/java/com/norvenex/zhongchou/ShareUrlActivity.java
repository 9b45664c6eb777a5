/*
 * Shows a grid of site icons and hands a chosen URL back to the activity that started it.
 * buildIconItems builds the grid items from iconResIds. Clicks on the grid go to
 * ShareItemClickListener, and clicks on the remove button go to RemoveButtonListener. A URL and
 * title parked through the static setShareContent are picked up in the next onResume, put into the
 * result Intent as "shared_url" and "shared_title", and the activity then finishes.
 */
package com.norvenex.zhongchou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 第三方网站URL分享界面
 */
public class ShareUrlActivity extends Activity {

    // 网站图标资源id
    private int[] iconResIds = new int[] {R.drawable.baidu, R.drawable.sina_weibo, R.drawable.taobao,
            R.drawable.jingdong, R.drawable.dangdang, R.drawable.ganji, R.drawable.meituan,
            R.drawable.tongcheng, R.drawable.aiyiqi, R.drawable.youku, R.drawable.wangyi,
            R.drawable.sohu};
    // 网站名字
    private String[] iconNames = new String[] {"百度", "微博", "淘宝", "京东", "当当",
            "同城", "美团", "携程", "爱奇艺", "优酷", "网易", "头条"};
    // 网站URL
    String[] siteUrls = new String[] {"http://m.baidu.com", "http://m.weibo.cn",
            "http://m.taobao.com", "http://m.jd.com", "http://m.dangdang.com",
            "http://m.ganji.com", "http://i.meituan.com", "http://m.ly.com",
            "http://m.iqiyi.com", "http://www.youku.com", "http://news.163.com/mobile/", "http://m.sohu.com"};

    private GridView gridView;
    private Button removeButton;

    /**
     * These are static, so setShareContent can be called without an instance; the values stay set
     * until onResume consumes them.
     */
    private static boolean sharePending = false;
    private static String shareUrl;
    private static String shareTitle;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_url);

        initViews();
         initGrid();
     }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.shared_url_gridview);
        removeButton = (Button) findViewById(R.id.shared_url_remove);
        removeButton.setOnClickListener(new RemoveButtonListener(this));
    }

    /**
     * 初始化网格
     */
    private void initGrid() {

        // 图标列表
        List<Map<String, Object>> iconItemList = new ArrayList<Map<String, Object>>();
        buildIconItems(iconItemList);
        // Binds only the "image" key to the icon view, since buildIconItems puts nothing else in
        // each map.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, iconItemList,
                R.layout.im_search_dialog_item,
                new String[]{"image", "text"},
                new int[]{R.id.im_dialog_item_icon});
        gridView.setAdapter(simpleAdapter);
        // 设置各自监听器
        gridView.setOnItemClickListener(new ShareItemClickListener(this));
    }



    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared first, so the pending share is delivered once; an empty URL finishes
        // without setResult, and the caller then gets the default RESULT_CANCELED.
        if (sharePending) {
            sharePending = false;
            if (!TextUtils.isEmpty(shareUrl)) {
                Intent intent = new Intent();
                intent.putExtra("shared_url", shareUrl);
                if (!TextUtils.isEmpty(shareTitle)) {
                    intent.putExtra("shared_title", shareTitle);
                }
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * 暂存分享URL
     * @param url
     */
    public static void setShareContent(String url, String title) {
        // Only parks the values; nothing is returned until this activity resumes.
        sharePending = true;
        shareUrl = url;
        shareTitle = title;
    }

    /**
     * 建立图标列表
     * @param dataList
     * @return 图标项目列表
     */
    public List<Map<String, Object>> buildIconItems(List<Map<String, Object>> dataList) {
        // Adds one map per resource id, holding only the "image" key, to the list it is given and
        // returns that same list, so the 12 ids yield 12 items in array order.
        for (int i = 0; i < iconResIds.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", iconResIds[i]);
            dataList.add(map);
        }
        return dataList;
    }

}
