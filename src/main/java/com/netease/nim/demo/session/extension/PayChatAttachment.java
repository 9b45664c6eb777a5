/*
 * Carries the summary of a paid chat session as custom attachment type 7. setData copies a
 * PayChatEntity into the public fields, and packData and parseData move those fields to and from
 * JSON under the same keys. getMoney works out the amount shown to either side.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.norvenex.zhongchou.utils.MoneyUtils;

public class PayChatAttachment extends CustomAttachment {

    public String content = "";

    public String title = "";

    public int type = 0;

    /**
     * getMoney divides customerPayScore by 100 before adding it to customerPayMoney, and uses
     * sellGetFee as a percentage taken off that total.
     */
    public float customerPayMoney = 0;
    public float customerPayScore = 0;
    public int sellGetFee = 0;
    public boolean isCustomer = false;

    public PayChatEntity data = new PayChatAttachment.PayChatEntity();

    public PayChatAttachment() {
        super(7);
    }

    @Override
    protected void parseData(JSONObject data) {
        content = data.getString("content");
        type = data.getIntValue("type");
        title = data.getString("title");
        customerPayMoney = data.getFloatValue("customerPayMoney");
        customerPayScore = data.getFloatValue("customerPayScore");
        sellGetFee = data.getIntValue("sellGetFee");
        isCustomer = data.getBooleanValue("isCustomer");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("content", content);
        data.put("type", type);
        data.put("title", title);
        data.put("customerPayMoney", customerPayMoney);
        data.put("customerPayScore", customerPayScore);
        data.put("sellGetFee", sellGetFee);
        data.put("isCustomer", isCustomer);
        return data;
    }

    /**
     * Copies all seven values of the entity into this attachment so that packData sends them; the
     * entity must not be null.
     */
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

    /**
     * isSelf tells whether the viewer sent the message. The fee-reduced total is returned when the
     * viewer is not the customer side, and the full total otherwise. For example, customerPayMoney
     * 10, customerPayScore 200 and sellGetFee 20 give a total of 10 + 200/100 = 12, and 12 * (100
     * - 20) / 100 = 9.6 for the non-customer side, before MoneyUtils.format is applied.
     */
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
