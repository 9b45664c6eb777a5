/*
 * Picks an image through PickImageAction and sends it as a red-packet photo message. onPicked
 * wraps the chosen file in a RedPicAttachment and sends it as a custom message with its own
 * storage settings.
 */
package com.netease.nim.demo.session.action;

import com.netease.nim.demo.session.extension.RedPicAttachment;
import com.netease.nim.uikit.session.actions.PickImageAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.norvenex.zhongchou.R;

import java.io.File;

public class RedPicAction extends PickImageAction {

    public RedPicAction() {
        super(R.drawable.chat_add_redpicture_selector, R.string.red_pic, false);
    }

    @Override
    protected void onPicked(File file) {
        RedPicAttachment attachment = new RedPicAttachment();
        // Only the local path and the byte length are set here, so url, md5 and the payment fields
        // keep their defaults.
        attachment.setPath(file.getPath());
        attachment.setSize(file.length());
        
        CustomMessageConfig config = new CustomMessageConfig();//用于设置自定义消息是否存储历史、是否支持漫游、是否多端同步
        config.enableHistory = true;
        config.enableRoaming = false;
        config.enableSelfSync = false;
        IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), "红包照片消息", attachment, config);
        sendMessage(message);
    }
}
