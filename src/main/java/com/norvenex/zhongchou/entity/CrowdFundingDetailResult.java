/*
 * Result wrapper whose data field carries one crowdfunding project detail.
 */
package com.norvenex.zhongchou.entity;

/**
 * 项目Result
 */
public class CrowdFundingDetailResult extends Result {
    public CrowdFundingDetailInfo data;// 数据
}
