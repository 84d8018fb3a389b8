/*
 * Extracts a task's zip files one after another and turns the progress of each file into one
 * percentage for the task. execute() first fills in missing sizes from the files on disk. Then,
 * for each zip, it runs a cleanup step, builds a ZipExtractor with this object as its listener,
 * and waits for it to finish. The extractor's callbacks come back here and go through
 * UnzipTaskState before reaching the outer listener, which hears success, pause or failure only
 * from execute(). cancel() can be called from another thread to stop the loop and the running
 * extractor.
 */
package com.zalrivo.mobvdt200.remote.unzip;

import android.util.Log;

import com.zalrivo.mobvdt200.remote.download.DownloadUtils;
import com.zalrivo.mobvdt200.remote.download.UpdateTaskManager;
import com.zalrivo.mobvdt200.remote.unzip.queue.cleanup.ZipCleanupTask;

public class UnzipTask
        implements UnzipListener
{
    private UnzipTaskState taskState = null;
    private UnzipListener listener = null;

    private ZipExtractor extractor = null;
    private volatile boolean cancelled = false;

    private String  deleteMarker = "[DEL]";

    public UnzipTask(UnzipTaskState taskState, UnzipListener listener)
    {
        this.taskState = taskState;
        this.listener = listener;
    }

    public void execute() {
        String taskId = taskState.getTaskId();
        int count = taskState.getZipFiles().size();

        long preDeleteTime = System.currentTimeMillis();


        listener.onStarted(taskId);
        listener.onProgress(taskId, taskState.getPercent());

        // Name of the first local target, passed to every cleanup step; empty when there is none.
        String localFileName = "";
        if ((this.taskState.getLocalFiles() != null) && (this.taskState.getLocalFiles().size() > 0)) {
            localFileName = this.taskState.getLocalFiles().get(0);
        }


        for (int i = 0; (i < count) && (!this.cancelled); ++i)
       {
           String zipFile = this.taskState.getZipFiles().get(i);
           Long   fileSize = this.taskState.getFileSizes().get(i);

           // A size below 1 is replaced by the file's size on disk. setFileSize also recomputes
           // the total, so percentages stay weighted by the real sizes.
           if(fileSize < 1)
           {
               fileSize =  DownloadUtils.getLocalFileSize(zipFile);
               this.taskState.setFileSize(i, fileSize);
           }
       }

        if (this.cancelled) {
            if (this.taskState.getTask() != null) {
                this.taskState.getTask().setErrorCode(UpdateTaskManager.RESULT_ABORTED);
            }

            listener.onPaused(this.taskState.getTaskId());
        } else {
            String zipFile = null;
            boolean success = true;

            // The loop stops at the first zip that does not extract fully, so later files are not
            // attempted.
            for (int i = 0; (i < count) && (!this.cancelled) && (success); ++i) {
                zipFile = this.taskState.getZipFiles().get(i);
                String locFile = this.taskState.getLocalFiles().get(i);



                // The cleanup runs before each extraction.
                extractFile(taskId, preDeleteTime, zipFile, localFileName);
                if ((this.cancelled) || (Thread.currentThread().isInterrupted())) {
                    break;
                }

                Log.i("UnzipTask", "zipFile=" + zipFile + " locFile=" + locFile);

                // extractor is set and cleared under the same lock as cancel(), so cancel()
                // reaches the extractor that is in use.
                synchronized (this) {
                    this.extractor = new ZipExtractor(taskId, zipFile, locFile, this);
                }

                // Must come before extraction, because updatePercent weights the extractor's
                // per-file percentage by this index.
                this.taskState.setCurrentIndex(i);
                success = extractEntry(taskId, zipFile, false, false);
                synchronized (this) {
                    this.extractor = null;
                }
            }


            // Success is judged by the weighted percentage, which reaches 100 when the last file
            // reports completion.
            if (this.taskState.isComplete())
            {
                Log.d("UnzipTask", "Unzip task success!");
                    String zipFile1 = this.taskState.getZipFiles().get(0);
                    zipFile1.substring(0, zipFile1.lastIndexOf('/'));

                    listener.onSuccess(this.taskState.getTaskId());

            }
            else if ((this.cancelled) || (Thread.currentThread().isInterrupted())) {
                Log.d("UnzipTask", "Unzip Task paused! -- " + zipFile);
                if (this.taskState.getTask() != null)
                {
                    this.taskState.getTask().setErrorCode(UpdateTaskManager.RESULT_ABORTED);
                }

                this.listener.onPaused(this.taskState.getTaskId());
            } else {
                // Any other ending, such as an extractor that returned false or threw, is reported
                // as a failure with the timeout code.
                Log.d("UnzipTask", "Unzip Task failed! -- " + zipFile);
                if (this.taskState.getTask() != null)
                {
                    this.taskState.getTask().setErrorCode(UpdateTaskManager.RESULT_TIMEOUT);
                }
                listener.onFailed(taskId);
            }
        }
    }

    /**
     * Runs the current extractor and returns true only when it reports full success; the boolean
     * parameters serve only as working variables. An interrupt marks the task cancelled and sets
     * the thread's interrupt flag again so execute() sees it. Any other exception leaves the
     * result false and sets the timeout code.
     */
    public boolean extractEntry(String taskId, String zipFile, boolean success, boolean failed)
    {
        boolean        result = false;
        try {
            success = this.extractor.extract();
        } catch (InterruptedException e) {
            this.cancelled = true;
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }

        if (failed)
        {
            if( this.taskState.getTask() != null)
            {
                this.taskState.getTask().setErrorCode(UpdateTaskManager.RESULT_TIMEOUT);
            }
        }
        else if (success) {
            Log.d("UnzipTask", "Unzip " + zipFile + "  done = " + (!this.cancelled ? true : false));
            result = true;
        } else {
            int status = this.extractor.getStatus();
            if ((status != 2) && (this.cancelled)) {
            }
        }

        return result;
    }

    /**
     * Applies the cleanup for one zip. preDeleteTime is a copy, so resetting it here does not
     * reach execute(): once two seconds have passed since execute() began, every later file sleeps
     * 80 ms. An interrupt stays set on the thread, and execute() stops on it.
     */
    public void extractFile(String taskId, long preDeleteTime, String zipFile, String localFileName)
    {
        ZipCleanupTask cleaner = new ZipCleanupTask(zipFile, taskId, localFileName);
        cleaner.applyCleanup();

        long curTime = System.currentTimeMillis();
        if (curTime - preDeleteTime >= 2000L) {
            try {
                Thread.sleep(80L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }

            preDeleteTime = System.currentTimeMillis();
        }

        if (Thread.currentThread().isInterrupted())
        {
            this.cancelled = true;
        }
    }

    /**
     * Sets the flag that execute() checks between files and stops the running extractor, if there
     * is one.
     */
    public synchronized void cancel()
    {
        this.cancelled = true;
        if (null != this.extractor)
        {
            this.extractor.cancel();
        }
    }

    @Override
    public void onFailed(String taskId)
    {
            this.listener.onFailed(taskId);

    }

    /**
     * Extractor success counts as 100 percent of the current file. The outer listener's onSuccess
     * comes only from execute(), once the whole task is complete.
     */
    @Override
    public void onSuccess(String taskId)
    {
        this.taskState.updatePercent(100);
        this.listener.onProgress(taskId, this.taskState.getPercent());
    }

    @Override
    public void onPaused(String taskId)
    {
        this.listener.onPaused(taskId);
    }

    /**
     * Converts the extractor's per-file percentage into the task-wide one before forwarding it.
     */
    @Override
    public void onProgress(String taskId, int percent) {
        this.taskState.updatePercent(percent);
        this.listener.onProgress(taskId, this.taskState.getPercent());
    }

    @Override
    public void onStarted(String taskId)
    {
        this.listener.onStarted(taskId);
    }
}
