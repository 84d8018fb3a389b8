package com.zalrivo.mobvdt200.remote.unzip;

/**
 * Callbacks for an unzip task. Each receives the task id first.
 */
public abstract interface UnzipListener
{
    public abstract void onStarted(String paramString);

    public abstract void onProgress(String paramString, int paramInt);

    public abstract void onFailed(String paramString);

    public abstract void onSuccess(String paramString);

    public abstract void onPaused(String paramString);
}
