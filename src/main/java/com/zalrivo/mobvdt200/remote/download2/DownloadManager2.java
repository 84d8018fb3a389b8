/*
 * Turns lists of update URLs into shared DownloadTask objects and starts or stops them for one
 * MsuDownloadTask item. Each URL is first re-signed with a fresh ck hash and then looked up in
 * taskList, so several items that name the same signed URL share one DownloadTask and one local
 * file under baseDir. Every HttpDownloader built here runs on the one pool created in the
 * constructor, which getExecutor also hands out. The public entry points are synchronized on the
 * singleton, so task lookup and creation never interleave.
 */
package com.zalrivo.mobvdt200.remote.download2;

import com.zalrivo.mobvdt200.remote.api.ApiSigner;
import com.zalrivo.mobvdt200.remote.download2.DownloadTask.TaskInfo;
import com.zalrivo.mobvdt200.remote.download.MsuDownloadTask;
import com.zalrivo.mobvdt200.threadcase.ScanDataChecker;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.StringMd5Util;
import com.zalrivo.mobvdt200.utils.account.AccountManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadManager2 {
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built manager
     * to another thread.
     */
    private static volatile DownloadManager2 instance = null;
    private final int maxConcurrent = 5;
    private ThreadPoolExecutor executor = null;
    private ArrayList<DownloadTask> taskList = new ArrayList<DownloadTask>();
    public final static String baseDir = ScanDataChecker.downloadDir;

    private DownloadManager2() {
        // Five core and five maximum threads with a 2000-slot queue. Because core threads do not
        // time out by default and no thread exceeds the core count, the 30 second keep-alive has
        // no effect. With five running and 2000 queued, a further submit is rejected by the
        // default abort policy.
        executor = new ThreadPoolExecutor(
                maxConcurrent,
                maxConcurrent,
                30L,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(2000));
    }

    public static DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }


    /**
     * @param urls    下载的 url 列表
     * @param fileSizes 下载文件的大小
     * @param task    所属的 item
     * @return 参数有效时为 true
     */
    public synchronized boolean startDownloads(ArrayList<String> urls, ArrayList<Long> fileSizes, MsuDownloadTask task) {
        // Each URL must be paired with one size. A null or mismatched list is refused before any
        // state changes, while two empty lists return true and leave the item's state untouched.
        if (urls == null || fileSizes == null || urls.size() != fileSizes.size())
            return false;

        if (!urls.isEmpty()) {
            task.setState(MsuDownloadTask.STATE_DOWNLOAD_STARTING);
            for (int i = 0; i < urls.size(); i++) {
                final String fileUrl = urls.get(i);
                // Returns the task already registered for the re-signed URL, or creates and
                // registers a new one.
                final DownloadTask downloadTask = obtainTask(fileUrl, fileSizes.get(i), task);

                // The per-URL state is read from the item before registration. A URL the item
                // already holds as succeeded is not downloaded again; it is reported as a success
                // at once, which notifies every active observer of the shared task, this item
                // included, since it was just added.
                int status = task.getDownloadUrlState(fileUrl);
                // The link runs both ways: the DownloadTask pushes events to the item, and the
                // item keeps the DownloadTask it listens to.
                downloadTask.addObserver(task);
                task.addDownloadObservable(downloadTask);

                if (status != MsuDownloadTask.STATE_DOWNLOAD_SUCCESS) {
                    downloadTask.start(task);
                } else {
                    // 该 url 已下载完成，直接通知下载成功
                    downloadTask.onDownloadSuccessed(fileUrl);
                }
            }
        }
        return true;
    }

    public synchronized boolean stopDownloads(ArrayList<String> urls, MsuDownloadTask task) {
        if (urls == null || urls.isEmpty())
            return false;

        // The item is set to pausing before the loop, even if no URL below matches a task.
        task.setState(MsuDownloadTask.STATE_DOWNLOAD_PAUSING);
        for (String url : urls) {
            // findTask ignores ck values, so the unsigned URL the caller holds still finds the
            // signed task. URLs with no task, or already downloaded, are skipped.
            DownloadTask downloadTask = findTask(url);
            int status = task.getDownloadUrlState(url);
            if (downloadTask != null) {
                if (status != MsuDownloadTask.STATE_DOWNLOAD_SUCCESS)
                    downloadTask.stop(task);
            }
        }
        return true;
    }

    /**
     * @param fileUrl       需要下载文件的 url，格式如：
     *                      http://update.example/download?file=xxx.zip&softId=1&ck=xxx
     * @param fileTotalSize 下载文件的大小
     * @param msuItem       MsuDownloadTask，即 DownloadTask 的观察者
     * @return 该 url 对应的 DownloadTask
     */
    private DownloadTask obtainTask(String fileUrl, long fileTotalSize, MsuDownloadTask msuItem) {
        //  为该下载增加一个 ck
        String url = fileUrl;
        // A ck is appended in every case. When the user is logged in and the URL carries a ck, the
        // new ck hashes the old one with the app code and account token; otherwise it is hashed
        // from an empty builder.
        if (url != null) {
            String oldCk = "";
            StringBuilder sb = new StringBuilder();
            if (AppPreferences.getLoginStatus() == 1) {
                Pattern pattern = Pattern.compile("ck=(\\w+)");
                Matcher matcher = pattern.matcher(fileUrl);
                if (matcher.find()) {
                    oldCk = matcher.group(1);
                    // The match and the removal use the same word-character pattern, so the ck
                    // that is cut out is the one that was hashed, and a leading & goes with it.
                    url = url.replaceAll("&?ck=\\w+", "");
                    sb.append(oldCk).append(ApiSigner.getAppCode()).append(AccountManager.getToken());
                }
            }

            String ck = StringMd5Util.md5Hex(sb.toString());
            url += "&ck=" + ck;
        }
        // The lookup uses the freshly signed URL, so a match needs the same ck result as when the
        // task was made.
        if (taskList == null || taskList.isEmpty() || url == null) {
            // nothing to do
        } else {
            for (DownloadTask downloadTask : taskList) {
                if (downloadTask.getUrl().equalsIgnoreCase(url)) {
                    return downloadTask;
                }
            }
        }
        //  文件名为 softId_文件名.zip，否则为 default
        String fileName = "default";
        // Example: "...download?file=abc.zip&softId=12&ck=..." yields "abc.zip" and softId "12",
        // so the file becomes "12_abc.zip". A URL lacking either part falls back to "default".
        Pattern pattern = Pattern.compile("file=(.+.zip)");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            fileName = matcher.group(1);
            pattern = Pattern.compile("softId=([0-9]+)");
            matcher = pattern.matcher(url);
            if (matcher.find()) {
                String softId = matcher.group(1);
                fileName = softId + "_" + fileName;
            } else {
                fileName = "default";
            }
        } else {
            fileName = "default";
        }
        // A name whose canonical path leaves the download directory is replaced by "default".
        if (!isInsideBaseDir(fileName)) {
            fileName = "default";
        }

        TaskInfo taskInfo = new TaskInfo(url, baseDir + fileName, fileTotalSize, msuItem);

        DownloadTask downloadTask = new DownloadTask(taskInfo, executor);
        addTask(downloadTask);
        return downloadTask;
    }

    /**
     * The download directory is taken as the canonical parent of baseDir plus "default", joined
     * the same way obtainTask joins names. The target must start with that path plus a separator,
     * and any IOException while canonicalizing counts as outside.
     */
    private static boolean isInsideBaseDir(String fileName) {
        String dir = baseDir == null ? "" : baseDir;
        try {
            File folder = new File(dir + "default").getCanonicalFile().getParentFile();
            String target = new File(dir + fileName).getCanonicalPath();
            return folder != null && target.startsWith(folder.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void addTask(DownloadTask downloadTask) {
        // contains relies on DownloadTask.equals, which compares stored URLs exactly, so a second
        // task for the same signed URL is not added.
        if (!taskList.contains(downloadTask)) {
            taskList.add(downloadTask);
        }
    }

    /**
     * Matches case-insensitively against each task's stored URL, which is the signed form built in
     * obtainTask; callers pass the unsigned URL, so both are compared without their ck.
     */
    private DownloadTask findTask(String url) {
        if (taskList == null || taskList.isEmpty() || url == null)
            return null;

        for (DownloadTask downloadTask : taskList) {
            if (downloadTask.getUrl().replaceAll("&?ck=\\w+", "").equalsIgnoreCase(url.replaceAll("&?ck=\\w+", ""))) {
                return downloadTask;
            }
        }
        return null;
    }
}
