/*
 * Static helpers that read display metrics to give the screen width or convert dp to pixels,
 * report the free bytes on external storage, and read the app's version name from the package
 * manager.
 */
package com.zalrivo.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;

public class DeviceInfo {

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Width in dp is pixels divided by density, truncated: 1080 px at density 2.625 gives 411.43,
     * returned as 411.
     */
    public static int getScreenWidthDp(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        return widthDp;
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, plus 0.5 gives 5.
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }

    /**
     * Returns 0 when external storage is not mounted, otherwise available bytes (blocks times
     * block size) on the getSdCardPath path.
     */
    public static long getAvailableStorage() {
        long availableSize = 0L;

        boolean existSdcard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (existSdcard) {
            File path = new File(FileUtils.getSdCardPath());
            StatFs sf = new StatFs(path.toString());
            long blockSize = sf.getBlockSizeLong();
            long availableBlocks = sf.getAvailableBlocksLong();
            // Both factors are long, so the byte count is computed in 64 bits.
            availableSize = availableBlocks * blockSize;
        }

        return availableSize;
    }
    
    public static String getVersionName(Context context) {
        // The empty string comes back for a null context, or when the lookup throws
        // NameNotFoundException, which is only printed.
        String versionName = "";
        
        if (null != context) {
            PackageManager manager = context.getPackageManager(); 
            try {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } 
        }
        
        return versionName;
    }
}
