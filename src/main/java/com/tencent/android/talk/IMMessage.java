package com.tencent.android.talk;

import java.io.Serializable;

/**
 * One IM message (also the Intent extra "immsg" that opens a chat, and an entry of the conversation
 * list). Base of ImageMessage and VoiceMessage.
 */
public class IMMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 0 sent/received, 1 failed to send */
	public int status;
	/** local id of the publish that carried a sent message (the key of a failed copy), or the server's sequence */
	public long seqId;
	/** the server's id of the message, -1 when it has none */
	public long msgId;
	public String fromUser;
	public String toUser;
	/** text, or JSON for pictures and voice */
	public String content = "";
	/** server time in milliseconds */
	public long utime;
	/** 0 received, 1 sent */
	public int type;
	/** 0 one-to-one, 1 group */
	public int msgType;
	/** 0 text, 1 picture, 2 voice */
	public int contentType;

	public IMMessage() {
	}

	public IMMessage(int status, long seqId, long msgId, String fromUser, String toUser, String content, long utime,
			int type, int msgType) {
		this.status = status;
		this.seqId = seqId;
		this.msgId = msgId;
		this.fromUser = fromUser;
		this.toUser = toUser;
		this.content = content == null ? "" : content;
		this.utime = utime;
		this.type = type;
		this.msgType = msgType;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[from=" + fromUser + ", to=" + toUser + ", type=" + type + ", contentType="
				+ contentType + ", msgId=" + msgId + ", seqId=" + seqId + ", status=" + status + ", utime=" + utime
				+ ", content=" + content + "]";
	}
}
