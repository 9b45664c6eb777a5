/*
 * Result wrapper whose data field carries one electronic card's CardInfo.
 */
package com.norvenex.zhongchou.entity;

public class CardResult extends Result {

    private static final long serialVersionUID = 1L;

    public CardInfo data;

}
