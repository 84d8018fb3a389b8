/*
 * Declares two native methods: one resets a device's authorization from its serial number and
 * related data, and one reads that authorization back as an AuthorizationInfo.
 */
package com.zalrivo.mobvdt200.jnilibs.authorization;

public class AuthorizationForJni {
    public static native boolean JniResetAuthorization(String SN,String regPwd,String curLanguage,String wifiMac,String bluetoothMac,String carInfo,String pinCode,String errorMessage,String nowDate);

    public static native AuthorizationInfo JniGetAuthorizationInfo(String SN);
}
