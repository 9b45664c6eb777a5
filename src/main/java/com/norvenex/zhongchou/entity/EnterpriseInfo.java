/*
 * Enterprise record covering identity, parent and branch links, contact, licence, address,
 * industry, a loc array and a QR image URL. Owner and Address are public non-static nested
 * classes, so creating one needs an enclosing EnterpriseInfo instance. Inside this class those two
 * names mean the nested types, not the package's top-level ones. The nested Address has province,
 * city, district and a detail string; the industry sits on the enterprise itself.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class EnterpriseInfo extends BaseEntity {

    private static final long serialVersionUID = 1L;
    public String Id;

    public String name;
    public int number;
    public String[] userid;
    public String Parent;
    public String[] Branch;
    public Owner Owner;
    public String email;
    public String tel;
    public String siteurl;
    public String legalperson;
    public String licensenum;
    public String licensephoto;
    public Address address;
    public String descript;
    public String logo;
    public double[] loc;
    public long addtime;
    public Industry industry;
    public String WeCodeUrl;// 二维码图片地址

    /**
     * 企业拥有人
     */
    public class Owner extends BaseEntity {

        private static final long serialVersionUID = 1L;
        public String Id; // @id userid
        public String Username;// 用户帐号
        public String Realname;// 真实姓名

    }

    /**
     * 地址实体类
     */
    public class Address extends BaseEntity {
        private static final long serialVersionUID = 1L;
        public Province province;
        public City city;
        public District district;
        public String more;// “更详细的地址”

    }

}
