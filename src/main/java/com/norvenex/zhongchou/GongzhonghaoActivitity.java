/*
 * Shows an image and a text label. Long-pressing the label opens a dialog with one item, and
 * choosing it copies the label's current text to the system clipboard.
 */
package com.norvenex.zhongchou;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GongzhonghaoActivitity extends BaseActivity {

	private LinearLayout back;
	private ImageView image;
	private TextView tv_gong;
	private ClipboardManager clip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gongzhonghao);
		// Kept as a field so the dialog's click handler can write to it later.
		clip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		back = (LinearLayout)findViewById(R.id.layout_ib_back);
		image = (ImageView)findViewById(R.id.gongzhonghao_img);
		tv_gong = (TextView)findViewById(R.id.gongtonghao_text);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_gong.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showDialog();
				// Returning false leaves the long press unconsumed; the dialog is shown either
				// way.
				return false;
			}
		});
	}
	  private void showDialog() {

	        String[] items1 = { "复制"};
	        final String[] items = items1;
	        if (items.length > 0) {
	            AlertDialog dialog = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    // The tapped item is matched by its text, so any change to the label in
	                    // items has to be made here as well.
	                    if (items[which].equals("复制")) {
	                    	clip.setText(tv_gong.getText().toString());
	                    }
	                }
	            }).create();
	            // Touching outside the dialog dismisses it without copying.
	            dialog.setCanceledOnTouchOutside(true);
	            dialog.show();
	        }
	    }
	 
}
