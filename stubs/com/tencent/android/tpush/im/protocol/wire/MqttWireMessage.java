/* Stand-in for the XG (Tencent) push SDK (not served): only the members this app calls. */
package com.tencent.android.tpush.im.protocol.wire;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * A message of the IM wire protocol. Its bytes (createWireMessage) are this stand-in's own simple
 * form: one type byte, the message id (8 bytes), then the fields of the type.
 */
public abstract class MqttWireMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final byte MESSAGE_TYPE_PUBLISH = 3;
	public static final byte MESSAGE_TYPE_PUBACK = 4;

	protected long msgId;

	protected MqttWireMessage(long msgId) {
		this.msgId = msgId;
	}

	public long getMessageId() {
		return msgId;
	}

	/** Reads a message; bytes that are not such a message give an IllegalArgumentException. */
	public static MqttWireMessage createWireMessage(byte[] data) {
		if (data == null || data.length == 0) {
			throw new IllegalArgumentException("empty wire message");
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			byte type = in.readByte();
			long msgId = in.readLong();
			MqttWireMessage msg;
			switch (type) {
			case MESSAGE_TYPE_PUBLISH:
				msg = MqttPublish.readFields(msgId, in);
				break;
			case MESSAGE_TYPE_PUBACK:
				msg = MqttPubAck.readFields(msgId, in);
				break;
			default:
				throw new IllegalArgumentException("unknown wire message type " + type);
			}
			if (in.available() > 0) {
				throw new IllegalArgumentException("trailing bytes after wire message");
			}
			return msg;
		} catch (IOException e) {
			throw new IllegalArgumentException("truncated wire message", e);
		}
	}
}
