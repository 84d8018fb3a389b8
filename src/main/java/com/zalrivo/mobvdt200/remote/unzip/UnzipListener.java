/*
 * Callbacks that report how one unzip task is going, keyed by task id; progress carries a whole
 * percentage.
 */
package com.zalrivo.mobvdt200.remote.unzip;

public abstract interface UnzipListener
{
    public abstract void onStarted(String taskId);

    public abstract void onProgress(String taskId, int percent);

    public abstract void onFailed(String taskId);

    public abstract void onSuccess(String taskId);

    public abstract void onPaused(String taskId);
}
