/* Stand-in for the XG (Tencent) push SDK (not served): only the members this app calls. */
package com.tencent.android.tpush.im.protocol.wire;

import java.io.DataInputStream;
import java.io.IOException;

/** The server's receipt of a publish: the same message id and the server time it was taken in. */
public class MqttPubAck extends MqttWireMessage {
	private static final long serialVersionUID = 1L;

	public long msgTime;

	public MqttPubAck(long msgId, long msgTime) {
		super(msgId);
		this.msgTime = msgTime;
	}

	static MqttPubAck readFields(long msgId, DataInputStream in) throws IOException {
		return new MqttPubAck(msgId, in.readLong());
	}

	@Override
	public String toString() {
		return "MqttPubAck[msgId=" + msgId + ", msgTime=" + msgTime + "]";
	}
}
