package com.netease.nim.demo.session.extension;

import com.a.a.e;
import com.norvenex.zhongchou.utils.MoneyUtils;

public class PayChatAttachment extends CustomAttachment {

    public String content = "";

    public String title = "";

    public int type = 0;

    public float customerPayMoney = 0;
    public float customerPayScore = 0;
    public int sellGetFee = 0;
    public boolean isCustomer = false;

    public PayChatEntity data = new PayChatAttachment.PayChatEntity();

    public PayChatAttachment() {
        super(7);
    }

    @Override
    protected void parseData(e data) {
        content = data.w("content");
        type = data.m("type");
        title = data.w("title");
        customerPayMoney = data.q("customerPayMoney");
        customerPayScore = data.q("customerPayScore");
        sellGetFee = data.m("sellGetFee");
        isCustomer = data.f("isCustomer");
    }

    @Override
    protected e packData() {
        e data = new e();
        data.a("content", content);
        data.a("type", type);
        data.a("title", title);
        data.a("customerPayMoney", customerPayMoney);
        data.a("customerPayScore", customerPayScore);
        data.a("sellGetFee", sellGetFee);
        data.a("isCustomer", isCustomer);
        return data;
    }

    public void setData(PayChatEntity data) {
        this.type = data.type;
        this.title = data.title;
        this.content = data.content;
        this.customerPayMoney = data.customerPayMoney;
        this.customerPayScore = data.customerPayScore;
        this.sellGetFee = data.sellGetFee;
        this.isCustomer = data.isCustomer;
    }

    public class PayChatEntity {

        public String content;
        public String title;
        public int type;
        public float customerPayMoney;
        public float customerPayScore;
        public int sellGetFee;
        public boolean isCustomer;

    }

    public String getMoney(boolean isSelf){
        float money = 0;
        if(isSelf) {
            if (!isCustomer) {
                money = (customerPayMoney + customerPayScore / 100) * (100 - sellGetFee) / 100;
            } else {
                money = customerPayMoney + customerPayScore / 100;
            }
        }else{
            if (isCustomer) {
                money = (customerPayMoney + customerPayScore / 100) * (100 - sellGetFee) / 100;
            } else {
                money = customerPayMoney + customerPayScore / 100;
            }
        }

        return MoneyUtils.format(money);

    }

}
