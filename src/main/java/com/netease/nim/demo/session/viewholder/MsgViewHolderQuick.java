/*
 * Renders a QuickAttachment share-link message in the gift layout and opens the link in
 * WebViewActivity when tapped. bindContentView styles the bubble for the message direction and
 * shows a fixed link icon and the title. It also stores the attachment in a field that onItemClick
 * reads later.
 */
package com.netease.nim.demo.session.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nim.demo.session.extension.QuickAttachment;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.WebViewActivity;

public class MsgViewHolderQuick extends MsgViewHolderBase {

    private ImageView img;
    private TextView title,subTitle;
    private RelativeLayout layout;
    QuickAttachment attachment;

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
        attachment = (QuickAttachment) message.getAttachment();
        
        if(attachment!=null){
        	img.setImageResource(R.drawable.share_url_icon);
            title.setText(attachment.title);
            // A link shared without a subtitle shows its URL instead.
            if(TextUtils.isEmpty(attachment.subtitle)){
                subTitle.setText(attachment.sharedUrl);
            }else{
                subTitle.setText(attachment.subtitle);
            }
        }
    }

    private void layoutDirection() {
        // Received bubbles use the left bubble drawable with 15dp of left padding, and sent ones
        // mirror this on the right.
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
    	// Uses the attachment stored by the last bindContentView, and passes tag 11 and the fixed
    	// title as they are to WebViewActivity.
    	Intent mIntent = new Intent(context, WebViewActivity.class);
    	mIntent.putExtra("tag", 11);
    	mIntent.putExtra("title", "浏览");
    	mIntent.putExtra("url", attachment.sharedUrl);
    	context.startActivity(mIntent);
    }
    
}
