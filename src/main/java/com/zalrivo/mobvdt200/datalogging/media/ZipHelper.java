/*
 * Writes files and whole directory trees into one zip through a 1 MB buffered stream. zipFiles
 * owns the ZipOutputStream and closes it even when adding fails. addToZip adds one file to that
 * open stream or walks one directory into it, giving nested entries their relative path.
 */
package com.zalrivo.mobvdt200.datalogging.media;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipHelper {

    /**
     * @param files
     * @param zipFile
     * @throws IOException
     */
    public static void zipFiles(Collection<File> files, File zipFile)
            throws IOException {
        // The FileOutputStream below truncates an existing file, so entries from an earlier
        // archive are never kept.
        if (!zipFile.exists()) {
            zipFile.createNewFile();
        }

        // 1. 创建输出zip文件的输出流
        ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(zipFile), 1024 * 1024));

        try {
            // 2. 遍历复制文件到zip文件中
            for (File file : files) {
                addToZip(file, zipOut, "");
            }
        } finally {
            zipOut.close();
        }
    }


    public static void addToZip(File file, ZipOutputStream zipout, String baseDir)
            throws FileNotFoundException, IOException {
        // A top-level file gets its bare name and a nested one gets its directory prefix, so
        // folder "logs" holding "a.txt" becomes "logs/a.txt".
        String entryName = baseDir
                + (baseDir.trim().length() == 0 ? "" : File.separator)
                + file.getName();

        // 将条目名按 UTF-8 重新解码
        entryName = new String(entryName.getBytes(), "utf-8");

        // Directories get no entry of their own, so an empty directory adds nothing to the
        // archive.
        if (!file.isDirectory()) {
            byte buff[] = new byte[1024 * 1024];

            BufferedInputStream bis = new BufferedInputStream(
                    new FileInputStream(file), 1024 * 1024);

            try {
                zipout.putNextEntry(new ZipEntry(entryName));
                int readLen = 0;

                // 读写文件
                while ((readLen = bis.read(buff)) != -1)
                    zipout.write(buff, 0, readLen);
            } finally {
                bis.close();
            }
            zipout.flush();
            // Finishes this entry's data so the next putNextEntry starts a new one.
            zipout.closeEntry();
        } else {
            File files[] = file.listFiles();

            for (File f : files)
                // 递归处理文件夹
                addToZip(f, zipout, entryName);
        }
    }
}
