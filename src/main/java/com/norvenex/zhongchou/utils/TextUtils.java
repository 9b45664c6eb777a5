/*
 * Builds a colored span over part of a text and formats floats with two decimals.
 */
package com.norvenex.zhongchou.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class TextUtils {
	public static SpannableString textFormat(int start,int end,String text,String color){
		SpannableString sp_money = new SpannableString(text);
		// The color uses Color.parseColor syntax such as "#FF0000"; with exclusive-inclusive, text
		// inserted at the range end is colored too.
		sp_money.setSpan(new ForegroundColorSpan(Color
				.parseColor(color)), start, end,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return sp_money;
	}
	public static String formatMoney(float money){
		return String.format("%.2f",money);
		
	}
}
