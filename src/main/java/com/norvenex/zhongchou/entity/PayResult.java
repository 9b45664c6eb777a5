/*
 * Splits the raw string into key=value parts and strips one pair of surrounding braces from each
 * value. A key that is missing leaves its field null.
 */
package com.norvenex.zhongchou.entity;

/**
 * 支付宝支付结果，由结果串 "resultStatus={9000};memo={...};result={...}" 解析而来。
 * resultStatus 9000 为支付成功，8000 为结果确认中，其他为失败。
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null || rawResult.length() == 0) {
			return;
		}
		// 只在下一个键前的分号处切开，值里的分号和括号原样保留
		for (String part : rawResult.split(";(?=(resultStatus|memo|result)=)")) {
			if (part.startsWith("resultStatus=")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("memo=")) {
				memo = getValue(part, "memo");
			} else if (part.startsWith("result=")) {
				result = getValue(part, "result");
			}
		}
	}

	private static String getValue(String part, String key) {
		// This skips "key=" and then removes braces only when both are present, so "{9000}"
		// becomes "9000" while "9000" stays as it is.
		String value = part.substring(key.length() + 1);
		if (value.startsWith("{") && value.endsWith("}")) {
			value = value.substring(1, value.length() - 1);
		}
		return value;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
