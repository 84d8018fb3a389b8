/*
 * Turns an uncaught exception into a text report (time, app version, device, thread name, stack
 * trace) and saves it as a UTF-8 file in the folder from getCrashDir. Only after that does it pass
 * the exception on to the handler given to the constructor. Saving comes first because that
 * handler usually ends the process. Any failure while saving is logged and swallowed, so the
 * handoff always happens.
 */
package com.zalrivo.mobvdt200.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.zalrivo.mobvdt200.MobVdtApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes every uncaught exception to a log file under {@code <data path>/DiagApScan/Log/crash/}
 * (the app's files folder when the data path is not known yet) and then hands the exception to
 * the handler that was in place before, so the process ends as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final String CRASH_DIR = "/DiagApScan/Log/crash/";

    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * False by default, so reports go only to the file until setDeveloperMode(true) is called.
     */
    private boolean developerMode;

    public CrashHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        this.context = context;
        this.defaultHandler = defaultHandler;
    }

    /** In developer mode the crash report is also written to the system log. */
    public void setDeveloperMode(boolean developerMode) {
        this.developerMode = developerMode;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            String report = buildReport(thread, throwable);
            if (developerMode) {
                Log.e(TAG, report);
            }
            writeReport(report);
        } catch (Throwable t) {
            Log.e(TAG, "cannot write the crash report", t);
        }
        // With no earlier handler, nothing more is done here once the report is saved.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    /** The folder of the crash logs. */
    public File getCrashDir() {
        String dataPath = MobVdtApplication.dataPath;
        // The crash folder is chosen on every call: before dataPath is set it is "crash" under the
        // app's files folder, and afterwards it is the folder under the data path.
        if (dataPath != null) {
            return new File(dataPath + CRASH_DIR);
        }
        return new File(context.getFilesDir(), "crash");
    }

    private String buildReport(Thread thread, Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        sb.append("time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date())).append('\n');
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append("app: ").append(info.versionName).append(" (").append(info.versionCode)
                    .append(")\n");
        } catch (Exception e) {
            sb.append("app: unknown\n");
        }
        sb.append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE)
                .append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n");
        // A null thread is reported as "?" instead of failing the whole report.
        sb.append("thread: ").append(thread == null ? "?" : thread.getName()).append("\n\n");
        Writer stack = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stack);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        sb.append(stack.toString());
        return sb.toString();
    }

    private void writeReport(String report) throws Exception {
        File dir = getCrashDir();
        // The exists() check comes first because mkdirs() also returns false for a folder that is
        // already there.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return;
        }
        // The milliseconds in the name keep two crashes within the same second in separate files.
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US)
                .format(new Date()) + ".log";
        OutputStreamWriter writer = new OutputStreamWriter(
                new FileOutputStream(new File(dir, name)), "UTF-8");
        // The finally block closes the file even when the write throws; the exception still
        // reaches uncaughtException.
        try {
            writer.write(report);
        } finally {
            writer.close();
        }
    }
}
