/*
 * Supplies the PayPal payment option through the Payment interface: its logo resource id, its name
 * resource id and the payment id 3.
 */
package com.zalrivo.mobvdt200.bean;

import com.zalrivo.mobvdt200.R;

public class PayPal implements Payment {
    @Override
    public int getPayLogoId() {
        return R.mipmap.pay_paypal;
    }

    @Override
    public int getPayNameId() {
        return R.string.payment_paypal;
    }

    @Override
    public int getPayId() {
        return 3;
    }
}
