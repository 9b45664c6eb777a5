/*
 * Upload reply parsed on its own rather than as a Result subclass; data is a plain string.
 */
package com.norvenex.zhongchou.entity;

public class UploadResult extends BaseEntity {

	private static final long serialVersionUID = 1L;

	public int status;//1为处理成功，0为处理失败
	public String data;//数据
	public String redirect_url;//跳转地址
	public String msg;

}
