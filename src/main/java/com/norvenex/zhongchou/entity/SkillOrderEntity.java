/*
 * Summary of one skill order in SkillOrderResult.data, with buyer and seller sharing the Buyer
 * type. Orders compare by Id only.
 */
package com.norvenex.zhongchou.entity;

public class SkillOrderEntity extends BaseEntity {
	public String Id;
	public long Addtime;

	public float TotalFee;

	public int Count;
	public int Status;
	
	public boolean HasDoReply;
	
	public Buyer Buyer;

	public Buyer Seller;
	
	public SkillMarket SkillMarket;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SkillOrderEntity)) {
            return false;
        }
        String otherId = ((SkillOrderEntity) o).Id;
        return otherId == null ? this.Id == null : otherId.equals(this.Id);
    }

    /**
     * Every order hashes to 0, which stays consistent with the Id-based equals, and two orders
     * whose Id is null are equal to each other.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public class Buyer extends BaseEntity {
		public String Nickname;
		public String Id;
		public int Number;
		
	}
	public class SkillMarket extends BaseEntity {
		public String ClassName;
		public String Id;
		public String ClassId;
		public String Title;
		
	}
}
