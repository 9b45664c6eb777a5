/*
 * Filter settings for a nearby search, pre-filled with defaults: order time, activetime 1440,
 * gender 0, newfilter true.
 */
package com.norvenex.zhongchou.entity;

public class NearFilterEntity extends BaseEntity {
	public String order = "time";
	public String activetime = "1440";// activetime=60
	public int gender = 0;
	public String age = "";// age=0&age=99
	public String skill = "";// skill=13&skill=9695
	public String isvip = "";
	public String newfilter = "true";
}
