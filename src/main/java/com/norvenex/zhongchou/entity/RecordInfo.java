/*
 * Public-field record in which Remain and Money are doubles and Addtime is a long; every other
 * field is a string that stays null until set.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class RecordInfo extends BaseEntity {

	public String Id;//单号
	public String PlatForm;
	public String TradeNo;
	public String Remarks;
	public double Remain;
	public long Addtime;
	public double Money;
	public String Ip;
	public String Realname;
	public String Username;
	public String Reason;
	public String OrderModel;

}
