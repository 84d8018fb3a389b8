/*
 * Extracts one zip archive into a target folder with zip4j, one entry at a time, and reports
 * progress in whole percents to an UnzipListener. extract() sets status from the outcome of
 * unzipFile(). unzipFile() rejects entries that resolve outside the folder and records the folders
 * that hold key or config files with UpdateTaskManager. cancel() or a thread interrupt stops it
 * between entries.
 */
package com.zalrivo.mobvdt200.remote.unzip;

import android.util.Log;

import com.zalrivo.mobvdt200.remote.download.UpdateTaskManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class ZipExtractor
{
    private static final String TAG = ZipExtractor.class.getSimpleName();
    // 0 idle, 1 unzipping, 2 stopped or incomplete, 3 success, 4 failed
    private int status;
    private String taskId = "";
    private String targetDir = "";
    private String zipPath = "";
    private long totalEntries;
    private volatile boolean cancelled = false;
    private UnzipListener listener;
    private long extractedCount;
    private byte[] buffer = new byte[512 * 1024];
    /**
     * Last percentage sent, so that only rises of at least one point are reported.
     */
    private int lastPercent = 0;

    public ZipExtractor(String taskId, String zipPath, String targetDir, UnzipListener listener)
    {
        this.taskId = taskId;
        this.zipPath = zipPath;
        this.targetDir = targetDir;
        this.listener = listener;
        status = 0;
    }

    public void cancel()
    {
        cancelled = true;
    }

    public boolean extract()
            throws Exception
    {
        boolean    result = true;
        int retryCount = 0;
        Log.d(TAG, "Extract m_strTaskID=" + this.taskId + " m_strCompresedFile=" + this.zipPath);

        if(listener!=null){listener.onProgress(taskId, 0);}

        status = 1;
        int  unzipResult = -1;
        while ((-1 ==unzipResult) && ( retryCount < 10) && (!Thread.currentThread().isInterrupted()) && !this.cancelled)
        {
            unzipResult = unzipFile(this.zipPath);
            ++retryCount;
        }

        // Success needs every entry extracted and at least one entry; stopping part way leaves
        // status 2. Example: 40 entries with a cancel after 25 makes unzipFile return 1, but 25 ≠
        // 40, so status is 2 and extract() returns false. An empty archive also ends in status 2.
        if (unzipResult > 0) {
            if (this.extractedCount == this.totalEntries && this.totalEntries > 0)
            {
                status = 3;

                if (listener != null) {
                    listener.onSuccess(this.taskId);
                }
            } else {
                    status = 2;

            }
        }
        else
            {
                // With no positive result, a stop counts as 2 and anything else as a failure.
                if((Thread.currentThread().isInterrupted()) || this.cancelled) {
                    status = 2;
            }
            else {
                status = 4;
            }
        }

        // Only status 3 returns true. Exceptions from unzipFile go to the caller instead.
        if( 3 != status)
        {
            result = false;
        }

        return result;
    }

    // 1: all entries handled or stopped early, 0: entries were left out
    private int unzipFile(String strFile) throws Exception {
        Log.d(TAG, "unzip begin:" + strFile);
        int unzipResult = 1;
        // Opening the archive or extracting an entry can throw, and then extract() leaves status
        // at 1.
        ZipFile zipFile = new ZipFile(strFile);


        List<FileHeader> headerList = zipFile.getFileHeaders();
        if (headerList != null)
        {
            this.totalEntries = headerList.size();

        }
        // The count starts again for each pass over the archive.
        this.extractedCount = 0L;
        if (this.totalEntries != 0L)
        {
            Log.d(TAG, "m_lTotalSize =" + this.totalEntries);
            if ((headerList != null) && (!headerList.isEmpty())) {
                int i = 0;

                while ((i < headerList.size()) && (!cancelled) && (!Thread.currentThread().isInterrupted())) {
                    FileHeader localFileHeader = headerList.get(i);
                    String localFileHeaderName = localFileHeader.getFileName();
                    // Built by plain concatenation, so it has a '/' between folder and entry only
                    // if targetDir ends with one.
                    String strFileName = this.targetDir + localFileHeaderName;
                    // Checked before writing. An entry such as "../x" throws IOException, which
                    // ends this archive and reaches UnzipTask as a failure.
                    if (!isInsideTargetDir(this.targetDir, localFileHeaderName)) {
                        throw new IOException("Zip entry outside of target directory: " + localFileHeaderName);
                    }
                    zipFile.extractFile(localFileHeader, this.targetDir);

                    // 本地解压zip时候需要收集关键路径
                    if (!localFileHeader.isDirectory())
                    {
                        // Matching ignores case, and the recorded path is the original name up to
                        // the last match. Example: "/data/out/pkg/KEY.TXT" records
                        // "/data/out/pkg".
                        String lowerCaseFileName = strFileName.toLowerCase(Locale.US);
                        if (lowerCaseFileName.contains("/key.txt")) {
                            int nIndex = lowerCaseFileName.lastIndexOf("/key.txt");
                            Log.d(TAG, "AuthPath=" + strFileName.substring(0, nIndex));
                            UpdateTaskManager.getInstance().addDownloadedPath(taskId, strFileName.substring(0, nIndex));
                        }

                        if (lowerCaseFileName.contains("/config.ini")) {
                            int nIndex = lowerCaseFileName.lastIndexOf("/config.ini");
                            UpdateTaskManager.getInstance().addDownloadedPath(taskId, strFileName.substring(0, nIndex));
                        }

                    }

                    this.extractedCount += 1L;
                    if (this.listener != null) {
                        // Reports only when the integer percentage has risen by at least one
                        // point. Example: with 250 entries, entries 1 and 2 give 0, and entry 3
                        // gives 1 and is reported.
                        if( (int)(this.extractedCount * 100L / this.totalEntries) - lastPercent >= 1 ) {


                            this.listener.onProgress(this.taskId, (int) (this.extractedCount * 100L / this.totalEntries));
                            lastPercent = (int) (this.extractedCount * 100L / this.totalEntries);
                        }
                    }
                    ++i;
                }
            }

            // A stop also returns 1 here; extract() tells a stop apart from full success by
            // comparing the counts.
            if ((Thread.currentThread().isInterrupted()) || (this.cancelled) || (this.totalEntries == this.extractedCount)) {
                unzipResult = 1;
            }
            else
            {
                unzipResult = 0;
            }
        }

        return unzipResult;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Compares canonical paths, which resolve "..", so an entry passes only if it resolves to the
     * folder itself or somewhere below it. The separator suffix keeps a sibling such as
     * "/data/out2" from matching "/data/out". A null name passes, and a null or empty folder means
     * the current directory.
     */
    private static boolean isInsideTargetDir(String dir, String entryName) throws IOException {
        if (entryName == null) {
            return true;
        }
        File baseDir = (dir == null || dir.isEmpty()) ? new File(".") : new File(dir);
        File entryFile = (dir == null || dir.isEmpty()) ? new File(entryName) : new File(dir, entryName);
        String base = baseDir.getCanonicalPath();
        String entry = entryFile.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return entry.equals(base) || entry.startsWith(prefix);
    }
}
