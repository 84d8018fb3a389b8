/*
 * Static file helpers for external storage. recreateFile and createFileIfMissing share one path
 * rule and create missing parent directories, differing in whether an existing file is emptied.
 * getExternalFile adds a mounted check around recreateFile, and writeBytes and writeString write
 * through it, so each write replaces earlier contents; copyFile copies through file channels.
 */
package com.zalrivo.pdfpreview.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileUtils {

    /**
     * 获取外部存储
     *
     * @param path path
     * @return file
     */
    public static File getExternalFile(String path) {
        // Returns null when storage is not mounted, when the path fails recreateFile's rule, or
        // when creation throws. An existing file at the path is deleted and recreated empty.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = null;
            try {
                file = recreateFile(path);
            } catch (IOException e) {
                e.printStackTrace();

            }
            return file;
        }
        return null;
    }

    /**
     * 新创建一个文件，如果该文件已经存在，则直接返回结束，如果该文件不存在存在，那么则会创建文件，并返回文件对象<br>
     * 这里的创建文件，文件名必须匹配这种样式:[目录+文件名+扩展名(用’.‘分隔)]<br>
     * 例如:/a/b/c.ext类似的这种格式，如果合法，则创建文件，并返回结果，否则为null
     *
     * @param path 路径
     * @return 文件
     */
    public static File createFileIfMissing(String path) throws IOException {
        File file = null;
        int index = 0;
        int slash_index = path.lastIndexOf("/");
        // The path needs a slash that is not its last character and a dot after the last slash.
        // /a/b/c.ext passes with directory /a/b, while /a/b/c and /a.b/c return null.
        if (slash_index == -1 || path.endsWith("/") || (index = path.indexOf(".", slash_index)) == -1)
            return file;
        String dir = path.substring(0, slash_index);
        File dirFile = new File(dir);
        if (!dirFile.exists())
            dirFile.mkdirs();
        file = new File(path);
        if (!file.exists())
            file.createNewFile();
        return file;
    }

    /**
     * 重新创建文件
     * @param path 路径
     * @return 文件
     * @throws IOException 异常
     */
    public static File recreateFile(String path) throws IOException {
        File file = null;
        int index = 0;
        int slash_index = path.lastIndexOf("/");
        if (slash_index == -1 || path.endsWith("/") || (index = path.indexOf(".", slash_index)) == -1)
            return file;
        String dir = path.substring(0, slash_index);
        File dirFile = new File(dir);
        if (!dirFile.exists())
            dirFile.mkdirs();
        file = new File(path);
        // Unlike createFileIfMissing, an existing file is deleted first, so the caller always gets
        // an empty file.
        if (file.exists())
            file.delete();
        file.createNewFile();
        return file;
    }

    /**
     * 字节数组
     *
     * @param bytes byte数组
     * @param path  路径
     * @return 写是否成功
     */
    public static boolean writeBytes(byte[] bytes, String path) {
        File file = null;
        try {
            file = getExternalFile(path);
            // true is returned only after write and flush succeed. Any IOException, including one
            // from creating the file, gives false.
            if (file != null && file.exists() && file.canWrite()) {
                OutputStream of = new FileOutputStream(file);
                try {
                    of.write(bytes);
                    of.flush();
                } finally {
                    of.close();
                }
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean writeString(String str, String path) {
        // getBytes with no argument encodes with the platform default charset.
        return writeBytes(str.getBytes(), path);
    }

    /**
     * 可读文件
     *
     * @param path path
     * @return file
     */
    public static boolean canReadFile(String path) {
        File file = new File(path);
        return file.exists() && file.canRead();
    }

    /**
     * 删除文件
     *
     * @param path path
     */
    public static void deleteFile(String path) {
        if (path == null)
            return;
        File file = new File(path);
        if (file.exists())
            file.delete();
    }

    public static void copyFile(File src, File dest) throws Exception {
        FileInputStream srcFi=new FileInputStream(src);
        FileOutputStream destFo;
        // If the destination cannot be opened, the source stream is closed before the exception is
        // rethrown.
        try {
            destFo=new FileOutputStream(dest);
        } catch (Exception e) {
            srcFi.close();
            throw e;
        }
        FileChannel srcChannel=srcFi.getChannel();
        FileChannel destChannel=destFo.getChannel();
        int byteTransfer;
        try{
            while(srcChannel.position()!=srcChannel.size()){
                // Copies in blocks of at most 16 KB, so a 40 KB file moves as 16, 16 and 8 KB.
                // transferTo leaves the source position unchanged, so the loop advances it itself.
                if(srcChannel.size()-srcChannel.position()<16*1024){//16 * 1024字节--16K
                    byteTransfer=(int) (srcChannel.size()-srcChannel.position());
                }else{
                    byteTransfer=16* 1024;
                }
                srcChannel.transferTo(srcChannel.position(),byteTransfer,destChannel);
                srcChannel.position(srcChannel.position()+byteTransfer);
            }
        }catch(Exception e){
            // Transfer errors are printed and rethrown to the caller. The finally block
            // still closes all four handles.
            e.printStackTrace();
            throw e;
        }finally {
            srcChannel.close();
            destChannel.close();
            srcFi.close();
            destFo.close();
        }

    }
}
