/*
 * A Result response whose data payload is one UserInfo profile.
 */
package com.norvenex.zhongchou.entity;

public class UserInfoResult extends Result {

	public UserInfo data;

}
