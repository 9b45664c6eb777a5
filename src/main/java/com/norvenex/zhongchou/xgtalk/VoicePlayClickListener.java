package com.norvenex.zhongchou.xgtalk;

import android.app.Activity;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

/**
 * Plays the voice of a chat row when its bubble is tapped (the local file, else the address on the server); a tap
 * on the bubble that is playing stops it. One voice plays at a time.
 */
public class VoicePlayClickListener implements View.OnClickListener {
	private static MediaPlayer player;
	private static MyIMMessage playing;
	private static ImageView playingIcon;

	private final MyIMMessage message;
	private final ImageView voiceIcon;
	private final ImageView unreadIcon;
	private final IMDetailAdapter adapter;
	private final Activity activity;

	public VoicePlayClickListener(MyIMMessage message, ImageView voiceIcon, ImageView unreadIcon,
			IMDetailAdapter adapter, Activity activity) {
		this.message = message;
		this.voiceIcon = voiceIcon;
		this.unreadIcon = unreadIcon;
		this.adapter = adapter;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		boolean same = playing == message;
		stop();
		if (same) {
			return;
		}
		if (unreadIcon != null) {
			unreadIcon.setVisibility(View.GONE);
		}
		String source = message.voiceLocalPath;
		if (TextUtils.isEmpty(source) || !new File(source).exists()) {
			source = message.voiceRemotePath;
		}
		if (TextUtils.isEmpty(source)) {
			Toast.makeText(activity, "语音文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			player = new MediaPlayer();
			player.setDataSource(source);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			player.prepare();
			player.start();
			playing = message;
			playingIcon = voiceIcon;
			if (voiceIcon != null) {
				voiceIcon.setSelected(true);
			}
		} catch (Exception e) {
			Log.w("VoicePlayClickListener", "can't play " + source + ": " + e);
			stop();
			Toast.makeText(activity, "语音播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** Stops the voice that is playing, if any. */
	public static void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				// not started
			}
			player.release();
			player = null;
		}
		playing = null;
		if (playingIcon != null) {
			playingIcon.setSelected(false);
			playingIcon = null;
		}
	}
}
