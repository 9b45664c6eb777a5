/*
 * Renders a SendGiftAttachment as a bubble with the gift thumbnail, title and subtitle, and opens
 * the gift's content URL in HomeWebActivity when tapped. bindContentView styles the bubble for the
 * message direction, then stores the attachment in a field that onItemClick reads.
 */
package com.netease.nim.demo.session.viewholder;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nim.demo.session.extension.SendGiftAttachment;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.norvenex.zhongchou.HomeWebActivity;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.image.ImageLoader;

public class MsgViewHolderSendGift extends MsgViewHolderBase {

    private ImageView img;
    private TextView title,subTitle;
    private RelativeLayout layout;
    SendGiftAttachment attachment;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_sendgift;
    }

    @Override
    protected void inflateContentView() {
        img = (ImageView) findViewById(R.id.nim_message_item_sendgift_img);
        layout = (RelativeLayout) findViewById(R.id.nim_message_item_sendgift_layout);
        title = (TextView) findViewById(R.id.nim_message_item_sendgift_title);
        subTitle = (TextView) findViewById(R.id.nim_message_item_sendgift_subtitle);
    }

    @Override
    protected void bindContentView() {
    	layoutDirection();
        attachment = (SendGiftAttachment) message.getAttachment();
        
        if(attachment!=null){
        	// thumbUrl already carries the URLs.HOST prefix that setParseString added, so it goes
        	// to ImageLoader unchanged.
        	new ImageLoader(context).display(attachment.thumbUrl, img, 60, 60, false);
            title.setText(attachment.title);
            subTitle.setText(attachment.subTitle);
        }
    }

    private void layoutDirection() {
        // Received bubbles use the left bubble drawable with 15dp of left padding, and sent ones
        // mirror this with 15dp on the right.
        if (isReceivedMessage()) {
        	layout.setBackgroundResource(R.drawable.chat_left_qp);
            layout.setPadding(ScreenUtil.dip2px(15), ScreenUtil.dip2px(8), ScreenUtil.dip2px(10), ScreenUtil.dip2px(8));
        } else {
        	layout.setBackgroundResource(R.drawable.chat_right_qp);
            layout.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(8), ScreenUtil.dip2px(15), ScreenUtil.dip2px(8));
        }
    }
    

    /**
     * Both side backgrounds return 0, and the bubble drawable is set in layoutDirection instead.
     */
    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }
    
    @Override
    protected void onItemClick() {
    	// Needs bindContentView to have stored the attachment first. Its contentUrl goes to
    	// HomeWebActivity with a fixed page title.
    	Intent mIntent = new Intent(context,HomeWebActivity.class);
    	mIntent.putExtra("web_load_title", "抽奖");
    	mIntent.putExtra("web_load_url", attachment.contentUrl);
    	context.startActivity(mIntent);
    }
    
}
