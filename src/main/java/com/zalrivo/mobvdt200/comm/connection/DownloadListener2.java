package com.zalrivo.mobvdt200.comm.connection;

public interface DownloadListener2 {

    void onSuccess();

    void onError();

    void onNoStorage();

    void onFileError();

    /**
     * 更新进度条
     *
     * @param progress 当前进度
     * @param max      最大值
     */
    void onProgress(long progress, long max);
}
