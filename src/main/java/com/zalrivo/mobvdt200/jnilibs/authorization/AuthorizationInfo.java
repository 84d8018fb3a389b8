/*
 * Holds the authorization details that the native JniGetAuthorizationInfo returns for a serial
 * number, as public string fields. It also holds the integer status codes that the Java and native
 * layers share, where zero and negative values stand for missing files, mismatches and changed
 * hardware or car data.
 */
package com.zalrivo.mobvdt200.jnilibs.authorization;

public class AuthorizationInfo {

    /* 信息获取失败标志值，Jni层和java层约定值 */
    public static final int AUTHORFILE_NOEXIST = 0; //授权文件不存在
    public static final int SOFT_NOT_MATCH_TOOL = -1;//软件与设备不匹配
    public static final int LANGUAGE_NOT_SUPPORT = -2;//语言不支持

    /* 以下为语言授权状态错误值，Jni层和java层约定值 */
    public static final int LOC_MAC_CHANGED = -3;//"检测到本地mac地址已修改！"
    public static final int WIFI_MAC_CHANGED = -4;//"检测到Wifi mac地址已修改！"
    public static final int BLUETOOTH_MAC_CHANGED = -5;//"检测到蓝牙地址已修改！"
    public static final int CAR_LEN_VERSION = -6;//"检测到车辆型号与车辆版本信息已修改失效！"
    public static final int FILE_LIB_LARG_SIZE = -7;//"检测到车辆库文件文件大小已经修改！"
    public static final int ERROR_ON_MAINCAR = -8;//"检测到主机信息被修改！"
    public static final int ERROR_GETINFO = -9;

    /**
     * SUCCESS has the same value as AUTHORFILE_NOEXIST (both 0), so a 0 on its own does not say
     * which of the two applies.
     */
    public static final int SUCCESS = 0;

    public String mUserName; //用户名
    public String mRegPwd; //注册码
    public String mSN; //设备序列号
    public String mCarInfo; //车信息
    public String mLanguages; //语言授权

    public String mWifiMac; //wifi的mac地址
    public String mBluetoothMac; // 蓝牙地址
    public String mLocMac; //本地mac

}
