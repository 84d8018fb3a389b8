package com.zalrivo.pdfpreview.util;

import android.os.Environment;
import android.text.TextUtils;

/**
 * Storage locations of the PDF module.
 */
public class StorageUtils {

    /**
     * The external storage root, or "/mnt/sdcard" when external storage is not mounted.
     */
    public static String getRootPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
        }
        return "/mnt/sdcard";
    }
}
