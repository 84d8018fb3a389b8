/*
 * Holds the two strings of an Alipay payment result, an order info string and a sign string, as
 * plain mutable properties that are not checked.
 */
package com.zalrivo.mobvdt200.bean;

public class AliPayResultBean {
    private String orderInfoStr;
    private String signStr;

    public String getOrderInfoStr() {
        return orderInfoStr;
    }

    public void setOrderInfoStr(String orderInfoStr) {
        this.orderInfoStr = orderInfoStr;
    }

    public String getSignStr() {
        return signStr;
    }

    public void setSignStr(String signStr) {
        this.signStr = signStr;
    }
}
