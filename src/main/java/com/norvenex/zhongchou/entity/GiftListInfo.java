package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

/**
 * 礼品详情
 */
public class GiftListInfo extends BaseEntity {

    public String Id;// 礼品列表ID

    public String Thumb;// 礼品列表缩略图

    public String Title;// 礼品列表名

    public String GiftName;// 礼品名称

    public String Descript;// 礼品描述

    public String EnterpriseName;// 商户名称

    public String EnterpriseId;// 商户ID

    /**
     * This is the package-level Address, with Country and More.
     */
    public Address EnterpriseAddr;// 商户地点

    public double[] Loc;// 经纬度(最好保留6位小数)

    /**
     * Stored as a float in fen, so 1250 means 12.50 yuan.
     */
    public float GiftPrice;// 礼品单价(单位：分)

    public long Endtime;// 结束时间

    public int TotalCount;// 礼品总数

    public int GetCount;// 已领取礼品数目

    public String Content;// 一些说明

    public boolean Ext;// 可否外场扫一扫领取

    public boolean ShowOn;// 是否展示在首页

}
