/*
 * Skill-market user profile in SkillResult.data: identity, location and a skill-market section
 * that lists the offered skills. For collections, identity comes from number alone.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

public class SkillEntity extends BaseEntity {

    public long birthday;
    public String Id;
    public String profile;
    public long activetime;
    public String sex;
    public String nickname;
    public int number;
    public double[] loc;// 经纬坐标
    public AtLocAddr atLocAddr;
    public SkillMarket skillMarket;
    public String photo;

    public class SkillMarket extends BaseEntity {

        public String Descript;
        public int FinishCount;
        public String[] Photos;
        public boolean Opened;
        public List<Skill> Skill;

    }

    public class Skill extends BaseEntity {

        public String Id;
        public String Title;
        public String ClassId;
        public String ClassName;
    }

    public class AtLocAddr extends BaseEntity {
        public String Province;
        public String City;
        public String Country;
        public String District;
    }

    /**
     * Two entities with the same number are equal whatever their other fields hold; for example,
     * adding a second entity with number 7 to a HashSet returns false, and Id is never compared.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SkillEntity && ((SkillEntity) o).number == this.number;
    }

    @Override
    public int hashCode() {
        return this.number;
    }
}
