/*
 * Keeps marker files on disk that record work in progress. A deleting_flag_file sits inside a car
 * data folder while that folder is being deleted, and a syncing file sits under
 * ScanDataChecker.tagDir during a sync. A marker that still exists shows the matching work was
 * started but not marked finished. deleteDirectoryContents empties a folder but keeps its deleting
 * marker. markDeleteFinished then removes the marker, and removes the folder too once it is empty.
 */
package com.zalrivo.mobvdt200.utils;

import android.util.Log;

import com.zalrivo.mobvdt200.threadcase.ScanDataChecker;

import java.io.File;
import java.io.IOException;

public class DataSyncFlags {
    /**
     * Public and not final, so it can be changed at runtime. It is appended to
     * ScanDataChecker.tagDir as is, so tagDir must already end with a path separator.
     */
    public static String SYNCING_FLAG_NAME = "syncing";

    // --------------------------------- deleting --------------------------------

    public static void clearDeletingFlag(String carPath) {
        // Removes the marker without logging and leaves the folder in place. A missing marker
        // makes this a no-op.
        File f = new File(carPath + "/deleting_flag_file");
        if (f.exists()) {
            f.delete();
        }
    }

    public static void markDeleting(String carPath) {
        Log.d("DataSync", "MARK  Deleting  : carPath = " + carPath);
        File f = new File(carPath + "/deleting_flag_file");
        // The marker is created only when absent, so repeated calls are harmless. An IOException,
        // such as when carPath does not exist, is printed and leaves no marker.
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void markDeleteFinished(String carPath) {
        Log.d("DataSync", "MARK DeleteFinished : carPath = " + carPath);
        File f = new File(carPath + "/deleting_flag_file");
        if (f.exists()) {
            f.delete();
        }
        // Unlike clearDeletingFlag, this also removes the car folder once dropping the marker
        // leaves it empty. A folder that still holds any entry is kept.
        File dir = new File(carPath);
        if (dir.exists() && dir.isDirectory()) {
            File[] left = dir.listFiles();
            // listFiles returns null on an I/O error, and that case is treated like a non-empty
            // folder.
            if (left != null && left.length == 0) {
                if (dir.delete()) {
                    Log.w("DataSync", "MARK : " + carPath + "  main car folder has been deleted ");
                }
            }
        }
    }

    // --------------------------------- deleting --------------------------------

    // ---------------------------------  syncing --------------------------------

    public static void createSyncingFlag() {
        // The parent directory must already exist, or createNewFile throws and the failure is only
        // printed.
        File f = new File(ScanDataChecker.tagDir + SYNCING_FLAG_NAME);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void removeSyncingFlag() {
        File f = new File(ScanDataChecker.tagDir + SYNCING_FLAG_NAME);
        if (f.exists()) {
            f.delete();
        }
    }

    // ---------------------------------  syncing --------------------------------

    /**
     * 递归删除目录及其内容，保留删除标记文件
     */
    public static void deleteDirectoryContents(String dirPath) {
        // Each recursion level keeps a deleting_flag_file in its own folder. It does so only when
        // dirPath matches the string that getAbsolutePath returns, since the comparison is against
        // that (ignoring case).
        String deletingFlagFileName = dirPath + "/deleting_flag_file";
        File directory = new File(dirPath);
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        if (!file.getAbsolutePath().equalsIgnoreCase(deletingFlagFileName)) {
                            file.delete();
                        }
                    } else {
                        deleteDirectoryContents(file.getAbsolutePath());
                    }
                }
            }
            // This delete fails while the kept marker is still inside. Such a folder survives
            // until markDeleteFinished, while subfolders without a marker are removed here.
            directory.delete();
        }
    }
}
