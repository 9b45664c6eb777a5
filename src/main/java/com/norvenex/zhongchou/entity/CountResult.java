package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

/**
 * Named a result, but it extends BaseEntity, not Result. Amounts are float and counts are int, and
 * all read 0 when unset.
 */
public class CountResult extends BaseEntity {
    public float TotalCash; // 账户余额
    public float TotalRecharge; // 账户充值
    public float TotalRebateMoney; // 返现总金额
    public float TotalAnswerMoney; // 答题总金额
    public float TotalConsumeCrowd; // 消费的众筹
    public int AnswerCount; // 答题总数
    public int KnowledgeCorrect; // 知识库正确次数
    public int KnowledgeWrong; // 知识库错误次数
    public int BookLendCount; // 出借图书数
    public int BookBorrowCount; // 借入图书数
    public int PromoteCount; // 推荐的人数
    public int CreateCrowdCount; // 发起的筹客
    public int PartinCrowdCount; // 参加的筹客
    public float BookLendMoney; // 出借的获得金额
    public float BookBorrowMoney; // 借入需要的租金
    public float BookSellMoney; // 我卖书
    public float BookBuyMoney; // 我买书
    public int BookCount; // 云书库 藏悦书
    public int TalkCount; // 我的留言
    public int FriendCount; // 我的好友
    public int ListenCount; // 收听人数

}
