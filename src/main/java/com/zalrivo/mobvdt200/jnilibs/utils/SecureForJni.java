package com.zalrivo.mobvdt200.jnilibs.utils;

/**
 * Keys kept inside the native library. getPwd(0) is the database key that DatabaseHelper opens
 * the encrypted database with.
 */
public class SecureForJni {
    public static native String getPwd(int nType);
}
