/*
 * Skill category; children nests further entries, so a category tree parses recursively.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

public class SkillSpecialEntity extends BaseEntity {

	public String Id;
	public String icon;
	public String name;
	public float lowPrice;
	public float price;
	public int hits;
	public int level;
	public String parentname;
	public String parentid;
	public List<SkillSpecialEntity> children;
	public ContactInterface contactInterface;
	
	public class ContactInterface extends BaseEntity {
		
		public boolean WhiteBlank;
		public boolean Audio;
		/**
		 * Gson maps this flag to the JSON key Vedio, not Video as in SkillDetailListEntity.
		 */
		public boolean Vedio;
		
	}
}
