/*
 * Extracts a zip archive into a target folder, keeps a state code (none, running, pause, finish,
 * failed) and reports whole-percent progress to an optional listener. Extract blocks its thread
 * and makes up to 10 passes of unzip. Each pass counts the entries with ZipFile, then streams them
 * with ZipInputStream, sending directories to unzipOneFolder and files to unzipOneFile. Both fix
 * the case of the first two path segments and refuse paths that resolve outside the extract
 * folder. pause sets a volatile flag that is checked between entries and inside each file copy.
 * The buffer, counters and state are instance fields, so every pass and every Extract call on one
 * instance shares them.
 */
package com.zalrivo.mobvdt200.diagnose.net.unzip;

import android.os.SystemClock;
import android.util.Log;

import com.zalrivo.common.util.FileUtils;
import com.zalrivo.common.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Extracter {
    /**
     * State codes kept in m_nState and read by getState and the is* checks. An instance starts at
     * EXTRACT_NONE. A normal return from Extract leaves FINISH, PAUSE or FAILED; an exception from
     * unzip leaves RUNNING.
     */
    public static final int EXTRACT_NONE = 0;
    public static final int EXTRACT_RUNNING = 1;
    public static final int EXTRACT_PAUSE = 2;
    public static final int EXTRACT_FINISH = 3;
    public static final int EXTRACT_FAILED = 4;
    private static final String TAG = "Extracter";
    /**
     * Exact spellings written in place of a first path segment that matches Dir_Scan, or a second
     * that matches an entry of Dirs_Spec, when the two differ only in case.
     */
    private static String Dir_Scan = "DiagApScan";
    private static String Dir_Vehicle = "Vehicle";
    private static String Dir_SRVS = "service";
    private static String[] Dirs_Spec = {Dir_Vehicle, Dir_SRVS};
    /**
     * volatile, so a pause() from another thread is seen by the entry loop in unzip and the copy
     * loop in unzipOneFile without locking.
     */
    private volatile boolean isPause = false;
    private String m_strCompresedFile;
    private String m_strExtractFolder;
    /**
     * One 512 KiB copy buffer, reused for every file entry of every pass.
     */
    private byte[] m_buffer = new byte[1024 * 512];
    /**
     * Set by unzip on each pass: the central-directory total and the number of entries written so
     * far. Extract compares them to tell a finished run from a paused one.
     */
    private long m_lTotalEntries, m_lExtractedEntries;
    private int m_nState;
    private String m_strTaskID;
    private IUnzipTaskListener m_unzipTaskListener;
    /**
     * Last percentage sent. It is not reset between passes, so after a retry the counter restarts
     * at zero and progress is sent again only once it passes this value.
     */
    private int lastProcess = 0;

    /**
     * 参数：
     * strTaskID: 任务号
     * strCompresedFile：需解压文件
     * strExtractFolder：解压到的文件夹
     * onExtractLister：解压监听器
     */
    public Extracter(String strTaskID, String strCompresedFile, String strExtractFolder, IUnzipTaskListener onExtractLister) {
        m_strTaskID = strTaskID;
        m_unzipTaskListener = onExtractLister;
        m_strCompresedFile = strCompresedFile;
        m_strExtractFolder = strExtractFolder;
        m_nState = EXTRACT_NONE;
    }

    public boolean isFinish() {
        return (EXTRACT_FINISH == m_nState);
    }

    public boolean isPause() {
        return (EXTRACT_PAUSE == m_nState);
    }

    public boolean isFailed() {
        return (EXTRACT_FAILED == m_nState);
    }

    public boolean isRunning() {
        return (EXTRACT_RUNNING == m_nState);
    }

    /**
     * Only raises the flag. Work stops at the next entry or read, and m_nState becomes
     * EXTRACT_PAUSE when Extract returns.
     */
    public void pause() {
        isPause = true;
    }

    /**
     * Returns true only when the state ends as EXTRACT_FINISH. An exception from unzip, such as an
     * unreadable archive, propagates to the caller.
     */
    public boolean Extract() throws Exception {
        boolean isSuccessed = true;
        Log.d(TAG, "Extract" + ",m_strTaskID:" + m_strTaskID + ",m_strCompresedFile:" + m_strCompresedFile);

        if (null != m_unzipTaskListener) {
            m_unzipTaskListener.onUnzipProgressChange(m_strTaskID, 0);
        }

        m_nState = EXTRACT_RUNNING;
        // Clearing the flag lets a paused job start again from the first entry.
        isPause = false;
        int nResult = -1;
        int nIndex = 0;
        // Retries only the -1 result from a failed entry, up to 10 full passes. A 0 result, a
        // pause or an interrupt ends the loop.
        while ((-1 == nResult) && (nIndex < 10)
                && !Thread.currentThread().isInterrupted() && !isPause) {
            nResult = unzip(m_strCompresedFile);
            ++nIndex;
        }

        if (nResult > 0) {
            // A pass that returns 1 can still be short. A pause between entries leaves unzip with
            // nRes 1, e.g. 40 of 100 entries done, which becomes EXTRACT_PAUSE. An empty archive
            // (0 of 0) also takes the else branch.
            if ((m_lExtractedEntries == m_lTotalEntries) && (m_lTotalEntries > 0)) {
                m_nState = EXTRACT_FINISH;
                if (null != m_unzipTaskListener) {
                    m_unzipTaskListener.onUnzipSuccessed(m_strTaskID);
                }
            } else {
                m_nState = EXTRACT_PAUSE;
            }
        } else {
            // A -1 or 0 caused by a pause or an interrupt is kept as a pause rather than a
            // failure.
            if (Thread.currentThread().isInterrupted() || isPause) {
                m_nState = EXTRACT_PAUSE;
            } else {
                m_nState = EXTRACT_FAILED;
            }
        }

        if (EXTRACT_FINISH != m_nState) {
            isSuccessed = false;
        }

        return isSuccessed;
    }

    /**
     * Creates the folder for a directory entry after fixing its case, e.g. "diagapscan/VEHICLE/"
     * becomes "DiagApScan/Vehicle/". replaceFirst takes the old segment as a regular expression.
     */
    private boolean unzipOneFolder(ZipEntry ze) throws Exception {
        boolean bResult = true;
        String strPath = ze.getName();
        String[] strPaths = strPath.split("/");
        if ((null != strPaths) && (strPaths.length > 0)) {
            if (strPaths[0].equalsIgnoreCase(Dir_Scan) && (!strPaths[0].equals(Dir_Scan))) {
                strPath = strPath.replaceFirst(strPaths[0], Dir_Scan);
            }

            if (strPaths.length > 1) {
                for (int i = 0; i < Dirs_Spec.length; ++i) {
                    if (strPaths[1].equalsIgnoreCase(Dirs_Spec[i])) {
                        if (!strPaths[1].equals(Dirs_Spec[i])) {
                            strPath = strPath.replaceFirst(strPaths[1], Dirs_Spec[i]);
                        }

                        break;
                    }
                }
            }
        }

        // ZipEntry.isDirectory holds only for names ending in '/', so this strips that slash. The
        // name is appended to the extract folder with no separator added.
        String strNewFolderPath = strPath.substring(0, strPath.length() - 1);
        File fileNewFolder = new File(m_strExtractFolder + strNewFolderPath);

        // A refused entry makes unzip return -1, so Extract retries the archive. If the entry
        // keeps failing, the job ends at EXTRACT_FAILED.
        if (!isInsideExtractFolder(fileNewFolder)) {
            Log.e(TAG, "zip entry outside extract folder:" + ze.getName());
            return false;
        }

        if (!fileNewFolder.exists()) {
            bResult = fileNewFolder.mkdirs();
        } else if (!fileNewFolder.isDirectory()) {
            fileNewFolder.delete();
            if (!fileNewFolder.exists()) {
                bResult = fileNewFolder.mkdirs();
            }
        }

        return bResult;
    }

    /**
     * Rewrites the Dir_Scan and Dirs_Spec folder segments of a file entry path to the exact
     * spelling, as unzipOneFolder does for directory entries.
     */
    private String fixFolderCase(String strPath) {
        // Here the last segment is the file name, so the first segment is fixed only when a folder
        // follows it, and the second only when it is itself a folder. "diagapscan/service/a.ini"
        // becomes "DiagApScan/service/a.ini", while a top-level file named "diagapscan" is left as
        // it is.
        String[] strPaths = strPath.split("/");
        if ((strPaths.length > 1) && strPaths[0].equalsIgnoreCase(Dir_Scan) && (!strPaths[0].equals(Dir_Scan))) {
            strPath = strPath.replaceFirst(strPaths[0], Dir_Scan);
        }
        if (strPaths.length > 2) {
            for (int i = 0; i < Dirs_Spec.length; ++i) {
                if (strPaths[1].equalsIgnoreCase(Dirs_Spec[i])) {
                    if (!strPaths[1].equals(Dirs_Spec[i])) {
                        strPath = strPath.replaceFirst(strPaths[1], Dirs_Spec[i]);
                    }
                    break;
                }
            }
        }
        return strPath;
    }

    /**
     * 函数作用：解压文件
     */
    private boolean unzipOneFile(ZipEntry ze, ZipInputStream zipinputstream) throws Exception {
        boolean bResult = true;
        File fileRootPath = new File(m_strExtractFolder);

        if (!fileRootPath.exists()) {
            fileRootPath.mkdirs();
        }

        String szName = m_strExtractFolder + fixFolderCase(ze.getName());
        File file = new File(szName);

        if (!isInsideExtractFolder(file)) {
            Log.e(TAG, "zip entry outside extract folder:" + ze.getName());
            return false;
        }

        // Any file or folder already at the target is removed so the entry is written fresh. The
        // thread then waits 20 ms before reopening the path.
        if (file.exists()) {
            // 删除已存在的目标文件
            if (file.isDirectory()) {
                FileUtils.deleteDirectory(szName);
            } else {
                file.delete();
            }
            SystemClock.sleep(20);
        }

        // The parent is cut at the last '/', so the joined path must contain one; with none,
        // substring(0, -1) throws.
        File fileParent = new File(szName.substring(0, szName.lastIndexOf('/')));

        if (!fileParent.exists()) {
            fileParent.mkdirs();
        }

        FileOutputStream fileoutputstream = new FileOutputStream(file);
        boolean bCatchZipErr = false;
        try {
            int n;
            // read returns -1 at the end of the current entry. A pause stops the copy mid-entry
            // and leaves a partial file, which the next pass deletes and rewrites.
            while ((!isPause) && ((n = zipinputstream.read(m_buffer)) > 0)) {
                fileoutputstream.write(m_buffer, 0, n);
            }

            String szNameLower = szName.toLowerCase(Locale.US);
            if (szNameLower.contains("/key.txt")) {
                szNameLower.lastIndexOf("/key.txt");
            }
            if (szNameLower.contains("/config.ini")) {
                szNameLower.lastIndexOf("/config.ini");
            }
        } catch (Exception e) {
            bCatchZipErr = true;
            e.printStackTrace();
        } finally {
            // Flush and sync push the bytes to storage before the stream is closed, even when the
            // copy failed.
            if (null != fileoutputstream) {
                fileoutputstream.flush();
                fileoutputstream.getFD().sync();
            }
            StreamUtils.closeQuietly(fileoutputstream);
        }


        // A pause during the copy counts as a failed entry. unzip then returns -1, and Extract
        // sees the flag and records a pause.
        if (bCatchZipErr || isPause) {
            bResult = false;
        }

        return bResult;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. When the
     * configured folder ends in a separator, the target must equal the base or lie under base plus
     * separator: with base /sdcard/out, /sdcard/outside/a is refused and /sdcard/out/a passes.
     * Without that separator, names are glued to the folder name ("/sdcard/out" + "a" gives
     * /sdcard/outa), so only a prefix test is made.
     */
    private boolean isInsideExtractFolder(File target) throws IOException {
        String strBase = new File(m_strExtractFolder).getCanonicalPath();
        String strTarget = target.getCanonicalPath();
        boolean bSeparated = m_strExtractFolder.isEmpty() || m_strExtractFolder.endsWith("/")
                || m_strExtractFolder.endsWith(File.separator);
        if (!bSeparated || strBase.endsWith(File.separator)) {
            return strTarget.startsWith(strBase);
        }
        return strTarget.equals(strBase) || strTarget.startsWith(strBase + File.separator);
    }

    /**
     * Reads the entry count from the archive's central directory. An error opening the archive is
     * thrown to the caller.
     */
    private long getZipItemCount(String strFilePath) throws IOException {
        long lCount = 0;
        ZipFile zf;

        zf = new ZipFile(strFilePath);
        lCount = zf.size();
        zf.close();

        return lCount;
    }

    /**
     * 函数作用：解压带层次(目录)的ZIP文件到指定目录下
     */
    private int unzip(String zipfilepath) throws Exception {
        // Returns 1 when the stream ends or a pause stops it between entries, 0 when the stream
        // ends with a count different from getZipItemCount, and -1 when an entry fails.
        int nRes = 1;
        Log.d(TAG, "unzip begin:" + zipfilepath);
        m_lTotalEntries = getZipItemCount(zipfilepath);
        m_lExtractedEntries = 0;

        // An empty archive returns 1 here with both counters at 0, which Extract records as
        // EXTRACT_PAUSE.
        if (0 == m_lTotalEntries) {
            return nRes;
        }

        ZipInputStream zipinputstream = null;
        FileInputStream fileinputstream = null;

        try {
            fileinputstream = new FileInputStream(zipfilepath);
            zipinputstream = new ZipInputStream(fileinputstream);
            ZipEntry ze;

            while (((ze = zipinputstream.getNextEntry()) != null) && (!isPause)) {

                if (ze.isDirectory()) {
                    if (!unzipOneFolder(ze)) {
                        return -1;
                    }
                } else {
                    if (!unzipOneFile(ze, zipinputstream)) {
                        return -1;
                    }
                }

                // Progress is whole percent by integer division and is sent only when it rises by
                // at least one. With 250 entries, entry 2 gives 0, entry 3 gives 1 and is sent,
                // and entry 5 gives 2.
                m_lExtractedEntries++;

                if ((null != m_unzipTaskListener)
                        && (((int) ((m_lExtractedEntries * 100) / m_lTotalEntries)) - lastProcess >= 1)) {
                    m_unzipTaskListener.onUnzipProgressChange(m_strTaskID, (int) ((m_lExtractedEntries * 100) / m_lTotalEntries));
                    lastProcess = (int) ((m_lExtractedEntries * 100) / m_lTotalEntries);
                }
            }
            // A stream that yields a different number of entries than the central directory lists
            // gives 0, which Extract does not retry.
            if (!Thread.currentThread().isInterrupted() && !isPause && m_lTotalEntries != m_lExtractedEntries) {
                nRes = 0;
            }

        } finally {
            // Both streams are closed on every exit, including the early -1 returns and
            // exceptions.
            if (null != zipinputstream) {
                zipinputstream.close();
            }

            if (null != fileinputstream) {
                fileinputstream.close();
            }
        }

        return nRes;
    }

    public int getState() {
        return m_nState;
    }
}
