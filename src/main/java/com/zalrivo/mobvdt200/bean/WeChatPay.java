/*
 * Payment choice with id 1 that points at the WeChat Pay logo and name resources, and also exposes
 * an app id constant.
 */
package com.zalrivo.mobvdt200.bean;

import com.zalrivo.mobvdt200.R;

public class WeChatPay implements Payment {

    public static final String AppID = "WECHAT_APP_ID_PLACEHOLDER";

    @Override
    public int getPayId() {
        return 1;
    }

    @Override
    public int getPayLogoId() {
        return R.mipmap.pay_wechat;
    }

    @Override
    public int getPayNameId() {
        return R.string.payment_we_chat;
    }
}
