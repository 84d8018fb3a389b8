/*
 * Runs queued multi-file downloads on at most three worker threads and relays their callbacks to
 * one outside listener. AddTask puts a DownloadTaskInfo in the waiting queue and starts a worker
 * if fewer than three exist. Each worker moves the head of that queue into a map of running tasks
 * keyed by thread id and runs a DownloadTask on it. A failed task goes to a delay queue, which
 * retryDelayTask feeds back one task at a time. The waiting queue, running map and thread list are
 * guarded by the manager's monitor, while per-thread speeds use their own lock; pause and pauseAll
 * remove tasks from these collections or tell running DownloadTasks to pause.
 */
package com.zalrivo.mobvdt200.diagnose.net.download;

import android.util.Pair;

import com.zalrivo.common.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Every DownloadTask created here gets this manager as its listener, and most callbacks are
 * forwarded to mDownloadTaskListener.
 */
public class DownloadTaskManager implements IDownloadTaskListener {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DownloadTaskManager s_instance=null;

    private final String TAG = "DownloadTaskMgr";
    /**
     * Pairs each worker thread with its runnable so that pause can reach the runnable through a
     * thread id; created lazily in AddTask, so it is null until the first new task.
     */
    private ArrayList<Pair<Thread ,DownloadRun>> mDownloadThreads;
    /**
     * Upper bound on live workers, checked by startNewDownloadWork.
     */
    private final int g_downloadTaskCount = 3;
    private LinkedBlockingQueue<DownloadTaskInfo> mTaskInfos = null;
    /**
     * Holds the task each worker thread is running now, keyed by that thread's id; created lazily
     * in AddTask.
     */
    private Map<Long, DownloadTaskInfo> mCurDownloadTaskInfos;
    public IDownloadTaskListener mDownloadTaskListener = null;
    /**
     * Read by workers without the lock at the top of each loop pass, so a pauseAll stops them
     * after their current task; AddTask sets it back to false.
     */
    private volatile boolean isPauseAll = false;
    /**
     * Tasks whose DownloadTask.Do returned false wait here until retryDelayTask, pause or pauseAll
     * takes them out.
     */
    private LinkedBlockingQueue<DownloadTaskInfo> mDelayTasks = new LinkedBlockingQueue<>();

    /**
     * Last reported download speed of each download thread
     */
    private Map<Thread, Integer> downloadSpeeds = new HashMap<>();


    public static DownloadTaskManager getInstance(){
        if(s_instance == null){
            synchronized (DownloadTaskManager.class) {
                if (s_instance == null) {
                    s_instance = new DownloadTaskManager();
                }
            }
        }
        return s_instance;
    }

    public DownloadTaskManager(){
        mTaskInfos = new LinkedBlockingQueue<DownloadTaskInfo>();
    }

    public void setDownloadTaskListener(IDownloadTaskListener listener){
        mDownloadTaskListener = listener;
    }

    /**
     * Returns false only when the URL or path vector is null or their sizes differ. A taskId
     * already waiting or running, compared without case, returns true without queueing it a second
     * time.
     */
    public synchronized boolean AddTask(Vector<String> downloadUrls, Vector<String> savePaths, Vector<Long>sizes, String taskId, UpdateInfo updateInfo){
        boolean flag = false;
        assert(downloadUrls != null && savePaths != null && downloadUrls.size() == savePaths.size());

        if(downloadUrls == null ||   savePaths == null ||   downloadUrls.size() != savePaths.size()){
            Logger.e(TAG, "AddTask fail");
        }else{
            isPauseAll = false;

            if(isExistInTasks(taskId)){
                flag = true;//the same task,
            }else {
                DownloadTaskInfo taskInfo = new DownloadTaskInfo(downloadUrls, savePaths, sizes, taskId, updateInfo);
                mTaskInfos.add(taskInfo);

                if(mCurDownloadTaskInfos == null){
                    mCurDownloadTaskInfos = new HashMap<Long, DownloadTaskInfo>();
                }

                if(mDownloadThreads == null){
                    mDownloadThreads = new ArrayList<Pair<Thread ,DownloadRun>>();
                }

                flag = true;
                // Starts at most one worker per call; with three workers alive, the task waits
                // until a running worker takes it from the queue.
                startNewDownloadWork();
                Logger.info(TAG, "AddTask end");
            }
        }

        return flag;
    }

