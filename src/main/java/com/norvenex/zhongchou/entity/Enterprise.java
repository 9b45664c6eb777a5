/*
 * Enterprise record: Name and Verified are public fields, while Id, tel and address are private
 * and can only be read through getters. Nothing here sets them.
 */
package com.norvenex.zhongchou.entity;

/**
 * 企业（商务号）信息
 */
public class Enterprise extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String Id;
	public String Name;
	// 是否已认证
	public boolean Verified;
	private String tel;
	private Address address;

	public String getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public String getTel() {
		return tel;
	}

	public Address getAddress() {
		return address;
	}
}
