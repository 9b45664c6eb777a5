/*
 * Login reply whose data field holds the logged-in User.
 */
package com.norvenex.zhongchou.entity;

public class LoginResult extends Result {

	private User data;

	public User getData() {
		return data;
	}
}
