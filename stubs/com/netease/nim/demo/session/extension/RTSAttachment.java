/* Stand-in for the NIM demo's whiteboard (RTS) message attachment (not served): the app only tests for its type;
 * nothing here makes one. */
package com.netease.nim.demo.session.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public abstract class RTSAttachment implements MsgAttachment {
}
