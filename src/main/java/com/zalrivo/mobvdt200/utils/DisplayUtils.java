/*
 * Reads display values once from the application context when the class loads, and converts dp to
 * pixels using the cached density.
 */
package com.zalrivo.mobvdt200.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class DisplayUtils {

    private static float density = AppUtils.getAppContext().getResources().getDisplayMetrics().density;
    private static float scaledDensity = AppUtils.getAppContext().getResources().getDisplayMetrics().scaledDensity;
    public static DisplayMetrics displayMetrics = new DisplayMetrics();
    private static WindowManager windowManager = (WindowManager) AppUtils.getAppContext().getSystemService(Context.WINDOW_SERVICE);

    static {
        // Runs after the field initializers above, so windowManager is already set.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(float dpValue) {
        // Adding 0.5 rounds positive values; 10 dp at density 2.75 gives 27.5 + 0.5, which
        // truncates to 28.
        return (int) (dpValue * density + 0.5f);
    }
}
