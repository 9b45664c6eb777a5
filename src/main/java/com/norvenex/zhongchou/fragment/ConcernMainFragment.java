/*
 * Switches between two child fragments in one container. Each is created on first selection and
 * afterwards only hidden and shown, so it keeps its state. show first looks both children up by
 * tag, so fragments restored after recreation are reused rather than added twice. It then hides
 * both, shows or adds the chosen one and colours the chosen button.
 */
package com.norvenex.zhongchou.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norvenex.zhongchou.R;

/**
 * 联系人的“关注”页：关注的用户（ConcernFragment）和关注的商务号（InterpriseFragment）两页切换。
 */
public class ConcernMainFragment extends Fragment implements View.OnClickListener {
	private Button btnUser, btnEnterprise;
	private ConcernFragment mConcernFragment;
	private InterpriseFragment mInterpriseFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_concern_main, container, false);
		btnUser = (Button) view.findViewById(R.id.concern_main_user);
		btnEnterprise = (Button) view.findViewById(R.id.concern_main_enterprise);
		btnUser.setOnClickListener(this);
		btnEnterprise.setOnClickListener(this);
		show(0);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Any click other than the user button, which means the enterprise button, selects page 1.
		show(v.getId() == R.id.concern_main_user ? 0 : 1);
	}

	private void show(int index) {
		if (mConcernFragment == null) {
			mConcernFragment = (ConcernFragment) getChildFragmentManager().findFragmentByTag("concern");
		}
		if (mInterpriseFragment == null) {
			mInterpriseFragment = (InterpriseFragment) getChildFragmentManager().findFragmentByTag("interprise");
		}
		// One transaction carries both the hides and the show or add, so the switch takes effect
		// in a single commit.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (mConcernFragment != null) {
			transaction.hide(mConcernFragment);
		}
		if (mInterpriseFragment != null) {
			transaction.hide(mInterpriseFragment);
		}
		if (index == 0) {
			if (mConcernFragment == null) {
				mConcernFragment = new ConcernFragment();
				transaction.add(R.id.concern_main_container, mConcernFragment, "concern");
			} else {
				transaction.show(mConcernFragment);
			}
		} else {
			if (mInterpriseFragment == null) {
				mInterpriseFragment = new InterpriseFragment();
				transaction.add(R.id.concern_main_container, mInterpriseFragment, "interprise");
			} else {
				transaction.show(mInterpriseFragment);
			}
		}
		transaction.commit();
		// The selected button gets #009ee8 and the other turns gray; show(1), for example, leaves
		// btnUser gray.
		btnUser.setTextColor(index == 0 ? Color.parseColor("#009ee8") : Color.GRAY);
		btnEnterprise.setTextColor(index == 1 ? Color.parseColor("#009ee8") : Color.GRAY);
	}
}
