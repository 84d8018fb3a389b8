/*
 * Exposes a payment option's int id, logo id and name id, plus payment-type constants 0–3.
 */
package com.zalrivo.mobvdt200.bean;

public interface Payment {
    //支付的id
    int getPayId();
    //支付logo
    int getPayLogoId();
    //支付名字
    int getPayNameId();
    interface PaymentType{
        int Alipay=0;
        int WeChatPay=1;
        int unionPay=2;
        int PayPal=3;
    }
}
