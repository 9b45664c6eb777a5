/*
 * Result subtype whose data field carries one ImproveInfo flag holder.
 */
package com.norvenex.zhongchou.entity;

public class ImproveInfoResult extends Result {

	public ImproveInfo data;
}
