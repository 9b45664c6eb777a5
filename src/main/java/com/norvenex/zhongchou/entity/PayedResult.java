/*
 * Payment response whose data carries the paid amount as PayedData.
 */
package com.norvenex.zhongchou.entity;

public class PayedResult extends Result {
	public PayedData data;// code:1,msg:"",data

}
