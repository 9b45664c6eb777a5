/*
 * One skill listing in SkillDetailListResult.data, mapped from JSON whose keys match these
 * capitalized field names. The nested objects (user, service time, skill class and contact
 * options) are inner classes that extend BaseEntity, so they are Serializable as well.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

public class SkillDetailListEntity extends BaseEntity {
	
	public String ServiceTimeCustomer;
	public int FinishCount;
	public String Descript;
	public User User;
	public ServiceTime ServiceTime;
	public long Addtime;
	public int UnitTime;
	public String[] Photos;
	public float Rating;
	public float UnitFee;
	public String Id;
	public SkillClass SkillClass;
	/**
	 * Loc is a raw double array whose order comes from the JSON; nothing here checks its length.
	 */
	public double[] Loc;
	public String Content;
	public float TotalRating;
	public int RatingCount;
	public boolean Stop;
	public boolean Busy;
	public String Title;
	public ContactInterface ContactInterface;
	
	public class ContactInterface extends BaseEntity {
		public boolean WhiteBlank;
		public boolean Audio;
		public boolean Video;
		
	}
	
	public class User extends BaseEntity {
		
		public String Id;
		public String Nickname;
		public long Number;
		
	}
	
	public class ServiceTime extends BaseEntity {
		
		/**
		 * Hour and Week are int arrays taken as sent, and no range is enforced here.
		 */
		public int[] Hour;
		public int[] Week;
	}
	
	public class SkillClass extends BaseEntity {
		
		public String Id;
		public String Name;
		// 可预约的时间段
		public List<String> SkillTimes;
	}

}
