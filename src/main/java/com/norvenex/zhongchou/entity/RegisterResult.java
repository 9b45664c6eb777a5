/*
 * Result subtype whose data field carries one RegisterEntity.
 */
package com.norvenex.zhongchou.entity;

public class RegisterResult extends Result {
	public RegisterEntity data;
}
