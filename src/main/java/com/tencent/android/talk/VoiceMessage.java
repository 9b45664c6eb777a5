package com.tencent.android.talk;

/** A voice message: its address on the server, the local file and its length in seconds. */
public class VoiceMessage extends IMMessage {
	private static final long serialVersionUID = 1L;

	public String remoteUrl;
	public String localPath;
	public int timeLen;

	public VoiceMessage(int status, long seqId, long msgId, String fromUser, String toUser, String content, long utime,
			int type, int msgType, String remoteUrl, String localPath, int timeLen) {
		super(status, seqId, msgId, fromUser, toUser, content, utime, type, msgType);
		this.contentType = 2;
		this.remoteUrl = remoteUrl;
		this.localPath = localPath;
		this.timeLen = timeLen;
	}
}
