/*
 * Response wrapper that delivers the advertising rates in a PriceData payload.
 */
package com.norvenex.zhongchou.entity;

public class PriceResult extends Result {
	public PriceData data;// code:1,msg:"",data

}
