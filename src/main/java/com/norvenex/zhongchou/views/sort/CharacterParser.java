/*
 * Pinyin of Chinese text, served from one shared instance. getSelling splits the input into runs
 * of Han characters and single other characters; each Han run goes whole to convertHan, which uses
 * the ICU transliterator made once in the constructor, or falls back to a per-character GB2312
 * lookup.
 */
package com.norvenex.zhongchou.views.sort;

import java.nio.charset.Charset;

/**
 * 汉字转拼音（单例）。getSelling把字符串里的汉字换成小写拼音连在一起（"张三" → "zhangsan"），其他字符照原样。
 * 拼音取自系统ICU的Han-Latin转写；系统没有它时（Android 10以前）退为GB2312一级汉字按拼音排序的区段，只给声母首字母。
 */
public class CharacterParser {

	private static CharacterParser instance;

	/** GB2312一级汉字中各首字母的起始编码（一级汉字按拼音排序），最后一个是一级汉字的结束 */
	private static final int[] GB_STARTS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
			0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
			0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	private static final String GB_LETTERS = "abcdefghjklmnopqrstwxyz";

	private android.icu.text.Transliterator transliterator;

	private CharacterParser() {
		try {
			transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
		} catch (Throwable e) {
			transliterator = null;
		}
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	private static boolean isHan(char c) {
		return c >= 0x4E00 && c <= 0x9FA5;
	}

	/** 一个汉字在GB2312一级汉字中的拼音首字母；查不到时返回null */
	private static String gbInitial(char c) {
		byte[] b = String.valueOf(c).getBytes(Charset.forName("GB2312"));
		if (b.length != 2) {
			return null;
		}
		// The two GB2312 bytes read as one big-endian number: bytes B0 A1 give 0xB0A1, which lies
		// in the first range and yields a.
		int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
		for (int i = 0; i < GB_LETTERS.length(); i++) {
			if (code >= GB_STARTS[i] && code < GB_STARTS[i + 1]) {
				return String.valueOf(GB_LETTERS.charAt(i));
			}
		}
		return null;
	}

	/** 一串连续汉字的小写拼音（按词转写，多音字随上下文） */
	private String convertHan(String han) {
		if (transliterator != null) {
			String s = transliterator.transliterate(han).replaceAll("\\s+", "");
			// A result not starting with a-z is treated as failed and replaced by the initials.
			if (s.length() > 0 && s.charAt(0) >= 'a' && s.charAt(0) <= 'z') {
				return s;
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < han.length(); i++) {
			String py = gbInitial(han.charAt(i));
			// A character with no initial is kept as it is.
			sb.append(py != null ? py : String.valueOf(han.charAt(i)));
		}
		return sb.toString();
	}

	/** 把字符串里的汉字换成拼音，其他字符照原样 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < chs.length()) {
			int j = i;
			while (j < chs.length() && isHan(chs.charAt(j))) {
				j++;
			}
			// With "A张三b", A and b are copied one by one and 张三 is converted as one run.
			if (j > i) {
				sb.append(convertHan(chs.substring(i, j)));
				i = j;
			} else {
				sb.append(chs.charAt(i));
				i++;
			}
		}
		return sb.toString();
	}
}
