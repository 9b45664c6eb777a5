/*
 * Read-only person record filled from outside, with each field exposed only through a getter.
 * Birthday is boxed, so it is null when absent.
 */
package com.norvenex.zhongchou.entity;

/**
 * 借书人（Owner 为书主，字段相同）
 */
public class Renter extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String Id;
	private String Username;
	private String Sex;
	// 生日，秒为单位的时间戳
	private Long Birthday;

	public String getId() {
		return Id;
	}

	public String getUsername() {
		return Username;
	}

	public String getSex() {
		return Sex;
	}

	public Long getBirthday() {
		return Birthday;
	}
}
