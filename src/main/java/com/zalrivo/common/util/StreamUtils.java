package com.zalrivo.common.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams, readers and writers without throwing. A null argument is ignored.
 */
public class StreamUtils {

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeStream(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
