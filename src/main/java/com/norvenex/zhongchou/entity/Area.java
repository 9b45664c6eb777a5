/*
 * Pairs a province object with a city object as one area value.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class Area extends BaseEntity {

    public Province Province;

    public City City;

}
