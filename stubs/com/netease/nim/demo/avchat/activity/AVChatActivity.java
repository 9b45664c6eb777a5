/* Stand-in for the NIM demo's audio/video call screen (its calls need the NIM cloud and the nrtc engine, not served):
 * only the member the app calls; a call reports "not available". */
package com.netease.nim.demo.avchat.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class AVChatActivity extends Activity {

	public static void start(Context context, String account, int callType, int source) {
		Toast.makeText(context, "音视频通话不可用", Toast.LENGTH_SHORT).show();
	}
}
