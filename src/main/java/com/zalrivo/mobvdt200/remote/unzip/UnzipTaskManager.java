/*
 * Queues archive-extraction jobs and runs them one at a time on a single background worker thread,
 * reporting progress through an UnzipListener. addTask puts a job in the waiting queue and starts
 * a worker only if none exists. The worker moves each job from the waiting queue into the running
 * map, runs it as an UnzipTask, and removes it when it finishes. removeTask drops a job from the
 * waiting or paused queue, or cancels the worker running it. Every listener event goes through the
 * manager to the listener most recently passed to getInstance, and all shared queues are changed
 * only while holding the manager's monitor.
 */
package com.zalrivo.mobvdt200.remote.unzip;

import android.util.Pair;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.remote.download.MsuDownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 版本解压任务管理类
 */
public class UnzipTaskManager implements UnzipListener {
    private static final String TAG = UnzipTaskManager.class.getSimpleName();
    /**
     * 该类单例对象
     */
    private static volatile UnzipTaskManager instance = null;
    /**
     * 解压任务等待队列
     */
    private LinkedBlockingQueue<UnzipTaskState> waitingTasks = new LinkedBlockingQueue<UnzipTaskState>();
    /**
     * 解压任务执行线程
     */
    private List<Pair<Thread, UnzipWorker>> threads;
    /**
     * 解压任务监听器
     */
    private UnzipListener listener = null;

    /**
     * 管理器空闲状态标志，多线程同步变量
     */
    private volatile boolean idle = false;
    /**
     * 正在运行的任务列表
     */
    private Map<UnzipTaskState, Thread> runningTasks = new HashMap<UnzipTaskState, Thread>();
    /**
     * 已暂停的任务列表
     */
    private LinkedBlockingQueue<UnzipTaskState> pausedTasks = new LinkedBlockingQueue<UnzipTaskState>();

    /**
     * 构造函数
     */
    private UnzipTaskManager() {
    }

    /**
     * 获取UnzipTaskManager类单例对象的方法
     *
     * @param listener 版本解压监听器
     * @return 类的单例对象
     */
    public static UnzipTaskManager getInstance(UnzipListener listener) {
        // Double-checked locking; the volatile instance field lets the first, unlocked null check
        // see a fully built object.
        if (instance == null) {
            synchronized (UnzipTaskManager.class) {
                if (instance == null) {
                    instance = new UnzipTaskManager();
                }
            }
        }
        // Every call replaces the listener, so the last caller receives all later events,
        // including those from jobs that are already running.
        instance.listener = listener;
        return instance;
    }


    /**
     * 增加新的解压任务
     *
     * @param zipPaths         解压包的路径（含文件名）集合
     * @param zipSizes         解压包大小集合
     * @param unzipPaths       解压包中的文件，待解压到的文件路径集合
     * @param taskId           任务Id
     * @param task             所属的 MsuDownloadTask
     * @return 若任务正确添加，则返回true，否则返回false
     */
    public synchronized boolean addTask(ArrayList<String> zipPaths, ArrayList<Long> zipSizes, ArrayList<String> unzipPaths, String taskId, MsuDownloadTask task) {
        assert (zipPaths != null && unzipPaths != null && zipPaths.size() == unzipPaths.size());

        // Repeats the assert as a real check, so bad input is rejected even when assertions are
        // disabled.
        if (zipPaths == null || unzipPaths == null || zipPaths.size() != unzipPaths.size()) {
            Logger.e(TAG, "AddTask fail");
            return false;
        }
        // Cleared before the job is queued so that a worker loop checking idle keeps running until
        // this job has been taken.
        idle = false;
        Logger.info(TAG, "extsd " + "添加解压任务  strTaskID=" + taskId + " vctZips[0]=" + zipPaths.get(0) + " vctZipSize[0]=" + zipSizes.get(0) + " vctExtractFolders[0]=" + unzipPaths.get(0));
        // Ids are compared ignoring case, and only waiting and running jobs count, so a paused job
        // with the same id does not block re-adding it.
        if (containsTask(taskId)) {
            return false;
        }

        waitingTasks.add(new UnzipTaskState(zipPaths, zipSizes, unzipPaths, taskId, task));
        if (threads == null) {
            threads = new ArrayList<Pair<Thread, UnzipWorker>>();
        }
        /*
         * 单次仅开启一个解压任务的执行线程
         */
        if (threads.size() < 1) {
            startWorker();
        }
        return true;
    }

