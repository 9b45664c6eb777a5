/*
 * Entity type that adds no fields beyond those of BaseEntity.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class ConcernUser extends BaseEntity {
}
