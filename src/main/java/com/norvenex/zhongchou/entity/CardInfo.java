package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

/**
 * 该类为用户电子名片信息
 */
public class CardInfo extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Every field is a String, including the phone numbers, so leading zeros and plus signs are
     * kept.
     */
    public String Id;// @id 电子名片Id
    public String Userid;// 用户id
    public String Email;// 邮箱
    public String Mobile;// 移动电话
    public String Tel;// 固定电话
    public String Name;// 名称
    public String Addr;// 地址
    public String Org;// 公司
    public String Title;// 职衔
    public String Host;// （微名片地址）
    public String Note;// 备注


}
