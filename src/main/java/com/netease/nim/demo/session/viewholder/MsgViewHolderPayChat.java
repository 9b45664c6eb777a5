/*
 * Renders a PayChatAttachment as a bubble with a fixed icon, the attachment title and a sentence
 * saying how much the viewer spent or earned. bindContentView first styles the bubble for the
 * message direction. It then picks the sentence from who sent the message and the attachment's
 * isCustomer flag, and takes the amount from getMoney.
 */
package com.netease.nim.demo.session.viewholder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nim.demo.session.extension.PayChatAttachment;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;

public class MsgViewHolderPayChat extends MsgViewHolderBase {

    private ImageView img;
    private TextView title,subTitle;
    private RelativeLayout layout;
    PayChatAttachment attachment;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_pay_chat;
    }

    @Override
    protected void inflateContentView() {
        img = (ImageView) findViewById(R.id.nim_message_item_pay_chat_img);
        layout = (RelativeLayout) findViewById(R.id.nim_message_item_pay_chat_layout);
        title = (TextView) findViewById(R.id.nim_message_item_pay_chat_title);
        subTitle = (TextView) findViewById(R.id.nim_message_item_pay_chat_subtitle);
    }

    @Override
    protected void bindContentView() {
    	layoutDirection();
       attachment = (PayChatAttachment) message.getAttachment();
        
        if(attachment!=null){
        	
        	img.setImageResource(R.drawable.skill_order_detail_ing);
        	
            title.setText(attachment.title);
            
            String content = "";
            
            // isCustomer describes the sender. The viewer spent money when the viewer is the
            // sender and a customer, or when the sender is someone else who is not a customer; in
            // the other two cases the viewer earned. For example, with a total of 12 and
            // sellGetFee 20, the spending sentence shows the formatted 12 and the earning sentence
            // shows the formatted 9.6.
            if(message.getFromAccount().equals(MyApplication.getCurrentAccount())){
            	if(attachment.isCustomer){
                	content = attachment.content+
                			" 结束了本次聊天, 您在此次付费聊天中"+"一共支出了"+ attachment.getMoney(true)+"元。";
                }else{
                	content = attachment.content+"结束了本次聊天, 您在此次付费聊天中得到了"+attachment.getMoney(true)+"元的收益。";
                }
            }else{

            	if(!attachment.isCustomer){
                	content =attachment.content+
                			" 结束了本次聊天, 您在此次付费聊天中"+"一共支出了"+attachment.getMoney(false)+"元。";
                	
                }else{
                	content = attachment.content+"结束了本次聊天, 您在此次付费聊天中得到了"+attachment.getMoney(false)+"元的收益。";
                }
            }
            
            subTitle.setText(content);
        }

        
    }

    /**
     * Received bubbles get the wider 15dp padding on the left, and sent ones get it on the right.
     * This runs before the null check, so the background is set even when there is no attachment.
     */
    private void layoutDirection() {
        if (isReceivedMessage()) {
            layout.setBackgroundResource(R.drawable.btn_yellow_normal_shape);
            layout.setPadding(ScreenUtil.dip2px(15), ScreenUtil.dip2px(8), ScreenUtil.dip2px(10), ScreenUtil.dip2px(8));
        } else {
            layout.setBackgroundResource(R.drawable.btn_bind_normal);
            layout.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(8), ScreenUtil.dip2px(15), ScreenUtil.dip2px(8));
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
