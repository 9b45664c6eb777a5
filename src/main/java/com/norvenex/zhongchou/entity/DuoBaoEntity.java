package com.norvenex.zhongchou.entity;

/**
 * Payload element of DuoBaoResult's list; issueStartime is held as a long.
 */
public class DuoBaoEntity extends BaseEntity {
	
	public String descript;
	public int issue;
	public long issueStartime;
	public int partCount;
	public float price;
	public String thumb;
	public String title;
	public String Id;
	public int totalCount;

}
