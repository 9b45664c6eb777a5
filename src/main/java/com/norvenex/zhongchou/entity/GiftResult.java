/*
 * Result wrapper whose data field carries one GiftInfo.
 */
package com.norvenex.zhongchou.entity;

/**
 * 礼品详情
 */
public class GiftResult extends Result {
    public GiftInfo data;
}
