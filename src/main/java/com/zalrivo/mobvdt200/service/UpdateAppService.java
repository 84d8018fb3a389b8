/*
 * Downloads a file through the system DownloadManager into ScanDataChecker.downloadDir. Progress
 * is reported through an optional custom notification, an optional UpdateCallback and an optional
 * success broadcast. Callers use startDownloadWithCallback, which parks the callback in a static
 * field and starts the service with request type 0. On the main thread, onStartCommand uses
 * downloadId as a flag so that only one start request is acted on at a time. It also handles type
 * 1, sent by the notification's cancel button, by removing the running download. The IntentService
 * worker then enqueues the download and stays in showDownloadProgress, polling once a second until
 * the download ends, after which downloadId goes back to -1.
 */
package com.zalrivo.mobvdt200.service;

import android.app.DownloadManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.broadcast.UpdateAppReceiver;
import com.zalrivo.mobvdt200.threadcase.ScanDataChecker;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.io.File;
import java.io.Serializable;

public class UpdateAppService extends IntentService {

    /**
     * -1 means idle, 0 means a start request was accepted but not yet enqueued, and a positive
     * value is the id returned by enqueue. It is volatile because onStartCommand (main thread) and
     * the worker thread both read and write it.
     */
    public volatile long downloadId = -1;
    private DownloadManager downloadManager;
    /**
     * A single id, so each notify call replaces the same notification instead of adding a new one.
     */
    private final int notificationId = 0x3333;
    private UpdateAppReceiver updateReceiver;

    /**
     * Taken from pendingCallback on the worker thread, so its methods are called on that thread,
     * not the main thread.
     */
    private UpdateCallback callback;
    /**
     * The callback of the latest start request, handed over in this process: an intent extra is
     * parcelled, which an anonymous callback tied to an activity does not survive.
     */
    private static UpdateCallback pendingCallback;
    /**
     * The notification and broadcast switches are reset from each handled request's extras, and
     * both default to true.
     */
    private boolean notificationEnabled = true;
    private boolean broadcastEnabled = true;
    /**
     * Stays false unless setIntentRedelivery(true) is called, which makes onStartCommand return
     * START_NOT_STICKY.
     */
    private boolean redeliveryEnabled;

    public UpdateAppService() {
        super("UpdateAppService");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // If this is null, onStartCommand dispatches nothing and onHandleIntent does no work.
        downloadManager = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // The receiver gets "UpdateSuccessful", the action sent both by sendUpdateSuccessBroadcast
        // and by the content intent of the finished notification, for as long as the service
        // lives.
        updateReceiver = new UpdateAppReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("UpdateSuccessful");
        registerReceiver(updateReceiver, filter);
    }

    public static void startDownload(Context context, String downloadUri, String filePath) {
        // Defaults to no callback, with both the success broadcast and the notification turned on.
        startDownloadWithCallback(context, downloadUri, filePath, null, true, true);
    }

    /**
     * 请求下载更新
     * @param context          context
     * @param downloadUri      下载地址
     * @param filePath         保存的文件名
     * @param callback         更新回调
     * @param broadcastEnable  更新成功是否发布广播
     * @param notificationEnable 是否开启通知提示
     */
    public static void startDownloadWithCallback(Context context, String downloadUri, String filePath, UpdateCallback callback, boolean broadcastEnable, boolean notificationEnable) {
        // A null or empty address or path returns before the service is started and before
        // pendingCallback is touched.
        if (TextUtils.isEmpty(downloadUri) || TextUtils.isEmpty(filePath)) return;
        Intent intent = new Intent(context, UpdateAppService.class);
        intent.putExtra("DownUri", downloadUri);
        intent.putExtra("fileName", filePath);
        // Type 0 starts a download; type 1 is the cancel request sent by the notification button.
        intent.putExtra("RequestType", 0);
        pendingCallback = callback;
        intent.putExtra("notificationEnable", notificationEnable);
        intent.putExtra("broadcastEnable", broadcastEnable);
        context.startService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        redeliveryEnabled = enabled;
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Every start still reaches onStart, either with its own intent or with an empty one. This
        // lets the IntentService count each start id before it stops itself.
        if (downloadManager != null) {

            switch (intent.getIntExtra("RequestType", -1)) {
                case 0:
                    // Example: the first request finds -1, sets 0 and is passed on. A second
                    // request while the first is queued or polling finds 0 or a positive id, so an
                    // empty intent is passed instead, which onHandleIntent ignores.
                    if (downloadId == -1L) {
                        downloadId = 0;
                        onStart(intent, startId);
                    } else {
                        onStart(new Intent(), startId);
                    }
                    break;
                case 1:
                    // A cancel while downloadId is still 0 removes nothing. After a removal, the
                    // query in showDownloadProgress finds no row, so that loop ends through its
                    // no-row branch.
                    if (downloadId > 0) {
                        downloadManager.remove(downloadId);
                        downloadId = -1;
                    }
                    onStart(intent, startId);
                    break;
            }
        }
        return redeliveryEnabled ? Service.START_REDELIVER_INTENT : Service.START_NOT_STICKY;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Runs one intent at a time on the worker thread. Only type 0 does work; type 1 and empty
        // intents fall through.
        if (downloadManager != null && intent.getIntExtra("RequestType", -1) == 0) {
            callback = pendingCallback;
            // Clearing the static field means a later request without a callback does not reuse
            // this one.
            pendingCallback = null;
            notificationEnabled = intent.getBooleanExtra("notificationEnable", true);
            broadcastEnabled = intent.getBooleanExtra("broadcastEnable", true);
            Uri uri = Uri.parse(intent.getStringExtra("DownUri"));
            String fileName = intent.getStringExtra("fileName");
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setVisibleInDownloadsUi(true);
            // The system's own download notification is hidden, so the only one shown is the
            // custom one below, when it is enabled.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            request.setDestinationUri(Uri.fromFile(new File(ScanDataChecker.downloadDir, fileName)));
            // Replaces the placeholder 0 with the real id, which the cancel path in onStartCommand
            // needs before it can remove the download.
            downloadId = downloadManager.enqueue(request);
            if (callback != null) {
                callback.onUpdateStart();
            }
            // Blocks this worker until the download ends, so queued intents wait behind it.
            showDownloadProgress(downloadId);
        }
    }

