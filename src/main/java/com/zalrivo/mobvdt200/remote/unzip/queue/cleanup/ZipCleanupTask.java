/*
 * Reads the comment of a ZIP archive and, when it names an entry under "scan/", reads that entry
 * as text and deletes the folders it lists under a target directory. applyCleanup is the only
 * entry point and drives the steps: readZipComment and extractZipComment find the comment,
 * readZipEntry decodes the named entry, and deleteListedFolders parses it. isInsideTargetDir skips
 * any listed path that resolves outside the target directory.
 */
package com.zalrivo.mobvdt200.remote.unzip.queue.cleanup;

import android.text.TextUtils;

import com.zalrivo.common.util.FileUtils;
import com.zalrivo.mobvdt200.remote.download.DownloadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 读取压缩包文件的注释，判断并执行其中的冗余文件夹删除任务
 */

public class ZipCleanupTask {
    private String zipPath = null;
    private String entryPrefix = null;
    private String targetDir = null;

    public ZipCleanupTask(String zipPath, String entryPrefix, String targetDir){
        this.zipPath = zipPath;
        this.entryPrefix = resolveEntryPrefix(entryPrefix);
        this.targetDir = targetDir;
    }

    private String resolveEntryPrefix(String entryPrefix) {
        String prefix = "";
        return prefix;
    }

    /**
     * 用于读取cdf中删除冗余文件夹的具体逻辑
     *
     * @return 执行了文件夹删除时返回true，否则返回false
     */
    public boolean applyCleanup() {
        boolean cleaned = false;

        if (FileUtils.exists(zipPath)) {
            String strCmd = readZipComment(zipPath);
            if (!TextUtils.isEmpty(strCmd)) {
                // The prefix is matched ignoring case; any other comment means there is nothing to
                // clean up.
                if (strCmd.toLowerCase().startsWith("scan/")) {
                    String strCdf;
                    strCdf = readZipEntry(zipPath, strCmd, "utf-16");
                    // The entry is decoded as UTF-16 first and kept only if it then begins with
                    // "[DEL]"; otherwise it is read again as UTF-8. A missing entry stays null and
                    // nothing is deleted.
                    if (strCdf != null && !strCdf.startsWith("[DEL]")) {
                        strCdf = readZipEntry(zipPath, strCmd, "utf-8");
                    }
                    if (!TextUtils.isEmpty(strCdf)) {
                        cleaned = deleteListedFolders(strCdf);
                    }
                }
            }
        }
        return cleaned;
    }

