/*
 * Static file-system helpers for the external storage root, recursive deletion and sizing, listing
 * one directory, writing a string to a file and copying files. The recursive methods walk
 * listFiles and treat a null listing as nothing to visit. writeFile and copyFile catch and print
 * exceptions and report the outcome as a boolean.
 */
package com.zalrivo.common.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public class FileUtils {
    /**
     * Public and mutable. png sits under both a six- and an eight-character prefix, so a lookup
     * keyed by either length finds it.
     */
    public static final HashMap<String, String> fileSignatures = new HashMap<String, String>();

    static {
        // Hex header prefixes mapped to image file extensions
        fileSignatures.put("FFD8FF", "jpg");
        fileSignatures.put("89504E47", "png");
        fileSignatures.put("89504E", "png");
        fileSignatures.put("47494638", "gif");
    }

    public static String readCharset = "UTF-8";
    public static String writeCharset = "UTF-8";


    public static boolean exists(String path) {
        File file = new File(path);
        return file.exists();
    }
    
    /**
     * 删除
     */
    public static void deleteRecursive(File file) {
        
        // Children go first because File.delete fails on a non-empty directory. Delete results are
        // ignored, and a path that is neither file nor directory is left alone.
        if (file.isDirectory()) {
            File[] subFiles = file.listFiles();
            for (File f : subFiles != null ? subFiles : new File[0]) {
                deleteRecursive(f);
            }
            file.delete();
        } else if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * 检查SD卡是否可以使用
     */
    public static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    public static String getSdCardPath() {
        String storePath;
        // Falls back to the fixed /mnt/sdcard when storage is unmounted or the reported path is
        // empty, so the result is never null.
        if (!isSdCardMounted()) {
            storePath = "/mnt/sdcard";
        } else {
            storePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (TextUtils.isEmpty(storePath)) {
                storePath = "/mnt/sdcard";
            }
        }
        return storePath;
    }
    
    public static ArrayList<String> listFilePaths(String basePath, String pathName) {
        ArrayList<String> filePaths = new ArrayList<String>();
        
        // basePath and pathName are joined with no separator, so one of them must supply the
        // slash.
        File file = new File(basePath + pathName);
        if (file.exists() && file.isDirectory()) {
            StringBuilder builder = new StringBuilder();
            // Each result is basePath, a slash if basePath lacks one, this directory's last name
            // component, and the entry. For example, basePath /data/ with pathName skins gives
            // /data/skins/a.png for entry a.png.
            String fileName = file.getName();
            for (String str : file.list()) {
                // These two names are skipped regardless of case. Subdirectories are listed like
                // files and not descended into.
                if (str.equalsIgnoreCase("init.xml") || str.equalsIgnoreCase("Thumbs.db"))
                    continue;
                builder.setLength(0);
                builder.append(basePath);
                if (builder.charAt(builder.length() - 1) != '/') {
                    builder.append("/");
                }
                builder.append(fileName);
                builder.append("/");
                builder.append(str);
                filePaths.add(builder.toString());
            }
        }
        return filePaths;
    }


    /**
     * 写入文件
     * 
     * @param path
     *            path to file
     * @param content
     *            content
     * @return true if successful.
     */
    public static boolean writeFile(String path, String outfileName, String content) {
        boolean result = false;
        FileOutputStream fos = null;
        try {
            // Directories are created before the null-content check, so null content still leaves
            // the directory tree behind and returns false.
            if (!exists(path)) {
                File newfileroot = new File(path);
                newfileroot.mkdirs();
            }
            String filename = path + (path.endsWith("/") ? "" : File.separator) + outfileName;
            File file = new File(filename);
            if (null == content) {
                return false;
            }
            file.createNewFile();
            // Opening without append truncates an existing file. getBytes uses the platform
            // default charset.
            fos = new FileOutputStream(filename);
            fos.write(content.getBytes());
            result = true;
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This close covers the exception path, where the close above is skipped.
            StreamUtils.closeQuietly(fos);
        }
        return result;
    }

    /**
     * 复制文件
     */
    public static boolean copyFile(String sourceFile, String targetFile) {
        if (TextUtils.isEmpty(sourceFile) || TextUtils.isEmpty(targetFile)) {
            return false;
        }
        File sFile = new File(sourceFile);
        File tFile = new File(targetFile);

        return copyFile(sFile, tFile);
    }

    public static boolean copyFile(File src, File dest) {
        FileInputStream inputstream = null;
        BufferedInputStream bufferedInputStream = null;
        RandomAccessFile outputstream = null;

        boolean result = false;

        // Copies only when the source exists and is both readable and writable, otherwise returns
        // false.
        if (src.exists() && src.canRead() && src.canWrite()) {
            try {
                inputstream = new FileInputStream(src);
                bufferedInputStream = new BufferedInputStream(inputstream);
                outputstream = new RandomAccessFile(dest, "rw");
                byte[] data = new byte[1024 * 1024];
                int len = 0;
                // A RandomAccessFile opened with "rw" keeps the target's old bytes, so setLength
                // also trims a longer previous target to this size.
                outputstream.setLength(inputstream.available());
                while ((len = bufferedInputStream.read(data)) != -1) {
                    outputstream.write(data, 0, len);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // The return here still runs the finally block before leaving with false.
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            } finally {
                try {
                    if (inputstream != null) {
                        inputstream.close();
                    }

                    if (bufferedInputStream != null) {
                        bufferedInputStream.close();
                    }
                    if (outputstream != null) {
                        try {
                            // sync forces written bytes to the device before closing. The inner
                            // finally closes the file even if sync throws.
                            outputstream.getFD().sync();
                        } finally {
                            outputstream.close();
                        }
                    }
                    if (outputstream != null) {
                        outputstream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Success is judged only by equal lengths of source and target.
            result = (src.length() == dest.length()) ? true : false;
        }

        return result;
    }

    /**
     * 递归清理某个文件夹下的所有文件
     */
    public static boolean clearDirectory(String dirPath) {

        // Deletes everything inside dirPath but keeps dirPath itself. It stops at the first entry
        // it cannot remove and returns false, leaving the remaining entries. Null, missing or
        // non-directory paths give false, and a null listing still counts as cleared.
        boolean isCleared = false;

        if (null != dirPath) {
            File dir = new File(dirPath);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (null != files) {
                    for (File f : files) {

                        if (f.isFile()) {
                            if (!f.delete()) {
                                return isCleared;
                            }
                        } else {
                            if (!deleteDirectory(f.getAbsolutePath())) {
                                return isCleared;
                            }
                        }
                    }
                }

                isCleared = true;
            }
        }

        return isCleared;
    }

    /**
     * 递归删除某个文件夹及文件夹下的所有文件
     */
    public static boolean deleteDirectory(String dirPath) {

        // Same walk as clearDirectory, then dirPath itself is removed. The result is true only
        // when that final delete succeeds, so with a null listing it rests on dir.delete alone.
        boolean isDeleted = false;

        if (null != dirPath) {
            File dir = new File(dirPath);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (null != files) {
                    for (File f : files) {

                        if (f.isFile()) {
                            if (!f.delete()) {
                                return isDeleted;
                            }
                        } else {
                            if (!deleteDirectory(f.getAbsolutePath())) {
                                return isDeleted;
                            }
                        }
                    }
                }

                if (dir.delete()) {
                    isDeleted = true;
                }
            }
        }

        return isDeleted;
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String path) {
        boolean isDeleted = false;

        if (null != path) {
            File file = new File(path);
            // A missing path counts as deleted. An existing directory is left in place and gives
            // false, as does a null path.
            if (!file.exists()) {
                isDeleted = true;
            } else if (file.isFile()) {
                isDeleted = file.delete();
            }
        }

        return isDeleted;
    }

    public static double getFileSize(File file) {
        // Sums byte lengths recursively as a double. A missing file gives 0, and an unlistable
        // directory counts as empty.
        double result = 0;

        if (file.exists()) {
            if (file.isDirectory()) {
                File[] subFiles = file.listFiles();
                for (File f : subFiles != null ? subFiles : new File[0]) {
                    result += getFileSize(f);
                }
            } else {
                result = (double) file.length();
            }
        }
        return result;
    }

    public static boolean hasEnoughSpace(Long spaceRequirement) {
        final String dir = getSdCardPath();
        final File storageDir = new File(dir);
        // Compares getFreeSpace in bytes with the requirement, unboxing the Long. A path naming no
        // partition reports 0 free bytes.
        final boolean hasSpace = storageDir.getFreeSpace() >= spaceRequirement;
        return hasSpace;
    }

}
