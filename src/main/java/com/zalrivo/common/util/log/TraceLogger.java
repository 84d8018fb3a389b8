package com.zalrivo.common.util.log;

/**
 * Trace logger for the JSON exchanged with the engine; writes through {@link Logger}.
 */
public class TraceLogger {

    public static void trace(String tag, String msg) {
        Logger.debug(tag, msg);
    }
}
