/*
 * Callbacks keyed by task id for an unzip job's state changes and percent progress; Extracter
 * calls only onUnzipProgressChange and onUnzipSuccessed.
 */
package com.zalrivo.mobvdt200.diagnose.net.unzip;

public interface IUnzipTaskListener {
    void onUnzipRun(String strTaskID);

    void onUnzipPauseWait(String strTaskID);

    void onUnzipPause(String strTaskID);

    void onUnzipFailed(String strTaskID);

    void onUnzipSuccessed(String strTaskID);

    void onUnzipProgressChange(String strTaskID, int nProgress);
}
