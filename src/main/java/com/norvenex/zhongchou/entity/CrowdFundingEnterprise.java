/*
 * Minimal enterprise reference made of two strings, Id and Name.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

/**
 * 发起项目的企业信息
 */
public class CrowdFundingEnterprise extends BaseEntity {
    public String Id;// @id 发起项目企业id
    public String Name;// 发起项目企业名称
}
