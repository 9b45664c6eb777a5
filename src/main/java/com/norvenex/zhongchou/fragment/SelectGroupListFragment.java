/*
 * Shows the select_group_list layout as its content and is created through a static factory
 * method.
 */
package com.norvenex.zhongchou.fragment;

import android.os.Bundle;

import com.norvenex.zhongchou.R;

public class SelectGroupListFragment extends BaseFragment {
	public static SelectGroupListFragment getInstance() {
		return new SelectGroupListFragment();
	}
	
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.select_group_list);
		
	}
}
