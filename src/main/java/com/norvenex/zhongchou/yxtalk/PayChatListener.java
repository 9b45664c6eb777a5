/*
 * Incoming messages arrive in batches as a list, while sent messages are reported one at a time.
 */
package com.norvenex.zhongchou.yxtalk;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * 付费聊天：消息页收到、发出消息时告诉聊天界面；余额不足不能发送时回调 onCreditLow
 */
public interface PayChatListener {

	void onIncomingMessage(List<IMMessage> list);

	void onSendMessage(IMMessage message);

	void onCreditLow();
}
