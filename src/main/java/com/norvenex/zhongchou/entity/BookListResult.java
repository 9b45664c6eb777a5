/*
 * Server reply whose data field holds a list of BookList entries, next to the inherited code and
 * msg.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

public class BookListResult extends Result {

	private static final long serialVersionUID = 1L;

	private List<BookList> data;

	public List<BookList> getData() {
		return data;
	}
}
