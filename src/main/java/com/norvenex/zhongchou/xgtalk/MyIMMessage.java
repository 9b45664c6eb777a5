package com.norvenex.zhongchou.xgtalk;

import com.tencent.android.talk.IMMessage;

import java.io.Serializable;

/** One row of a chat as kept in the local database (MyDBAdapter). */
public class MyIMMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public IMMessage message = new IMMessage();
	/** 0 sent (or received), 1 failed, -1 sending */
	public int isSuccessed;
	/** the local user */
	public String myId;
	/** the other user of the chat */
	public String userId;
	public String localImageUrl;
	public String smallImageUrl;
	public String bigImageUrl;
	public String voiceLocalPath;
	public String voiceRemotePath;
	/** seconds */
	public int voiceTime;
}
