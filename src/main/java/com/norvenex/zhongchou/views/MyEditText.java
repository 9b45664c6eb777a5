/*
 * An EditText that, on every context-menu action, schedules a PasteCheckRunnable on its handler
 * 200 ms later and then lets the default action run, and that holds an optional PasteListener for
 * pasted text.
 */
package com.norvenex.zhongchou.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 实现了CHECK Paste剪切板的TextEdiText
 *
 */
public class MyEditText extends EditText {
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs the
	 * view.
	 */
	private Handler handler = new android.os.Handler();
	private static final int pasteId = android.R.id.paste;
	Context context;

	public MyEditText(Context context) {
		super(context);
		this.context = context;
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	PasteListener pasteListener;

	@Override
	public boolean onTextContextMenuItem(int id) {
		// Posted for every menu id, not only paste, and before super runs; the delay makes the
		// runnable run only after super has applied the action.
		handler.postDelayed(new PasteCheckRunnable(this, id), 200L);
		return super.onTextContextMenuItem(id);
	}

	public void setOnPasteListener(PasteListener listener) {
		pasteListener = listener;
	}

	public interface PasteListener {

		/**
		 * 回调剪切板的文字
		 * @param pasteStr  String
		 */
		void onPasteListener(String pasteStr);
	}

}
