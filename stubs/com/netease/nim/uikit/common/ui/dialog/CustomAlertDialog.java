/* Stand-in for the NIM UIKit item-list dialog (not served): a dialog with one line per item; a tap closes it and
 * calls the item's listener. */
package com.netease.nim.uikit.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomAlertDialog extends Dialog {
	private final LinearLayout layout;

	public CustomAlertDialog(Context context) {
		super(context);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout);
	}

	public void addItem(String itemTitle, final onSeparateItemClickListener listener) {
		TextView item = new TextView(getContext());
		item.setText(itemTitle);
		item.setTextSize(16);
		item.setPadding(40, 30, 40, 30);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onClick();
			}
		});
		layout.addView(item);
	}

	public void clearData() {
		layout.removeAllViews();
	}

	public interface onSeparateItemClickListener {
		void onClick();
	}
}
