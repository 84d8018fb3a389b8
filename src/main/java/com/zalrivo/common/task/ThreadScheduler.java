/*
 * Scheduler that runs work on a bounded thread pool and delivers results and failures to callbacks
 * on the Android main thread through a Handler.
 */
package com.zalrivo.common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadScheduler implements Scheduler {

    private Handler mainHandler = null;
    private ThreadPoolExecutor executor = null;

    public ThreadScheduler() {
        // The pool has 6 core threads, 16 threads at most and a queue of 12. Extra threads start
        // only once the queue is full, and with 16 busy and 12 queued, a further execute is
        // rejected.
        executor = new ThreadPoolExecutor(6, 16, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(12));
        mainHandler = new Handler(Looper.getMainLooper());
    }
    
    public void execute(Runnable runnable) {
        if (null != runnable) {
            executor.execute(runnable);
        }
    }

    @Override
    public <P extends Task.Result> void postResult(final P result, final Task.Callback<P> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null callback is skipped on the main thread, so the result is dropped.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    @Override
    public <P extends Task.Result> void postFailure(final Task.Failure failure, final Task.Callback<P> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(failure);
                }
            }
        });
    }
}
