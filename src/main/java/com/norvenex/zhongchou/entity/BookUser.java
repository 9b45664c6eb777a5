package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class BookUser extends BaseEntity {
    public String Id;//用户图书Id
    public double[] loc;//地理位置
    public Float concern;
    public Float rent;//当前租金
    public Float deposit;//当前押金
    /**
     * Primitive booleans read false when unset, while the Float fields can be null. totalincome
     * and renttimes are int and long here.
     */
    public boolean canlent;//当前是否可以出租
    public boolean isselling;//当前是否可以出售
    public boolean issold;//当前是否已经出售
    public long addtime;//上架时间
    public int totalincome;//传入时间内总收入
    public boolean isrenting;//当前是否在被租借
    public boolean isrented;//当前是否可以租借
    public long renttimes;//被租借次数(次)
    public int ordercount;//订单数
    public int shortday;//最短租借时间(天)
    public Float sellprice;//售价
    public Float doubanRating;//豆瓣评分
    public boolean isEnterprise;//该属性为消息中心添加字段
    public Enterprise enterprise;//该属性为企业图书详情中字段
    public String remarks;//图书备注

    public Owner owner;

    public Renter renter;

    public Book book;

    public String[] userimages;

}
