/*
 * Shares one HTTP download among the MsuDownloadTask items that want the same URL. The task owns
 * an HttpDownloader and acts as its listener. Each callback is fanned out to the observers, and
 * each observer's per-URL state is set before the event is forwarded. A per-observer active flag,
 * keyed by entity code, decides who hears an event: addObserver turns it on, and a failed,
 * successful or paused event turns it off for every observer it reached. stop halts the shared
 * download only when no other observer is still getting the size, starting or started; otherwise
 * only the caller is detached.
 */
package com.zalrivo.mobvdt200.remote.download2;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.remote.download.MsuDownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

public class DownloadTask implements DownloadListener2 {
    private TaskInfo taskInfo = null;
    private ThreadPoolExecutor executor = null;
    /**
     * Guarded by its own monitor. The callbacks take this object's lock, then this list's lock,
     * then activeMap's, and call into observers while holding them.
     */
    private ArrayList<MsuDownloadTask> observers = null;
    private boolean started = false;
    /**
     * Created lazily and dropped by release with reset, so the next start rebuilds it from
     * taskInfo.
     */
    private HttpDownloader downloader = null;
    private volatile boolean cancelled = false;
    /**
     * Maps entity code to the active flag; a missing entry reads as active.
     */
    private HashMap<String, Boolean> activeMap;

    public DownloadTask(TaskInfo taskInfo, ThreadPoolExecutor executor) {
        // With no task info the constructor returns early, leaving observers, activeMap and
        // downloader null.
        if (taskInfo == null) {
            Logger.debug("TAG_DEBUG", "download task info is null");
            return;
        }

        this.taskInfo = taskInfo;
        if (observers == null) {
            observers = new ArrayList<MsuDownloadTask>();
        }
        activeMap = new HashMap<String, Boolean>();
        this.executor = executor;
        if (this.taskInfo != null) {
            if (this.downloader == null) {
                // The task's URL is passed twice, since TaskInfo sets url and originalUrl to the
                // same value.
                this.downloader = new HttpDownloader(executor, this.taskInfo.getOriginalUrl(), this.taskInfo.getUrl(), this.taskInfo.getFilePath(), this.taskInfo.getFileSize(), this);
            }
        }
    }


    public boolean start(MsuDownloadTask updateTask) {
        Logger.debug("TAG_DEBUG", "DownloadTask:  start:  url :" + getUrl() + " do start");
        if (this.taskInfo != null) {
            if (this.downloader == null) {
                this.downloader = new HttpDownloader(executor, this.taskInfo.getOriginalUrl(), this.taskInfo.getUrl(), this.taskInfo.getFilePath(), this.taskInfo.getFileSize(), this);
            }
        }
        if (updateTask != null){
            // Only the caller's item is marked starting here; other observers are updated through
            // the callbacks.
            updateTask.setDownloadUrlState(getUrl(), MsuDownloadTask.STATE_DOWNLOAD_STARTING);
        }
        // Relies on the downloader existing, which holds whenever taskInfo was given.
        downloader.start();
        return true;
    }

    public void stop(MsuDownloadTask updateTask) {
        // The caller is marked pausing first; the shared download then stops only if no other
        // observer still needs it.
        updateTask.setDownloadUrlState(getUrl(), MsuDownloadTask.STATE_DOWNLOAD_PAUSING);

        // 查看是否有交叉的、未停止的 MSU item
        boolean othersStopped = true;
        ArrayList<MsuDownloadTask> others = otherObservers(updateTask);
        if (others != null && !others.isEmpty()) {
            for (MsuDownloadTask msuItem : others) {  //  遍历其他观察者
                int otherUpdateState = msuItem.getState();
                // These three states count as still running; any other state, such as paused or
                // failed, lets the download stop.
                if (otherUpdateState == MsuDownloadTask.STATE_START_GETTING_SIZE
                        || otherUpdateState == MsuDownloadTask.STATE_DOWNLOAD_STARTING
                        || otherUpdateState == MsuDownloadTask.STATE_DOWNLOAD_STARTED) {
                    othersStopped = false;
                    break;
                }
            }
        }
        if (othersStopped) {
            Logger.debug("TAG_DEBUG", "DownloadTask:  stop:  url :" + getUrl() + "  [no] other none-stop task, do stop");
            downloader.stop();
        } else {
            // The download keeps running for the others, so the caller gets its paused state and
            // callback here. It is also made inactive so later events from the still-running
            // download skip it.
            updateTask.setDownloadUrlState(getUrl(), MsuDownloadTask.STATE_DOWNLOAD_PAUSED);
            updateTask.onDownloadPaused(getUrl());
            setInactive(updateTask);
            Logger.debug("TAG_DEBUG", "DownloadTask:  stop:  url :" + getUrl() + "   [has] other none-stop task, ignore");
        }
    }


    /**
     * 将该观察者从观察者列表移除
     * @param task
     */
    private void removeObserver(MsuDownloadTask task) {
        if (task != null) {
            synchronized (observers) {
                if (observers != null && !observers.isEmpty() && observers.contains(task)) {
                    observers.remove(task);
                }
            }
        }
    }


