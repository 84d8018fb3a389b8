/*
 * Holds process-wide statics for the app context, a main-thread Handler and the main thread's id,
 * all set at the start of onCreate. onCreate then resolves the data directory and loads the native
 * library on the main thread. The rest of startup moves to a background thread: clearing a pending
 * version marker, loading config, installing a crash handler, and initialising preferences, tasks,
 * language and the database. Nothing waits for that thread, so code that uses those parts early
 * cannot assume it has finished.
 */
package com.zalrivo.mobvdt200;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.task.TaskManager;
import com.zalrivo.common.util.FileUtils;
import com.zalrivo.common.util.PreferencesHelper;
import com.zalrivo.common.util.VersionUtil;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.data.DatabaseManager;
import com.zalrivo.mobvdt200.jnilibs.LibInfoTool;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.CrashHandler;
import com.zalrivo.mobvdt200.utils.account.AccountManager;

import java.io.File;

public class MobVdtApplication extends MultiDexApplication {
    private static Context appContext;
    private static int mainThreadId;
    /**
     * Created in onCreate, so it posts to the main thread's looper.
     */
    private static Handler mainHandler;
    private Application application;
    public static String DB_NAME = "encrypt.db";

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static int getMainThreadId() {
        return mainThreadId;
    }

    /**
     * Appended to the SD card root to form the fallback data directory.
     */
    private static String EXTERNAL_DIR_SUFFIX = "/Android/data/com.zalrivo.mobvdt200/files";

    /**
     * Null until initDataPath runs, and not reassigned after that.
     */
    public static String dataPath = null;

    public static void initDataPath() {
        // Only the first call resolves the path; it reads appContext, so it must come after
        // onCreate assigns it.
        if(dataPath == null) {
            // build flavor check; this build's flavor is "eng"
            if("external".equals("eng")) {
                dataPath = FileUtils.getSdCardPath() + EXTERNAL_DIR_SUFFIX;
            } else {
                File external = appContext.getExternalFilesDir(null);
                if(external != null) {
                    dataPath = external.getAbsolutePath();
                } else {
                    dataPath = FileUtils.getSdCardPath() + EXTERNAL_DIR_SUFFIX;
                }

            }

        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        appContext = getApplicationContext();
        mainHandler = new Handler();
        // A Linux thread id taken while still on the main thread, not a Java Thread id.
        mainThreadId = android.os.Process.myTid();

        initDataPath();
        // Loaded synchronously, before the background thread starts.
        LibInfoTool.getInstance().loadLibrary();
        new Thread() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(AppPreferences.getNewAppVersion())
                        && VersionUtil.compare(AppPreferences.getNewAppVersion(), "1.01") == 0) {
                    // The pending new version is the one running now
                    AppPreferences.setNewAppVersion("");
                }

                AppConfig.loadTestProperties();
                com.jady.retrofitclient.a_2.a(appContext, AppConfig.getServerUrl());
                // Crash handler configuration
                CrashHandler crashHandler = new CrashHandler(appContext,
                        Thread.getDefaultUncaughtExceptionHandler());
                crashHandler.setDeveloperMode(false);
                Thread.setDefaultUncaughtExceptionHandler(crashHandler);

                PreferencesHelper.init(appContext);
                TaskManager.getInstance();
                // Multi language configuration
                LanguageManager.applyLanguage(getApplicationContext(), AppPreferences.getSavedLanguagePos());

                DatabaseManager.getInstance();
                // Logs whether the file named by DB_NAME exists at the app's database path.
                Logger.debug("DataBase", "database exist =" + FileUtils.exists(AppUtils.getAppContext().getDatabasePath(DB_NAME).getPath()));
            }
        }.start();
    }

    /**
     * Empties the stored account and login fields, using empty strings, 0 or false, then clears
     * the device id.
     */
    private void resetPreferences() {
        AccountManager.saveAccount("", "", "");
        AppPreferences.setLoginStatus(0);
        AppPreferences.setSerialNum("");
        AppPreferences.setBindDate("");
        AppPreferences.setRegPwd("");
        AppPreferences.setBindState(false);
        AppPreferences.setZalrivoUsername("");
        AppPreferences.setPassword("");
        AppPreferences.setToken("");
        AppPreferences.setFirstname("");
        AppPreferences.setMiddlename("");
        AppPreferences.setLastname("");
        AppPreferences.setPhonenum("");
        AppPreferences.setZalrivoCode("");

        AppConfig.clearDeviceId();
    }
}
