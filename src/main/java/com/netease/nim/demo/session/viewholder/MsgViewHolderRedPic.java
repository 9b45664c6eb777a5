/*
 * Renders a RedPicAttachment and makes viewing depend on payment. bindContentView loads the photo
 * from the local path or asks the base class to download it, and caches the attachment's isPayed
 * flag. It then shows either a cover image or the photo with its flag. onItemClick applies the
 * same test to open either the payment screen or the viewer.
 */
package com.netease.nim.demo.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.nim.demo.session.extension.RedPicAttachment;
import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.yxtalk.RedPicPayActivity;
import com.norvenex.zhongchou.yxtalk.WatchRedPicActivity;

public class MsgViewHolderRedPic extends MsgViewHolderBase {

    private FrameLayout layout;
    private ImageView flag, top;
    protected MsgThumbImageView thumbnail;
    RedPicAttachment attachment;

    /**
     * Copied from the attachment on each bind that has one, so onItemClick decides from the same
     * state the view shows. A bind with no attachment keeps the previous value.
     */
    private boolean isPayed = false;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_red_pic;
    }

    @Override
    protected void inflateContentView() {
        thumbnail = (MsgThumbImageView) findViewById(R.id.nim_message_item_red_pic_img);
        layout = (FrameLayout) findViewById(R.id.nim_message_item_red_pic_layout);
        top = (ImageView) findViewById(R.id.nim_message_item_red_pic_top);
        flag = (ImageView) findViewById(R.id.nim_message_item_red_pic_flag);
    }

   

    @Override
    protected void bindContentView() {
        layoutDirection();
        attachment = (RedPicAttachment) message.getAttachment();
        
        if (attachment != null) {
            // A local path wins over the remote URL, and when neither is present no image is
            // loaded.
            if (!TextUtils.isEmpty(attachment.getPath())) {
                loadThumbnailImage(attachment.getPath());
            } else if (!TextUtils.isEmpty(attachment.imageUrl)) {
                downloadAttachment();
            }

            isPayed = attachment.isPayed;


            // Only unpaid photos from someone else hide the thumbnail and flag behind the cover,
            // so senders always see their own photo.
            if (!isPayed && !message.getFromAccount().equals(MyApplication.getCurrentAccount())) { // 没付钱且不是自己发的
                top.setVisibility(View.VISIBLE);// 顶图只在没付钱的时候显示
                thumbnail.setVisibility(View.GONE);
                flag.setVisibility(View.GONE);
            } else {
                top.setVisibility(View.GONE);
                thumbnail.setVisibility(View.VISIBLE);
                flag.setVisibility(View.VISIBLE);
            }
            // 如果付钱了，或者是自己发的，显示中间图，隐藏顶部图
           
        }
    }

    private void layoutDirection() {
        if (isReceivedMessage()) {
            // Only the padding changes with direction; no background drawable is set here.
            layout.setPadding(ScreenUtil.dip2px(15), ScreenUtil.dip2px(8), ScreenUtil.dip2px(10), ScreenUtil.dip2px(8));
        } else {
            layout.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(8), ScreenUtil.dip2px(15), ScreenUtil.dip2px(8));
        }
    }

    private void loadThumbnailImage(String path) {
        if (path != null) {
            thumbnail.loadAsPath(path, 150, 200, maskBg());
        } else {
        	thumbnail.loadAsResource(R.drawable.nim_image_default, 30, 20, maskBg());
        }
    }

    // 不使用遮罩背景
    private int maskBg() {
        return 0;
    }

    @Override
    protected void onItemClick() {
        // Uses the same test as the visibility check in bindContentView. Unpaid photos from others
        // open RedPicPayActivity, and every other case opens WatchRedPicActivity with the message.
        if (!isPayed && !message.getFromAccount().equals(MyApplication.getCurrentAccount())) {
            RedPicPayActivity.start(context, message);
        } else {
            WatchRedPicActivity.start(context, message);
        }
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }
}
