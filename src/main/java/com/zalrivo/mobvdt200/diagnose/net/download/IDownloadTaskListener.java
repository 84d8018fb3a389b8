package com.zalrivo.mobvdt200.diagnose.net.download;

/**
 * Download task listener
 */
public interface IDownloadTaskListener {
    /**
     * download wait
     **/
    void onDownloadWait(String strDownloadTaskID);
    /**
     * download pause wait
     **/
    void onDownloadPauseWait(String strDownloadTaskID);
    /**
     * download pause
     **/
    void onDownloadPause(String strDownloadTaskID);
    /**
     * download progress change
     **/
    void onDownloadProgressChange(String strDownloadTaskID, int nPercent);
    /**
     * download speed change
     **/
    void onDownloadSpeed(String strDownloadTaskID, int nSpeed);

    void onDownloadSuccessed(String strDownloadTaskID);
    
    void onDownloadFailed(String strDownloadTaskID,String fileName);
    
    void onDownloadSoftUsing();
    
    void onDownloadFileSize(String fileName, long fileSize);
}
