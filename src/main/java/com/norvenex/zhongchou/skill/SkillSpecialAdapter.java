/*
 * Adapter for an expandable list of skill categories: top-level entries are groups, and their
 * children lists are the rows. Tapping a child row passes its Id and name to the listener; groups
 * only expand and collapse.
 */
package com.norvenex.zhongchou.skill;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.SkillSpecialEntity;

import java.util.List;

/**
 * 技能分类：大类为组，小类为子项；点小类即选中它。
 */
public class SkillSpecialAdapter extends BaseExpandableListAdapter {
	public interface OnSkillTypeSelectListener {
		void onSkillTypeSelected(String typeId, String typeName);
	}

	private Activity activity;
	private OnSkillTypeSelectListener listener;
	private List<SkillSpecialEntity> data;

	public SkillSpecialAdapter(Activity activity, OnSkillTypeSelectListener listener, List<SkillSpecialEntity> data) {
		this.activity = activity;
		this.listener = listener;
		this.data = data;
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<SkillSpecialEntity> children = data.get(groupPosition).children;
		// A group whose children list is null counts as having no rows, so it expands to nothing
		// instead of failing.
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, and hasStableIds returns false to match.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView t = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_skill_special_group, parent, false);
		// The arrow follows isExpanded: ▲ when open, ▼ when closed.
		t.setText(data.get(groupPosition).name + (isExpanded ? "  ▲" : "  ▼"));
		return t;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final SkillSpecialEntity child = data.get(groupPosition).children.get(childPosition);
		TextView t = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_skill_special_child, parent, false);
		t.setText(child.name);
		// The click is set on the child view itself, so selection reaches the listener directly
		// rather than through the list's child-click callback.
		t.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSkillTypeSelected(child.Id, child.name);
			}
		});
		return t;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
