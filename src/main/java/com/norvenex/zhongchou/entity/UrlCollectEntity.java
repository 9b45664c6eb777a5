/*
 * One saved URL entry, with its owner's Userid and an Addtime long.
 */
package com.norvenex.zhongchou.entity;

public class UrlCollectEntity extends BaseEntity {

	public String Id;
	public long Addtime;
	public String Title;
	public String Url;
	public String Userid;
}
