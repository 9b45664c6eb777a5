/*
 * Holder of one public string, randcode, carried by ResetPsw's data field.
 */
package com.norvenex.zhongchou.entity;

public class RandCode {
	public String randcode;
}
