/*
 * Base that BookListResult, ContactsList, LoginResult and ScoreListResult extend. code is boxed,
 * so it is null when absent.
 */
package com.norvenex.zhongchou.entity;

/**
 * 服务器回复的公共部分：code 为 0 表示成功，负数为错误（-3012 表示未绑定手机），msg 为提示。
 */
public class Result extends BaseEntity {

	private Integer code;
	private String msg;

	public Integer getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
