/*
 * Downloads one URL to one path on DownloadManager2's shared pool and relays start, progress,
 * failure and success to a Callback, posting each through the app's main handler. Creating the
 * object starts the download at once with an expected size of zero. The size the downloader later
 * reports is kept and sent with each progress update. Pause events are not forwarded.
 */
package com.zalrivo.mobvdt200.remote.download2;

import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 下载单个文件，并在主线程回调下载状态
 */
public class FileDownloader implements DownloadListener2 {
    private long fileSize;
    private ThreadPoolExecutor executor;
    private String filePath;
    private Callback callback;

    /**
     * The path and callback are stored before the downloader starts, because the callback methods
     * read them.
     */
    public FileDownloader(String url, String filePath, Callback callback) {
        this.filePath = filePath;
        this.callback = callback;
        new HttpDownloader(DownloadManager2.getInstance().getExecutor(), "0", url, filePath, 0L, this).start();
    }

    @Override
    public void onDownloadFileSize(String strTaskID, String originUrl, Long size) {
        // Stays zero until the downloader reports a size, so any earlier progress update carries a
        // total of zero.
        fileSize = size;
    }

    @Override
    public void onDownloadStarted(String strTaskID) {
        AppUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null){
                    callback.onStarted(filePath);
                }
            }
        });
    }

    @Override
    public void onDownloadPaused(String strTaskID) {

    }

    @Override
    public void onDownloadFailed(String strTaskID, String err) {
        if (executor != null) {
            executor.shutdown();
        }
        AppUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null){
                    callback.onFailed(filePath);
                }
            }
        });
    }

    @Override
    public void onDownloadProgressChange(String strTaskID, final long progress) {
        // progress is final so the posted runnable can capture it. The total sent is whatever
        // fileSize holds when the runnable runs on the main thread.
        AppUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null){
                    callback.onProgress(filePath, fileSize, progress);
                }
            }
        });
    }

    @Override
    public void onDownloadSuccessed(String strTaskID) {
        if (executor != null) {
            executor.shutdown();
        }
        AppUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null){
                    callback.onSuccess(filePath);
                }
            }
        });
    }

    public interface Callback {
        void onStarted(String filePath);

        /**
         * @param totalSize 总大小
         * @param progress  已下载大小
         */
        void onProgress(String filePath, long totalSize, long progress);

        void onFailed(String filePath);

        void onSuccess(String filePath);
    }
}
