/*
 * Downloads one URL into a local file over HTTP. It resumes from the file's current length with a
 * Range request and reports size, progress, speed and outcome through an IDownloadTaskListener.
 * Download() works in order: get the total size (from the constructor or a HEAD request), open the
 * file at its end, open the connection and stream, then copy chunks in doDownload until the size
 * is reached, a stop is requested or an error occurs. A static slot table shared by all instances
 * lets up to five threads add their written bytes, so getDownloadSize reports bytes written since
 * its previous call.
 */
package com.zalrivo.mobvdt200.diagnose.net.download;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.common.util.NumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class HttpDownloader {
    
    private static String TAG = HttpDownloader.class.getSimpleName();

    private String m_strTaskID;
    private String m_strDownloadUrl;
    private String m_strDownloadLocalFile;
    /**
     * A value below 1 means the size is unknown, and Download then asks the server for it with a
     * HEAD request.
     */
    private long m_lDownloadTotalSize = -1;
    private IDownloadTaskListener m_downloadTaskListener;
    private static final int DOWNLOAD_NONE = 0;
    private static final int DOWNLOAD_RUNNING = 1;
    private static final int DOWNLOAD_PAUSE = 2;
    private static final int DOWNLOAD_FINISHED = 3;
    private static final int DOWNLOAD_FAILED = 4;
    /**
     * Holds the outcome of the last Download call; Download returns true only when this ends as
     * DOWNLOAD_FINISHED.
     */
    private int m_nState = DOWNLOAD_NONE;
    /**
     * Bytes already in the local file: set from the file length by getSaveFile, raised after each
     * written chunk, and reset to 0 when the server ignores the range.
     */
    private long m_lCurDownloadSize = 0;
    /**
     * A 1 MiB buffer per instance, reused for every read.
     */
    private byte m_buffer[];
    
    /**
     * Slot in the static gDownloadSizes table; with -1, putDownloadSize ignores this downloader's
     * bytes.
     */
    private int m_downloadIndex = -1;

    public boolean isFinish() {
        return DOWNLOAD_FINISHED == m_nState;
    }

    public boolean isPause() {
        return DOWNLOAD_PAUSE == m_nState;
    }

    public boolean isFailed() {
        return DOWNLOAD_FAILED == m_nState;
    }

    public boolean isRunning() {
        return DOWNLOAD_RUNNING == m_nState;
    }

    /**
     * lDownloadPrecessSize must not be null, because it is unboxed into a long; pass a value below
     * 1 to have the size fetched from the server.
     */
    public HttpDownloader(String strTaskID, String strDownloadUrl, String strDownloadLocalFile, Long lDownloadPrecessSize,
                          IDownloadTaskListener downloadTaskListener) {
        m_buffer = new byte[1024 * 1024];
        m_strTaskID = strTaskID;
        m_downloadTaskListener = downloadTaskListener;
        m_strDownloadLocalFile = strDownloadLocalFile;
        m_strDownloadUrl = strDownloadUrl;
        m_lDownloadTotalSize = lDownloadPrecessSize;
        m_nState = DOWNLOAD_NONE;
    }
    
    public static long getUrlFileSize(String url) {
        return getFileSizeByUrl(url);
    }

    /**
     * Blocks the calling thread for the whole transfer.
     */
    public boolean Download() {
        m_nState = DOWNLOAD_RUNNING;
        // The listener gets onDownloadFileSize only when the server returned a positive size.
        if (m_lDownloadTotalSize < 1) {
            m_lDownloadTotalSize = getFileSizeByUrl(m_strDownloadUrl);
            if (m_lDownloadTotalSize >= 1) {
                m_downloadTaskListener.onDownloadFileSize(m_strDownloadUrl, m_lDownloadTotalSize);
            }
        }
        if (m_lDownloadTotalSize < 1) {
            m_nState = DOWNLOAD_FAILED;
            return false;
        }
        // A stop requested before this point ends in the pause state without touching the file.
        if (exitFlag) {
            m_nState = DOWNLOAD_PAUSE;
            return false;
        }
        // getSaveFile sets m_lCurDownloadSize from the existing file length, which is how a
        // partial file is resumed.
        RandomAccessFile randomAccessFile = getSaveFile();
        if (randomAccessFile == null) {
            Logger.e(TAG, "Create local file failed! " + m_strDownloadLocalFile);
            m_nState = DOWNLOAD_FAILED;
            m_downloadTaskListener.onDownloadFailed(m_strTaskID, m_strDownloadUrl);
            return DOWNLOAD_FINISHED == m_nState;
        }
        // A file already as long as the total, for example 500 of 500 bytes, succeeds without any
        // network request.
        if (m_lCurDownloadSize >= m_lDownloadTotalSize) {
            closeFile(randomAccessFile);
            m_nState = DOWNLOAD_FINISHED;
            m_downloadTaskListener.onDownloadSuccessed(m_strTaskID);
            return DOWNLOAD_FINISHED == m_nState;
        }

        // Three attempts in all, one second apart.
        HttpURLConnection httpURLConnection = getHttpURLConnection(3);
        if (httpURLConnection == null) {
            Logger.e(TAG, "Create http connection failed! " + m_strDownloadUrl);
            closeFile(randomAccessFile);
            m_nState = DOWNLOAD_FAILED;
            m_downloadTaskListener.onDownloadFailed(m_strTaskID, m_strDownloadUrl);
            return DOWNLOAD_FINISHED == m_nState;
        }
        InputStream inputStream = getHttpInputStream(httpURLConnection, m_lCurDownloadSize, m_lDownloadTotalSize, 3);
        if (inputStream == null) {
            Logger.e(TAG, "Create http InputStream failed! " + m_strDownloadUrl);
            closeFile(randomAccessFile);
            httpURLConnection.disconnect();
            m_nState = DOWNLOAD_FAILED;
            m_downloadTaskListener.onDownloadFailed(m_strTaskID, m_strDownloadUrl);
            return DOWNLOAD_FINISHED == m_nState;
        }
        try {
            // When resuming, any reply other than 206, such as 200 with the full body, means the
            // body starts at byte 0. setLength(0) also pulls the file pointer back to 0, so the
            // body is written from the start.
            if (m_lCurDownloadSize > 0 && httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                randomAccessFile.setLength(0);
                m_lCurDownloadSize = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            closeFile(randomAccessFile);
            closeInputStream(inputStream);
            httpURLConnection.disconnect();
            m_nState = DOWNLOAD_FAILED;
            return DOWNLOAD_FINISHED == m_nState;
        }

        int ret = 0;
        // RET_OK and RET_PAUSE are non-negative. They end in finished when the count equals the
        // total and in pause otherwise; negative codes end in failed.
        if ((ret = doDownload(inputStream, randomAccessFile)) >= 0) {
            if (m_lCurDownloadSize == m_lDownloadTotalSize) {
                m_nState = DOWNLOAD_FINISHED;
                m_downloadTaskListener.onDownloadSuccessed(m_strTaskID);
            } else {
                m_nState = DOWNLOAD_PAUSE;
                m_downloadTaskListener.onDownloadPause(m_strTaskID);
            }
        } else {
            m_nState = DOWNLOAD_FAILED;
        }

        httpURLConnection.disconnect();
        closeInputStream(inputStream);
        closeFile(randomAccessFile);
        return DOWNLOAD_FINISHED == m_nState;
    }

    /**
     * Returns null when the URL is malformed or cannot be opened; openConnection does not connect
     * yet.
     */
    private static HttpURLConnection getHttpURLConnection(String strDownloadUrl) {
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(strDownloadUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return httpURLConnection;
    }

    /**
     * With nRetryCount 3, the pre-decrement gives 2 and then 1 (both retry) and then 0 (stop), so
     * there are three attempts in all.
     */
    private HttpURLConnection getHttpURLConnection(int nRetryCount) {
        HttpURLConnection httpURLConnection = getHttpURLConnection(m_strDownloadUrl);
        while (httpURLConnection == null && (--nRetryCount > 0)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            httpURLConnection = getHttpURLConnection(m_strDownloadUrl);
        }

        return httpURLConnection;
    }

    /**
     * Sends, for example, "bytes=4096-10000". The request goes out on getInputStream, which throws
     * for error statuses, so those also return null.
     */
    private InputStream getHttpInputStream(HttpURLConnection httpURLConnection, long lRangeBegin, long lRangeEnd) {
        InputStream inputStream = null;
        // set timeout
        httpURLConnection.setConnectTimeout(8000);
        httpURLConnection.setReadTimeout(10000);

        httpURLConnection.setRequestProperty("Range", "bytes=" + lRangeBegin + "-" + lRangeEnd);
        httpURLConnection.setRequestProperty("Connection", "Keep-Alive");

        try {
            inputStream = httpURLConnection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return inputStream;
    }

    private InputStream getHttpInputStream(HttpURLConnection httpURLConnection, long lRangeBegin, long lRangeEnd,
                                           int nRetryCount) {
        return getHttpInputStream(httpURLConnection, lRangeBegin, lRangeEnd);
    }

    private void closeInputStream(InputStream inputStream) {
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The path must contain '/', because the parent is cut at its last slash. The file is opened
     * "rw", created if absent, positioned at its end, and null is returned if opening fails.
     */
    private RandomAccessFile getSaveFile() {
        if (m_strDownloadLocalFile != null) {
            String parentPath = m_strDownloadLocalFile.substring(0, m_strDownloadLocalFile.lastIndexOf("/"));
            File dstPathFile = new File(parentPath);
            if (!dstPathFile.exists()) {
                dstPathFile.mkdirs();
            }
        }
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(m_strDownloadLocalFile, "rw");
            m_lCurDownloadSize = randomAccessFile.length();
            randomAccessFile.seek(m_lCurDownloadSize);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return randomAccessFile;
    }

    private void closeFile(RandomAccessFile randomAccessFile) {
        try {
            randomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Download only checks the sign: codes of zero or more are normal stops and negative codes are
     * errors.
     */
    private static final int RET_OK = 0;
    private static final int RET_PAUSE = 1;
    private static final int RET_OVERFLOW = -1;
    private static final int RET_WRITEERR = -2;
    private static final int RET_EXCEPT = -3;



    /**
     * Volatile, so a stop set by stopDownload on another thread is seen by the read loop; nothing
     * in this class clears it again.
     */
    private volatile boolean exitFlag = false;
    
    /**
     * Time of the previous chunk, -1 before the first one, so speed is reported only from the
     * second chunk on.
     */
    private long lastSpeedFlushTime = -1;
    
    /**
     * Last percentage sent to the listener.
     */
    private int lastProgress = 0;

    /**
     * Copies the stream to the file one chunk at a time, checking the stop flag before each read.
     */
    private int doDownload(InputStream inputStream, RandomAccessFile randomAccessFile) {
        int ret = RET_OK;
        try {
            int nReadLen = 0;
            while (!exitFlag && (nReadLen = inputStream.read(m_buffer)) > 0) {
                try {
                    // A chunk that would take the count past the total stops the loop before
                    // anything is written.
                    if ((m_lCurDownloadSize + nReadLen) > m_lDownloadTotalSize) {
                        Logger.e(TAG, "FileSize overflow->" + m_strDownloadLocalFile);
                        Logger.e(TAG, "Total size" + m_lDownloadTotalSize + ",curSize:" + m_lCurDownloadSize + ",read offset:" + nReadLen);
                        ret = RET_OVERFLOW;
                        break;
                    }
                    randomAccessFile.write(m_buffer, 0, nReadLen);
                    // Bytes actually added are measured by file growth and credited to the shared
                    // slot before they are checked.
                    long currSize = randomAccessFile.length() - m_lCurDownloadSize;
                    putDownloadSize(m_downloadIndex, currSize);
                    if (currSize != nReadLen) {
                        Logger.e(TAG, "write " + nReadLen + " bytes,but only " + currSize + " bytes OK!");
                        ret = RET_WRITEERR;
                        break;
                    }
                    m_lCurDownloadSize += currSize;
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = RET_EXCEPT;
                    break;
                }

                // Bytes per millisecond with long division, never below 1. For example, 1,048,576
                // bytes after 500 ms gives 2097, and 100 bytes after 200 ms gives 0, which is
                // reported as 1.
                if (0 < lastSpeedFlushTime) {
                    long costTime = System.currentTimeMillis() - lastSpeedFlushTime;
                    if (costTime > 0) {
                        costTime = (1L > (nReadLen / costTime)) ? 1 : (nReadLen / costTime);
                        m_downloadTaskListener.onDownloadSpeed(m_strTaskID, (int) costTime);
                    }
                }
                lastSpeedFlushTime = System.currentTimeMillis();

                // Integer percent, for example 3,500,000 of 10,000,000 gives 35; it is sent only
                // after it has risen by at least one point.
                int newProgress = (int) (m_lCurDownloadSize * 100 / m_lDownloadTotalSize);
                if(newProgress - lastProgress >= 1) {
                    Logger.d(TAG, "lastProcess=" + lastProgress + "newProgress=" + newProgress);
                    m_downloadTaskListener.onDownloadProgressChange(m_strTaskID,
                            (int) (m_lCurDownloadSize * 100 / m_lDownloadTotalSize));
                    lastProgress = (int) (m_lCurDownloadSize * 100 / m_lDownloadTotalSize);
                }
            }
            // Reaching the total counts as OK even if a stop was also requested.
            if (m_lCurDownloadSize == m_lDownloadTotalSize) {
                return RET_OK;
            }
            if (exitFlag) {
                ret = RET_PAUSE;
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return RET_EXCEPT;
        }
    }

    /**
     * Uses HEAD with identity encoding, so Content-Length gives the raw byte count. Only a 200
     * reply yields a size; otherwise it returns -1. When getContentLength gives a negative value,
     * the header is parsed with 0 as the fallback, and Download treats 0 as a failure.
     */
    public static long getFileSizeByUrl(String strUrl) {
        long lTotalSize = -1;
        HttpURLConnection httpURLConnection = getHttpURLConnection(strUrl);
        if (httpURLConnection == null) {
            return lTotalSize;
        }

        try {
            httpURLConnection.setRequestMethod("HEAD");

            // set timeout
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(8000);

            httpURLConnection.setRequestProperty("Connection", "Close");
            httpURLConnection.setRequestProperty("Accept-Encoding", "identity");

            if (HttpURLConnection.HTTP_OK == httpURLConnection.getResponseCode()) {
                lTotalSize = httpURLConnection.getContentLength();
                if (lTotalSize < 0) {
                    String strContentLength = httpURLConnection.getHeaderField("Content-Length");
                    if (strContentLength != null && !strContentLength.isEmpty()) {

                        lTotalSize = NumberUtils.parseLong(strContentLength, 0L);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpURLConnection.disconnect();
        }
        return lTotalSize;
    }

    public void setDownloadIndex(int nIndex) {
        m_downloadIndex = nIndex;
    }

    /**
     * The flag is read only between reads, so a blocking read finishes first.
     */
    public void stopDownload() {
        exitFlag = true;
    }

    private static final int DOWNLOAD_THREAD_NUM = 5;

    /**
     * Running byte count per slot.
     */
    private static long gDownloadSizes[] = new long[DOWNLOAD_THREAD_NUM];

    /**
     * Maps a thread id to its slot.
     */
    private static Map<Long, Integer> gIndexRegs = new HashMap<Long, Integer>();

    /**
     * Slots currently handed out.
     */
    private static Vector<Integer> gUsedIndexs = new Vector<Integer>();


    /**
     * Sum returned by the previous getDownloadSize call, used to compute the next difference.
     */
    public static long gLastDownloadSize = 0;

    /**
     * Returns the slot the thread already holds or the first free slot, whose counter is zeroed;
     * returns -1 when all five are taken. Pass the result to setDownloadIndex.
     */
    public static int obtainDownloadIndex(long threadId) {
        int index = -1;
        synchronized (gDownloadSizes) {
            if (gIndexRegs.size() <= DOWNLOAD_THREAD_NUM) {
                if (gIndexRegs.containsKey(threadId)) {
                    index = gIndexRegs.get(threadId);
                } else {

                    for (int i = 0; i < gDownloadSizes.length; i++) {
                        if (!gUsedIndexs.contains(i)) {
                            gIndexRegs.put(threadId, i);
                            gUsedIndexs.add(i);
                            gDownloadSizes[i] = 0;
                            index = i;
                            break;
                        }
                    }
                }
            }
        }
        return index;
    }

    public static void releaseDownloadIndex(long threadId) {
        synchronized (gDownloadSizes) {
            if (gIndexRegs.containsKey(threadId)) {
                // The key is an Integer, so remove(Object) runs and removes that value, not the
                // element at that position.
                gUsedIndexs.remove(gIndexRegs.get(threadId));
                gIndexRegs.remove(threadId);
            }
        }
    }

    /**
     * Indexes outside 0 to 4, including -1, are ignored.
     */
    private static void putDownloadSize(int nIndex, long lSize) {
        if (nIndex >= 0 && nIndex < DOWNLOAD_THREAD_NUM) {
            gDownloadSizes[nIndex] += lSize;
        }
    }

    /**
     * Returns bytes added since the previous call: sums of 300 and then 800 give 500. A negative
     * difference, as after a slot is zeroed for reuse, gives 0.
     */
    public static long getDownloadSize() {
        long sizes = 0;
        for (int i = 0; i < gDownloadSizes.length; i++) {
            sizes += gDownloadSizes[i];
        }

        long indexSize = sizes - gLastDownloadSize;
        gLastDownloadSize = sizes;
        return (indexSize >= 0) ? indexSize : 0;
    }
}
