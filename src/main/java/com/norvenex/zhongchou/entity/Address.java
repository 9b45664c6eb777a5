/*
 * Location record made of province, city and country objects plus a free-text detail string.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class Address extends BaseEntity {

    private static final long serialVersionUID = 1L;

    public Province Province;

    public City City;

    public Country Country;

    public String More;// 更详细的地址


}
