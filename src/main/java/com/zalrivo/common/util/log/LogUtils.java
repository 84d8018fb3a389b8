package com.zalrivo.common.util.log;

/**
 * Verbose logger; writes through {@link Logger}.
 */
public class LogUtils {

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }
}