    /**
     * Needs mDownloadThreads to be non-null and the manager lock held; every caller is
     * synchronized on the manager.
     */
    private synchronized void startNewDownloadWork(){
        if(mDownloadThreads.size() < g_downloadTaskCount) {
            DownloadRun run = new DownloadRun();

            Thread thread = new Thread(run);
            thread.setName("DownloadTask-" + thread.getId());
            Pair<Thread,DownloadRun> pair = new Pair<Thread, DownloadRun>(thread,run);
            mDownloadThreads.add(pair);
            thread.start();

            Logger.info(TAG, "startNewDownloadWork end");
        }
    }

    private class DownloadRun implements Runnable{
        /**
         * The task this worker is running now, read by pauseDownload from other threads.
         */
        private DownloadTask downloadTask= null;

        DownloadRun(){
        }

        @Override
        public void run(){
            DownloadTaskInfo taskInfo = null;
            Long threadId = Thread.currentThread().getId();

            boolean bResult = false;

            while(!isPauseAll){
                synchronized ((DownloadTaskManager.this)){
                    // Taking the task and recording it under one lock means getTaskCount, pause
                    // and isExistInTasks never see a task missing from both collections.
                    taskInfo = mTaskInfos.peek();
                    if(taskInfo != null) {
                        mTaskInfos.poll();
                        mCurDownloadTaskInfos.put(threadId, taskInfo);
                    }
                }

                if(taskInfo == null){
                    //The queue is empty, the task execution completes, and the current thread exits
                    break;
                }

                //Download tasks
                synchronized ((DownloadTaskManager.this)){
                    // The task reports back through this manager's listener methods.
                    downloadTask = new DownloadTask(taskInfo, DownloadTaskManager.this);
                }
                // Do runs outside the lock so that other threads can add, pause and query while
                // this download blocks; false means it failed.
                bResult = downloadTask.Do();

                synchronized ((DownloadTaskManager.this)){
                    // Removed before a failed task is pushed to the delay queue, so
                    // getAllDownloadTaskInfos never lists it twice.
                    mCurDownloadTaskInfos.remove(threadId);

                    //task failed
                    if(!bResult){
                        pushToDelayQueue(taskInfo);
                    }
                }
            }

            // If AddTask queued a task after this worker saw an empty queue while three workers
            // were still listed, no worker was started for it; once this thread leaves the list,
            // the check below starts one.
            synchronized ((DownloadTaskManager.this)){
                //The thread exits and pauses all, and the current thread is removed from the thread list
                removeCurrentThread();

                if(!mTaskInfos.isEmpty()){
                    //New tasks can continue to be lifted
                    startNewDownloadWork();
                }
            }
        }

        /**
         * Locks this runnable, not the manager, and is called from pause and pauseAll.
         */
        public synchronized void pauseDownload(){
            if(downloadTask != null) {
                downloadTask.pause();
            }
        }
    }