    /**
     * 读取压缩包内指定文件的内容
     *
     * @param path      压缩包路径
     * @param entryName 要读取的文件
     * @param encoding  文件编码格式
     * @return 文件内容，读取失败时返回null
     */
    private String readZipEntry(String path, String entryName, String encoding) {
        ZipFile zf = null;
        InputStream input = null;
        byte[] data = null;
        int nCount = 0;
        try {
            // Backslashes become forward slashes and a leading slash is dropped, because entry
            // names inside the archive are relative and use "/".
            entryName = entryName.replace("\\\\", "/");
            entryName = entryName.replace("\\", "/");
            zf = new ZipFile(path);
            ZipEntry ze;
            if (entryName.startsWith("/")) {
                entryName = entryName.substring(1);
            }
            ze = zf.getEntry(entryName);
            // When the exact name is missing, one retry swaps the case of every "Config" or
            // "config" occurrence.
            if (ze == null) {
                String strConfig;
                if (entryName.contains("Config")) {
                    strConfig = entryName.replace("Config", "config");
                    ze = zf.getEntry(strConfig);
                } else if (entryName.contains("config")) {
                    strConfig = entryName.replace("config", "Config");
                    ze = zf.getEntry(strConfig);
                }
            }
            if (ze == null) {
                return null;
            }
            input = zf.getInputStream(ze);
            // At most 1 MiB of the entry is read; anything beyond the buffer is not decoded.
            byte[] tmp = new byte[1024 * 1024];
            int n;
            // Reads in chunks until the buffer is full or the stream returns no more bytes.
            while (nCount < tmp.length && (n = input.read(tmp, nCount, tmp.length - nCount)) > 0) {
                nCount += n;
            }
            data = new byte[nCount];
            for (int i = 0; i < data.length; i++) {
                data[i] = tmp[i];
            }
            return new String(data, Charset.forName(encoding));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (zf != null) {
                    zf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 解析并删除列表中的文件夹
     *
     * @param strCdf cdf文件内容
     * @return 删除了至少一个文件夹时返回true，否则返回false
     */
    private boolean deleteListedFolders(String strCdf) {
        boolean deleted = false;
        String[] strAttrs = strCdf.split("\r\n");
        // Needs at least three CRLF-separated lines. The second must start with "DelFolder=" and
        // the third with "MinVerNoNedDeL="; only the presence of the third is checked. For
        // example, "DelFolder=a\\b|c" yields "a/b" and "c".
        if (strAttrs.length > 2) {
            if (strAttrs[1].startsWith("DelFolder=") && strAttrs[2].startsWith("MinVerNoNedDeL=")) {
                String strFolders = strAttrs[1].substring("DelFolder=".length()).replace('\\', '/');
                String[] strPaths = DownloadUtils.splitString(strFolders, '|');
                for (String strPath : strPaths) {
                    // The path is appended to targetDir with no separator added, so targetDir
                    // needs a trailing one for the paths to resolve beneath it.
                    String folder = targetDir + strPath;
                    if (!isInsideTargetDir(folder)) {
                        continue;
                    }
                    FileUtils.deleteDirectory(folder);
                    // Set once any path passes the directory check, whatever deleteDirectory does
                    // with it.
                    deleted = true;
                }
            }
        }

        return deleted;
    }

    /**
     * 判断路径是否位于目标目录之内
     *
     * @param path 待判断的路径
     * @return 位于目标目录之内时返回true，否则返回false
     */
    private boolean isInsideTargetDir(String path) {
        try {
            String base = new File(targetDir == null ? "" : targetDir).getCanonicalPath();
            String resolved = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            // Canonical paths resolve ".." and symbolic links, and the length check rejects the
            // target directory itself. With base /data/v, "/data/v/../x" becomes /data/x and is
            // refused, while /data/v/a is allowed.
            return resolved.startsWith(prefix) && resolved.length() > prefix.length();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 解析压缩包注释信息
     *
     * @param zipFileName 压缩包路径
     * @return 注释内容，读取失败时返回null
     */
    private static String readZipComment(String zipFileName) {
        String comment = null;
        try {
            File file = new File(zipFileName);
            long fileSize = file.length();
            // the comment sits at the end of the file, only the last 8k are examined
            int examine = (int) Math.min(fileSize, 8192);
            FileInputStream in = new FileInputStream(file);
            byte[] buffer = new byte[examine];
            in.skip(fileSize - buffer.length);
            int lastBytesRead = in.read(buffer);
            comment = lastBytesRead > 0 ? extractZipComment(buffer, lastBytesRead) : null;
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comment;
    }

    private static String extractZipComment(byte[] data, int lastBytesRead) {
        byte[] zipHeadSign = new byte[]{0x50, 0x4b, 0x05, 0x06};
        int len = Math.min(data.length, lastBytesRead);
        // Scans backwards for the four-byte signature of the ZIP end-of-central-directory record,
        // so the last occurrence in the buffer wins.
        for (int i = len - zipHeadSign.length; i >= 0; --i) {
            boolean signMatched = true;
            for (int j = 0; j < zipHeadSign.length; ++j) {
                if (data[i + j] != zipHeadSign[j]) {
                    signMatched = false;
                    break;
                }
            }
            if (signMatched) {
                // comment length is an unsigned little-endian 16-bit value
                int commentLen = ((data[i + 20] & 0xff) + (data[i + 21] & 0xff) * 256);
                // The record's fixed part is 22 bytes, so the bytes after it are the actual
                // comment. With the signature at 8000 in an 8192-byte buffer, realLen is 8192 -
                // 8000 - 22 = 170.
                int realLen = len - i - 22;
                if (commentLen != realLen) {
                    System.out.println(
                            "WARNING! ZIP comment size mismatch: directory says len is "
                                    + commentLen
                                    + ", but file ends after " + realLen + " bytes!");
                }
                // Takes the smaller of the declared and actual lengths so it never reads past the
                // buffer, and decodes with the platform default charset.
                return new String(data, i + 22, Math.min(commentLen, realLen));
            }
        }
        return null;
    }
}
