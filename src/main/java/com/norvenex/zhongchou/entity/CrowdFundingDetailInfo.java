package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

import java.util.List;

/**
 * 项目列表
 */
public class CrowdFundingDetailInfo extends BaseEntity {
    public String Id;// @id 项目编号
    public String title;// 项目标题
    public String subtitle;// 副标题
    /**
     * Spelled starttime here but startime in CrowdFundingInfo, so keep each spelling as it is.
     */
    public long starttime;//开始时间
    public long endtime;//结束时间
    public long addtime;//添加时间
    public String thumb;// 项目封面
    public String video;// 视频链接
    /**
     * money and getedmoney are both in fen. For example, 2500 of 10000 means 25% funded; a money
     * of 0 leaves the ratio undefined.
     */
    public int money;// 目标金额(单位：分)
    public int getedmoney;// 已筹集的金额(单位：分)
    public int raisecount;// 筹客社成员个数
    public int buyercount;// 购买者的个数
    public int replynum;// 留言的人数=讨论的人数
    public String content;//项目描述
    public int concern;//关注该筹客的人数
    public String descript;//项目描述
    public CurrentUser user;// 筹客社群主
    public Industry industry;// 所属行业
    public CrowdFundingEnterprise enterprise;// 承办商家
    public List<CrowdFundingType> oversells;//众筹规格
    public List<String> banner;
    public boolean isverify;// 是否校验通过
    public boolean verifyres;// 项目校验不通过（true）通过（false）
    public String reject_reason;// 不通过原因


}
