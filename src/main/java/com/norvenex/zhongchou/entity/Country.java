/*
 * Entity holding the id and name of a country.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class Country extends BaseEntity {

    public String Id;

    public String Name;

}
