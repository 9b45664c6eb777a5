/*
 * Result holding one Book in a field named data, exposed through getBook and setBook rather than
 * getData.
 */
package com.norvenex.zhongchou.entity;

public class BookScanResult extends Result {
    private static final long serialVersionUID = 1L;
    private Book data;

    public Book getBook() {
        return data;
    }

    public void setBook(Book book) {
        this.data = book;
    }
}
