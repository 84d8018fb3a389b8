package com.zalrivo.common.util.log;

/**
 * Second logger used by the diagnosis screens; writes through {@link Logger}.
 */
public class Logger2 {

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Logger.info(tag, msg);
    }
}
