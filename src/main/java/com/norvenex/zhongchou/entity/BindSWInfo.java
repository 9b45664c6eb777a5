/*
 * Business binding record with owner, identity, contact, licence and descriptive fields, a double
 * array loc and an add time. Owner, Province, City, District, Address and Industry are declared as
 * nested classes here. Inside this class those names therefore mean the nested versions, not the
 * package's top-level entities of the same names. The nested classes are non-static, so creating
 * one needs an enclosing BindSWInfo instance.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

/**
 * 绑定商务及绑定信息
 */
public class BindSWInfo extends BaseEntity {

    private static final long serialVersionUID = 1L;
    public Owner Owner;
    public String Id;
    public Address address;
    public String name;
    public String[] userid;
    public String number;
    public String email;
    public String tel;
    public String siteurl;
    public String legalperson;
    public String licensenum;
    public String licensephoto;
    public String descript;
    public String logo;
    public double[] loc;
    public long addtime;

    class Owner extends BaseEntity {

        private static final long serialVersionUID = 1L;

        public String Id; // @id userid

        public String Username;

        public String Realname;

    }

    class Province extends BaseEntity {
        public String Id;
        public String Name;
    }

    class City extends BaseEntity {
        public String Id;
        public String Name;
    }

    class District extends BaseEntity {
        public String Id;
        public String Name;
    }

    /**
     * Unlike the top-level Address, this nested one has a district and an industry but no country.
     */
    class Address extends BaseEntity {

        private static final long serialVersionUID = 1L;

        public Province province;

        public City city;

        public District district;

        public Industry industry;

        public String more;// 更详细的地址

    }

    class Industry extends BaseEntity {

        public String Parent;
        public String id;
        public String name;
        public String WeCodeUrl;

    }

}
