/*
 * Holds the zip files of one unzip task with their sizes and targets, and keeps an overall
 * percentage weighted by size.
 */
package com.zalrivo.mobvdt200.remote.unzip;

import com.zalrivo.mobvdt200.remote.download.MsuDownloadTask;

import java.util.ArrayList;

public class UnzipTaskState
{
    private ArrayList<String> zipFiles;
    private ArrayList<String> localFiles;
    private ArrayList<Long> fileSizes;
    private long totalBytes = 0L;
    private int currentIndex;
    private int percent = 0;
    private String taskId;
    private MsuDownloadTask task;
    private boolean        finished;

    public UnzipTaskState(ArrayList<String> zipFiles, ArrayList<Long> fileSizes, ArrayList<String> localFiles, String taskId, MsuDownloadTask task)
    {
        this.zipFiles = zipFiles;
        this.fileSizes = fileSizes;

        this.totalBytes = 0L;

        // Each size must be non-null; totalBytes is the weight base for updatePercent.
        for (Long lFileSize : this.fileSizes) {
            this.totalBytes += lFileSize.longValue();
        }

        this.localFiles = localFiles;
        this.taskId = taskId;
        this.task = task;

        this.finished = false;
    }

    public ArrayList<String> getZipFiles() {
        return this.zipFiles;
    }
    public ArrayList<Long> getFileSizes() {
        return this.fileSizes;
    }

    /**
     * The total is recomputed from scratch after the size is replaced.
     */
    public void setFileSize(int index, long lFileSize){
        fileSizes.set(index, lFileSize);
        this.totalBytes = 0L;

        for (Long lSize : this.fileSizes) {
            this.totalBytes += lSize.longValue();
        }

    }
    public ArrayList<String> getLocalFiles() {
        return this.localFiles;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    public int getPercent()
    {
        return this.percent;
    }

    /**
     * Completion is read from the percentage alone.
     */
    public boolean isComplete()
    {
        return 100 == this.percent;
    }

    public MsuDownloadTask getTask() {
        return this.task;
    }

    /**
     * Counts every file before currentIndex as 100 percent and adds the current file's share.
     * Example: sizes 300 and 700, index 1, percent 50 give 100·300 + 700·50 = 65000, and 65000 /
     * 1000 is 65. A total of zero bytes gives 0.
     */
    public void updatePercent(int percent)
    {
        long curProgress = 0L;
        for (int i = 0; i < this.currentIndex; ++i) {
            curProgress += 100L * this.fileSizes.get(i).longValue();
        }

        curProgress += this.fileSizes.get(this.currentIndex).longValue() * percent;

        if (this.totalBytes > 0L) {
            this.percent = ((int)(curProgress / this.totalBytes));
        }
        else
        {
            this.percent = 0;
        }
    }
}