    /**
     * 开启任务执行线程
     */
    private void startWorker() {
        UnzipWorker worker = new UnzipWorker();
        Thread thread = new Thread(worker);
        thread.setName("Thread-unzip" + thread.getId());
        Pair<Thread, UnzipWorker> pair = new Pair<Thread, UnzipWorker>(thread, worker);
        threads.add(pair);
        thread.start();
    }

    /**
     * 判断解压任务管理器是否空闲
     *
     * @return 当等待队列、正在运行的任务列表、已暂停的任务列表同时为空时，解压任务管理器为空闲状态，返回true，否则返回false
     */
    private boolean isIdle() {
        return waitingTasks.isEmpty() && runningTasks.isEmpty() && pausedTasks.isEmpty();
    }

    /**
     * 通过任务ID，移除等待或已暂停的解压任务，或取消正在执行的解压任务
     *
     * @param taskId 删除任务的Id
     * @return 成功删除后:
     * 1. 若任务正在执行，返回1；
     * 2. 若任务已暂停，返回2；
     * 3. 若任务尚未被执行，返回0，并将其从等待队列中移除；
     * 失败时，返回负值
     */
    public synchronized int removeTask(String taskId) {
        // Stays -1 when the id is found in no collection, which the caller sees as failure.
        int status = -1;
        UnzipTaskState state = null;
        for (UnzipTaskState curState : waitingTasks) {
            if (curState.getTaskId().equalsIgnoreCase(taskId)) {
                state = curState;
                break;
            }
        }

        if (state != null) {
            // A waiting job has not started, so the manager itself reports it as paused.
            waitingTasks.remove(state);
            status = 0;
            listener.onPaused(taskId);
            // Recomputed so that, once nothing is left anywhere, the worker loop stops at its next
            // check.
            idle = isIdle();
        } else {
            // check running tasks
            Thread thread = null;
            for (UnzipTaskState curState : runningTasks.keySet()) {
                if (curState.getTaskId().equalsIgnoreCase(taskId)) {
                    state = curState;
                    thread = runningTasks.get(curState);
                    break;
                }
            }
            if (state != null) {
                for (Pair<Thread, UnzipWorker> pair : threads) {
                    // The running map stores the thread, so the worker to cancel is found by
                    // matching thread ids in the worker list.
                    if (pair.first.getId() == thread.getId()) {
                        pair.second.cancel();
                        break;
                    }
                }
                // The job stays in the running map; the worker removes it once execution returns
                // or the abort is seen.
                status = 1;
            } else {
                if (!pausedTasks.isEmpty()) {
                    for (UnzipTaskState curState : pausedTasks) {
                        if (curState.getTaskId().equalsIgnoreCase(taskId)) {
                            state = curState;
                            break;
                        }
                    }
                    if (state != null) {
                        pausedTasks.remove(state);
                        status = 2;
                        listener.onPaused(taskId);
                        idle = isIdle();
                    }
                }
            }
        }

        return status;
    }

    /**
     * 判断等待队列和正在运行的任务列表中是否包含指定ID的任务状态
     *
     * @param taskId 目标任务Id
     * @return 若包含指定ID的任务，则返回true，否则返回false
     */
    private synchronized boolean containsTask(String taskId) {
        boolean exists = false;
        if (waitingTasks != null) {
            for (UnzipTaskState state : waitingTasks) {
                if (state.getTaskId().equalsIgnoreCase(taskId)) {
                    exists = true;
                    break;
                }
            }
        }
        if (!exists && runningTasks != null && !runningTasks.isEmpty()) {
            for (UnzipTaskState state : runningTasks.keySet()) {
                if (state.getTaskId().equalsIgnoreCase(taskId)) {
                    exists = true;
                    break;
                }
            }
        }

        return exists;
    }

