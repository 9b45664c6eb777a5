package com.tencent.android.talk;

/** A picture message: the three sizes on the server and, for one sent from here, the local file. */
public class ImageMessage extends IMMessage {
	private static final long serialVersionUID = 1L;

	public String smallUrl;
	public String rawUrl;
	public String bigUrl;
	public String localPath;
	public int compressPercent;

	public ImageMessage(int status, long seqId, long msgId, String fromUser, String toUser, String content, long utime,
			int type, int msgType, int contentType, String smallUrl, String rawUrl, String bigUrl, String localPath,
			int compressPercent) {
		super(status, seqId, msgId, fromUser, toUser, content, utime, type, msgType);
		this.contentType = contentType;
		this.smallUrl = smallUrl;
		this.rawUrl = rawUrl;
		this.bigUrl = bigUrl;
		this.localPath = localPath;
		this.compressPercent = compressPercent;
	}
}
