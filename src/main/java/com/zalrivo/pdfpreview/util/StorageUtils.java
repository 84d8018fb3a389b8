package com.zalrivo.pdfpreview.util;

/**
 * Storage locations of the PDF module.
 */
public class StorageUtils {

    /**
     * The external storage root, or "/mnt/sdcard" when external storage is not mounted.
     */
    public static String getRootPath() {
        return com.zalrivo.common.util.FileUtils.getSdCardPath();
    }
}
