/*
 * Orders contacts by their sort letter, treating a null one as #, and puts # and @ after all
 * letters, # before @; ties are broken by the pinyin of the nicknames, where a null nickname gives
 * "" and sorts first.
 */
package com.norvenex.zhongchou.views.sort;

import com.norvenex.zhongchou.entity.Contacts;

import java.util.Comparator;

/**
 * 联系人按首字母（sortLetters）A-Z排序，"#"排在最后；首字母相同时按昵称的拼音排
 */
public class PinyinComparator implements Comparator<Contacts> {

	@Override
	public int compare(Contacts o1, Contacts o2) {
		String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
		String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
		boolean other1 = "#".equals(l1) || "@".equals(l1);
		boolean other2 = "#".equals(l2) || "@".equals(l2);
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		int c = l1.compareTo(l2);
		if (c != 0) {
			return c;
		}
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSelling(o1.getNickname()).compareTo(parser.getSelling(o2.getNickname()));
	}
}
