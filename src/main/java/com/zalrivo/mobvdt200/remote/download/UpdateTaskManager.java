/*
 * Singleton that drives the update of a minimum sale unit through download and extraction, holding
 * one MsuDownloadTask per unit code. startUpdate decides which URLs a task needs, by comparing
 * with a matching installed unit, then queues the task for a background thread that fetches remote
 * sizes and starts DownloadManager2. It starts downloads directly when the sizes are already
 * known, or hands already-downloaded files to UnzipTaskManager. As the unzip listener it moves the
 * task state on extraction callbacks; on success it registers the extracted folders in the cache,
 * marks the unit installed and deletes zip files no other installing unit still needs. taskMap,
 * pendingTasks and currentTask are shared between callers and the schedule thread; only the
 * callbacks are synchronized.
 */
package com.zalrivo.mobvdt200.remote.download;

import android.text.TextUtils;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.common.util.FileUtils;
import com.zalrivo.mobvdt200.bean.DiagSwInfo;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.SoftInfoEntity;
import com.zalrivo.mobvdt200.database.CarDatabase;
import com.zalrivo.mobvdt200.diagcache.DiagCacheManager;
import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;
import com.zalrivo.mobvdt200.remote.download2.DownloadManager2;
import com.zalrivo.mobvdt200.remote.download2.DownloadTask;
import com.zalrivo.mobvdt200.remote.unzip.UnzipListener;
import com.zalrivo.mobvdt200.remote.unzip.UnzipTaskManager;
import com.zalrivo.mobvdt200.utils.CarInfoUtils;
import com.zalrivo.mobvdt200.utils.DataSyncFlags;
import com.zalrivo.mobvdt200.utils.ToastManager;
import com.zalrivo.mobvdt200.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingDeque;

public class UpdateTaskManager implements UnzipListener{
    public static int RESULT_OK = 0;
    public static int RESULT_FAILED = -1;
    public static int RESULT_CANCELLED = -2;
    public static int RESULT_TIMEOUT = -3;
    public static int RESULT_ABORTED = -4;

    /**
     * Maps a unit code to the folders recorded by addDownloadedPath, which onSuccess reads back.
     * Access goes through helpers that lock on the map itself.
     */
    private Map<String, Vector<String>> downloadedPaths = new HashMap<String, Vector<String>>();

    /**
     * One task per unit code; putTask keeps the first task stored for a code.
     */
    private HashMap<String, MsuDownloadTask> taskMap =new HashMap<>();
    /**
     * Tasks whose remote sizes must be fetched; the schedule thread takes from the head, so
     * addFirst gives a task priority.
     */
    private LinkedBlockingDeque<MsuDownloadTask> pendingTasks = new LinkedBlockingDeque<>();
    /**
     * Created lazily, and only on the startUpdate branch for a task whose URLs were never
     * prepared.
     */
    private UpdateScheduleThread scheduleThread;
    /**
     * Written by the schedule thread and compared in stopUpdate to tell whether a task is being
     * sized right now.
     */
    private MsuDownloadTask currentTask;
    private static volatile UpdateTaskManager instance = null;
    private final UnzipTaskManager unzipManager;

    /**
     * Passes itself to UnzipTaskManager.getInstance, which is the receiver for the extraction
     * callbacks below.
     */
    private UpdateTaskManager(){
        unzipManager=UnzipTaskManager.getInstance(this);
    }

