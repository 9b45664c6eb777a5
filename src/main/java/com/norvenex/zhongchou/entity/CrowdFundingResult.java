/*
 * Result wrapper whose data field is a list of CrowdFundingInfo projects.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

/**
 * 项目列表
 */
public class CrowdFundingResult extends Result {

    public List<CrowdFundingInfo> data;
}
