/*
 * Entity holding the id and name of a city.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class City extends BaseEntity {

    public String Id;

    public String Name;


}
