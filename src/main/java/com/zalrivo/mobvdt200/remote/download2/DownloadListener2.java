/*
 * Callbacks that report how one download is going, each keyed by the task URL; the failure and
 * file-size callbacks also carry the URL actually fetched.
 */
package com.zalrivo.mobvdt200.remote.download2;

public interface DownloadListener2
{
    public void onDownloadStarted(String taskUrl);

    public void onDownloadProgressChange(String taskUrl, long completedSize);

    public void onDownloadFailed(String taskUrl, String downloadUrl);

    public void onDownloadPaused(String taskUrl);

    public void onDownloadSuccessed(String taskUrl);

    public void onDownloadFileSize(String taskUrl, String downloadUrl,Long   fileSize);
}