    /**
     * @return fail: -1; removed from the waiting queue: 0; running download paused: 1; removed from the delay queue: 2
     *
     * */
    public synchronized int pause(String taskID){
        // Searches the waiting queue, then the running tasks, then the delay queue, matching
        // taskID without case; the first match decides the return value.
        DownloadTaskInfo taskInfo = null;
        DownloadTaskInfo tmpTaskInfo =null;
        Iterator<DownloadTaskInfo> it = mTaskInfos.iterator();

        while(it.hasNext()){
            tmpTaskInfo = it.next();
            if(tmpTaskInfo.getTaskID().equalsIgnoreCase(taskID)){
                taskInfo = tmpTaskInfo;
                break;
            }
        }

        //The download task has not started, directly remove the task,
        if(taskInfo != null){
            // The task never reached a worker, so the listener is told about the pause here.
            mTaskInfos.remove(taskInfo);
            if(mDownloadTaskListener != null){
                mDownloadTaskListener.onDownloadPause(taskID);
            }

            // Becomes true only when the waiting queue, running map and delay queue are all empty.
            isPauseAll = isDownloadPuaseAll();
            return 0;
        }
        //Under the task: download is in progress, find the task according to TaskID, and pause in DownloadRun
        else{
            // The map gives the thread id; the matching Pair in mDownloadThreads gives the
            // DownloadRun that owns the DownloadTask.
            if(mCurDownloadTaskInfos != null){
                Iterator<Long> itCurTask = mCurDownloadTaskInfos.keySet().iterator();
                while(itCurTask.hasNext()){
                    Long threadID =itCurTask.next();
                    DownloadTaskInfo tInfo = mCurDownloadTaskInfos.get(threadID);
                    if(tInfo!= null && tInfo.getTaskID().equalsIgnoreCase(taskID) && mDownloadThreads != null){
                        Iterator<Pair<Thread, DownloadRun>> itThread = mDownloadThreads.iterator();

                        while(itThread.hasNext()){
                            Pair<Thread,DownloadRun> p = itThread.next();
                            if(p.first.getId() == threadID){
                                //instruct the thread to finish download
                                p.second.pauseDownload();
                                // Only asks the task to pause; the worker removes it from the
                                // running map once Do returns.
                                return 1;
                            }
                        }
                    }
                }
            }

            //The task was not found, there is a delayed task downloaded
            if(!mDelayTasks.isEmpty()){
                // Reached only when the id is neither waiting nor running.
                Iterator<DownloadTaskInfo> it2 = mDelayTasks.iterator();

                while(it2.hasNext()){
                    tmpTaskInfo = it2.next();
                    if(tmpTaskInfo.getTaskID().equalsIgnoreCase(taskID)){
                        taskInfo = tmpTaskInfo;
                        break;
                    }
                }

                if(taskInfo != null){
                    mDelayTasks.remove(taskInfo);
                    if(mDownloadTaskListener != null){
                        mDownloadTaskListener.onDownloadPause(taskID);
                    }
                    isPauseAll = isDownloadPuaseAll();
                    return 2;
                }
            }

            // The id is in none of the three collections.
            return -1;
        }
    }

    /**
     * Get the total number of tasks, including the download schedule and in the waiting
     */
    public synchronized int getTaskCount(){
        // Excludes the delay queue; for example two waiting and three running tasks give 5.
        int nCount = 0;
        if(mTaskInfos != null){
            nCount+=mTaskInfos.size();
        }

        if(mCurDownloadTaskInfos != null){
            nCount += mCurDownloadTaskInfos.size();
        }

        return nCount;
    }

    /**
     * Get the number of tasks that are currently downloaded
     */
    public synchronized int getCurrentTaskCount(){
        int nCount = 0;
        if(mCurDownloadTaskInfos != null){
            nCount += mCurDownloadTaskInfos.size();
        }

        return nCount;
    }

    public synchronized void pauseAll(){
        // Set first so that each worker leaves its loop after its current Do returns.
        isPauseAll = true;

        Iterator<DownloadTaskInfo> it = mTaskInfos.iterator();
        DownloadTaskInfo info = null;
        while(it.hasNext()){
            info = it.next();
            if(mDownloadTaskListener != null) {
                // The listener is told here about waiting and delayed tasks only; running tasks
                // are only asked to pause.
                mDownloadTaskListener.onDownloadPause(info.getTaskID());
            }
        }

        mTaskInfos.clear();

        if(mDownloadThreads!=null) {
            for (int i = 0; i < mDownloadThreads.size();++i) {
                mDownloadThreads.get(i).second.pauseDownload();
            }

            // After this, getTotalSpeed returns 0 and AddTask can start up to three new workers
            // while paused ones are still returning from Do.
            mDownloadThreads.clear();
        }

        if(!mDelayTasks.isEmpty()){
            info = null;
            it = mDelayTasks.iterator();
            while(it.hasNext()){
                info = it.next();
                if(mDownloadTaskListener != null) {
                    mDownloadTaskListener.onDownloadPause(info.getTaskID());
                }
            }

            mDelayTasks.clear();
        }
    }


