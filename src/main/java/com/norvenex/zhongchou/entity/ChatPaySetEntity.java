/*
 * Chat pricing settings; with default Gson, these capitalized field names are the JSON keys.
 */
package com.norvenex.zhongchou.entity;

public class ChatPaySetEntity extends BaseEntity {

	//是否在服务表
	public boolean InService;
	//价格
	public float Price;
	//最大价格
	public float MaxPrice;
}
