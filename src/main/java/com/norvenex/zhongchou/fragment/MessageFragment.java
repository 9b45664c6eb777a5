/*
 * Message tab that titles itself with the tab name from its arguments and hosts a
 * ConversationListFragment in its frame, or hides the conversation area for one specific account.
 */
package com.norvenex.zhongchou.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvenex.zhongchou.MainActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.xgtalk.ConversationListFragment;

public class MessageFragment extends BaseFragment {
	String tabName;
	@ViewInject(R.id.msg_tittle)
	TextView topTittle;
	@ViewInject(R.id.fragment_message_layout)
	LinearLayout ll;
	@ViewInject(R.id.fragment_message_tv)
	TextView tv;
	MainActivity mActivity;
	ConversationListFragment fragment;
	@ViewInject(R.id.fragment_message_fragment)
	FrameLayout recentFragmentLayout;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.fragment_message);
		// getArguments() is used without a null check, so the fragment must be created with an
		// arguments bundle holding intent_String_tabname.
		tabName = getArguments().getString("intent_String_tabname");
		topTittle.setText(tabName);
		mActivity = (MainActivity) getActivity();
		
		//该账号不显示会话列表
		if("55234c3115cac3164d000001".equals(MyApplication.getId())) {
			ll.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
		}else {
			ll.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses the fragment manager this fragment belongs to, not a child manager; because of the
		// null check on the field, the list fragment is added only on the first resume of this
		// instance and later resumes keep it.
		FragmentManager fragmentManager = getFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Log.d("Test message fragment", "fragment = " + fragment);

		if (fragment == null) {
			fragment = new ConversationListFragment();
			transaction.replace(R.id.fragment_message_fragment, fragment);
			transaction.commit();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}
}
