package com.zalrivo.common.util.log;

/**
 * Error logger; writes through {@link Logger}.
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
    }
}