    /**
     * Polls the download's row once a second. Each poll updates the notification and onUpdate
     * while the download runs; a success or failure status, or a missing row, ends the loop. The
     * final reset of downloadId lets the next start request through.
     */
    private void showDownloadProgress(long downloadId) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "UpdateAppService");
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setCategory(NotificationCompat.CATEGORY_PROGRESS);
        Intent serviceIntent = new Intent(getApplicationContext(), UpdateAppService.class);
        serviceIntent.putExtra("RequestType", 1);
        // The cancel button sends a type 1 request back to onStartCommand; FLAG_CANCEL_CURRENT
        // replaces any earlier pending intent for it.
        PendingIntent pendingIntent = PendingIntent.getService(getApplication(), 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.item_down_notification);
        remoteViews.setImageViewResource(R.id.imageView, R.mipmap.icon_applogo);
        remoteViews.setTextViewText(R.id.tv_title, AppUtils.getStringById(R.string.updating));
        remoteViews.setTextViewText(R.id.btn_cancel, AppUtils.getStringById(R.string.cancel));
        remoteViews.setTextViewText(R.id.tv_content, "");
        remoteViews.setOnClickPendingIntent(R.id.btn_cancel, pendingIntent);
        builder.setContent(remoteViews);
        int progress = 0;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadManager manager = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) return;
        Cursor cursor = null;
        while (true) {
            // The previous poll's cursor is closed before each new query, so at most one is open
            // at a time.
            if (cursor != null) cursor.close();
            cursor = manager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_FAILED) {
                    if (callback != null) {
                        callback.onUpdateFailed();
                    }
                    break;
                }
                if (status != DownloadManager.STATUS_SUCCESSFUL) {
                    long totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    long downloadedSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    // Example: 3,500,000 of 7,000,000 bytes gives 350,000,000 / 7,000,000 = 50.
                    // Multiplying first in long arithmetic avoids truncating to 0, and an unknown
                    // or zero total shows 0.
                    progress = totalSize > 0 ? (int) (downloadedSize * 100 / totalSize) : 0;
                    if (notificationEnabled) {
                        remoteViews.setProgressBar(R.id.progressBar, 100, progress, false);
                        remoteViews.setTextViewText(R.id.tv_content, progress + "%");
                        notificationManager.notify(notificationId, builder.build());
                    }
                    if (callback != null) {
                        callback.onUpdate(progress);
                    }
                    // An interrupt is only printed and the loop keeps polling.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // This is the local URI string from DownloadManager, not a bare file name, and
                    // it is what the callback and broadcast receive as "fileName".
                    String fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (notificationEnabled) {
                        remoteViews.setProgressBar(R.id.progressBar, 100, 100, false);
                        remoteViews.setTextViewText(R.id.tv_content, "100%");
                        remoteViews.setTextViewText(R.id.btn_cancel, AppUtils.getStringById(R.string.install));
                        remoteViews.setTextViewText(R.id.tv_title, AppUtils.getStringById(R.string.download_complete));
                        Intent intent = new Intent("UpdateSuccessful");
                        intent.putExtra("fileName", fileName);
                        // Tapping the finished notification sends "UpdateSuccessful" once, with
                        // the same extra as the success broadcast.
                        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                        builder.setContentIntent(pi);
                        builder.setAutoCancel(true);
                        builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
                        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                        notificationManager.notify(notificationId, builder.build());
                    }
                    if (callback != null) {
                        callback.onUpdateSuccessful(fileName);
                    }
                    // This is independent of the notification switch, so a caller can get the
                    // broadcast with the notification turned off.
                    if (broadcastEnabled) {
                        sendUpdateSuccessBroadcast(fileName);
                    }
                    break;
                }
            } else {
                // No row means the download was removed, for example by the cancel button, so this
                // is reported as a failure and the notification is withdrawn.
                if (callback != null) {
                    callback.onUpdateFailed();
                }
                if (notificationEnabled) {
                    notificationManager.cancel(notificationId);
                }
                break;
            }
        }
        if (cursor != null) cursor.close();
        this.downloadId = -1;
    }

    private void sendUpdateSuccessBroadcast(String fileName) {
        Intent intent = new Intent("UpdateSuccessful");
        intent.putExtra("fileName", fileName);
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Serializable. onUpdateStart runs after enqueue, and the other methods run from the polling
     * loop on the worker thread.
     */
    public interface UpdateCallback extends Serializable {

        void onUpdateSuccessful(String fileName);

        void onUpdateFailed();

        void onUpdate(int progress);

        void onUpdateStart();
    }
}
