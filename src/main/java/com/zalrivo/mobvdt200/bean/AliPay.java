/*
 * Supplies the Alipay payment option through the Payment interface: its logo resource id, its name
 * resource id and the payment id 0.
 */
package com.zalrivo.mobvdt200.bean;

import com.zalrivo.mobvdt200.R;

public class AliPay implements Payment {
    @Override
    public int getPayLogoId() {
        return R.mipmap.pay_alipay;
    }

    @Override
    public int getPayNameId() {
        return R.string.payment_alipay;
    }

    @Override
    public int getPayId() {
        return 0;
    }
}
