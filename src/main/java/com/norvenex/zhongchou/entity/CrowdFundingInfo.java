package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

/**
 * 项目列表
 */
public class CrowdFundingInfo extends BaseEntity {
    public String Id;

    public String title;// 项目标题

    public long startime;//开始时间

    public long endtime;//结束时间

    public long addtime;//添加时间

    public String thumb;// 项目封面

    public int buyercount;// 购买者的个数

    public int replynum;// 留言的人数=讨论的人数

    public String descript;// 项目描述

    public Enterprise enterprise;// 发起项目的机构

    /**
     * Both amounts are in fen. For example, 10000 is a target of 100 yuan, and getedmoney 2500
     * makes 25%.
     */
    public int money;// 目标金额(单位：分)
    public int getedmoney;// 已筹集的金额(单位：分)
    public int raisecount;// 筹客社成员个数
    public int concern;//关注该筹客的人数
}
