/*
 * Book category entry with an id, a numeric level and a name.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

/**
 * 图书类型
 */
public class BookType extends BaseEntity {
    public String Id;
    public int Level;
    public String Name;

}
