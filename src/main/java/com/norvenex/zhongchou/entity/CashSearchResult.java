/*
 * Result wrapper whose data field carries one CashSearchEntity.
 */
package com.norvenex.zhongchou.entity;

public class CashSearchResult extends Result {

    public CashSearchEntity data;
}
