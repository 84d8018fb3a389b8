/*
 * Hands out one process-wide cached thread pool through a lazily created singleton; getInstance
 * and getExecutor are both synchronized, so concurrent first calls still create a single instance
 * and a single pool.
 */
package com.zalrivo.mobvdt200.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorManager {
    private static ExecutorManager instance = null;
    private static ExecutorService executor = null;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
   
    public static synchronized ExecutorManager getInstance() {
        if (instance == null) {
            instance = new ExecutorManager();
        }
        return instance;
    }
   
    private ExecutorManager() {
    }
   
    public synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // A cached pool creates threads on demand and reuses idle ones, with no cap on
            // concurrent tasks.
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
