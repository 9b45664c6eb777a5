/* Stand-in for the XG (Tencent) push SDK (not served): only the members this app calls. */
package com.tencent.android.tpush.im.protocol.wire;

import java.io.DataInputStream;
import java.io.IOException;

/** A message sent to a topic (the receiver); isResent marks a second sending of a stored message. */
public class MqttPublish extends MqttWireMessage {
	private static final long serialVersionUID = 1L;

	public boolean isResent;
	private String topic;
	private byte[] payload;

	public MqttPublish(long msgId, String topic, byte[] payload) {
		super(msgId);
		this.topic = topic == null ? "" : topic;
		this.payload = payload == null ? new byte[0] : payload;
	}

	public String getTopic() {
		return topic;
	}

	public byte[] getPayload() {
		return payload;
	}

	static MqttPublish readFields(long msgId, DataInputStream in) throws IOException {
		boolean resent = in.readBoolean();
		String topic = in.readUTF();
		int length = in.readInt();
		if (length < 0 || length > in.available()) {
			throw new IOException("bad payload length " + length);
		}
		byte[] payload = new byte[length];
		in.readFully(payload);
		MqttPublish publish = new MqttPublish(msgId, topic, payload);
		publish.isResent = resent;
		return publish;
	}

	@Override
	public String toString() {
		return "MqttPublish[msgId=" + msgId + ", topic=" + topic + ", payload=" + payload.length
				+ " bytes, resent=" + isResent + "]";
	}
}
