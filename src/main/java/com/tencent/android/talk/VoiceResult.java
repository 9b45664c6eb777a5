package com.tencent.android.talk;

/** A recorded voice clip: its file and its length in seconds. */
public class VoiceResult {
	public String fileAbsolutePath;
	public int timeLen;
}
