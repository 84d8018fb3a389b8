/*
 * Sums the bytes in a file or directory tree and formats byte counts as B, KB, MB or GB with two
 * decimals, using powers of 1024. A single lazily created instance is shared through getInstance.
 */
package com.zalrivo.mobvdt200.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * This class is used for calculating the file size
 */
public class FileSizeFormatter {
    /**
     * Created on the first getInstance call.
     */
    private static FileSizeFormatter instance;

    public static FileSizeFormatter getInstance() {
        if (instance == null) {
            instance = new FileSizeFormatter();
        }
        return instance;
    }

    /**
     * Recurses into subdirectories and adds plain file lengths. A directory whose listFiles
     * returns null adds 0, and a non-directory argument returns its own length.
     */
    public long calculateSize(File dir) throws Exception {
        long filesize = 0;
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isDirectory()) {
                    filesize += calculateSize(files[i]);
                } else {
                    filesize += files[i].length();
                }
            }
        } else {
            filesize += dir.length();
        }
        return filesize;
    }

    public String getFormattedFileSize(File dir) throws Exception {
        String result = "";
        long size = calculateSize(dir);
        // The "#.00" pattern gives two decimals with no forced leading zero: 512 gives "512.00B",
        // 1536 gives "1.50KB" and 0 gives ".00B".
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024) {
            result = df.format((double) size) + "B";
        } else if (size < 1048576) {
            result = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            result = df.format((double) size / 1048576) + "MB";
        } else {
            result = df.format((double) size / 1073741824) + "GB";
        }
        return result;
    }

    /**
     * Same thresholds and format as getFormattedFileSize, applied to a size the caller already
     * has.
     */
    public String formatSize(long size) throws Exception {
        String result = "";
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024) {
            result = df.format((double) size) + "B";
        } else if (size < 1048576) {
            result = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            result = df.format((double) size / 1048576) + "MB";
        } else {
            result = df.format((double) size / 1073741824) + "GB";
        }
        return result;
    }

}
