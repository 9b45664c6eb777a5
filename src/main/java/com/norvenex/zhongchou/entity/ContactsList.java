/*
 * Server reply whose data field carries the list of Contacts, next to the inherited code and msg.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

public class ContactsList extends Result {

	private static final long serialVersionUID = 1L;

	private List<Contacts> data;

	public List<Contacts> getData() {
		return data;
	}
}
