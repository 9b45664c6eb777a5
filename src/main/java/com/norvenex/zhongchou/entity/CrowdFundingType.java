package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

/**
 * 众筹规格
 */
public class CrowdFundingType extends BaseEntity implements Comparable<CrowdFundingType> {

    private static final long serialVersionUID = 1L;
    public String Id;// @id 项目中购买类型id
    public String Title;// 项目中购买类型的标题
    public String Unit;// 项目中购买类型的单位
    public int CashTime;// 当前已售出的数量
    public int BuyLimit;// 每人限制购买数量（“0”表示不限制）
    public int SellCount;// 总量（“0”表示不限总量）
    public String Thumb;// 项目中购买类型的标签图片
    public String Content;// 项目中购买类型的内容
    public String Descript;// 项目中购买类型的描述
    public String ButtonName;// 项目购买按钮名称
    public int Amount;// 项目中购买类型的密度 （每单位内容的进度金额）
    public int Money;// 金额
    public int Freight;//运费

    // 按金额升序排列
    @Override
    public int compareTo(CrowdFundingType another) {
        // Equal Money gives 0 whatever the other fields hold. The subtraction overflows only when
        // the two amounts differ by more than Integer.MAX_VALUE.
        return this.Money != another.Money ? this.Money - another.Money : 0;
    }
}
