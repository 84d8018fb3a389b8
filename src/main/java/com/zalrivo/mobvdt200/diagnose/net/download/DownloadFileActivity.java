/*
 * Downloads a batch of files behind a progress screen, checks each one against its MD5 data, and
 * hands a pass or fail result to a caller that waits in a static helper. The static
 * startDownloadFiles packs the arrays into intent extras, starts this activity and waits in
 * DiagBaseActivity.LockAndWait. The activity deletes old copies, adds up the file sizes on a
 * background thread, and queues the batch with DownloadTaskManager. Manager callbacks store
 * progress, and a one-second timer forwards it to UIHandler; on success a thread verifies the
 * files. The result travels back through the static sIsSuccess before
 * DiagBaseActivity.LockAndSingal releases the caller, and failures are retried automatically
 * before the user is asked.
 */
package com.zalrivo.mobvdt200.diagnose.net.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrivo.common.util.FileUtils;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.net.netstate.NetStateUtils;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class DownloadFileActivity extends BaseActivity implements
        IDownloadTaskListener {
    private final String TAG = "DownloadFileActivity";
    /**
     * Singleton manager, assigned only when all three intent lists are non-empty;
     * cancelDownloadTask checks it for null for that reason.
     */
    private DownloadTaskManager mDownloadTaskManager;

    /**
     * Copy of the save paths that cancelDownloadTask walks to delete partly written files.
     */
    private List<String> mSaveFile = new ArrayList<String>();
    /**
     * Last percentage taken from an UPDATE_PROGRESS message; it is only logged when the batch
     * finishes.
     */
    private int mDownloadSize = 0;
    /**
     * The three lists are parallel: index i of each describes the same file, and all are replaced
     * by the intent extras.
     */
    private List<String> downUrls = new ArrayList<String>();
    private List<String> listDownSaveFile = new ArrayList<String>();
    private List<String> listRequestMD5Path = new ArrayList<String>();

    private ProgressBar mProgressBar = null;
    private TextView mtvSpeed;
    private TextView mtvTime;
    private TextView mProgressTv = null;
    private Button mCancelBtn = null;
    private Button mRetryBtn = null;

    // Message codes handled by UIHandler
    public static final int NETWORK_UNAVAILABLE = 0;
    public static final int UPDATE_PROGRESS = 1;
    public static final int FILE_NOT_EXIST = 2;
    public static final int SHOW_PROGRESSBAR = 3;
    public static final int SDCARD_UNREADY = 4;
    public static final int UPDATE_FINISH = 5;
    /**
     * The only code whose message carries a DownloadInfo in obj instead of using arg1.
     */
    public static final int Update_Speed_Need_Time = 6;
    public static final int DOWNLOAD_ERROR = -1;
    public static final int CHECK_FILE = 7;
    /**
     * Percentage written by onDownloadProgressChange and read by the timer task, which copies it
     * into each DownloadInfo.
     */
    private int mCurrentProgress;

    /**
     * Created during field initialisation, so it is bound to the thread that builds the activity,
     * and every view update is routed through it.
     */
    private Handler mHandler = new UIHandler();
    /**
     * Counts automatic retries; downFile also passes it to AddTask as the task id string.
     */
    private int retryCount = 0;

    private View progress_layout;
    private View progresstv_layot;
    private TextView tv_tie;

    public static volatile boolean sInterruptThread = false;
    /**
     * Static so the blocking static helper can still read the result after the activity has
     * finished; it is reset to false on every start.
     */
    private static boolean sIsSuccess = false;

    /**
     * Sum of all file sizes in bytes, filled by the size thread and used as the numerator base for
     * the remaining-time estimate.
     */
    private long mTotalUrlSize;
    private Vector<String> remoteUrls;
    private Vector<String> saveLocalDownUrls;
    private Vector<String> md5Urls;
    /**
     * Filled on the size thread, one entry per URL in URL order, and passed to AddTask together
     * with the other vectors.
     */
    private Vector<Long> urlSizes;

    /**
     * stopTimer sets this to null and startTimer recreates it, because a java.util.Timer that has
     * been cancelled cannot schedule again.
     */
    private Timer mSpeedTimer = new Timer();
    /**
     * Optional per-URL sizes from the second static helper; when null, each size is asked of the
     * server instead.
     */
    private long[] remoteFileSizes = null;

    /**
     * The lock makes the size thread's check-then-start step atomic against cancelDownloadTask, so
     * after a cancel no new download is queued.
     */
    private final Object mCancelLock = new Object();
    private volatile boolean mCancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.download_file;
    }

    @Override
    protected void initViewAndEvents() {

        // The toolbar has no left or right button; together with onKeyDown this leaves the cancel
        // button as the way off this screen while downloading.
        this.setToolBarVisible(View.VISIBLE);
        this.setToolLeftVisible(View.GONE);
        this.setToolRightVisible(View.GONE);

        this.setToolTitleTvText(AppUtils.getStringById(R.string.download_file));

        progress_layout = findViewById(R.id.progress_layout);
        progresstv_layot = findViewById(R.id.progresstv_layot);

        tv_tie = (TextView)findViewById(R.id.tv_tie);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mtvSpeed = (TextView) findViewById(R.id.tv_speed);
        mtvTime = (TextView) findViewById(R.id.tv_time);
        mProgressTv = (TextView) findViewById(R.id.progress_tv);
        mCancelBtn = (Button) findViewById(R.id.cancel_download_btn);
        mRetryBtn = (Button) findViewById(R.id.button_retry);
        mCancelBtn.setOnClickListener(mBtnListener);
        mRetryBtn.setOnClickListener(mBtnListener);

        Intent intent = getIntent();
        // These extra keys must match those written by the static startDownloadFiles helpers;
        // remoteFileSizes is absent when the first helper is used, so it reads as null.
        downUrls = intent.getStringArrayListExtra("urlDownload");
        listDownSaveFile = intent.getStringArrayListExtra("saveFileName");
        listRequestMD5Path = intent.getStringArrayListExtra("md5Path");
        remoteFileSizes = intent.getLongArrayExtra("remoteFileSizes");
        mSaveFile.addAll(listDownSaveFile);
        // Reset before any path can finish, so a result left over from an earlier run is never
        // returned.
        sIsSuccess = false;
        // Sent through the handler, so the progress views are set up after this method returns, on
        // the handler's thread.
        mHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
        mRetryBtn.setVisibility(View.GONE);
        // If any list is missing or empty, nothing is queued and the screen stays at 0% until the
        // user presses cancel.
        if (downUrls != null && downUrls.size() > 0
                && listDownSaveFile != null && listDownSaveFile.size() > 0
                && listRequestMD5Path != null && listRequestMD5Path.size() > 0) {
            // initData must run first, because the size thread appends to urlSizes, which it
            // creates.
            initData();
            mDownloadTaskManager = DownloadTaskManager.getInstance();
            mDownloadTaskManager.setDownloadTaskListener(this);
            startDownloadFiles();
        }
    }

    /**
     * Collects the size of every file to download (from the intent or by asking the server)
     * on a background thread, then starts the download.
     */
    private void startDownloadFiles() {
        // Size lookups run off the main thread; the loop has to finish before the download is
        // queued, because AddTask needs urlSizes.
        new Thread() {
            @Override
            public void run() {
                if (remoteFileSizes != null) {
                    Logger.d("startDownloadFile", "remoteFileSizes size = " + remoteFileSizes.length);
                } else {
                    Logger.d("startDownloadFile", "remoteFileSizes = null");
                }
                for (int i = 0; i < downUrls.size(); i++) {
                    long downSize;
                    // Example: with remoteFileSizes {1000, 2500} no server calls are made,
                    // urlSizes becomes [1000, 2500] and mTotalUrlSize becomes 3500.
                    if (remoteFileSizes == null) {
                        String downUrl = downUrls.get(i);
                        downSize = HttpDownloader.getUrlFileSize(downUrl);
                        Logger.d(TAG, String.format("downUrl_%d=%s downSize=%d", i, downUrls.get(i), downSize));
                    } else {
                        downSize = remoteFileSizes[i];
                        Logger.d(TAG, String.format("downSize_%d=%d", i, downSize));
                    }
                    mTotalUrlSize += downSize;
                    urlSizes.add(downSize);
                }
                Logger.d(TAG, "mTotalUrlSize=" + mTotalUrlSize);
                // If cancel got the lock first, this returns without queuing anything; if this
                // thread holds it, cancel waits until the task is queued, so its pauseAll sees the
                // task.
                synchronized (mCancelLock) {
                    if (mCancelled) {
                        return;
                    }
                    downFile();
                }
            }
        }.start();
    }

    /**
     * Copies the lists into vectors index by index; the loop runs to downUrls.size(), so the other
     * two lists must be at least that long.
     */
    private void initData() {
        remoteUrls = new Vector<String>();
        saveLocalDownUrls = new Vector<String>();
        md5Urls = new Vector<String>();
        urlSizes = new Vector<Long>();

        for (int i = 0; i < downUrls.size(); i++) {
            remoteUrls.add(downUrls.get(i));
            saveLocalDownUrls.add(listDownSaveFile.get(i));
            md5Urls.add(listRequestMD5Path.get(i));
        }

        // Remove leftovers of earlier downloads
        int j = 0;
        // Deletes any existing file at each save path, so the download starts from nothing and the
        // MD5 check never sees old content.
        while (j < listDownSaveFile.size()) {
            File staleFile = new File(listDownSaveFile.get(j));
            if (staleFile.exists()) staleFile.delete();
            j++;
        }
    }

    private void downFile() {
        // Reset so the timer shows 0% until the first progress callback of this attempt.
        mCurrentProgress = 0;

        // Without a connection nothing is queued and no timer starts; the user sees the retry
        // button.
        if (!NetStateUtils.isNetworkConnected(DownloadFileActivity.this)) {
            mHandler.sendEmptyMessage(NETWORK_UNAVAILABLE);
        } else {
            System.out.println("start addTask");
            UpdateInfo info = new UpdateInfo();
            info.setSmartPolicyState(SmartUpdatePolicy.NO_NEED_CONSIDER_INSTALL_SIZE);
            info.setNoNeedToCheckPackageSize(true);

            // The parallel vectors and the current retryCount as the task id go to the manager;
            // false is treated as a failure and goes through the DOWNLOAD_ERROR retry logic.
            boolean isFlag = mDownloadTaskManager.AddTask(remoteUrls,
                    saveLocalDownUrls, urlSizes, retryCount + "", info);

            if (!isFlag) {
                mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
            } else {
                // The timer starts only once a task has been queued.
                startTimer();
            }
            System.out.println("addTask isFlag :" + isFlag);
        }
    }

    // Reports speed, remaining time and progress once a second
    private void startTimer() {
        if (mSpeedTimer == null) {
            mSpeedTimer = new Timer();
        }
        mSpeedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long totalSpeed = 0L;
                long needTime = 0L;
                // The value is treated as bytes per second. Example: total 10,000,000, downloaded
                // 4,000,000 and speed 500,000 give needTime 12, shown as 00:00:12; with speed 0,
                // needTime stays 0.
                totalSpeed = (int) HttpDownloader.getDownloadSize();
                if (totalSpeed > 0) {
                    needTime = (mTotalUrlSize - HttpDownloader.gLastDownloadSize) / totalSpeed;
                    Logger.d(TAG, "mTotalUrlSize=" + mTotalUrlSize + " downloadedSize=" + HttpDownloader.gLastDownloadSize + " totalSpeed=" + totalSpeed + " needTime=" + needTime);
                }
                // The message is built on the timer thread but only read on the handler thread, so
                // views are never touched from the timer.
                Message msg = new Message();
                msg.what = Update_Speed_Need_Time;

                DownloadInfo info = new DownloadInfo(totalSpeed, needTime, mCurrentProgress);

                msg.obj = info;
                mHandler.sendMessage(msg);
            }
        }, 1000, 1000);
    }

    /**
     * Purging and cancelling drops all queued tasks; setting the field to null makes the next
     * startTimer create a fresh Timer.
     */
    private void stopTimer() {
        if (mSpeedTimer != null) {
            mSpeedTimer.purge();
            mSpeedTimer.cancel();
            mSpeedTimer = null;
        }
    }

    /**
     * The order matters: the flag is set under the lock first, then running tasks are paused,
     * partial files deleted and the timer stopped, and the waiting caller is released last with a
     * false result.
     */
    private void cancelDownloadTask() {
        synchronized (mCancelLock) {
            mCancelled = true;
        }
        if (mDownloadTaskManager != null) {
            mDownloadTaskManager.pauseAll();
        }

        for (int i = 0; i < mSaveFile.size(); i++) {
            File partialFile = new File(mSaveFile.get(i));
            if (partialFile.exists()) {
                partialFile.delete();
            }
        }

        stopTimer();

        // finish and the release of the waiting caller both run on the handler thread after a 50
        // ms delay, with sIsSuccess forced to false just before.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sIsSuccess = false;
                DownloadFileActivity.this.finish();
                Logger.d(TAG, "startDownloadFile-->LockAndSingal");
                DiagBaseActivity.LockAndSingal();
            }
        }, 50);
    }

    /**
     * Runs on the thread the activity was created on; background threads, the timer and manager
     * callbacks all reach the views only by sending it messages.
     */
    private final class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case NETWORK_UNAVAILABLE:
                    String strNetworkError = getResources().getString(
                            R.string.please_check_network);
                    mProgressTv.setText(strNetworkError);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    Logger.e(TAG, "NETWORK_UNAVAILABLE============= ");
                    break;

                case SHOW_PROGRESSBAR:
                    // The maximum of 100 makes every progress value a percentage.
                    mProgressBar.setMax(100);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressTv.setVisibility(View.VISIBLE);
                    mCancelBtn.setVisibility(View.VISIBLE);
                    mProgressTv.setText(getResources().getString(
                            R.string.curr_progress) + "0%");
                    break;

                case UPDATE_PROGRESS:
                    mDownloadSize = msg.arg1;
                    mProgressBar.setProgress(mDownloadSize);
                    mProgressTv.setText(getResources().getString(
                            R.string.curr_progress)
                            + mDownloadSize + "%");
                    break;

                // Speed is formatted by AppConfig.formatSize, and the remaining seconds by
                // changeTime.
                case Update_Speed_Need_Time:
                    DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
                    mtvSpeed.setText(getString(R.string.download_speed) + AppConfig.formatSize(downloadInfo.totalSpeed) + getString(R.string.wifi_speed_traffic_stats));
                    long duration = downloadInfo.needTime;
                    String time = changeTime(duration);
                    mtvTime.setText(getString(R.string.remainder_time) + time);
                    Logger.d("startDownloadFile", "remain time = " + time);

                    mProgressBar.setProgress((int) downloadInfo.currentProgress);
                    mProgressTv.setText(getResources().getString(
                            R.string.curr_progress)
                            + downloadInfo.currentProgress + "%");
                    break;

                // sIsSuccess is set to true before the delayed release, so the waiting helper
                // reads true; the activity finishes at once and the caller is released 50 ms
                // later.
                case UPDATE_FINISH:
                    Logger.d(TAG, "finish : progress = " + mDownloadSize);
                    stopTimer();
                    mProgressBar.setProgress(100);
                    mProgressTv.setText(getResources().getString(R.string.curr_progress) + "100%");
                    mProgressTv.setText(getResources().getString(R.string.download_finish));
                    sIsSuccess = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "startDownloadFile-->LockAndSingal");
                            DiagBaseActivity.LockAndSingal();
                        }
                    }, 50);

                    retryCount = 0;
                    DownloadFileActivity.this.finish();
                    break;
                // Cancel is disabled and the progress views are hidden while the files are
                // checked, so the cancel path cannot delete files during verification.
                case CHECK_FILE:
                    mCancelBtn.setEnabled(false);
                    progress_layout.setVisibility(View.INVISIBLE);
                    progresstv_layot.setVisibility(View.INVISIBLE);
                    tv_tie.setVisibility(View.VISIBLE);
                    startDealThread();
                    break;
                // Trace: the first failure finds retryCount 0 and retries; after three automatic
                // retries retryCount is 3, so the next failure shows the retry button instead.
                case DOWNLOAD_ERROR:
                    stopTimer();
                    mtvSpeed.setText(getString(R.string.download_speed) + AppConfig.formatSize(0L) + getString(R.string.wifi_speed_traffic_stats));
                    // Retry automatically up to three times, then let the user retry
                    if (retryCount < 3) {
                        mRetryBtn.setVisibility(View.GONE);
                        progress_layout.setVisibility(View.VISIBLE);
                        progresstv_layot.setVisibility(View.VISIBLE);
                        tv_tie.setVisibility(View.INVISIBLE);
                        mCancelBtn.setEnabled(true);
                        // Here downFile runs on the handler thread, and retryCount is increased
                        // only after downFile has already passed the old value to AddTask.
                        downFile();
                        retryCount++;
                        mProgressTv.setText(getResources().getString(R.string.curr_progress) + "0%");
                        mProgressBar.setProgress(0);
                        Logger.e("DownLoad handleMessage", "download failed" + "-----------retrycount:" + retryCount);
                    } else {
                        String strPleaseRetry = getResources().getString(R.string.please_retry_download);
                        mProgressTv.setText(strPleaseRetry);
                        mProgressBar.setProgress(0);
                        mRetryBtn.setVisibility(View.VISIBLE);
                    }
                    break;

                case FILE_NOT_EXIST:
                    String strNotExisted = getResources().getString(
                            R.string.download_file_not_exist);
                    mProgressTv.setText(strNotExisted);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    break;

                // Unlike the other error cases, no retry button is shown here.
                case SDCARD_UNREADY:
                    String strFileWriteError = getResources().getString(
                            R.string.sdcard_unready);
                    mProgressTv.setText(strFileWriteError);
                    break;
                default:
                    break;
            }
        }
    }

    // Verifies the downloaded files against their MD5 data and reports the result
    class DownloadComplDealThead implements Runnable {

        @Override
        public void run() {
            boolean checkFlag = true;
            String md5Path = "";
            for (int i = 0; i < listRequestMD5Path.size(); i++) {
                File savaFile = new File(listDownSaveFile.get(i));
                md5Path += " downUrl: " + downUrls.get(i) + "  \n";
                md5Path += " md5Path: " + md5Urls.get(i) + "  \n";
                if (savaFile.exists()) {
                    MD5CheckUtil md5 = new MD5CheckUtil(
                            listRequestMD5Path.get(i), savaFile);
                    if (!md5.checkFile()) {
                        checkFlag = false;
                        Logger.e(TAG, "md5Check fail " + "---"
                                + " md5Path:" + listRequestMD5Path.get(i));
                        savaFile.delete();
                        break;
                    }
                }

            }

            // The log holds the URL and MD5 path of every entry visited, up to and including a
            // failing one, and is written whether or not the check passed.
            FileUtils.writeFile(MobVdtApplication.dataPath, "download_log.txt", md5Path);
            if (checkFlag) {
                mHandler.sendEmptyMessage(UPDATE_FINISH);
            } else {
                // On failure every save file is removed, so a retry downloads the whole batch
                // again from nothing.
                for (int j = 0; j < listDownSaveFile.size(); j++) {
                    File targetFile = new File(listDownSaveFile.get(j));
                    if (targetFile.exists())
                        targetFile.delete();
                }
                mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
            }
        }
    }

    private Thread mDealThead = null;

    private void startDealThread() {
        mDealThead = new Thread(new DownloadComplDealThead());
        mDealThead.start();
    }

    /**
     * Interrupts a running check thread and drops the reference; run() itself never reads the
     * interrupted status.
     */
    private void stopDownloadDealThread() {
        if (mDealThead != null && mDealThead.isInterrupted() == false) {
            mDealThead.interrupt();
            mDealThead = null;
        }
    }

    /**
     * Starts the download screen and waits through DiagBaseActivity.LockAndWait until it signals back.
     */
    public static boolean startDownloadFiles(Context context, String[] downUrls, String[] saveFileName, String[] md5Path) {
        // Example: three URLs but only two MD5 paths make the third add throw; the exception is
        // caught and false is returned without starting the activity.
        boolean bRet = false;
        ArrayList<String> listDownUrl = new ArrayList<String>();
        ArrayList<String> listSaveFile = new ArrayList<String>();
        ArrayList<String> listMd5Path = new ArrayList<String>();
        int length = downUrls.length;
        for (int i = 0; i < length; i++) {
            try {
                listDownUrl.add(downUrls[i]);
                listSaveFile.add(saveFileName[i]);
                listMd5Path.add(md5Path[i]);
            } catch (Exception ex) {
                return bRet;
            }
        }

        Intent intent = new Intent(context, DownloadFileActivity.class);
        intent.putStringArrayListExtra("urlDownload", listDownUrl);
        intent.putStringArrayListExtra("saveFileName", listSaveFile);
        intent.putStringArrayListExtra("md5Path", listMd5Path);
        context.startActivity(intent);

        // After the wait, the helper returns sIsSuccess as left by the finish path (true) or by
        // the cancel path (false).
        DiagBaseActivity.LockAndWait();
        Logger.d("startDownloadFile", "Return = " + sIsSuccess);
        bRet = sIsSuccess;
        return bRet;
    }

    /**
     * Same as the helper above, but also passes remoteFileSizes, whose entries must line up with
     * downUrls by index because the size thread reads remoteFileSizes[i] for each URL.
     */
    public static boolean startDownloadFiles(Context context, String[] downUrls, String[] saveFileName, String[] md5Path, long[] remoteFileSizes) {
        boolean bRet = false;
        ArrayList<String> listDownUrl = new ArrayList<String>();
        ArrayList<String> listSaveFile = new ArrayList<String>();
        ArrayList<String> listMd5Path = new ArrayList<String>();
        int length = downUrls.length;
        for (int i = 0; i < length; i++) {
            try {
                listDownUrl.add(downUrls[i]);
                listSaveFile.add(saveFileName[i]);
                listMd5Path.add(md5Path[i]);
            } catch (Exception ex) {
                return bRet;
            }
        }

        Intent intent = new Intent(context, DownloadFileActivity.class);
        intent.putStringArrayListExtra("urlDownload", listDownUrl);
        intent.putStringArrayListExtra("saveFileName", listSaveFile);
        intent.putStringArrayListExtra("md5Path", listMd5Path);
        intent.putExtra("remoteFileSizes", remoteFileSizes);
        context.startActivity(intent);

        DiagBaseActivity.LockAndWait();
        Logger.d("startDownloadFile", "Return = " + sIsSuccess);
        bRet = sIsSuccess;
        return bRet;
    }

    /**
     * The wait, pause, speed, file-size and soft-using callbacks do nothing here; speed and
     * progress reach the screen only through the timer.
     */
    @Override
    public void onDownloadWait(String strTaskID) {

    }

    @Override
    public void onDownloadPause(String strTaskID) {

    }

    @Override
    public void onDownloadPauseWait(String strTaskID) {

    }

    @Override
    public void onDownloadProgressChange(String strTaskID, int nNewProgress) {
        Logger.d(TAG, "strTaskID=" + strTaskID + " nNewProgress=" + nNewProgress);
        // Only stored here; the timer reads it up to a second later.
        mCurrentProgress = nNewProgress;
        // If the summed sizes are still below 1 byte, for example when every lookup returned 0,
        // the manager's own total is used for the remaining-time estimate.
        if (mTotalUrlSize < 1)
            mTotalUrlSize = mDownloadTaskManager.getCurDownloadAllFileSize();
    }

    @Override
    public void onDownloadSpeed(String strTaskID, int nSpeed) {

    }

    @Override
    public void onDownloadFailed(String strTaskID, String strError) {
        // A running check thread is interrupted before the failure enters the DOWNLOAD_ERROR retry
        // path.
        stopDownloadDealThread();
        mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
        Logger.e("DownloadFileActivity", "failed=============" + " ");

    }

    @Override
    public void onDownloadSuccessed(String strTaskID) {
        // Verification is started through the handler, which then disables cancel and starts the
        // check thread.
        mHandler.sendEmptyMessage(CHECK_FILE);
        Logger.e("DownloadFileActivity", "completed=============" + " ");
    }

    @Override
    public void onDownloadSoftUsing() {
    }

    @Override
    public void onDownloadFileSize(String strTaskID, long nFileSize) {

    }

    /**
     * Snapshot passed from the timer thread to the handler: speed in bytes per second, remaining
     * time in seconds and progress in percent.
     */
    class DownloadInfo {
        public long totalSpeed;
        public long needTime;
        public long currentProgress;


        public DownloadInfo(long totalSpeed, long needTime, long currentProgress) {
            this.totalSpeed = totalSpeed;
            this.needTime = needTime;
            this.currentProgress = currentProgress;
        }
    }

    // Formats seconds as HH:MM:SS; a negative value is shown as 24 hours
    private synchronized String changeTime(long duration) {
        String time = "";
        if (duration < 0L) {
            duration = 86400;
        }
        long hours = duration / 3600;
        long left = duration % 3600;
        long mins = left / 60;
        left = duration % 60;
        long sec = left;

        time = String.format("%02d:%02d:%02d", hours, mins, sec);

        return time;
    }

    /**
     * Retry restores the progress views, starts downFile on the handler thread and sets retryCount
     * back to 0, so three more automatic retries are available.
     */
    private View.OnClickListener mBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.cancel_download_btn) {
                cancelDownloadTask();
            } else if (v.getId() == R.id.button_retry) {
                mRetryBtn.setVisibility(View.GONE);
                progress_layout.setVisibility(View.VISIBLE);
                progresstv_layot.setVisibility(View.VISIBLE);
                tv_tie.setVisibility(View.INVISIBLE);
                downFile();
                mProgressBar.setProgress(0);
                mProgressTv.setText(getResources().getString(
                        R.string.curr_progress) + "0%");
                retryCount = 0;
                mCancelBtn.setEnabled(true);
            }
        }
    };

    // The back key is ignored while downloading
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the superclass never gets to close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
