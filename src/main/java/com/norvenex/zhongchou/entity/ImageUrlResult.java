/*
 * Result subtype whose data field carries a single string value.
 */
package com.norvenex.zhongchou.entity;

public class ImageUrlResult extends Result {
	public String data;
}
