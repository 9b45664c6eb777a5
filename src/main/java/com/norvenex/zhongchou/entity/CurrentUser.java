/*
 * Entity identifying a user by id, account name and real name.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class CurrentUser extends BaseEntity {
    public String Id;// @id 用户id

    public String Username;// 用户账号

    public String Realname;// 用户真实姓名

}
