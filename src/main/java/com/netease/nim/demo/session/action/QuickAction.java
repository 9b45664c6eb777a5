/*
 * Lets the user choose a link in ShareUrlActivity and sends it as a share-link message. onClick
 * opens that screen for a result. onActivityResult copies the returned URL and title into a
 * QuickAttachment and sends it to the current session.
 */
package com.netease.nim.demo.session.action;

import android.content.Intent;

import com.netease.nim.demo.session.extension.QuickAttachment;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.ShareUrlActivity;

public class QuickAction extends BaseAction {
    public QuickAction() {
        super(R.drawable.chat_add_fast_selector, R.string.quick);
    }
    
	@Override
	public void onClick() {
		Intent mIntent = new Intent(getActivity(), ShareUrlActivity.class);
		 getActivity().startActivityForResult(mIntent, makeRequestCode(9));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only requestCode 9 with returned data is handled. The returned title is stored as the
		// attachment's subtitle, not its title.
		if (requestCode == 9 && data != null) {
			String shared_url = data.getStringExtra("shared_url");
			String shared_title = data.getStringExtra("shared_title");
			QuickAttachment attachment = new QuickAttachment();
			attachment.setSharedUrl(shared_url,shared_title);
			IMMessage message = MessageBuilder.createCustomMessage(
					getAccount(), getSessionType(), "分享链接", attachment);
			sendMessage(message);
		}
	}

}
