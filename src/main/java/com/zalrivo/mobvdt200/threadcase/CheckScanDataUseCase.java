/*
 * Wraps the scan-data check as a Task: process renames the running thread and passes the params'
 * context and listener to the shared ScanDataChecker, whose progress reaches callers only through
 * that listener.
 */
package com.zalrivo.mobvdt200.threadcase;

import android.content.Context;

import com.zalrivo.common.task.Task;

public class CheckScanDataUseCase extends Task<CheckScanDataUseCase.CheckScanParams, Task.Result> {
    @Override
    protected void process(CheckScanParams params) {
        Thread.currentThread().setName("CheckScanDataUseCase");
        // The checker keeps the first context and listener it was given, so params from later runs
        // are ignored.
        ScanDataChecker.getInstance(params.getContext(), params.getListener()).runCheck();
    }

    public static class CheckScanParams implements Task.Params {
        private Context context;
        private ScanDataChecker.CheckListener listener;

        public CheckScanParams(Context context, ScanDataChecker.CheckListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public ScanDataChecker.CheckListener getListener() {
            return listener;
        }

        public Context getContext() {
            return context;
        }
    }
}
