/*
 * VIP status with level and endtime, plus config.Price, which lists whole-number prices for month,
 * season, half-year, year and forever.
 */
package com.norvenex.zhongchou.entity;

public class VipConfigEntity extends BaseEntity {
	
	public String vipLevel;
	public long endtime;
	public Config config;
	
	public class Config extends BaseEntity {
		
		public Price Price;
	}
	
	public class Price extends BaseEntity {
		
		public int halfYear;
		public int year;
		public int forever;
		public int month;
		public int season;
		
	}

}
