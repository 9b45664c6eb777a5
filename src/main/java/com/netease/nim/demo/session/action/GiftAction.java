/*
 * Lets the user pick a gift in ChoujiangListActivity and sends it as a gift message. onClick opens
 * that screen for a result. onActivityResult turns the returned gift JSON into a
 * SendGiftAttachment and sends it as a custom message in the current session.
 */
package com.netease.nim.demo.session.action;

import android.content.Intent;
import android.util.Log;

import com.netease.nim.demo.session.extension.SendGiftAttachment;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.norvenex.zhongchou.ChoujiangListActivity;
import com.norvenex.zhongchou.R;

public class GiftAction extends BaseAction {
	private String toId;
	public GiftAction() {
		super(
				R.drawable.chat_send_gift_selector,
				R.string.gift);
	}

	@Override
	public void onClick() {
		Intent intent = new Intent(getActivity(),ChoujiangListActivity.class);
		intent.putExtra("choujiang_flag", 0);
		intent.putExtra("from_talk_choujiang", true);
		intent.putExtra("toid", getAccount());
		// The result comes back through onActivityResult, which handles only requestCode 8.
		getActivity().startActivityForResult(intent,makeRequestCode(8));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 8:
			// If no Intent is returned, nothing is sent.
			if (data == null) {
				break;
			}
			String gift_data = data.getStringExtra("Gift_data");
			Log.d("zhangsan test", "gift = "+gift_data);
			// The attachment is built even when the gift string is empty, and setParseString then
			// leaves its fields unset.
			SendGiftAttachment attachMent = new SendGiftAttachment();
			attachMent.setParseString(gift_data);
			IMMessage message = MessageBuilder.createCustomMessage(getAccount(),
					getSessionType(), "礼物", attachMent);
			sendMessage(message);
			break;

		default:
			break;
		}
	}

}
