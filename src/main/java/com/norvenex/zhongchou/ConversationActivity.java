/*
 * An empty screen that runs only the BaseActivity setup and sets no layout of its own.
 */
package com.norvenex.zhongchou;

import android.os.Bundle;

public class ConversationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
