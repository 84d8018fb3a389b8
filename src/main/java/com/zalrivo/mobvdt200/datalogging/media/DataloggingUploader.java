/*
 * Packs datalogging files into one zip and checks that the archive lists exactly those files by
 * name. It then sends the archive to an FTP server whose address and login come from a server
 * query. Each query method holds the instance monitor and blocks the calling thread on a private
 * lock until ServerManager's listener reports success or failure, storing the result in shared
 * fields. uploadViaFtp reads the fields that queryFtpServer fills in, so that query must have
 * succeeded for an upload to reach a server. Static helpers parse file names and extensions,
 * search a directory by suffix and keyword, and copy files with a disk sync.
 */
package com.zalrivo.mobvdt200.datalogging.media;

import ftp.transfer.listener.RecordStateListener;

import android.content.Context;
import android.util.Log;

import com.zalrivo.common.util.NumberUtils;
import com.zalrivo.mobvdt200.datalogging.upload.FtpUploadClient;
import com.zalrivo.mobvdt200.remote.serverinfo.ServerManager;
import com.zalrivo.mobvdt200.remote.serverinfo.ServerQueryListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class DataloggingUploader {
    private static DataloggingUploader instance = null;

    /**
     * Filled only by a successful queryFtpServer; until then the strings are null and the port is
     * 0.
     */
    public String ftpHost;
    public int ftpPort;
    public String ftpUser;
    public String ftpPassword;
    public String remoteBaseDir;

    public String md5Server;
    public String attachServer;

    private boolean ipQueryDone = false;
    private boolean md5QueryDone = false;
    private boolean ftpServerOk = false;
    private boolean md5ServerOk = false;
    private boolean attachServerOk = false;
    private boolean attachQueryDone = false;

    public boolean enabled = false;
    private boolean uploadInProgress = false;
    private boolean cancelled = false;
    private boolean paused = false;

    public final boolean logEnabled = true;

    private DataloggingUploader() {
    }

    public synchronized static DataloggingUploader getInstance() {
        if (instance == null) {
            instance = new DataloggingUploader();
        }
        return instance;
    }

    /**
     * The query methods hold this same monitor while they wait, so these getters block until a
     * running query has finished.
     */
    public synchronized boolean isFtpServerOk() {
        return ftpServerOk;
    }

    public synchronized boolean isMd5ServerOk() {
        return md5ServerOk;
    }

    public synchronized boolean isAttachServerOk() {
        return attachServerOk;
    }

    public synchronized void queryFtpServer() {
        Log.d("DataLog-Util", "DataloggingFTPServer init begin");
        ServerManager sm = ServerManager.getInstance(null);
        sm.queryDataLogFTPServer(new ServerQueryListener() {
            @Override
            public void onSuccess(String svrName) {
                // 成功的回调
                String[] parts = svrName.split(":");
                if (parts != null && parts.length == 5) {
                    ftpHost = parts[0];
                    ftpPort = NumberUtils.parseInt(parts[1], 0);
                    ftpUser = parts[2];
                    ftpPassword = parts[3];
                    remoteBaseDir = parts[4];
                    ftpServerOk = true;
                }
                // Signalled on every path so the waiting query thread is released.
                notifyCallback();
                Log.d("DataLog-Util", "DataloggingFTPServer host:" + ftpHost + " port:" + ftpPort);
            }

            @Override
            public void onFail() {
                // 不成功的回调
                Log.e("DataLog-Util", "DataloggingFTPServer onQueryServerFailed");
                ftpServerOk = false;
                notifyCallback();
            }
        });
        // Returns once either listener method has run; if ServerManager calls the listener on this
        // thread before returning, the flag is already set and no wait happens.
        waitForCallback();
        Log.d("DataLog-Util", "DataloggingFTPServer init end");
    }

    public synchronized void queryMd5Server() {
        ServerManager sm = ServerManager.getInstance(null);
        sm.queryDataLogMD5Server(new ServerQueryListener() {
            @Override
            public void onSuccess(String svrName) {
                md5Server = svrName;
                md5ServerOk = true;
                notifyCallback();
                Log.d("DataLog-Util", "onQueryServerSuccess DataloggingMD5,svrName:" + svrName);
            }

            @Override
            public void onFail() {
                Log.e("DataLog-Util", "onQueryServerFailed DataloggingMD5");
                md5ServerOk = false;
                notifyCallback();
            }
        });
        waitForCallback();
    }

    public synchronized void queryAttachServer() {
        ServerManager sm = ServerManager.getInstance(null);
        sm.queryDataLogAttachServer(new ServerQueryListener() {
            @Override
            public void onSuccess(String svrName) {
                attachServer = svrName;
                attachServerOk = true;
                notifyCallback();
                Log.d("DataLog-Util", "onQueryServerSuccess DataloggingAttachServer svrName:" + svrName);
            }

            @Override
            public void onFail() {
                Log.e("DataLog-Util", "onQueryServerFailed DataloggingAttachServer");
                attachServerOk = false;
                notifyCallback();
            }
        });
        waitForCallback();
    }

    private void waitForCallback() {
        Log.i("DataLog-Util", "lock " + "begin");
        try {
            // The flag, not the notify alone, ends the wait, so a signal sent before wait starts
            // is not lost and spurious wakeups loop back. Resetting it makes the next query wait
            // for its own signal.
            synchronized (lock) {
                while (!lockSignaled) {
                    lock.wait();
                }
                lockSignaled = false;
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, before any result has been stored, and the method
            // returns normally.
            e.printStackTrace();
        }
        Log.i("DataLog-Util", "lock " + "end");
    }

    private Object lock = new Object();
    private String url = "";
    private boolean lockSignaled = false;
    private boolean lockReleased = false;

    private void notifyCallback() {
        Log.i("DataLog-Util", "unlock " + "begin");
        try {
            synchronized (lock) {
                lockSignaled = true;
                // A single notify is enough: waitForCallback runs only inside the synchronized
                // query methods, so at most one thread waits here.
                lock.notify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("DataLog-Util", "unlock " + "end");
    }

    /**
     * Zips and verifies the files into localFileName, then uploads only that archive. listener may be
     * null. A failed zip reports onFailed once and opens no FTP connection.
     */
    public void uploadDataLogging(Context ctx, String localFileName, String uploadDir, List<File> files,
                                  RecordStateListener listener) {
        Log.i("DataLog-Util", "sendDataLogingToServer localFileName=" + localFileName + " uploadDir=" + uploadDir);
        ArrayList<String> localFileNames = new ArrayList<String>();
        // localFileName is both the zip that is written and the one file that is uploaded; nothing
        // is uploaded unless the zip passes verification.
        if (createVerifiedZip(localFileName, files) == false) {
            // some files are generated incompelte, or pack failed
            // consider as upload job failed
            Log.i("DataLog-Util", "sendDataLogingToServer failed ===> localFileName=" + localFileName + " uploadDir="
                    + uploadDir);
            if (listener != null)
                listener.onFailed();
            return;
        }

        localFileNames.add(localFileName);
        // upload zip ftp
        uploadViaFtp(ctx, localFileNames, uploadDir, listener);
    }

    private void uploadViaFtp(final Context ctx, final List<String> fileList, final String uploadDir,
                              final RecordStateListener listener) {
        FtpUploadClient client = null;
        try {
            Log.d("DataLog-Util", "uploadDataLoggingFTP ip=" + ftpHost + " port=" + ftpPort);
            client = new FtpUploadClient(ftpHost, ftpPort, ftpUser, ftpPassword, listener);
            if (client.connect(false)) {
                // The remote target joins the base directory and uploadDir with a slash: base
                // "/data" and dir "A1" give "/data/A1".
                client.uploadFiles(fileList, remoteBaseDir + "/" + uploadDir);
            } else {
                // connect failed
                System.out.println("上传连接FTP失败----------");
                Log.i("DataLog-Util", "uploadDataLoggingFTP failed ===> uploadDir=" + uploadDir);
                if (listener != null)
                    listener.onFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // IF ANYTHING UNEXPECTED, WE CONSIDER UPLOAD FAILED
            Log.i("DataLog-Util", "uploadDataLoggingFTP failed ===> e=" + e.getMessage());
            if (listener != null)
                listener.onFailed();
        } finally {
            if (client != null) {
                // abort is called on every path once a client has been created, including after a
                // successful upload.
                client.abort();
            }
        }
    }

    /*
     * create zip package from files, verify the package has exactly same entries
     * of the files. This is an important, crucial operation!
     */

    /**
     * 创建压缩文件
     *
     * @param zipFileName     zip文件名
     * @param files           需要压缩的文件集合
     */
    public static boolean createVerifiedZip(final String zipFileName, List<File> files) {
        // make sure all files in collection exists
        for (File file : files) {
            // A single missing file fails the job before any archive is written.
            if (!file.exists()) {
                return false;
            }
        }

        try {
            // Checked after the existence loop, which passes trivially for an empty list.
            if (files.isEmpty()) {
                return false;
            }
            // Verification passes only for plain files: a listed directory produces entries named
            // under its path, which never match its own name or the list count.
            ZipHelper.zipFiles(files, new File(zipFileName));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return verifyZipContents(zipFileName, files);
    }

    /**
     * 检测压缩内容是否正确
     *
     * @param zipFileName 压缩文件名
     * @param files       压缩前的文件列表
     */
    private static boolean verifyZipContents(String zipFileName, List<File> files) {
        File zipfile = new File(zipFileName);
        int srcFileCount = files.size();
        if (!zipfile.exists() || srcFileCount == 0) {
            return false;
        }

        int entryCount = 0;
        ArrayList<String> filenames = new ArrayList<String>();
        // A read error is only printed; if the archive cannot be opened, entryCount stays 0 and
        // the count check below fails.
        try {
            ZipFile zip = new ZipFile(zipfile);

            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                if (entry != null) {
                    if (!entry.isDirectory()) {// 不是文件夹
                        entryCount += 1;
                        filenames.add(entry.getName());
                    }
                }
            }
            zip.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (srcFileCount != entryCount) {
            return false;
        }
        // check names
        for (File src : files) {
            String srcfn = src.getName();
            boolean found = false;
            for (String ent : filenames) {
                if (ent.equals(srcfn)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }

        return true;
    }

    /**
     *
     * @param path 文件夹
     * @param keyword 文件名需包含的命令字
     * @param suffix 文件后缀 ".xml"
     * @param isType  目前文件类型只有三种 1 全部 2文件夹  3文件
     * @param files 结果列表
     * @return 始终返回 null, 结果写入 files
     */
    public static List<File> findFiles(File path, String keyword, String suffix, String isType, List<File> files)
    {

        // Matches are appended to the caller's files list, which is the only place the result
        // appears.
        collectMatchingFiles(path, keyword, isType, suffix, files);

        return null;
    }
    /**
     * 查找当前目录下后缀匹配且文件名包含命令字的文件
     *
     * @param path
     * @param keyword
     *            命令
     * @param suffix
     * @param files
     */
    private static List<File> collectMatchingFiles(File path, String keyword, String isType, String suffix,
                                                   List<File> files) {
        // 查找目录
        File[] candidates = path.listFiles(new SuffixFilter(suffix));
		// path must be a readable directory, since listFiles returns null otherwise and candidates
		// is used directly.
		for (int i = 0; i < candidates.length; i++) {
                String fileName =  candidates[i].getName().toLowerCase();
                String keywordLower = keyword.toLowerCase();
                // The keyword is matched case-insensitively, but SuffixFilter compares the suffix
                // exactly. Keyword "Log" with ".xml" matches "datalog_1.xml" but not
                // "DATALOG.XML".
                if (fileName.indexOf(keywordLower) >= 0) {
                    // "1" adds files and directories, "2" only directories and "3" only
                    // non-directories; any other value adds nothing. The contains checks keep an
                    // entry from being added twice when the same list is reused.
                    if(isType.equals("1")){
                        if (!files.contains( candidates[i])) {
                            files.add( candidates[i]);
                        }
                    }else
                        if (candidates[i].isDirectory() && isType.equals("2")) {
                            if (!files.contains( candidates[i])) {
                                files.add( candidates[i]);
                            }
                    } else
                        if (!candidates[i].isDirectory() && isType.equals("3")) {
                            if (!files.contains( candidates[i])) {
                                files.add( candidates[i]);
                            }
                    }
                }
            }

        // 查找目录--end

        return files;
    }

    static class SuffixFilter implements FilenameFilter {
        private final String suffix;

        public SuffixFilter(String suffix) {
            this.suffix = suffix;
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(this.suffix);
        }
    }


    /**
     * 获取文件名
     */
    public static String getFileName(String path) {
        // Returns everything after the last '/', so "/x/y/a.txt" gives "a.txt". A path without
        // '/', even a bare name, gives null.
        if (path.contains("/")) {
            return path.substring(path.lastIndexOf("/") + 1,
                    path.length());
        }
        return null;
    }


    /**
     *
     * 获取文件名（不包含扩展名）
     */
    public static String getFileNameWithoutExtension(String path){

        // A path without '/' also works, because lastIndexOf returns -1 and -1 + 1 = 0. The name
        // is cut at the first dot, so "/x/a.tar.gz" gives "a".
        String nameAndExtension =path.substring(path.lastIndexOf("/") + 1,
                path.length());
        String filename="";
        if(nameAndExtension.contains(".")){
            filename=nameAndExtension.substring(0,
                    nameAndExtension.indexOf("."));
        }
        else{
            filename=nameAndExtension;
        }
        return filename;
    }
    /**
     * 获取扩展名
     */
    public static String getFileExtension(String path) {

        // Keeps the text from the last dot, dot included: "/x/a.tar.gz" gives ".gz". Without a dot
        // the whole name is returned, so "README" gives "README".
        String fileNameAndExtension = path.substring(path.lastIndexOf(File.separator)
                + 1, path.length());

        String fileExtension = fileNameAndExtension;
        if (fileNameAndExtension.contains(".")) {
            fileExtension = fileNameAndExtension.substring(
                    fileNameAndExtension.lastIndexOf("."),
                    fileNameAndExtension.length());
        }
        return fileExtension;
    }

    public static void copyFile(File sourceFile, File targetFile) throws Exception {
        // 新建文件输入流并对它进行缓冲
        if (!sourceFile.canRead()) {
            // These checks are only logged; an unreadable source still fails when the
            // FileInputStream below is opened.
            Log.d("DataLog-Util", sourceFile.getAbsolutePath() + "  不可读");
        }
        if (!sourceFile.canWrite()) {
            Log.d("DataLog-Util", sourceFile.getAbsolutePath() + "  不可写");
        }

        FileInputStream input = new FileInputStream(sourceFile);
        BufferedInputStream inBuff = new BufferedInputStream(input);

        // 新建输出文件
        RandomAccessFile output = null;
        try {
            output = new RandomAccessFile(targetFile, "rw");

            // 缓冲数组
            byte[] buffer = new byte[1024 * 10];
            int len;
            // "rw" creates a missing target, and truncating it to zero means a shorter source
            // leaves no old bytes behind.
            output.setLength(0);
            while ((len = inBuff.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }

            // Forces the copied bytes to the storage device before close, so they are on disk when
            // the method returns.
            output.getFD().sync();
        } finally {
            // 关闭流
            try {
                // The output is closed in the inner finally, so it is closed even if closing the
                // input throws.
                input.close();
                inBuff.close();
            } finally {
                if (output != null) {
                    output.close();
                }
            }
        }
    }
}