    /**
     * UnzipTask reports to the manager, because the worker passes instance when creating it, and
     * each callback here forwards to the external listener.
     */
    @Override
    public void onFailed(String strTaskID) {
        assert (listener != null);
        if (listener == null) {
            Logger.e(TAG, "onDownloadFailed,mDownloadTaskListener is null");
        } else {
            listener.onFailed(strTaskID);
        }
    }

    @Override
    public void onSuccess(String strTaskID) {
        assert (listener != null);
        if (listener == null) {
            Logger.e(TAG, "onDownloadSuccessed,mDownloadTaskListener is null");
        } else {
            listener.onSuccess(strTaskID);
        }
    }

    @Override
    public void onProgress(String strTaskID, int percent) {
        assert (listener != null);
        if (listener == null) {
            Logger.e(TAG, "onDownloadProgressChange,mDownloadTaskListener is null");
        } else {
            listener.onProgress(strTaskID, percent);
        }
    }

    @Override
    public void onPaused(String strTaskID) {
        assert (listener != null);
        if (listener == null) {
            Logger.e(TAG, "onUnzipPause,mDownloadTaskListener is null");
        } else {
            listener.onPaused(strTaskID);
        }
    }

    @Override
    public void onStarted(String strTaskID) {
        assert (listener != null);
        if (listener == null) {
            Logger.e(TAG, "onUnzipRun,mDownloadTaskListener is null");
        } else {
            listener.onStarted(strTaskID);
        }
    }

    /**
     * 将当前工作线程移除
     */
    private synchronized void removeCurrentWorker() {
        // Matches entries by the calling thread's id, so this must run on the worker thread that
        // is exiting.
        for (int i = 0; i < threads.size(); i++) {
            if (threads.get(i).first.getId() == Thread.currentThread().getId()) {
                threads.remove(i);
            }
        }
        if (threads.isEmpty()) {
        }
    }

    /**
     * 解压任务执行线程
     */
    private class UnzipWorker implements Runnable {
        /**
         * 当前线程所执行的任务
         */
        private UnzipTask currentExecutor;
        /**
         * 是否中止
         */
        private volatile boolean cancelled;

        /**
         * Loops while the manager is not idle, taking one job per pass, and leaves when the
         * waiting queue is empty or idle becomes true.
         */
        @Override
        public void run() {
            while (!idle) {
                // Reset for each job so a cancel aimed at the previous job does not abort this
                // one.
                cancelled = false;
                UnzipTaskState state = null;

                synchronized (UnzipTaskManager.this) {
                    // take the next waiting task, if any
                    state = waitingTasks.peek();
                    if (state != null) {
                        // Peek and poll both happen under the manager's lock, so removeTask cannot
                        // take the same job between them.
                        waitingTasks.poll();
                        runningTasks.put(state, Thread.currentThread());
                    }
                }

                // A cancel() that arrives after the task is taken but before an executor exists is
                // reported as paused, and the task is not run.
                // cancel() locks this worker as well, so it either sees the new executor or
                // has already set cancelled.
                boolean aborted;
                synchronized (this) {
                    aborted = cancelled;
                    if (!aborted && state != null) {
                        currentExecutor = new UnzipTask(state, instance);
                    }
                }
                if (aborted) {
                    // task aborted before it started to execute
                    if (state != null) {
                        synchronized (UnzipTaskManager.this) {
                            runningTasks.remove(state);
                        }
                        listener.onPaused(state.getTaskId());
                    }
                } else if (state != null) {
                    // Runs outside the manager's lock, so addTask and removeTask stay usable while
                    // a long extraction is in progress.
                    currentExecutor.execute();
                    synchronized (UnzipTaskManager.this) {
                        currentExecutor = null;
                        runningTasks.remove(state);
                    }
                } else {
                    // An empty queue ends the loop even if idle is still false.
                    break;
                }
            }
            // A job may have been added after the last poll while this worker was still listed, so
            // addTask would not have started a new one; a fresh worker is started here so that job
            // is not left waiting.
            synchronized (UnzipTaskManager.this) {
                removeCurrentWorker();
                if (!waitingTasks.isEmpty()) {
                    startWorker();
                }
            }
        }

        /**
         * 取消当前任务
         */
        public synchronized void cancel() {
            cancelled = true;
            if (currentExecutor != null) {
                currentExecutor.cancel();
            }
        }
    }
}
