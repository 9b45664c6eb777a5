/*
 * Runs after a menu action of a MyEditText and, only when that action was paste and a paste
 * listener is set, hands the listener the text of the clipboard's first item.
 */
package com.norvenex.zhongchou.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * MyEditText的菜单动作执行之后运行：是粘贴时把剪贴板里的文字交给粘贴监听
 */
class PasteCheckRunnable implements Runnable {
	private final MyEditText editText;
	private final int id;

	PasteCheckRunnable(MyEditText editText, int id) {
		this.editText = editText;
		this.id = id;
	}

	@Override
	public void run() {
		if (id != android.R.id.paste || editText.pasteListener == null) {
			return;
		}
		Context context = editText.getContext();
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = cm == null ? null : cm.getPrimaryClip();
		if (clip != null && clip.getItemCount() > 0) {
			// coerceToText turns a URI or intent item into text as well; items after the first are
			// ignored.
			CharSequence text = clip.getItemAt(0).coerceToText(context);
			if (text != null) {
				editText.pasteListener.onPasteListener(text.toString());
			}
		}
	}
}
