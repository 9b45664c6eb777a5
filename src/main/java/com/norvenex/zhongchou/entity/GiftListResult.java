/*
 * Result wrapper whose data field is a list of GiftListInfo entries.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

/**
 * 礼品列表
 */
public class GiftListResult extends Result {
    public List<GiftListInfo> data;
}
