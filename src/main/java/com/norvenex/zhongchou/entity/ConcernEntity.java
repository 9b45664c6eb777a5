/*
 * Entity pairing an id and a user id with a list of listening NearUser entries.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

import java.util.List;

public class ConcernEntity extends BaseEntity {
    public String Id;
    public String Userid;
    public List<NearUser> ListenUsers;
}
