/*
 * Adapter for a user's skills, one row each, showing name, price per unit, description and
 * finished count. When isMine is set, each row shows edit and delete buttons that report action 0
 * or 1 with the row's entity to the registered listener.
 */
package com.norvenex.zhongchou.skill;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.SkillDetailListEntity;
import com.telrodex.adapter.ListBaseAdapter;

import java.util.List;

/**
 * 一个人的技能，一行一个；自己的技能带修改（0）和删除（1）两个按钮。
 */
public class SkillAdapter extends ListBaseAdapter<SkillDetailListEntity> {
	public interface OnSkillActionListener {
		void onSkillAction(int action, SkillDetailListEntity data);
	}

	private Activity activity;
	private boolean isMine;
	private OnSkillActionListener listener;

	/** data 可为 null（没有技能） */
	public SkillAdapter(Activity activity, List<SkillDetailListEntity> data, boolean isMine) {
		super(activity, data);
		this.activity = activity;
		this.isMine = isMine;
	}

	public void setOnSkillActionListener(OnSkillActionListener listener) {
		this.listener = listener;
	}

	public SkillDetailListEntity getEntity(int position) {
		return mList.get(position);
	}

	@Override
	public View initView(int position, View convertView, ViewGroup parent) {
		final SkillDetailListEntity s = mList.get(position);
		// Each row is inflated fresh instead of reusing convertView, so every row gets its own
		// click listeners bound to its own entity.
		View v = LayoutInflater.from(activity).inflate(R.layout.item_skill_detail, parent, false);
		((TextView) v.findViewById(R.id.item_skill_detail_name)).setText(s.SkillClass.Name);
		((TextView) v.findViewById(R.id.item_skill_detail_price)).setText(s.UnitFee + "元/" + unitName(s.UnitTime));
		((TextView) v.findViewById(R.id.item_skill_detail_descript)).setText(s.Descript);
		((TextView) v.findViewById(R.id.item_skill_detail_count)).setText("已完成" + s.FinishCount + "笔");
		View actions = v.findViewById(R.id.item_skill_detail_actions);
		// For someone else's skills the action bar is hidden, so its buttons cannot be clicked.
		if (isMine) {
			actions.setVisibility(View.VISIBLE);
			v.findViewById(R.id.item_skill_detail_change).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Action 0 is edit and action 1 is delete. The caller tells them apart by this
					// number.
					listener.onSkillAction(0, s);
				}
			});
			v.findViewById(R.id.item_skill_detail_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onSkillAction(1, s);
				}
			});
		} else {
			actions.setVisibility(View.GONE);
		}
		return v;
	}

	/** 0 单，60 分钟，3600 小时，其余天 */
	private String unitName(int unit) {
		if (unit == 0) {
			return "单";
		} else if (unit == 60) {
			return "分钟";
		} else if (unit == 3600) {
			return "小时";
		}
		return "天";
	}
}
