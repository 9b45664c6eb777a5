package com.norvenex.zhongchou.skill;

/**
 * 技能界面之间传值的键
 */
public class IntentKeys {
	/** 退款的订单号，SkillRefundActivity 以此读取 */
	public static final String REFUND_ORDER_DETAIL_ID = "skill_refund_orderid";
}
