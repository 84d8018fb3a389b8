/*
 * Downloads one URL over HTTP into a local file. startDownload runs on the caller's thread: it
 * checks external storage, makes a probe request for the content length, fetches an MD5 from
 * md5Url when checkMd5 is set, and pre-sizes the target file. It then starts one DownloadThread,
 * because the loop bound is 1. That thread requests the byte range from 0 to length-1, writes it
 * in place and reports progress. It reports onSuccess only if the byte count matches, and also the
 * MD5 when checkMd5 is set.
 */
package com.zalrivo.mobvdt200.comm.connection;

import android.os.Environment;

import com.zalrivo.common.util.StreamUtils;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.utils.FileMd5Util;
import com.zalrivo.pdfpreview.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多线程下载
 */
public class FileDownloader {
    DownloadListener2 listener;
    private String downloadUrl = "";
    /**
     * Number of bytes each thread fetches. With one thread it equals the full content length, and
     * verifyFile compares the downloaded count against it.
     */
    private long chunkSize;
    private URL url;
    private File targetFile;
    private final String TAG = "ThreadDownloader";
    private String md5Url;
    private String remoteMd5;
    /**
     * Off by default. When true, startDownload fetches remoteMd5 and verifyFile hashes the
     * finished file.
     */
    private boolean checkMd5 = false;
    /**
     * Checked after each read in DownloadThread; once it is true, the loop stops before writing
     * the bytes it just read.
     */
    private boolean cancelled = false;
    

    /**
     * 构造方法
     *
     * @param downloadUrl 下载路径
     * @param listener         回调接口
     * @param   filePath 文件存放路径.目录+文件名
     */
    public FileDownloader(String downloadUrl, DownloadListener2 listener, String filePath) {
        this.listener = listener;
        this.downloadUrl = downloadUrl;
        this.checkMd5 = false;
        try {
            // If the file cannot be recreated, targetFile stays null and startDownload later
            // reports onFileError.
            targetFile = FileUtils.recreateFile(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void startDownload() {
        // Only the transfer itself moves to a DownloadThread; the probe request blocks the calling
        // thread.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            long downloadSize = -1;
            HttpURLConnection conn = null;
            try {
                url = new URL(downloadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                if (conn.getResponseCode() == 200) {
                    // getContentLength gives -1 when the server sends no length, and that case is
                    // reported as onError just like a non-200 response.
                    downloadSize = conn.getContentLength();
                } else {
                    downloadSize = -1;
                }
                // With one thread this is the length itself. For example, 1000 bytes gives a
                // chunkSize of 1000, so thread 0 asks for bytes 0-999.
                chunkSize = (downloadSize + 1 - 1) / 1;

            } catch (IOException e) {
                e.printStackTrace();
                listener.onError();
                return;
            } finally {
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (downloadSize == -1) {
                listener.onError();
                return;
            }

            if (checkMd5) {
                remoteMd5 = fetchRemoteMd5();
            }

            // Checked only after the probe, so a bad target file is reported only when the URL
            // itself answered.
            if (targetFile == null) {
                listener.onFileError();
                return;
            }

            try {
                // 本地访问文件
                RandomAccessFile accessFile = new RandomAccessFile(targetFile, "rw");
                // Pre-sizing the file lets each thread seek to its own offset and write in place.
                accessFile.setLength(downloadSize);
                accessFile.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                listener.onFileError();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                listener.onError();
                return;
            }

            for (int threadId = 0; threadId < 1; threadId++) {
                new DownloadThread(threadId).start();
            }
        } else {
            listener.onNoStorage();
        }
    }


    /**
     * 读取流
     *
     * @param inputStream
     * @return 字节数组
     * @throws IOException
     */
    public byte[] readStream(InputStream inputStream) throws IOException {
        // Reads to the end of the stream in 8 KB steps and returns everything as one array; an
        // empty stream gives an empty array.
        byte[] buffer = new byte[8192];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        return bos.toByteArray();
    }

    private String fetchRemoteMd5() {
        // Downloads md5Url and returns the md5 field of its JSON, or an empty string when the
        // request fails.
        HttpURLConnection conn = null;
        InputStream in = null;
        String result = "";

        try {
            URL md5URL = new URL(md5Url);
            conn = (HttpURLConnection) md5URL.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            in = conn.getInputStream();
            byte[] data = readStream(in);
            String respJson = new String(data, "UTF-8");
            return parseMd5Json(respJson);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeStream(in);
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    private String parseMd5Json(String json) {
        // Returns the md5 string, or an empty string when the key is missing or the text is not
        // valid JSON.
        String md5 = "";

        try {
            JSONObject obj = new JSONObject(json);
            md5 = obj.optString("md5", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return md5;
    }

    private boolean verifyFile(int downLen, File file) {
        // Checks the size first: with a chunkSize of 1000, a count of 999 fails without hashing.
        // Only when the sizes match and checkMd5 is set is the file hashed and compared with
        // remoteMd5, ignoring case.
        boolean result = (downLen == chunkSize);
        if (!result || !checkMd5) {
            return result;
        }

        String localMd5;
        try {
            localMd5 = FileMd5Util.hashFile(file);
            result = remoteMd5.equalsIgnoreCase(localMd5);

            System.out.println(" local:|" + localMd5 + "|");
            System.out.println("server:|" + remoteMd5 + "|");

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Fetches one byte range and writes it at the same offset in the target file; index selects
     * which range.
     */
    private class DownloadThread extends Thread {
        private int index;

        public DownloadThread(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            // 分段请求网络连接,分段将文件保存到本地.
            // 加载下载位置文件
            long startIndex = index * chunkSize;
            // HTTP range ends are inclusive, hence the -1: index 0 with a chunkSize of 1000 covers
            // bytes 0-999.
            long endIndex = (index + 1) * chunkSize - 1;

            Logger.error(TAG, "线程：" + index + ": " + startIndex + "-" + endIndex);

            HttpURLConnection conn = null;
            InputStream is = null;
            RandomAccessFile raf = null;
            try {
                //开启链接
                conn = (HttpURLConnection) url.openConnection();
                //配置信息
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setRequestProperty("Range", "bytes=" + startIndex + "-" + endIndex);
                conn.setRequestProperty("Connection", "Keep-Alive");

                is = conn.getInputStream();

                raf = new RandomAccessFile(targetFile, "rw");
                //跳转文件刻度
                raf.seek(startIndex);
                // Uses a 1 MB buffer; each read is written and then reported as progress once.
                byte[] buffer = new byte[1024 * 1024];
                //已下载的数据
                int downLen = 0;
                int len = 0;

                while ((len = is.read(buffer)) != -1) {
                    if (isCancelled()) {
                        break;
                    }
                    //写文件
                    raf.write(buffer, 0, len);
                    // Progress is reported under the downloader's lock on this download thread,
                    // with chunkSize as the maximum.
                    synchronized (FileDownloader.this) {
                        //计算已经下载总值
                        downLen += len;
                        //进行UI 的更新
                        listener.onProgress(downLen, chunkSize);
                    }
                }
                // The file is closed before verifyFile reads it back for hashing.
                raf.close();

                if (verifyFile(downLen, targetFile)) {
                    listener.onSuccess();
                } else {
                    listener.onError();
                }
            } catch (IOException e) {
                e.printStackTrace();
                listener.onError();

            } finally {
                StreamUtils.closeStream(is);
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        }
    }
}