    private void setActive(MsuDownloadTask updateTask) {
        String entityCode = updateTask.getMsuEntityCode();
        Logger.debug("TAG_DEBUG", "DownloadTask:  url = " + getUrl() + "  set UpdateTask Active :" + entityCode);
        synchronized (activeMap) {
            activeMap.put(entityCode, true);
        }
    }

    private void setInactive(MsuDownloadTask updateTask) {
        String entityCode = updateTask.getMsuEntityCode();
        Logger.debug("TAG_DEBUG", "DownloadTask:  url = " + getUrl() + "   set UpdateTask Unactive :" + entityCode);
        synchronized (activeMap) {
            activeMap.put(entityCode, false);
        }
    }

    /**
     * Reads under the lock and treats a missing key as true, so an observer without an entry is
     * still treated as active.
     */
    private boolean isActive(MsuDownloadTask updateTask) {
        boolean active = true;
        Boolean act = null;
        synchronized (activeMap) {
            act = activeMap.get(updateTask.getMsuEntityCode());
        }
        // The value read under the lock is used as is.
        active = act == null ? true : act;
        return active;
    }

    /**
     * @param updateTask 增加观察者
     */
    public void addObserver(MsuDownloadTask updateTask) {
        if (updateTask != null) {
            // The item goes into both TaskInfo's list and this task's list. setActive then runs
            // even for an item already present, so re-adding an item that had gone inactive turns
            // its events back on.
            this.taskInfo.addObserver(updateTask);
            synchronized (observers) {
                if (!observers.contains(updateTask)) {
                    observers.add(updateTask);
                }
            }
            setActive(updateTask);
        }
    }

    public String getUrl() {
        return this.taskInfo != null ? this.taskInfo.getOriginalUrl() : null;
    }


    @Override
    public synchronized void onDownloadStarted(String strTaskID) {
        Logger.debug("TAG_DEBUG", "DownloadTask:  onDownloadStarted:  strTaskID :" + strTaskID);
        synchronized (observers) {
            if (observers != null && !observers.isEmpty()) {
                for (MsuDownloadTask updateTask : observers) {
                    if (isActive(updateTask)) {
                        // The state is set before the callback, so inside onDownloadStarted the
                        // item already sees STARTED for this URL.
                        updateTask.setDownloadUrlState(getUrl(), MsuDownloadTask.STATE_DOWNLOAD_STARTED);
                        Logger.debug("TAG_DEBUG", "DownloadTask:  onDownloadStarted  setDownloadUrlState:  strTaskID :" + strTaskID + "  UpdateTask =" + updateTask.getMsuEntityCode());
                        updateTask.onDownloadStarted(strTaskID);
                    } else {
                        Logger.debug("TAG_DEBUG", "DownloadTask:  onDownloadStarted  UpdateTask =" + updateTask.getMsuEntityCode() + "  Unactive,ignore ");
                    }
                }
            }
        }
    }


    @Override
    public synchronized void onDownloadFailed(String strTaskID, String err) {
        Logger.debug("TAG_DEBUG", "DownloadTask:  onDownloadFailed:  strTaskID :" + strTaskID);
        synchronized (observers) {
            if (observers != null && !observers.isEmpty()) {
                for (MsuDownloadTask updateTask : observers) {
                    if (isActive(updateTask)) {
                        updateTask.setDownloadUrlState(getUrl(), MsuDownloadTask.STATE_DOWNLOAD_FAILED);
                        Logger.debug("TAG_DEBUG", "DownloadTask:  onDownloadFailed  setDownloadUrlState:  strTaskID :" + strTaskID + "  UpdateTask =" + updateTask.getMsuEntityCode());
                        updateTask.onDownloadFailed(strTaskID, err);
                        // Marked inactive after the callback, so later events from the same
                        // download are ignored for this item until addObserver is called again.
                        setInactive(updateTask);
                    } else {
                        Logger.debug("TAG_DEBUG", "DownloadTask:  onDownloadFailed  UpdateTask =" + updateTask.getMsuEntityCode() + "  Unactive,ignore ");
                    }
                }
            }
        }
    }


    @Override
    public synchronized void onDownloadSuccessed(String strTaskID) {
        Logger.debug("TAG_DEBUG", "DownloadTask:  onDownloadSuccessed:  strTaskID :" + strTaskID);
        synchronized (observers) {
            if (observers != null && !observers.isEmpty()) {
                for (MsuDownloadTask updateTask : observers) {
                    if (isActive(updateTask)) {
                        updateTask.setDownloadUrlState(getUrl(), MsuDownloadTask.STATE_DOWNLOAD_SUCCESS);
                        Logger.debug("TAG_DEBUG", "DownloadTask:  onDownloadSuccessed  setDownloadUrlState:  strTaskID :" + strTaskID + "  UpdateTask =" + updateTask.getMsuEntityCode());
                        updateTask.onDownloadSuccessed(strTaskID);
                        // startDownloads also reaches this path for a URL that is already
                        // downloaded, right after addObserver has made the item active.
                        setInactive(updateTask);
                    } else {
                        Logger.debug("TAG_DEBUG", "DownloadTask:  onDownloadSuccessed  UpdateTask =" + updateTask.getMsuEntityCode() + "  Unactive,ignore ");
                    }
                }
            }
        }
    }


