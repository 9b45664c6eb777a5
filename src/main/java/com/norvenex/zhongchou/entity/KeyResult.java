/*
 * Holds one key string and extends BaseEntity directly rather than Result.
 */
package com.norvenex.zhongchou.entity;

public class KeyResult extends BaseEntity {
	
	public String key;
}
