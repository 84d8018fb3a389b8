/*
 * Keeps one in-memory budget of storage space and uses it to decide whether download and unzip
 * tasks may start, must wait or fail. The budget is the free space on the SD card path minus a 500
 * MB reserve, and it is re-read from disk only while neither running queue holds a task. In
 * between, each admitted task subtracts a reservation and each pause, failure or finish adds space
 * back. For each task a pair records the bytes reserved for the download and for its unpacked
 * output, so checkDownloadPolicy has to run before checkUnzipPolicy, and every stop has to be
 * reported through the matching do...Policy method. Most changes to this shared state happen under
 * the instance's monitor.
 */
package com.zalrivo.mobvdt200.diagnose.net.download;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.zalrivo.common.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class SmartUpdatePolicy {

    public static final String TAG = "SmartUpdatePolicy";
    /**
     * Results of checkDownloadPolicy and checkUnzipPolicy: FAIL is returned only when nothing else
     * is running, so no later release can make room.
     */
    public static final int POLICY_GO = 0;
    public static final int POLICY_WAIT = 1;
    public static final int POLICY_FAIL = -1;
    public static final int POLICY_NONE = -2;
    /**
     * Compared with UpdateInfo.getSmartPolicyState(): value 1 drops both the download and the
     * unpack size from the requirement, value 2 drops only the unpack size, and any other value
     * counts both.
     */
    public static final int NEED_CONSIDER_ALL = 0;
    public static final int NO_NEED_CONSIDER_ALL = 1;
    public static final int NO_NEED_CONSIDER_INSTALL_SIZE = 2;
    public static final long SIZE_K = 1024;
    public static final long SIZE_M = SIZE_K * 1024;
    public static final long SIZE_G = SIZE_M * 1024;
    /**
     * Size bands used by getUnzipSizeEstimate to pick an expansion factor.
     */
    public static final double TASK_SIZE_LARGE = SIZE_G * 1.0d;
    public static final double TASK_SIZE_SMALL = ((double) SIZE_M) * 100;
    public static final double TASK_SIZE_MIDDL = ((double) SIZE_M) * 500;
    public static final double TASK_SIZE_SUPER = SIZE_G * 1.5d;
    private static SmartUpdatePolicy mInstance;
    /**
     * Bytes held back from the disk's free space whenever the budget is re-read, so admitted tasks
     * cannot plan to fill the card.
     */
    private final long mRemainSpace = 500 * SIZE_M;
    /**
     * Task IDs currently downloading or unzipping; a non-empty queue stops syncAvailableCapacity
     * from re-reading the disk.
     */
    private Vector<String> mDownloadRunnings;
    private Vector<String> mUnzipRunnings;
    /**
     * Per task ID: first is the bytes reserved for the rest of the download, second is the bytes
     * reserved for unpacking.
     */
    private Map<String, Pair<Double, Double>> mUpdateSpaceRequirement;
    /**
     * Cached size of the installed version per task, filled on first use and emptied only by
     * reset().
     */
    private Map<String, Double> mLocalVersionSize;

    /**
     * Remaining budget in bytes; it drops as tasks are admitted and can go negative when free
     * space is under the 500 MB reserve.
     */
    private double mCurrentFreeCapicity;

    private SmartUpdatePolicy() {
        mLocalVersionSize = new HashMap<>();
        mUpdateSpaceRequirement = new HashMap<>();
        mDownloadRunnings = new Vector<String>();
        mUnzipRunnings = new Vector<String>();
    }


    /**
     * Created on the first call, after which every caller shares the same budget and queues.
     */
    public static SmartUpdatePolicy getInstance() {
        if (mInstance == null) {
            mInstance = new SmartUpdatePolicy();
        }
        return mInstance;
    }

    /**
     * [计算虚拟空间占用]
     */
    private float getUnzipSizeEstimate(long downloadSize) {
        // Unpack size estimated from the download size: under 100 MB ×3, 100–500 MB ×3, 500 MB–1
        // GB ×3.5, 1–1.5 GB ×3.2, 1.5 GB and above ×2.5. For example, 200 MB gives 600 MB and 600
        // MB gives 2100 MB. The larger bands are tested first, so the ranges do not overlap.
        if (downloadSize < TASK_SIZE_SMALL) {
            return downloadSize * 3f;
        } else if (downloadSize >= TASK_SIZE_SUPER) {
            return downloadSize * 2.5f;
        } else if (downloadSize >= TASK_SIZE_LARGE) {
            return downloadSize * 3.2f;
        } else if (downloadSize >= TASK_SIZE_MIDDL) {
            return downloadSize * 3.5f;
        } else {
            return downloadSize * 3f;
        }

    }


    /**
     * Adds the ID at most once, so a repeated admission does not inflate getRunningCounts().
     */
    private void pushQueue(Vector<String> taskQueue, String taskID) {
        if (!taskQueue.contains(taskID))
            taskQueue.add(taskID);
    }

    /**
     * Removes the ID if present and does nothing for an unknown ID.
     */
    private void popQueue(Vector<String> taskQueue, String taskID) {
        if (taskQueue.size() > 0 && taskQueue.contains(taskID)) {
            taskQueue.remove(taskID);
        }
    }

    /**
     * Bytes available on the SD card path, or 0 when external storage is not mounted.
     */
    public double getFreeSpace() {
        double space = 0;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = new File(FileUtils.getSdCardPath());
            StatFs stat = new StatFs(path.toString());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Multiplied as a double, so a large block count cannot overflow a long.
            space = blockSize * (double) availableBlocks;
        }
        return space;
    }

    private int getRunningCounts() {
        return mDownloadRunnings.size() + mUnzipRunnings.size();
    }

    /**
     * While tasks run, their reservations are held only in the budget, so re-reading the disk then
     * would discard them; the refresh happens only when both queues are empty.
     */
    private synchronized void syncAvailableCapacity() {
        if (getRunningCounts() == 0) {
            double totalRemainSpace = getFreeSpace();
            mCurrentFreeCapicity = totalRemainSpace - mRemainSpace;
        }
    }

    /**
     * Sums the lengths of the task's local files that exist; missing files add 0, and a null task
     * or null path list gives 0.
     */
    public long checkDownloadedSize(DownloadTaskInfo referedTask) {
        long checkResult = 0;
        if (referedTask == null
                || referedTask.getLocPath() == null) {
            return checkResult;
        }

        for (String locPath : referedTask.getLocPath()) {

            File checkFile = new File(locPath);
            if (checkFile.exists()) {
                checkResult += checkFile.length();
            }
        }
        return checkResult;

    }


    /**
     * consideredSpace is subtracted from the total size, so passing the bytes already on disk
     * reserves only the rest of the download. pendingTask must be non-null.
     */
    public int checkDownloadPolicy(DownloadTaskInfo pendingTask,
                                   long consideredSpace) {
        syncAvailableCapacity();

        String taskID = pendingTask.getTaskID();
        // Example: a 200 MB task with 50 MB on disk needs 150 MB to download plus the 600 MB
        // unpack estimate, 750 MB in total.
        double essentialSpace = pendingTask.getTotalSize()
                - consideredSpace;
        double adjacentSpace = getUnzipSizeEstimate(pendingTask
                .getTotalSize());
        UpdateInfo updateRefer = pendingTask.getUpdateBean();
        if (updateRefer != null) {
            if (updateRefer.getSmartPolicyState() == NO_NEED_CONSIDER_ALL) {
                essentialSpace = 0.0d;
                adjacentSpace = 0.0d;
            } else if (updateRefer.getSmartPolicyState() == NO_NEED_CONSIDER_INSTALL_SIZE) {
                adjacentSpace = 0.0d;
            }
        }
        double allRequirement = essentialSpace + adjacentSpace;

        synchronized (this) {
            // When the budget covers the whole requirement, it is reserved at once and the split
            // is recorded for the unzip check and for paybacks.
            if (mCurrentFreeCapicity >= allRequirement) {
                mCurrentFreeCapicity -= allRequirement;
                pushQueue(mDownloadRunnings, taskID);
                Pair<Double, Double> spaceRequire = new Pair<Double, Double>(
                        essentialSpace, adjacentSpace);
                mUpdateSpaceRequirement.put(taskID, spaceRequire);
                return POLICY_GO;
            } else {
                // Nothing else running: the local version may be replaced, so its size counts as free
                if (getRunningCounts() == 0
                        && mCurrentFreeCapicity >= essentialSpace) {
                    // The installed version's size is cached per task, so a retry does not walk
                    // its files again.
                    UpdateInfo checkInfo = pendingTask.getUpdateBean();
                    if (checkInfo != null && !TextUtils
                            .isEmpty(checkInfo.getLocalPath())) {
                        double localVersionSize;
                        if (mLocalVersionSize.keySet().contains(taskID)) {
                            localVersionSize = mLocalVersionSize
                                    .get(taskID);
                        } else {
                            localVersionSize = getLocalVersionDirctorySize(
                                    checkInfo);
                        }
                        mLocalVersionSize.put(taskID, localVersionSize);

                        double possibleSpace = mCurrentFreeCapicity
                                + localVersionSize;
                        // With free budget plus installed size above the requirement, the whole
                        // remaining budget is handed to this task by setting it to 0.
                        if (possibleSpace > allRequirement) {
                            mCurrentFreeCapicity = 0.0;
                            pushQueue(mDownloadRunnings, taskID);
                            Pair<Double, Double> spaceRequire = new Pair<Double, Double>(
                                    essentialSpace, adjacentSpace);
                            mUpdateSpaceRequirement.put(taskID,
                                    spaceRequire);
                            return POLICY_GO;
                        }
                    }
                }

                // A refused task is recorded with nothing reserved, so a later payback for it
                // returns nothing.
                Pair<Double, Double> spaceRequire = new Pair<Double, Double>(
                        0.0, 0.0);
                mUpdateSpaceRequirement.put(taskID, spaceRequire);
                // With other tasks running, space may come back when they stop, so the caller is
                // told to wait rather than fail.
                return getRunningCounts() == 0 ? POLICY_FAIL : POLICY_WAIT;
            }
        }
    }

    /**
     * The local path may list several comma-separated paths; their sizes are added together.
     * Callers check that the path is not empty first.
     */
    private double getLocalVersionDirctorySize(UpdateInfo referInfo) {
        String localVersionDir = referInfo.getLocalPath();
        String[] dirEntry = localVersionDir.split(",");
        double dirSize = 0;
        double pathSize;
        for (String path : dirEntry) {
            pathSize = FileUtils.getFileSize(new File(path));
            Log.d(TAG, "文件" + path + "的大小为：" + pathSize);
            dirSize += pathSize;
        }
        Log.d(TAG, "占用总空间：" + dirSize);
        return dirSize;
    }

    /**
     * Gives back the unused part of a stopped download's reservation and leaves the task recorded
     * with its download bytes still owed and no unpack reservation.
     */
    private void paybackSpaceOnDownloading(DownloadTaskInfo checkTask) {
        if (checkTask != null) {
            String taskID = checkTask.getTaskID();
            long dlSize = checkDownloadedSize(checkTask);
            // Bytes still to download now, recomputed from the files on disk.
            double essentSize = checkTask.getTotalSize() - dlSize;
            double adjacentSize = getUnzipSizeEstimate(checkTask.getTotalSize());
            synchronized (this) {
                Pair<Double, Double> spacePair = mUpdateSpaceRequirement
                        .get(taskID);
                double needPayBack = spacePair == null ? 0 : spacePair.second;
                // The refund is capped at what was reserved. With no record nothing is refunded:
                // 200 MB total, 100 MB on disk and 150 MB reserved give min(100, 150) = 100 MB.
                essentSize = spacePair == null ? 0 : Math.min(essentSize, spacePair.first);
                double myLocalVer;
                UpdateInfo updinfo = checkTask.getUpdateBean();
                if (updinfo != null
                        && !TextUtils.isEmpty(updinfo.getLocalPath())) {
                    if (mLocalVersionSize.keySet().contains(taskID)) {
                        myLocalVer = mLocalVersionSize.get(taskID);
                    } else {
                        myLocalVer = getLocalVersionDirctorySize(updinfo);
                    }
                    mLocalVersionSize.put(taskID, myLocalVer);
                    // When an installed version exists, its size minus the unpack estimate is
                    // credited with the download refund, and nothing is credited if it is not
                    // larger than the estimate.
                    if (myLocalVer > adjacentSize) {
                        mCurrentFreeCapicity += essentSize + myLocalVer
                                - adjacentSize;
                    }

                } else {
                    // Without an installed version, the refund is the unused download bytes plus
                    // the whole unpack reservation: 100 + 600 = 700 MB in the example above.
                    mCurrentFreeCapicity += essentSize + needPayBack;
                }
                popQueue(mDownloadRunnings, taskID);
                // Popping first lets the budget be re-read from disk if this was the last running
                // task.
                syncAvailableCapacity();
                Pair<Double, Double> reqPair = new Pair<Double, Double>(
                        essentSize, 0.0);
                mUpdateSpaceRequirement.put(taskID, reqPair);
            }
        }

    }

    /**
     * Failure and pause are handled the same way, both refunding through
     * paybackSpaceOnDownloading.
     */
    public void doDownloadFailPolicy(DownloadTaskInfo checkTask) {
        paybackSpaceOnDownloading(checkTask);
    }

    public void doDownloadPausePolicy(DownloadTaskInfo checkTask) {
        paybackSpaceOnDownloading(checkTask);
    }

    /**
     * The download bytes are now on disk, so only the unpack reservation is kept for
     * checkUnzipPolicy. The budget is not changed.
     */
    public void doDownloadDonePolicy(String taskID) {
        synchronized (this) {
            popQueue(mDownloadRunnings, taskID);
            if (mUpdateSpaceRequirement.containsKey(taskID)) {
                Pair<Double, Double> spacePair = mUpdateSpaceRequirement
                        .get(taskID);
                Pair<Double, Double> reqPair = new Pair<Double, Double>(0.0,
                        spacePair.second);
                mUpdateSpaceRequirement.put(taskID, reqPair);
            }
        }

    }

    /**
     * Returns the unpack reservation of a task whose download had completed. The recorded pair is
     * left as it is.
     */
    public void doDownloadFinishPausePolicy(String taskID) {
        synchronized (this) {
            if (mUpdateSpaceRequirement.containsKey(taskID)) {
                Pair<Double, Double> spacePair = mUpdateSpaceRequirement
                        .get(taskID);
                mCurrentFreeCapicity += spacePair.second;
                popQueue(mDownloadRunnings, taskID);
                syncAvailableCapacity();
            }
        }

    }

    /**
     * A null info is admitted without any check. Otherwise the task must have a record from
     * checkDownloadPolicy, or the result is FAIL.
     */
    public int checkUnzipPolicy(UpdateInfo checkInfo) {
        synchronized (this) {
            if (checkInfo == null) {
                return POLICY_GO;
            }

            long consumeSize = checkInfo.getTotalSize();
            double requireAdjecentSpace = getUnzipSizeEstimate(consumeSize);
            if (checkInfo != null) {
                if (checkInfo.getSmartPolicyState() == NO_NEED_CONSIDER_ALL) {
                    consumeSize = 0L;
                    requireAdjecentSpace = 0.0;
                } else if (checkInfo.getSmartPolicyState() == NO_NEED_CONSIDER_INSTALL_SIZE) {
                    requireAdjecentSpace = 0.0;
                }
            }
            String taskID = checkInfo.getId();
            synchronized (this) {
                Pair<Double, Double> spacePair = mUpdateSpaceRequirement
                        .get(taskID);
                if (spacePair == null) {
                    return POLICY_FAIL;
                }
                double preParedSize = spacePair.second;
                // The unpack reservation is compared with the download size, not with the
                // estimate: a 600 MB reservation for a 200 MB package goes ahead without touching
                // the budget.
                if (preParedSize >= consumeSize) {
                    pushQueue(mUnzipRunnings, taskID);
                    return POLICY_GO;
                } else {
                    syncAvailableCapacity();
                    // Only the shortfall over what is already reserved is taken from the budget.
                    // For example, with 0 reserved, a 600 MB estimate and a 1 GB budget, 400 MB is
                    // left and the record's second becomes 600 MB.
                    if (mCurrentFreeCapicity >= requireAdjecentSpace) {
                        mCurrentFreeCapicity -= requireAdjecentSpace - preParedSize;
                        spacePair = new Pair<Double, Double>(spacePair.first,
                                requireAdjecentSpace);
                        mUpdateSpaceRequirement.put(taskID, spacePair);
                        pushQueue(mUnzipRunnings, taskID);
                        return POLICY_GO;
                    } else {
                        return POLICY_WAIT;
                    }
                }
            }
        }
    }

    /**
     * Returns the unpack reservation plus a caller-given amount to the budget and records that
     * amount as the task's first value, with no unpack reservation left.
     */
    private void doStopPolicyOnUnzipping(String taskID, double assistDeposite) {
        synchronized (this) {
            popQueue(mUnzipRunnings, taskID);
            if (mUpdateSpaceRequirement.containsKey(taskID)) {

                Pair<Double, Double> spacePair = mUpdateSpaceRequirement
                        .get(taskID);
                mCurrentFreeCapicity += spacePair.second + assistDeposite;
                Pair<Double, Double> reqPair = new Pair<Double, Double>(
                        assistDeposite, 0.0);
                mUpdateSpaceRequirement.put(taskID, reqPair);
            }
            syncAvailableCapacity();
        }

    }

    /**
     * Pause and failure during unpacking share the same refund path.
     */
    public void doUnzipPausePolicy(String taskID, long assistDeposite) {
        doStopPolicyOnUnzipping(taskID, assistDeposite);
    }

    public void doUnzipFailPolicy(String taskID, long assistDeposite) {
        doStopPolicyOnUnzipping(taskID, assistDeposite);

    }

    /**
     * Credits only the caller-given amount and drops the task's record, so any remaining unpack
     * reservation comes back through the disk re-read once both queues are empty.
     */
    public void doUnzipFinishPolicy(String taskID, long assistDeposite) {
        synchronized (this) {
            popQueue(mUnzipRunnings, taskID);
            mCurrentFreeCapicity += assistDeposite;
            Log.d(TAG, taskID + "解压成功，返还空间=");
            mUpdateSpaceRequirement.remove(taskID);
            syncAvailableCapacity();
        }

    }

    /**
     * Clears all tracking, then the sync re-reads the disk because both queues are now empty.
     */
    public void reset() {
        synchronized (this) {
            mUpdateSpaceRequirement.clear();
            mDownloadRunnings.clear();
            mUnzipRunnings.clear();
            mLocalVersionSize.clear();
            syncAvailableCapacity();
        }
    }

    /**
     * Leaves reservations recorded; the budget is refreshed only if the unzip queue is also empty.
     */
    public void resetDownloadQueue() {
        synchronized (this) {
            mDownloadRunnings.clear();
            syncAvailableCapacity();
        }
    }

    /**
     * Leaves reservations recorded; the budget is refreshed only if the download queue is also
     * empty.
     */
    public void resetUnzipQueue() {
        synchronized (this) {
            mUnzipRunnings.clear();
            syncAvailableCapacity();
        }
    }
}
