/*
 * A Result response whose data payload is a single PhotoUrl object.
 */
package com.norvenex.zhongchou.entity;

public class UrlResult extends Result {
	public PhotoUrl data;
}
