/*
 * One listing item carried in DuoBaoResult.data, with issue number, counts, price and a Type code.
 */
package com.norvenex.zhongchou.entity;

public class DuoBaoEntity extends BaseEntity {
	
	public String descript;
	public int issue;
	public long issueStartime;
	public int partCount;
	public float price;
	public String thumb;
	public String title;
	public String Id;
	public int totalCount;
	// 类型：2 为夺宝（打开夺宝详情），其他为抽奖
	public int Type;

}
