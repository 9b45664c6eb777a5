/*
 * Builds one zoomable image view per URL up front and serves them as pages of a gallery pager. A
 * tap on an image finishes the hosting ImageZSActivity. A long press looks up the large bitmap
 * cached under the URL plus "big" and scans it for a QR code on a new thread. When a code is
 * found, the zxing Result is posted to the supplied Handler as message 17. The long-press handler
 * sets isflag, so the next click only clears that flag instead of closing the screen.
 */
package com.norvenex.zhongchou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.norvenex.zhongchou.ImageZSActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.utils.LruCacheUtils;
import com.norvenex.zhongchou.utils.ZxingUtils;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.TouchView.TouchImageView;
import ru.truba.touchgallery.TouchView.UrlTouchImageView;

public class UrlPagerAdapter extends BasePagerAdapter implements View.OnClickListener {
    Context context;
    private List<UrlTouchImageView> urlTouchs;
    private Handler handler;
    private LruCacheUtils mMemoryCache;
    private ZxingUtils mZxingUtils;
    /**
     * Shared by all pages: a long press on any page sets it, and the next click on any page clears
     * it.
     */
    private boolean isflag;

    /**
     * The scanner is built before the views, and the memory cache is assigned after them; this
     * works because the long-press listeners read mMemoryCache only when a press happens.
     */
    public UrlPagerAdapter(Context context, List<String> resources, Handler handler) {
        super(context, resources);
        this.context = context;
        this.handler = handler;
        mZxingUtils = new ZxingUtils(handler);
        initImageList(resources);
        mMemoryCache = MyApplication.getMemoryCache();
    }

    /**
     * Builds every page eagerly in list order, so position i shows resources.get(i); duplicate
     * URLs get separate views.
     */
    private void initImageList(List<String> resources) {
        urlTouchs = new ArrayList<UrlTouchImageView>();

        for (final String url : resources) {

            UrlTouchImageView iv = new UrlTouchImageView(mContext);
            iv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            TouchImageView tiv = iv.getImageView();
            tiv.setOnClickListener(this);
            tiv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    isflag = true;
                    // If no large bitmap is cached for this URL, nothing is scanned, but the long
                    // press is still consumed.
                    Bitmap bitmap = mMemoryCache.get(url + "big");
                    if (bitmap != null) {
                        final Bitmap bitmaptemp = bitmap;
                        // Scan the large image for a QR code off the UI thread
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                com.google.zxing.Result result = mZxingUtils.scanningImage(bitmaptemp);
                                if (result != null) {
                                    handler.obtainMessage(17, result).sendToTarget();
                                }
                            }
                        }).start();
                    }
                    return true;
                }
            });
            iv.setUrl(url);

            urlTouchs.add(iv);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager must be a GalleryViewPager and the page object a UrlTouchImageView; the inner
        // TouchImageView becomes the pager's mCurrentView.
        super.setPrimaryItem(container, position, object);
        ((GalleryViewPager) container).mCurrentView = ((UrlTouchImageView) object).getImageView();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // Adds the prebuilt view for this position and returns that same view as the page key,
        // which setPrimaryItem later casts back.
        collection.addView(urlTouchs.get(position));
        return urlTouchs.get(position);
    }


    @Override
    public void onClick(View v) {
        Log.d("!!!!!", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        // A click right after a long click only clears the flag
        if (!isflag) {
            // The context passed to the constructor must be an ImageZSActivity, or this cast
            // throws ClassCastException.
            final ImageZSActivity izsa = (ImageZSActivity) context;
            izsa.finish();
        } else {
            isflag = false;
        }
    }
}
