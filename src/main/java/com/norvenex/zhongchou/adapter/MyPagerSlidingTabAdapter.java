/*
 * Adapts a list of plain title strings to OtherPagerSlidingTabAdapter, which takes Category
 * objects, by wrapping each title in a new Category that carries only its name.
 */
package com.norvenex.zhongchou.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.norvenex.zhongchou.entity.Category;

import java.util.LinkedList;
import java.util.List;

/**
 * 与OtherPagerSlidingTabAdapter相同，标签由标题文字给出
 */
public class MyPagerSlidingTabAdapter extends OtherPagerSlidingTabAdapter {

	public MyPagerSlidingTabAdapter(Context context, FragmentManager fragmentManager,
			List<String> titles, LinkedList<Fragment> fragments) {
		super(context, fragmentManager, toCategories(titles), fragments);
	}

	/**
	 * The returned list keeps the titles' order, and each Category has only its name set, with Id
	 * left null. A null titles list throws NullPointerException in the for loop.
	 */
	private static List<Category> toCategories(List<String> titles) {
		List<Category> list = new LinkedList<Category>();
		for (String title : titles) {
			Category category = new Category();
			category.setName(title);
			list.add(category);
		}
		return list;
	}
}