    /**
     * Check if the task already exists in the queue
     * @return  the same task exists, return true; otherwise return false
     */
    private synchronized  boolean isExistInTasks(String taskID){
        // The delay queue is not searched, so an id present only there counts as absent.
        boolean flag = false;

        DownloadTaskInfo tmpTaskInfo = null;
        Iterator<DownloadTaskInfo> it = mTaskInfos.iterator();

        while(it.hasNext()){
            tmpTaskInfo = it.next();
            if(tmpTaskInfo.getTaskID().equalsIgnoreCase(taskID)){
                flag = true;
                break;
            }
        }

        if(!flag && mCurDownloadTaskInfos != null && !mCurDownloadTaskInfos.isEmpty()){
            Iterator<Long> itCurTask = mCurDownloadTaskInfos.keySet().iterator();

            while(itCurTask.hasNext()){
                // Each map key is unboxed here before the lookup.
                long threadID = itCurTask.next();
                tmpTaskInfo = mCurDownloadTaskInfos.get(threadID);
                if(tmpTaskInfo!= null && tmpTaskInfo.getTaskID().equalsIgnoreCase(taskID)){
                    flag = true;
                    break;
                }
            }
        }

        return flag;
    }

    @Override
    public void onDownloadFailed(String taskID, String errorMsg){
        // The assert only runs when assertions are enabled; otherwise a null listener is just
        // logged and the event dropped.
        assert(mDownloadTaskListener != null);
        if(mDownloadTaskListener == null){
            Logger.e(TAG, "onDownloadFailed, mDownloadTaskListener is null");
        }else {
            mDownloadTaskListener.onDownloadFailed(taskID, errorMsg);
        }
    }

    @Override
    public void onDownloadSuccessed(String taskID) {
        assert(mDownloadTaskListener != null);
        if(mDownloadTaskListener == null){
            Logger.e(TAG, "onDownloadSuccessed,mDownloadTaskListener is null");
        }else {
            mDownloadTaskListener.onDownloadSuccessed(taskID);
        }
    }

    @Override
    public void onDownloadProgressChange(String taskID, int progress){
        assert(mDownloadTaskListener != null);
        if(mDownloadTaskListener == null){
            Logger.e(TAG, "onDownloadProgressChange,mDownloadTaskListener is null");
        }else {
            mDownloadTaskListener.onDownloadProgressChange(taskID, progress);
        }
    }

    @Override
    public void onDownloadPause(String taskID){
        assert(mDownloadTaskListener != null);
        if(mDownloadTaskListener == null){
            Logger.e(TAG, "onDownloadPause,mDownloadTaskListener is null");
        }else {
            mDownloadTaskListener.onDownloadPause(taskID);
        }
    }

    /**
     * Wait and pause-wait events are not forwarded.
     */
    @Override
    public void onDownloadWait(String taskID){}

    @Override
    public void onDownloadPauseWait(String taskID){
        return;
    }

    @Override
    public void onDownloadSoftUsing(){
        assert(mDownloadTaskListener != null);
        if(mDownloadTaskListener == null){
            Logger.e(TAG, "onDownloadSoftUsing , mDownloadTaskListener is null");
        }else {
            mDownloadTaskListener.onDownloadSoftUsing();
        }
    }


    @Override
    public void onDownloadSpeed(String taskID, int nSpeed){
        assert(mDownloadTaskListener != null);
        if(mDownloadTaskListener == null){
            Logger.e(TAG, "onDownloadSpeed , mDownloadTaskListener is null");
        }else {
            mDownloadTaskListener.onDownloadSpeed(taskID, nSpeed);

            synchronized (downloadSpeeds) {
                // Keyed by the thread that delivers this callback; getTotalSpeed counts the entry
                // only when that thread is in mDownloadThreads.
                downloadSpeeds.put(Thread.currentThread(), nSpeed);
            }
        }
    }


