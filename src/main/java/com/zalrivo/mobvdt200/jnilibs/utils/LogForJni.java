package com.zalrivo.mobvdt200.jnilibs.utils;

/**
 * Switches the diagnosis engine's own log output on or off. DiagnoseThread turns it on when a
 * session starts.
 */
public class LogForJni {
    public static native void SetLogSwitch(boolean bOpen);
}
