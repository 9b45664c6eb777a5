/*
 * Public-field post content: Id, long Addtime, image strings, text and a double location array.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class TalkContent extends BaseEntity {
	public String Id;
	public long Addtime;
	public String[] Images;
	public String Content;
	public double[] Loc;
}
