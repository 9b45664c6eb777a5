package com.norvenex.zhongchou.entity;

public class ChatPayStatusEntity extends BaseEntity {
	
	//此次交易价格
	public float Price;
	//token 被卖出的所剩机会
	public int Chance;
	//token 卖出的最大机会
	public int TotalChance;
	//token 被卖的所得手续费
	public int SellGetFee;
	//这次会话是否属于付费交易方
	public boolean IspayUser;
	//是否在交易进行中
	public boolean InTrade;
	
	/**
	 * The field shares its name with its inner class type; Java keeps field and type names apart.
	 */
	public Customer Customer;
	
	/**
	 * Non-static inner class, so each Customer holds a reference to its enclosing
	 * ChatPayStatusEntity, and that reference is serialized with it.
	 */
	public class Customer extends BaseEntity {
		
		//购买方用户ID
		public String Id;
		//购买方魅力累计
		public float PayScore;
		//购买方金额累计
		public float PayMoney;
		//购买方剩余魅力点数量
		public float RemainScore;
		//购买方剩余金额
		public float RemainMoney;
		//购买方冻结魅力点数量
		public float PayScoreFreeze ;
		//购买方冻结资金
		public float PayMoneyFreeze ;
		//未结算的魅力点数量
		public float WatingSattleScore;
		//未结算的资金
		public float WatingSattleMoney;
		//Vip等级
		public String VipLevel;
	}
	
	public Provider Provider;
	
	public class Provider extends BaseEntity {
		
		//卖方用户ID
		public String Id;
		//卖方用户拥有魅力点量
		public float RemainScore;
		//卖方用户拥有金额
		public float RemainMoney;
		//卖方用户魅力点累计
		public float Money;
		//Vip等级
		public String VipLevel;
	}
}
