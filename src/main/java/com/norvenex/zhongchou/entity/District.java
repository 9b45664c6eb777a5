/*
 * Entity holding the id and name of a district.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class District extends BaseEntity {

    public String Id;

    public String Name;

}
