/*
 * Result subtype whose data field carries one RandCode holder.
 */
package com.norvenex.zhongchou.entity;

public class ResetPsw extends Result {
	public RandCode data;
}
