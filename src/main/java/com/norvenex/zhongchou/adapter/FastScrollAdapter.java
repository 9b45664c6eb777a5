package com.norvenex.zhongchou.adapter;

import android.content.Context;
import android.widget.SectionIndexer;

import com.norvenex.zhongchou.entity.Contacts;

import java.util.List;

/**
 * prepareSections must run before onSectionAdded, because onSectionAdded writes into the array
 * that prepareSections creates.
 */
public class FastScrollAdapter extends ContactAdapter implements SectionIndexer {
	private String[] sections;

	public FastScrollAdapter(Context context, int categoryResourceId,
			int resourceId, List<Contacts> categoryData) {
		super(context, categoryResourceId, resourceId, categoryData);
	}

	@Override
	protected void prepareSections(int sectionsNumber) {
		sections = new String[sectionsNumber];
	}

	@Override
	protected void onSectionAdded(String section, int sectionPosition) {
		sections[sectionPosition] = section;
	}

	@Override
	public String[] getSections() {
		return sections;
	}

	/**
	 * 根据分类索引获取该分类在列表中的位置
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		// A section index past the end is clamped to the last section. For example, with 5
		// sections, index 7 uses section 4.
		return getItem(
				sectionIndex >= sections.length ? sections.length - 1
						: sectionIndex).getListPosition();
	}

	/**
	 * 根据ListView的当前位置获取分类
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Positions past the end are clamped to the last item.
		return getItem(
				position >= getCount() ? getCount() - 1 : position)
				.getSectionPosition();
	}
}
