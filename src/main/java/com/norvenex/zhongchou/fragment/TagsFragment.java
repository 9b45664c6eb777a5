package com.norvenex.zhongchou.fragment;

/**
 * 标签动态列表：动态列表（DynamicFragment）只列出带这个标签的动态
 */
public class TagsFragment extends DynamicFragment {

	public void setTagsId(String tagsId) {
		this.tagsId = tagsId;
	}

	/** 换一个标签，从第一页重新加载 */
	public void refreshTags(String tagsId) {
		this.tagsId = tagsId;
		onPullDownToRefresh(null);
	}
}
