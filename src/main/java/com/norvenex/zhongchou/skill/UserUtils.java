/*
 * Opens a private chat with a skill's buyer or seller. It refuses a chat with oneself, makes sure
 * the pair is in the local private-message list, then starts the chat screen with a message that
 * names the other user as sender.
 */
package com.norvenex.zhongchou.skill;

import android.app.Activity;
import android.content.Intent;

import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.entity.SkillOrderEntity;
import com.norvenex.zhongchou.xgtalk.IMDetailActivity;
import com.norvenex.zhongchou.xgtalk.MyDBAdapter;
import com.telrodex.util.UIHelper;
import com.tencent.android.talk.IMMessage;

/**
 * 和技能的买家/卖家私信
 */
public class UserUtils {

	public static void jump2MessageDetail(Activity activity, SkillOrderEntity.Buyer user) {
		jump2MessageDetail(activity, user.Id, user.Nickname);
	}

	/** 打开和此人的聊天（同联系人页面）：先记入私信列表 */
	public static void jump2MessageDetail(Activity activity, String id, String nickname) {
		// The id check ignores case, so an id that differs from the current user's only in letter
		// case also counts as oneself.
		if (MyApplication.getId().equalsIgnoreCase(id)) {
			UIHelper.ToastMessage(activity, "自己不能跟自己聊天。");
			return;
		}
		MyDBAdapter db = MyDBAdapter.getInstance(activity);
		// Inserting only when the pair is absent keeps a contact from appearing twice in the list.
		if (!db.isExistID(MyApplication.getId(), id)) {
			db.insert(MyApplication.getId(), id, nickname);
		}
		IMMessage im = new IMMessage();
		im.msgType = 0;
		// The other user goes in fromUser and the current user in toUser.
		im.fromUser = id;
		im.toUser = MyApplication.getId();
		Intent in = new Intent(activity, IMDetailActivity.class);
		in.putExtra("immsg", im);
		in.putExtra("nickname", nickname);
		activity.startActivity(in);
	}
}