    /**
     * File size events are not forwarded.
     */
    @Override
    public void onDownloadFileSize(String taskID, long nFileSize){

    }

    /**
     * Sums the last speed of each listed worker; workers that reported 120 and 80 plus one with no
     * report yet give 200.
     */
    public synchronized int getTotalSpeed(){
        int totalSpeed = 0;

        synchronized (downloadSpeeds) {
            for (int i = 0; mDownloadThreads != null && i< mDownloadThreads.size(); ++i) {
                if (downloadSpeeds.containsKey(mDownloadThreads.get(i).first)) {
                    totalSpeed += downloadSpeeds.get(mDownloadThreads.get(i).first);
                }
            }
        }
        return totalSpeed;
    }


    /**
     * Delete the current thread from the thread collection
     */
    private void removeCurrentThread(){
        // Runs on the exiting worker with the manager lock held.
        long currentThreadID = Thread.currentThread().getId();
        synchronized (downloadSpeeds) {
            downloadSpeeds.remove(Thread.currentThread());
        }
        int i = 0;

        //The thread exits and pauses all, and the current thread is removed from the thread list
        while(i < mDownloadThreads.size()){
            // Matched by id, so only this worker's Pair is taken out.
            if(mDownloadThreads.get(i).first.getId() == currentThreadID){
                mDownloadThreads.remove(i);
            }
            ++i;
        }

        // When the last worker leaves the list, SmartUpdatePolicy is told to reset its download
        // queue.
        if(mDownloadThreads.isEmpty()){
            SmartUpdatePolicy.getInstance().resetDownloadQueue();
        }
    }

    /**
     * Tasks that failed are added to the Delay queue
     */
    private void pushToDelayQueue(DownloadTaskInfo taskInfo){

        // Callers already hold the manager lock; the queue's own lock is taken as well.
        synchronized (mDelayTasks){
            mDelayTasks.add(taskInfo);
        }
    }


    /**
     * Moves one failed task per call back into the waiting queue, so three delayed tasks need
     * three calls. With no delayed task it only tries to start a worker for tasks already waiting.
     */
    public synchronized void retryDelayTask(){
        if(!mDelayTasks.isEmpty()){
            DownloadTaskInfo tInfo = mDelayTasks.poll();
            if(tInfo != null) {
                mTaskInfos.add(tInfo);
                startNewDownloadWork();
            }
        }else{
            balanceScheduleTask();
        }
    }

    private void balanceScheduleTask(){
        if(mTaskInfos == null || mTaskInfos.isEmpty()){
            return;
        }

        startNewDownloadWork();
    }

    /**
     * Judge whether all download tasks have been suspended
     */
    private boolean isDownloadPuaseAll(){
        // Needs mCurDownloadTaskInfos to be non-null; pause calls it right after taking a task
        // out.
        return (mTaskInfos.isEmpty() && mCurDownloadTaskInfos.isEmpty() && mDelayTasks.isEmpty());
    }

    public synchronized List<DownloadTaskInfo> getAllDownloadTaskInfos(){
        // A new list, in order waiting, running, delayed; the DownloadTaskInfo objects themselves
        // are shared with the queues.
        List<DownloadTaskInfo> allInfos= new ArrayList<DownloadTaskInfo>();

        allInfos.addAll(mTaskInfos);
        if(mCurDownloadTaskInfos != null){
            allInfos.addAll(mCurDownloadTaskInfos.values());
        }
        allInfos.addAll(mDelayTasks);

        return  allInfos;
    }

    public synchronized long getCurDownloadAllFileSize(){
        // Only running tasks count; waiting and delayed tasks add nothing.
        long totalSize = 0;

        if(mCurDownloadTaskInfos != null){
            Iterator<DownloadTaskInfo> it = mCurDownloadTaskInfos.values().iterator();
            while(it.hasNext()){
                DownloadTaskInfo info = it.next();
                totalSize += info.getTotalSize();
            }
        }
        return totalSize;
    }
}
