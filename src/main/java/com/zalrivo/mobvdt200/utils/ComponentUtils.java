/*
 * Static helpers that ask the system's ActivityManager and PackageManager about running services,
 * the front task and installed packages, and send broadcasts through the application context from
 * AppUtils. The methods share no state, and each call reads fresh system data.
 */
package com.zalrivo.mobvdt200.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalrivo.common.util.log.Logger;

import java.util.List;

public class ComponentUtils {

    /**
     * Scans every running service the ActivityManager reports for a fully qualified class name
     * equal to className. It returns true only when that match runs in the current process. A
     * match in another process is logged and gives false, as do no match and an empty list.
     */
    public static boolean isServiceRunning(Context ctx, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            String serviceName = serviceList.get(i).service.getClassName();
            int pid = serviceList.get(i).pid;
            if (serviceName.equals(className)) {

                int currentPid = android.os.Process.myPid();
                if (pid == currentPid) {
                    isRunning = true;
                } else {
                    Logger.e("ComponentUtils", "className pid is " + pid + ",but current pid is " + currentPid);
                }

                // Only the first entry with this class name is checked, even when later entries
                // carry the same name.
                break;
            }
        }
        return isRunning;
    }

    /**
     * Asks for just the most recent task and returns true when its top activity's class name
     * equals className. Tasks with a negative id are skipped, and finalId keeps -1 as the
     * not-found marker.
     */
    public static boolean isTopActivity(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

        int finalId = -1;

        if (runningTaskInfos != null) {
            int size = runningTaskInfos.size();
            for (int i = 0; i < size; ++i) {
                ActivityManager.RunningTaskInfo taskInfo = runningTaskInfos.get(i);
                if (taskInfo.id >= 0) {
                    if (taskInfo.topActivity.getClassName().equals(className)) {
                        finalId = taskInfo.id;
                        break;
                    }
                }
            }
        }

        return finalId != -1;
    }

    /**
     * A null or empty name gives false. A NameNotFoundException is swallowed and leaves
     * packageInfo null, so an unknown package also gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            return packageInfo != null;
        }
        return false;
    }

    /**
     * Sends through the application context, so no Activity is needed, and logs the action after
     * sending.
     */
    public static void sendAppBroadcast(Intent intent) {
        AppUtils.getAppContext().sendBroadcast(intent);
        Log.i("ComponentUtils", "Context.sendBroadcast(Intent intent)  intent.action=" + intent.getAction());
    }
}
