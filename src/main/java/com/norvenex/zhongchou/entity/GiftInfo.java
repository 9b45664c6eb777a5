/*
 * Entity that holds just one gift string on top of BaseEntity.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

/**
 * 礼品详情
 * 实体为领取二维码 GiftListInfo则为商家礼品展示列表礼品展示
 */
public class GiftInfo extends BaseEntity {

    private static final long serialVersionUID = 1L;

    public String gift;


}