    /**
     * Double-checked locking; the volatile field keeps a half-built instance from being seen by
     * other threads.
     */
    public static UpdateTaskManager getInstance(){
        if(instance == null){
            synchronized (UpdateTaskManager.class){
                if (instance == null) {
                    instance = new UpdateTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false only for a null unit; a task whose URLs cannot be prepared still returns true.
     */
    public boolean startUpdate(MinSaleUnitEntity minSaleUnit) {
        boolean failed = false;
        if (null == minSaleUnit){
            Logger.e("TAG_DEBUG", "MinSaleUnitEntity is null");
            failed = true;
        } else{
            MsuDownloadTask task = getOrCreateTask(minSaleUnit);
            task.setMinSaleUnitEntityCode(minSaleUnit);
            minSaleUnit.setUpdateTask(task);
            // Downloads already finished, so extraction restarts without downloading; the state
            // only changes when the unzip manager accepts the task.
            if(isFinishedState(task)) {
                boolean ok = unzipManager.addTask(task.getDownloadLocalPaths(), task.getItemSizeList(), DownloadUtils.getDownloadDirs(task), task.getMsuEntityCode(), task);
                if (ok)
                    task.setState(MsuDownloadTask.STATE_EXTRACT_STARTING);
            } else if(task.getDownloadUrls()==null){//未准备下载的情形
                boolean prepareDownloadOK=prepareDownloadUrls(task,minSaleUnit);
                if(prepareDownloadOK){
                    if(scheduleThread==null){
                        scheduleThread=new UpdateScheduleThread();
                        scheduleThread.setName("update-getDownFileSize");
                        scheduleThread.start();
                    }
                    minSaleUnit.setInstallState(MinSaleUnitEntity.INSTALL_STATE_INSTALLING, true);
                    task.setState(MsuDownloadTask.STATE_DOWNLOAD_STARTING);
                    if(!pendingTasks.contains(task)){
                        pendingTasks.addLast(task);
                    }
                }
            } else{
                // Restart: the URL list is recomputed. Without sizes, the task moves to the head
                // of the queue and waits in STATE_START_GETTING_SIZE_WAIT. With sizes, downloads
                // start at once.
                boolean prepareDownloadOK=prepareDownloadUrls(task,minSaleUnit);
                if(prepareDownloadOK){
                    minSaleUnit.setInstallState(MinSaleUnitEntity.INSTALL_STATE_INSTALLING, true);
                    task.setState(MsuDownloadTask.STATE_DOWNLOAD_STARTING);
                    if(!task.hasGotSize()){
                        if(pendingTasks.contains(task)){
                            pendingTasks.remove(task);
                            pendingTasks.addFirst(task);
                        } else{
                            pendingTasks.addLast(task);
                        }
                        task.setState(MsuDownloadTask.STATE_START_GETTING_SIZE_WAIT);
                    } else{
                        DownloadManager2.getInstance().startDownloads(task.getDownloadUrls(), task.getItemSizeList(), task);
                    }
                }
            }
        }

        return !failed;
    }

    /**
     * Each of these states means the archives are on disk, which is what sends startUpdate down
     * the extraction branch.
     */
    private boolean isFinishedState(MsuDownloadTask task) {
        return task.getState()==MsuDownloadTask.STATE_DOWNLOAD_SUCCESS || task.getState()==MsuDownloadTask.STATE_EXTRACT_PAUSED
                || task.getState() == MsuDownloadTask.STATE_EXTRACT_FAILED;
    }

    private void putTask(String msuCode, MsuDownloadTask updateTask) {
        if(!taskMap.containsKey(msuCode)) {
            taskMap.put(msuCode, updateTask);
        }
    }

    /**
     * An empty code never matches, so it creates a new task each call, while putTask stores only
     * the first under "". A null code throws.
     */
    private MsuDownloadTask getOrCreateTask(MinSaleUnitEntity minSaleUnit) {
        String minSaleUnitCode = minSaleUnit.getCode();
        MsuDownloadTask task;
        if (taskMap!=null && !minSaleUnitCode.isEmpty() &&  taskMap.containsKey(minSaleUnitCode)){
            task = taskMap.get(minSaleUnitCode);
        }else{
            task = new MsuDownloadTask(minSaleUnit);
            putTask(minSaleUnitCode, task);
        }
        return task;
    }

    /**
     * Returns false when the unit has no soft info or no URLs. When a matching installed unit
     * exists, only URLs missing from its list are kept: for soft URLs A, B, C and a matched unit
     * with A, B, only C is stored.
     */
    private boolean prepareDownloadUrls(MsuDownloadTask task, MinSaleUnitEntity minSaleUnit) {
        boolean prepared=true;
        SoftInfoEntity soft = minSaleUnit.getSoftEntity();
        if(soft == null) {
            Logger.e("TAG_DEBUG","soft is null");
            return false;
        }
        ArrayList<String> downloadUrlList =soft.getNoRepeatUrlList();
        if(downloadUrlList==null || downloadUrlList.isEmpty()) {
            Logger.e("TAG_DEBUG","soft is null or isEmpty");
            return false;
        }
        ArrayList<String> actuallyDownUrls=new ArrayList<String>();
        MinSaleUnitEntity matchedMsu=MinSaleUnitManager.getInstance().findMatchingInstalled(minSaleUnit);

        // 首次车型文件
        if (matchedMsu == null) {
            // 下载全部文件
            actuallyDownUrls.addAll(downloadUrlList);
        } else{
            for (String addUrl : downloadUrlList) {
                if (needsDownload(matchedMsu, addUrl)) {
                    actuallyDownUrls.add(addUrl);
                    Logger.e("TAG_DEBUG","msu need download url:"+addUrl);
                }
            }
            // Nothing new to fetch for an installed match; the method returns false either way,
            // and only main car soft with live diag info is marked installed.
            if (actuallyDownUrls.isEmpty() && matchedMsu != null && matchedMsu.isInstalled()) {
                if (soft.isMainCarSoftInfo()) {
                    soft.resetDiagSwInfos();
                    DiagSwInfo diagSwInfo = soft.getDiagSwInfo();
                    // Without diag info, or with it flagged for deletion, the task and unit states
                    // are left as they were.
                    if (diagSwInfo != null && diagSwInfo.isNotDeleting()) {
                        minSaleUnit.setInstallState(MinSaleUnitEntity.INSTALL_STATE_INSTALLED, true);
                        task.setState(MsuDownloadTask.STATE_EXTRACT_SUCCESS);
                        task.resetData();
                    }
                }else {
                    task.setState(MsuDownloadTask.STATE_DOWNLOAD_FAILED);
                }
                return false;
            }
        }
        // An empty list can still be stored here, when the matched unit is not installed and
        // shares all URLs; the schedule thread then drops the task without starting downloads.
        task.setDownloadUrls(actuallyDownUrls);
        return prepared;
    }

    /**
     * Only extraction in progress is stopped through the unzip manager; the other stages are
     * handled further down in stopUpdate.
     */
    private boolean isStoppableState(MsuDownloadTask task) {
        return task.getState()==MsuDownloadTask.STATE_EXTRACT_STARTING || task.getState()==MsuDownloadTask.STATE_EXTRACT_STARTED;
    }

    /*
     * 取消下载任务
     */
    public void stopUpdate(MinSaleUnitEntity minSaleUnit) {
        // The stop path is chosen by stage: extraction is paused, the task being sized is
        // cancelled, a queued task is dequeued, and anything else has its downloads stopped in
        // DownloadManager2.
        if(null == minSaleUnit){
            Logger.e("TAG_DEBUG", "stopUpdateTask : MinSaleUnitEntity is null");
            return;
        }
        MsuDownloadTask task = findTask(minSaleUnit);
        if (null == task){
            Logger.e("TAG_DEBUG", "stopUpdateTask : updateTask is null");
            return;
        }

        task.setMinSaleUnitEntityCode(minSaleUnit);
        if (isStoppableState(task)) {
            task.setState(MsuDownloadTask.STATE_EXTRACT_PAUSING);
            unzipManager.removeTask(task.getMsuEntityCode());
        }else if(task==currentTask){//当前任务
            if(scheduleThread!=null){
                // Only sets a flag: the size request in flight finishes first, then the thread
                // sets STATE_NONE.
                scheduleThread.cancel();
            }
            if(pendingTasks.contains(task)){
                pendingTasks.remove(task);
            }
            task.setState(MsuDownloadTask.STATE_NONE);
        }else if(pendingTasks.contains(task)){//未在下载，在等待队列中
            pendingTasks.remove(task);
            task.setState(MsuDownloadTask.STATE_NONE);
        } else{
            // Neither extracting, sizing nor queued, so the task is treated as downloading.
            ArrayList<String> downloadUrlList=task.getDownloadUrls();

            if(downloadUrlList==null || downloadUrlList.isEmpty()) {
                Logger.e("TAG_DEBUG", "stopUpdateTask : downloadUrlList is null or isEmpty");
                return;
            }

            DownloadManager2.getInstance().stopDownloads(downloadUrlList,task);
        }
    }

    /**
     * Same lookup rule as getOrCreateTask but never creates; an empty code gives null.
     */
    private MsuDownloadTask findTask(MinSaleUnitEntity minSaleUnit) {
        String minSaleUnitCode = minSaleUnit.getCode();
        if (taskMap!=null && !minSaleUnitCode.isEmpty() && taskMap.containsKey(minSaleUnitCode)){
            return taskMap.get(minSaleUnitCode);
        }
        return null;
    }

    private MsuDownloadTask findTaskByCode(String code) {
        if (taskMap!=null && !code.isEmpty() && taskMap.containsKey(code)){
            return taskMap.get(code);
        }
        return null;
    }

    private MinSaleUnitEntity findEntityByCode(String code){
        return MinSaleUnitManager.getInstance().findByCode(code);
    }

    /**
     * 判断变形车型下载中是否需要下载下载源，
     *
     * @param msuEntity
     * @param downloadUrl
     * @return TRUE:需要下载 FALSE:不需要下载
     */
    private boolean needsDownload(MinSaleUnitEntity msuEntity, String downloadUrl) {
        // Empty URLs are never downloaded. A URL is needed unless the given unit's URL list
        // already has it, and a null unit or one without soft info needs every URL.
        if (TextUtils.isEmpty(downloadUrl)) {
            return false;
        }

        SoftInfoEntity soft;
        if (null != msuEntity
                && null != (soft = msuEntity.getSoftEntity())) {
            ArrayList<String> urlList = soft.getNoRepeatUrlList();
            if (urlList != null && !urlList.isEmpty()) {
                if (urlList.contains(downloadUrl)) {
                    return false;
                }
            }
        }

        return true;
    }

    // true if no other installing unit of the same group still needs the url
    private boolean isUrlUnusedByOthers(MinSaleUnitEntity msuEntity, String downloadUrl) {
        // Units that are not installing are ignored, and so is the unit itself, matched by code.
        // With no group at all, the URL counts as unused.
        if (TextUtils.isEmpty(downloadUrl)) {
            return false;
        }

        List<MinSaleUnitEntity> msuList = MinSaleUnitManager.getInstance().getSameGroup(msuEntity);
        if (msuList == null || msuList.isEmpty()
                || downloadUrl.isEmpty()) {
            return true;
        }

        for (MinSaleUnitEntity msu : msuList) {
            if (msu.getCode().equals(msuEntity.getCode())) {
                continue;
            }

            if (msu.isInstalling()){
                ArrayList<String> urlList = msu.getSoftEntity().getNoRepeatUrlList();
                if (urlList != null && urlList.contains(downloadUrl)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each download's zip is deleted only when no other installing unit in the group uses its URL;
     * release is told whether the file was deleted.
     */
    private void deleteDownloadedFiles(MinSaleUnitEntity msuEntity, String msuCode) {
        MsuDownloadTask task = findTaskByCode(msuCode);
        if (task == null) {
            Logger.e("TAG_DEBUG", " UpdateTask is null . msu=" + msuCode);
            return;
        }

        ArrayList<DownloadTask> list = task.getDownloadTasks();
        if (list == null || list.isEmpty()) {
            return;
        }

        for (DownloadTask t : list) {
            String downloadUrl = t.getUrl();
            String zipFilePath = t.getFilePath();
            if (isUrlUnusedByOthers(msuEntity, downloadUrl)) {
                // delete files after un-zip folder
                FileUtils.deleteFile(zipFilePath);
                Logger.e("TAG_DEBUG", " UpdateTask msu=" + msuCode + "  zipFilePath :" + zipFilePath
                        + "  no other unFinished Task ,Do delete");
                t.release(task, true);
            } else {
                Logger.e("TAG_DEBUG", " UpdateTask msu=" + msuCode + "  zipFilePath :" + zipFilePath
                        + "  has other unFinished Task ,Ignore delete");
                t.release(task, false);
            }
        }
    }
    public UnzipTaskManager getUnzipManager() {
        return unzipManager;
    }


    @Override
    public synchronized void onStarted(String msuEntityCode) {
        // Progress is reset to 0 because extraction starts a new progress range.
        MsuDownloadTask  task = findTaskByCode(msuEntityCode);
        if(task!=null){
            task.setState(MsuDownloadTask.STATE_EXTRACT_STARTED);//设置为下载中
            task.setProgress(0);
        }

    }

    @Override
    public synchronized void onFailed(String msuCode) {
        // EXTRACT_FAILED is a finished state, so the next startUpdate retries extraction without
        // downloading again.
        MsuDownloadTask task = findTaskByCode(msuCode);
        if (task != null) {
            task.setState(MsuDownloadTask.STATE_EXTRACT_FAILED);//失败
            MinSaleUnitEntity minSaleUnit = findEntityByCode(msuCode);
            if (null != minSaleUnit) {
            }
        }
    }

    @Override
    public synchronized void onSuccess(String msuCode) {
        // Folders already in the diag cache are kept as they are. New ones are parsed, have their
        // deleting flag cleared and are saved, or are dropped from the list if parsing fails. The
        // kept list is then added to the cache.
        MsuDownloadTask task = findTaskByCode(msuCode);
        if (task != null) {
            task.setProgress(100);
            Vector<String> pathList = getDownloadedPaths(msuCode);
            ArrayList<String>unzipPathList=new ArrayList<String>();
            if (pathList != null && !pathList.isEmpty()) {
                for (String path : pathList) {
                    // True when the folder is not yet in the diag cache.
                    boolean isValid = DiagCacheManager.getInstance().findCarPathEntry(path) == null;
                    if (isValid) {
                        DiagSwInfo diagSwInfo = CarInfoUtils.loadCarInfo(path, true);
                        if(diagSwInfo==null) {
                            Logger.e("TAG_DEBUG","parse DiagSwInfo is null ,path:"+path);
                            continue;
                        }
                        markUpdateFinished(diagSwInfo);
                    }
                    unzipPathList.add(path);
                }

                if (unzipPathList != null && !unzipPathList.isEmpty() &&
                        !DiagCacheManager.getInstance().addIntoCache(unzipPathList)) {
                    Logger.e("TAG_DEBUG","unzip success ,add into cache error");
                    // Returns before resetData, so the task keeps its data for a retry from the
                    // failed state.
                    task.setState(MsuDownloadTask.STATE_EXTRACT_FAILED);//失败
                    return;
                }
            }

            saveDownloadedPaths(unzipPathList);
            MinSaleUnitEntity minSaleUnit = findEntityByCode(msuCode);
            if (null != minSaleUnit) {
                minSaleUnit.resetSoftInfo();
                minSaleUnit.resetDiagSwInfos();//刷新已安装目录
                DiagSwInfo diagSwInfo = minSaleUnit.getDiagSwInfo();
                // The unit counts as installed only when its refreshed diag info exists and is not
                // flagged for deletion; otherwise it is set back to not installed.
                if (null == diagSwInfo || diagSwInfo.isNotDeleting() == false) {
                    minSaleUnit.setInstallState(MinSaleUnitEntity.INSTALL_STATE_NONE, true);
                    task.setState(MsuDownloadTask.STATE_EXTRACT_FAILED);//失败
                    task.resetData();
                    if(AppConfig.hasInitXml()){
                        ToastManager.getInstance().showLongToast("本地数据异常，请检查更新包是否正常");
                    }
                    return;
                }else {
                    minSaleUnit.setInstallState(MinSaleUnitEntity.INSTALL_STATE_INSTALLED,true);
                    task.setState(MsuDownloadTask.STATE_EXTRACT_SUCCESS);
                    // Zips are deleted only after the state is set to success, so a failed install
                    // keeps them.
                    deleteDownloadedFiles(minSaleUnit,msuCode);
                }
            }
            task.resetData();
        }
    }
    private void saveDownloadedPaths(ArrayList<String> paths) {
    }

    /**
     * Clears the deleting flag for the folder and writes the parsed info to the database; null is
     * ignored.
     */
    private void markUpdateFinished(DiagSwInfo diagSwInfo) {
        if(diagSwInfo != null) {
            String carPath = diagSwInfo.getSelfPath();
            DataSyncFlags.clearDeletingFlag(carPath);
            CarDatabase.getInstance().updateDiagSwInfo(diagSwInfo);
            Logger.debug("TAG_DEBUG", "MARK UpdateFinished: " + " carPath = " + carPath + "  carInfo = "+ diagSwInfo);
        }
    }

    @Override
    public synchronized void onPaused(String msuCode) {
        MsuDownloadTask task = findTaskByCode(msuCode);
        if (task != null) {
            // Paused is also a finished state, so resuming goes straight to extraction.
            task.setState(MsuDownloadTask.STATE_EXTRACT_PAUSED);
        }
    }

    //单个任务进度0-100
    @Override
    public synchronized void onProgress(String msuCode, int progress) {
        MsuDownloadTask task = findTaskByCode(msuCode);
        if (task != null) {
            task.setProgress(progress);
        }
    }

    /**
     * Duplicate folders for the same code are ignored.
     */
    public void addDownloadedPath(String msuCode, String downloadDir) {
        addToMap(downloadedPaths, msuCode, downloadDir);
    }

    /**
     * The only consumer of pendingTasks: for each task it fetches every URL's size in turn, then
     * starts the downloads.
     */
    private class UpdateScheduleThread extends Thread {
        private volatile boolean stopped=false;
        private volatile boolean cancelled=false;

        /**
         * A flag checked between size requests, not a thread interrupt.
         */
        public void cancel(){
            cancelled=true;
        }

        @Override
        public void run() {
            super.run();
            Logger.debug("TAG_DEBUG","UpdateScheduleThread started");
            while (!Thread.currentThread().isInterrupted() && !stopped) {
                try {
                    // Cleared before blocking so stopUpdate does not match a task that is already
                    // done while the queue is empty.
                    currentTask=null;
                    // Blocks until a task is queued.
                    currentTask=pendingTasks.takeFirst();
                    if(currentTask!=null){
                        Logger.debug("TAG_DEBUG","GetUpdatesSizeThread hasGotSize="+currentTask.hasGotSize());
                        if(!currentTask.hasGotSize()){
                            if (currentTask.hasGotSize()) {
                                Logger.info("UpdateTaskManager", "hasGotSize return true");
                                continue;
                            }
                            Logger.debug("TAG_DEBUG","GetUpdatesSizeThread mCurrentTask ="+currentTask);
                            currentTask.setState(MsuDownloadTask.STATE_START_GETTING_SIZE);
                            ArrayList<String> downloadUrls=currentTask.getDownloadUrls();
                            if (downloadUrls != null && downloadUrls.size() > 0) {
                                boolean hasError=false;
                                for (int k = 0; k < downloadUrls.size(); k++) {
                                    String downloadUrl = downloadUrls.get(k);
                                    // Each size is a blocking HTTP GET. A size below 1, such as -1
                                    // for an error or 0 for an empty body, fails the whole task.
                                    long fileSize = DownloadUtils.getRemoteFileSize(downloadUrl);
                                    if (fileSize < 1) {
                                        Logger.e("TAG_DEBUG","urlSize < 1 ERROR: urlString=" + downloadUrl);
                                        hasError=true;
                                        break;
                                    } else{
                                        currentTask.setItemSize(downloadUrl,fileSize);
                                    }
                                    if (cancelled || stopped) {
                                        break;
                                    }
                                }
                                // An error wins over a cancel. Clearing cancelled here keeps it
                                // from hitting the next task.
                                if(hasError){
                                    currentTask.setState(MsuDownloadTask.STATE_DOWNLOAD_FAILED);
                                } else if(cancelled){
                                    cancelled=false;
                                    currentTask.setState(MsuDownloadTask.STATE_NONE);
                                }else if(!stopped){
                                    Logger.info("UpdateTaskManager", "setGotSize=true name=" +currentTask);
                                    // With sizes recorded, a later startUpdate on this task skips
                                    // the queue and calls startDownloads directly.
                                    currentTask.setGotSize(true);
                                    //开始下载
                                    DownloadManager2.getInstance().startDownloads(downloadUrls, currentTask.getItemSizeList(), currentTask);
                                }
                            } else{
                                // The task leaves the queue with its state unchanged.
                                Logger.info("UpdateTaskManager", "downloadUrls.size=0 return true");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including one from takeFirst, is printed and the loop moves
                    // on to the next task.
                    e.printStackTrace();
                }
            }
            Logger.debug("TAG_DEBUG","UpdateScheduleThread end");
        }
    }

    /**
     * Returns the stored Vector itself, or null when nothing was recorded for the code.
     */
    private Vector<String> getDownloadedPaths(String msuCode) {
        synchronized (downloadedPaths) {
            if(downloadedPaths.containsKey(msuCode)) {
                return downloadedPaths.get(msuCode);
            }

            return null;
        }
    }

    /**
     * Creates the Vector on the first folder for a code and skips folders already listed.
     */
    private void addToMap(Map<String, Vector<String>> paths, String msuCode, String downloadDir) {
        synchronized (paths) {
            if (paths.containsKey(msuCode)) {
                if (!paths.get(msuCode).contains(downloadDir)) {
                    paths.get(msuCode).add(downloadDir);
                }
            } else {
                Vector<String> list = new Vector<String>();
                list.add(downloadDir);
                paths.put(msuCode, list);
            }
        }
    }

}
