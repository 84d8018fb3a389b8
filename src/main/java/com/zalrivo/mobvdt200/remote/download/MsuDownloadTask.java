/*
 * Tracks one sale-unit download made of several DownloadTask pieces, identified by the unit's
 * code, and folds their per-URL callbacks into one combined state and percentage for a
 * ProgressListener. Each added task seeds a STATE_NONE entry in the URL state map, which
 * setDownloadUrlState then updates. Pause, failure and success are raised for the whole unit only
 * once every tracked URL agrees. Progress is the ratio of bytes reported per URL to totalUrlsSize,
 * the running sum that setItemSize maintains. When all pieces succeed, the local paths, sizes and
 * target dirs go to the unzip manager and the unit moves to extraction. Equality and hashing use
 * the code alone.
 */
package com.zalrivo.mobvdt200.remote.download;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.remote.download2.DownloadListener2;
import com.zalrivo.mobvdt200.remote.download2.DownloadTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MsuDownloadTask implements DownloadListener2, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * The phases run in this order: size query, download, extraction, then install. Each phase has
     * its own starting, running, pausing, paused, failed and success values.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_START_GETTING_SIZE_WAIT = 0;
    public static final int STATE_START_GETTING_SIZE = 1;

    public static final int STATE_DOWNLOAD_STARTING = 2;
    public static final int STATE_DOWNLOAD_STARTED = 3;
    public static final int STATE_DOWNLOAD_PAUSING = 4;
    public static final int STATE_DOWNLOAD_PAUSED = 5;
    public static final int STATE_DOWNLOAD_FAILED = 6;
    public static final int STATE_DOWNLOAD_SUCCESS = 7;

    public static final int STATE_EXTRACT_STARTING = 8;
    public static final int STATE_EXTRACT_STARTED = 9;
    public static final int STATE_EXTRACT_PAUSING = 10;
    public static final int STATE_EXTRACT_PAUSED = 11;
    public static final int STATE_EXTRACT_FAILED = 12;
    public static final int STATE_EXTRACT_SUCCESS = 13;
    public static final String DEFAULT_LOCAL_VERSION = "V0.00";

    /**
     * Each new task starts at STATE_NONE. setState notifies the listener only on a real change.
     */
    private int state = STATE_NONE;
    private int progress;
    private ArrayList<DownloadTask> mDownloadTasks;
    private String msuEntityCode;

    /**
     * Per-URL file sizes, kept in step with totalUrlsSize by setItemSize.
     */
    private Map<String, Long> mItemSizeMap;
    private long totalUrlsSize;
    /**
     * Last-known state per URL. Only URLs added through addDownloadObservable have entries, and
     * the other methods ignore unknown URLs.
     */
    private HashMap<String, Integer>  downloadUrlStateMap;
    /**
     * Bytes downloaded so far per URL; each report overwrites the previous value.
     */
    private HashMap<String, Long> downloadProgressSizeMap;
    /**
     * The wanted URL list. It also fixes the order of the sizes returned by getItemSizeList.
     */
    private ArrayList<String> downloadUrlList;

    public static final int STATE_INSTALL_FINISH = 14;
    public static final int STATE_INSTALL_FAIL = 15;
    /**
     * Chooses whether getTotalUrlSize returns the running total or re-sums the size map.
     */
    private boolean gotSize = false;
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * A null entity leaves the code null. Such an object then equals only itself, and hashCode
     * falls back to its identity hash.
     */
    public MsuDownloadTask(MinSaleUnitEntity minSaleUnitEntity) {
        if( minSaleUnitEntity != null){
            this.msuEntityCode = minSaleUnitEntity.getCode();
        }
        mDownloadTasks = new ArrayList<DownloadTask>();
        mItemSizeMap = new HashMap<String, Long>();
        downloadUrlStateMap = new HashMap<>();
        downloadProgressSizeMap = new HashMap<>();
    }

    public interface ProgressListener {
        void onProgress(int progress);

        void onStatusChange(int newStatus, int oldStatus);
    }
    private ProgressListener iProgressListener;

    public void setProgressListener(ProgressListener iProgressListener) {
        this.iProgressListener = iProgressListener;
    }

    /**
     * Clears progress, tasks, URL states and byte counts. Sizes, the URL list and gotSize are
     * kept. Progress is assigned directly, so no onProgress fires, while setState still reports
     * the change to STATE_NONE.
     */
    public void resetData() {
        progress = 0;
        setState(STATE_NONE);
        synchronized (mDownloadTasks) {
            if (mDownloadTasks != null && !mDownloadTasks.isEmpty()) {
                mDownloadTasks.clear();
            }
        }
        synchronized (downloadUrlStateMap) {
            downloadUrlStateMap.clear();
        }
        synchronized (downloadProgressSizeMap) {
            downloadProgressSizeMap.clear();
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // The listener receives the new state first and the old one second, before the field is
        // updated. Setting the same state twice notifies only once.
        if (this.state != state) {
            if (iProgressListener != null) {
                iProgressListener.onStatusChange(state, this.state);
            }
            this.state = state;
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        if (progress != this.progress) {
            this.progress = progress;
            if(iProgressListener != null){
                // Each progress change with a listener blocks the calling thread for 150 ms. When
                // called from the synchronized callbacks, the object's lock stays held for that
                // time.
                SystemClock.sleep(150);
                iProgressListener.onProgress(progress);
            }
        }
    }

    public String getMsuEntityCode(){
        return msuEntityCode;
    }

    public void setMinSaleUnitEntityCode(MinSaleUnitEntity minSaleUnitEntity) {
        if(minSaleUnitEntity != null){
            this.msuEntityCode = minSaleUnitEntity.getCode();
        }
    }

    public ArrayList<DownloadTask> getDownloadTasks() {
        return mDownloadTasks;
    }

    /**
     * Paths come back in task order. Tasks with an empty path are skipped, so the result can be
     * shorter than the task list.
     */
    public ArrayList<String> getDownloadLocalPaths(){
        ArrayList<String> paths = new ArrayList<>();
        synchronized (mDownloadTasks) {
            if(mDownloadTasks != null && !mDownloadTasks.isEmpty()){
                for (DownloadTask task : mDownloadTasks) {
                    String path =  task.getFilePath();
                    if(!TextUtils.isEmpty(path)){
                        paths.add(path);
                    }
                }
            }
        }
        return paths;
    }


    /**
     * A task already present, by DownloadTask.equals, is ignored. A new one is seeded with
     * STATE_NONE, which is what lets setDownloadUrlState accept its URL later.
     */
    public synchronized void addDownloadObservable(DownloadTask downloadTask) {
        synchronized (mDownloadTasks) {
            if (!mDownloadTasks.contains(downloadTask)) {
                mDownloadTasks.add(downloadTask);
                downloadUrlStateMap.put(downloadTask.getUrl(), STATE_NONE);
            }
        }
    }

    /**
     * Empty URLs, and URLs never added through addDownloadObservable, are ignored.
     */
    public synchronized void setDownloadUrlState(String strUrl, int state) {
        // A URL that already finished downloading keeps its success state
        if (!TextUtils.isEmpty(strUrl) && downloadUrlStateMap.containsKey(strUrl)
                && downloadUrlStateMap.get(strUrl)!= STATE_DOWNLOAD_SUCCESS) {
            // Example: a URL at STATE_DOWNLOAD_PAUSED can be set to STATE_DOWNLOAD_FAILED. Once it
            // reaches STATE_DOWNLOAD_SUCCESS, any later call for it is skipped.
            downloadUrlStateMap.put(strUrl, state);
            Logger.debug("TAG_DEBUG","UpdateTask:  setDownloadUrlState:  taskId :" + strUrl + "  state=" + state);
        }
    }

    /**
     * Unknown URLs also report STATE_NONE, which looks the same as a registered URL that has not
     * started.
     */
    public synchronized int getDownloadUrlState(String strUrl){
        if (!TextUtils.isEmpty(strUrl) && downloadUrlStateMap.containsKey(strUrl)) {
            return downloadUrlStateMap.get(strUrl);
        }
        return STATE_NONE;
    }


    private synchronized void recordFileSize(String strUrl, long fileSize) {
        if(!TextUtils.isEmpty(strUrl)){
        }
    }

    public boolean hasGotSize() {
        return gotSize;
    }

    public void setGotSize(boolean gotSize) {
        this.gotSize = gotSize;
    }

    @Override
    public boolean equals(Object obj) {
        if( this == obj ){
            return true;
        }

        if( !(obj instanceof MsuDownloadTask))
            return false;

        MsuDownloadTask otherObj = (MsuDownloadTask)obj;
        // An object with a null code equals only itself, through the identity check above.
        if(this.msuEntityCode != null && this.msuEntityCode.equals(otherObj.getMsuEntityCode()))
            return true;
        else return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: the code when present, otherwise the identity hash.
        return msuEntityCode != null ? msuEntityCode.hashCode() : System.identityHashCode(this);
    }

    public ArrayList<String> getDownloadUrls() {
        return downloadUrlList;
    }

    /**
     * The list is always stored. Tasks are pruned only when it is non-empty, so a null or empty
     * list leaves every task in place. Entries in mItemSizeMap are not touched here.
     */
    public void setDownloadUrls(ArrayList<String> downloadUrls) {
        this.downloadUrlList = downloadUrls;
        if (this.downloadUrlList != null && !downloadUrlList.isEmpty()) {
            synchronized (mDownloadTasks) {
                if (mDownloadTasks != null && !mDownloadTasks.isEmpty()) {
                    // Drop tasks whose URL is no longer in the list
                    Iterator<DownloadTask> it = mDownloadTasks.iterator();
                    if (it != null) {
                        while (it.hasNext()) {
                            DownloadTask task = it.next();
                            String downloadUrl = task.getUrl();
                            if (!downloadUrlList.contains(downloadUrl)) {
                                // Removing through the iterator lets the list shrink during the
                                // loop without a ConcurrentModificationException.
                                it.remove();
                                if (downloadUrlStateMap.containsKey(downloadUrl)) {
                                    downloadUrlStateMap.remove(downloadUrl);
                                }
                                if (downloadProgressSizeMap.containsKey(downloadUrl)) {
                                    downloadProgressSizeMap.remove(downloadUrl);
                                }
                                Logger.debug("TAG_DEBUG", "UpdateTask:  setDownloadUrls remove:"+downloadUrl);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Example: setting URL A to 100 makes the total 100. Setting A again to 120 subtracts 100 and
     * adds 120, giving 120 rather than 220.
     */
    public void setItemSize(String downloadUrl, long fileSize) {
        synchronized (mItemSizeMap) {
            if(mItemSizeMap.containsKey(downloadUrl)){
                long lastSize = mItemSizeMap.get(downloadUrl);
                totalUrlsSize -= lastSize;
            }

            totalUrlsSize += fileSize;
            mItemSizeMap.put(downloadUrl, fileSize);
        }
    }

    /**
     * Both branches give the same sum while every size comes through setItemSize. The running
     * total skips the loop over the map.
     */
    public long getTotalUrlSize(){
        long totalSize = 0;
        if(hasGotSize()) {
            totalSize =  totalUrlsSize;
        } else {
            synchronized (mItemSizeMap) {
                if (mItemSizeMap != null && mItemSizeMap.size() > 0) {
                    for (Map.Entry<String, Long> entry : mItemSizeMap.entrySet()) {
                        Long size = entry.getValue();

                        if (size != null) {
                            totalSize += size;
                        }
                    }
                }
            }
        }

        return totalSize;
    }


    /**
     * Sizes follow downloadUrlList order. URLs with no recorded size are skipped, so the result
     * can be shorter than the URL list.
     */
    public ArrayList<Long> getItemSizeList() {
        ArrayList<Long> sizes = new ArrayList<>();
        if (downloadUrlList != null && !downloadUrlList.isEmpty()) {
            for (String urlStr : downloadUrlList) {
                if (mItemSizeMap.containsKey(urlStr)) {
                    sizes.add(mItemSizeMap.get(urlStr));
                }
            }
        }
        return sizes;
    }

    @Override
    public synchronized void onDownloadFileSize(String taskId, String urlString, Long fileSize) {
        Logger.debug("TAG_DEBUG", "UpdateTask:  onDownloadFileSize:  strTaskID :" + taskId + "  fileSize=" + fileSize);
        recordFileSize(taskId, fileSize);
    }

    @Override
    public synchronized void onDownloadStarted(String taskId) {
        Logger.debug("TAG_DEBUG","UpdateTask:  onDownloadStarted:  strTaskID :" + taskId);
        setState(STATE_DOWNLOAD_STARTED);
    }

    @Override
    public synchronized void onDownloadPaused(String taskId) {
        Logger.debug("TAG_DEBUG","UpdateTask:  onDownloadPaused:  strTaskID :" + taskId);
        // This callback does not write the URL state map. It reads the states set earlier through
        // setDownloadUrlState. Example: A at SUCCESS and B at PAUSED makes the unit PAUSED, while
        // B still at STARTED leaves the state unchanged. An empty task list changes nothing.
        if (state != STATE_DOWNLOAD_PAUSED) {
            synchronized (mDownloadTasks) {
                if (mDownloadTasks != null && !mDownloadTasks.isEmpty()) {
                    // Paused only when every task is either paused or finished
                    boolean isFinish = true;
                    Iterator<DownloadTask> it = mDownloadTasks.iterator();
                    while (it.hasNext()) {
                        final DownloadTask task = it.next();
                        if (task == null) {
                            continue;
                        }
                        // URLs with no entry in the state map do not hold back the combined state.
                        if (downloadUrlStateMap.containsKey(task.getUrl())) {
                            int urlState = downloadUrlStateMap.get(task.getUrl());
                            Logger.debug("TAG_DEBUG", "UpdateTask:  onDownloadPaused map:  taskID :" + task.getUrl() + "  DownloadTaskState=" + urlState);
                            if (urlState != STATE_DOWNLOAD_SUCCESS && urlState != STATE_DOWNLOAD_PAUSED) {
                                isFinish = false;
                                break;
                            }
                        }
                    }

                    if (isFinish) {
                        setState(STATE_DOWNLOAD_PAUSED);
                        Logger.debug("TAG_DEBUG", "UpdateTask:  onDownloadPaused:  strTaskID :" + taskId + "  state=" + state+" msu: "+this.getMsuEntityCode());
                    } else {
                        Logger.debug("TAG_DEBUG", "UpdateTask:  onDownloadPaused:  strTaskID :" + taskId + "  ignore set Paused . msu: "+this.getMsuEntityCode());
                    }
                }
            }
        }
    }

    @Override
    public synchronized void onDownloadFailed(String taskId, String errorInfo) {
        Logger.debug("TAG_DEBUG","UpdateTask:  onDownloadFailed:  strTaskID :" + taskId);
        // Mirrors the pause check. Example: A at SUCCESS and B at FAILED makes the unit FAILED,
        // while B at PAUSED leaves it unchanged.
        if (state != STATE_DOWNLOAD_FAILED) {
            synchronized (mDownloadTasks) {
                if (mDownloadTasks != null && !mDownloadTasks.isEmpty()) {
                    // Failed only when every task is either failed or finished
                    boolean isFinish = true;
                    Iterator<DownloadTask> it = mDownloadTasks.iterator();
                    while (it.hasNext()) {
                        final DownloadTask task = it.next();
                        if (task == null) {
                            continue;
                        }
                        if (downloadUrlStateMap.containsKey(task.getUrl())) {
                            int urlState = downloadUrlStateMap.get(task.getUrl());
                            Logger.debug("TAG_DEBUG", "UpdateTask:  onDownloadFailed map:  taskID :" + task.getUrl() + "  DownloadTaskState=" + urlState);
                            if (urlState != STATE_DOWNLOAD_SUCCESS && urlState != STATE_DOWNLOAD_FAILED) {
                                isFinish = false;
                                break;
                            }
                        }
                    }

                    if (isFinish) {
                        setState(STATE_DOWNLOAD_FAILED);
                        Logger.debug("TAG_DEBUG", "UpdateTask:  onDownloadFailed:  strTaskID :" + taskId + "  state=" + state);
                    } else {
                        Logger.debug("TAG_DEBUG", "UpdateTask:  onDownloadFailed:  strTaskID :" + taskId + "ignore");
                    }
                }
            }
        }
    }

    /**
     * Empty URLs are ignored, and a later report for the same URL replaces the earlier one.
     */
    private synchronized void recordProgressSize(String urlString, long progressSize) {
        if(!TextUtils.isEmpty(urlString)){
            downloadProgressSizeMap.put(urlString, progressSize);
        }
    }

    @Override
    public synchronized void onDownloadProgressChange(String taskId, long progressSize) {
        recordProgressSize(taskId, progressSize);

        long totDownloadProgressSize = 0;
        int progress;
        synchronized (mDownloadTasks) {
            Iterator<DownloadTask> it = mDownloadTasks.iterator();
            while (it.hasNext()) {
                DownloadTask task = it.next();
                if (task == null) {
                    continue;
                }

                if (downloadProgressSizeMap.containsKey(task.getUrl())) {
                    long size = downloadProgressSizeMap.get( task.getUrl());
                    totDownloadProgressSize += size;
                }
            }

            // Multiplying by 100 in long arithmetic before dividing keeps precision. Example:
            // sizes 400 and 600 give a total of 1000; reports of 200 and 300 give 500, so
            // 100*500/1000 = 50.
            progress = (int) (100 * totDownloadProgressSize/ totalUrlsSize);
        }
        setProgress(progress);
    }

    @Override
    public synchronized void onDownloadSuccessed(String taskId) {
        Logger.debug("TAG_DEBUG","UpdateTask:  onDownloadSuccessed:  strTaskID :" + taskId);
        // The unit succeeds only when every tracked URL is at STATE_DOWNLOAD_SUCCESS, regardless
        // of which piece reported.
        if (state != STATE_DOWNLOAD_SUCCESS) {
            synchronized (mDownloadTasks) {
                if (mDownloadTasks != null && !mDownloadTasks.isEmpty()) {
                    // Succeeded only when every task has finished
                    boolean isFinish = true;
                    Iterator<DownloadTask> it = mDownloadTasks.iterator();
                    while (it.hasNext()) {
                        final DownloadTask task = it.next();
                        if (task == null) {
                            continue;
                        }
                        if (downloadUrlStateMap.containsKey(task.getUrl())) {
                            int urlState = downloadUrlStateMap.get(task.getUrl());
                            Logger.debug("TAG_DEBUG", "UpdateTask:  onDownloadSuccessed map:  taskID :" + task.getUrl() + "  DownloadTaskState=" + urlState);
                            if (urlState != STATE_DOWNLOAD_SUCCESS) {
                                isFinish = false;
                                break;
                            }
                        }
                    }

                    if (isFinish) {
                        // Progress is set to 100 before the state change, so the listener sees
                        // full progress first.
                        setProgress(100);
                        setState(STATE_DOWNLOAD_SUCCESS);
                        Logger.debug("TAG_DEBUG", "UpdateTask:  onDownloadSuccessed:  strTaskID :" + taskId + "  state=" + state);
                        // This task is handed to the unzip manager. Only when addTask returns true
                        // does the state move on to STATE_EXTRACT_STARTING; otherwise it stays at
                        // STATE_DOWNLOAD_SUCCESS.
                        if (UpdateTaskManager.getInstance().getUnzipManager().addTask(getDownloadLocalPaths(), getItemSizeList(), DownloadUtils.getDownloadDirs(this), getMsuEntityCode(), this))
                            setState(STATE_EXTRACT_STARTING);
                    } else {
                        Logger.debug("TAG_DEBUG", "UpdateTask:  onDownloadSuccessed:  strTaskID :" + taskId + "ignore");
                    }
                }
            }
        }
    }


    @Override
    public String toString() {
        // Returns the code, which is null when no entity was given.
        return this.getMsuEntityCode();
    }
}