    public String getFilePath() {
        return this.taskInfo.getFilePath();
    }

    @Override
    public synchronized void onDownloadPaused(String strTaskID) {
        Logger.debug("TAG_DEBUG", "DownloadTask:  onDownloadPaused:  strTaskID :" + strTaskID);
        synchronized (observers) {
            if (observers != null && !observers.isEmpty()) {
                for (MsuDownloadTask updateTask : observers) {
                    if (isActive(updateTask)) {
                        updateTask.setDownloadUrlState(getUrl(), MsuDownloadTask.STATE_DOWNLOAD_PAUSED);
                        Logger.debug("TAG_DEBUG", "DownloadTask:  onDownloadPaused:  strTaskID :" + strTaskID+ "  UpdateTask =" + updateTask.getMsuEntityCode());
                        updateTask.onDownloadPaused(strTaskID);
                        // A pause event reaches and deactivates every active observer, including
                        // those that did not ask to stop.
                        setInactive(updateTask);
                    } else {
                        Logger.debug("TAG_DEBUG", "DownloadTask:  onDownloadPaused  UpdateTask =" + updateTask.getMsuEntityCode() + "  Unactive,ignore ");
                    }
                }
            }
        }
    }

    @Override
    public synchronized void onDownloadProgressChange(String strTaskID, long fileSize) {
        synchronized (observers) {
            if (observers != null && !observers.isEmpty()) {
                for (MsuDownloadTask updateTask : observers) {
                    // Progress goes only to active observers and changes no per-URL state.
                    if (isActive(updateTask))
                        updateTask.onDownloadProgressChange(strTaskID, fileSize);
                }
            }
        }
    }

    @Override
    public synchronized void onDownloadFileSize(String strTaskID, String originUrl, Long fileSize) {
        if (taskInfo != null) {
            // The size reported by the downloader replaces the size given at creation. Unlike the
            // other events, it reaches every observer, active or not.
            taskInfo.setFileSize(fileSize);
        }
        synchronized (observers) {
            if (observers != null && !observers.isEmpty()) {
                for (MsuDownloadTask updateTask : observers) {
                    updateTask.onDownloadFileSize(strTaskID, originUrl, fileSize);
                }
            }
        }
    }


    /**
     *@param  msuItem
     * @return  除 msuItem 外的 task
     */
    private ArrayList<MsuDownloadTask> otherObservers(MsuDownloadTask msuItem) {
        // Returns a new list, empty when msuItem is null, so the caller can iterate it without
        // holding the observers lock.
        ArrayList<MsuDownloadTask> others = new ArrayList<>();
        if (msuItem != null) {
            synchronized (observers) {
                for (MsuDownloadTask observer : observers) {
                    if (!observer.equals(msuItem)) {
                        others.add(observer);
                    }
                }
            }
        }
        return others;
    }

    @Override
    public boolean equals(Object obj) {
        boolean eq = true;
        if (this == obj) {
            return eq;
        }

        if (!(obj instanceof DownloadTask)) {
            eq = false;
        } else {
            DownloadTask target = (DownloadTask) obj;
            // Equality rests only on the stored URL, compared case-sensitively;
            // DownloadManager2.addTask uses it through ArrayList.contains.
            if (this.getUrl().equals(target.getUrl())) {
                eq = true;
            } else {
                eq = false;
            }
        }
        return eq;
    }

    /**
     * Forgets the item's active flag and removes it as an observer. With reset, the downloader is
     * also dropped so the next start builds a new one from taskInfo.
     */
    public void release(MsuDownloadTask task, boolean reset) {
        synchronized (activeMap) {
            if (activeMap.containsKey(task.getMsuEntityCode()))
                activeMap.remove(task.getMsuEntityCode());
        }
        removeObserver(task);
        if (reset){
            downloader = null;
        }
    }


    /**
     * Holds what a download is built from: the URL, target path, expected size and the observers
     * known at creation.
     */
    public static class TaskInfo {
        private String url;
        private String originalUrl;
        private String filePath;
        private boolean paused;
        private int retries = 0;
        private Long fileSize;
        private ArrayList<MsuDownloadTask> observers;

        public TaskInfo(String url, String filePath, Long fileSize, MsuDownloadTask observer) {
            this.url = url;
            this.originalUrl = url;
            this.filePath = filePath;
            this.fileSize = fileSize;
            // observers is still null at this point in the constructor, so the list is created and
            // the first observer added on every construction; a null observer leaves the list
            // empty.
            if (observers == null){
                observers = new ArrayList<MsuDownloadTask>();
                addObserver(observer);
            }
            paused = false;
        }

        public String getUrl() {
            return url;
        }

        public String getOriginalUrl(){
            return originalUrl;
        }
        private void addObserver(MsuDownloadTask observer){
            if (observer != null && !this.observers.contains(observer)){
                observers.add(observer);
            }
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFileSize(Long fileSize) {
            this.fileSize = fileSize;
        }

        public Long getFileSize() {
            return fileSize;
        }
    }
}
