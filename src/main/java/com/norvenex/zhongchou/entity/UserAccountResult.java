/*
 * A Result response whose data payload is one UserAccountInfo snapshot.
 */
package com.norvenex.zhongchou.entity;

public class UserAccountResult extends Result {
	
	public UserAccountInfo data;
}
