/*
 * Plain holder of one boolean flag that extends no base class.
 */
package com.norvenex.zhongchou.entity;

public class ImproveInfo {
	public boolean isset_attribute;
}
