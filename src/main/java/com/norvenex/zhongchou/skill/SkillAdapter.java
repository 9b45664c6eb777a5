package com.norvenex.zhongchou.skill;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.SkillDetailListEntity;

import java.util.List;

/**
 * 一个人的技能，一行一个；自己的技能带修改（0）和删除（1）两个按钮。
 */
public class SkillAdapter extends BaseAdapter {
	public interface OnSkillActionListener {
		void onSkillAction(int action, SkillDetailListEntity data);
	}

	private Activity activity;
	/** 可为 null（没有技能） */
	private List<SkillDetailListEntity> data;
	private boolean isMine;
	private OnSkillActionListener listener;

	public SkillAdapter(Activity activity, List<SkillDetailListEntity> data, boolean isMine) {
		this.activity = activity;
		this.data = data;
		this.isMine = isMine;
	}

	public void setOnSkillActionListener(OnSkillActionListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public SkillDetailListEntity getEntity(int position) {
		return data.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SkillDetailListEntity s = data.get(position);
		View v = LayoutInflater.from(activity).inflate(R.layout.item_skill_detail, parent, false);
		((TextView) v.findViewById(R.id.item_skill_detail_name)).setText(s.SkillClass.Name);
		((TextView) v.findViewById(R.id.item_skill_detail_price)).setText(s.UnitFee + "元/" + unitName(s.UnitTime));
		((TextView) v.findViewById(R.id.item_skill_detail_descript)).setText(s.Descript);
		((TextView) v.findViewById(R.id.item_skill_detail_count)).setText("已完成" + s.FinishCount + "笔");
		View actions = v.findViewById(R.id.item_skill_detail_actions);
		if (isMine) {
			actions.setVisibility(View.VISIBLE);
			v.findViewById(R.id.item_skill_detail_change).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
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
