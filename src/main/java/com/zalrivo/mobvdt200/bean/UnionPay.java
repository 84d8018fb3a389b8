/*
 * Payment choice with id 2 that points at the UnionPay logo and name resources.
 */
package com.zalrivo.mobvdt200.bean;

import com.zalrivo.mobvdt200.R;

public class UnionPay implements Payment {

    @Override
    public int getPayId() {
        return 2;
    }

    @Override
    public int getPayLogoId() {
        return R.mipmap.pay_unionpay;
    }

    @Override
    public int getPayNameId() {
        return R.string.payment_union;
    }
}
