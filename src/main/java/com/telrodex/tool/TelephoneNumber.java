package com.telrodex.tool;

/**
 * 手机号码
 */
public class TelephoneNumber {

	/** 是否为 11 位、1 开头（第二位 3 到 9）的手机号 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}
}
