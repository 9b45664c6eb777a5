/*
 * Public-field holder of three strings: name, Content and Title.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class Tip extends BaseEntity {

	public String name;
	public String Content;
	public String Title;

}
