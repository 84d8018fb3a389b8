/*
 * Static helpers shared across the app. They cover resource lookups and dp/sp/px conversions
 * through the application context, main-thread checks and posting, a process-wide click-interval
 * check, and window setup that colors a placeholder view in place of the status bar. Screen
 * density, scaled density, status bar height, the monospace typeface and the AudioManager are
 * loaded on first use into static fields, with -1 or null meaning "not yet loaded". A loaded value
 * is then kept for the life of the process.
 */
package com.zalrivo.mobvdt200.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BaseButtonInfo;

import java.util.Vector;

public class AppUtils {
    /**
     * Public so other code can read it; -1 means not yet loaded, and 0 is also treated as unloaded
     * so the metric is read again.
     */
    public static float density = -1;
    private static float scaledDensity = -1;
    private static Typeface typeface = null;
    private static AudioManager audioManager = null;
    /**
     * One timestamp for the whole process, so every isIntervalElapsed caller shares the same
     * window.
     */
    private static long lastClickTime = 0;
    private static int statusBarHeight = -1;

    public static Context getAppContext() {
        return MobVdtApplication.getAppContext();
    }

    public static Handler getMainHandler() {
        return MobVdtApplication.getMainHandler();
    }

    public static int getMainThreadId() {
        return MobVdtApplication.getMainThreadId();
    }

    public static String getStringById(int id) {
        return getAppContext().getResources().getString(id);
    }

    public static String getStringWithArgs(int id, Object... formatArgs) {
        return getAppContext().getResources().getString(id, formatArgs);
    }

    public static Drawable getDrawableById(int id) {
        return getAppContext().getResources().getDrawable(id);
    }

    public static int getColorById(int id) {
        return getAppContext().getResources().getColor(id);
    }

    public static int getDimensionPixelSizeById(int id) {
        return getAppContext().getResources().getDimensionPixelSize(id);
    }

    public static int dpToPx(float dpValue) {
        final float scale = getAppContext().getResources().getDisplayMetrics().density;
        // Reads density on every call rather than using the cache. Adding 0.5 before the int cast
        // rounds half up for positive values: 3dp at density 1.5 gives 4.5 + 0.5 = 5, while -3dp
        // gives -4.0, truncated to -4.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dpToPxRounded(int dp) {
        if(density == -1 || density == 0) {
            density = getAppContext().getResources().getDisplayMetrics().density;
        }
        // For example, 5dp at density 2.625 gives 13.125, which rounds to 13.
        return Math.round(dp * density);
    }

    public static double dpToPxDouble(double dp){
        if(density == -1 || density == 0){
            density = getAppContext().getResources().getDisplayMetrics().density;
        }
        return dp * density;
    }

    public static float pxToSp(float pxValue) {
        if(scaledDensity == -1 || scaledDensity == 0) {
            scaledDensity = getAppContext().getResources().getDisplayMetrics().scaledDensity;
        }
        // scaledDensity includes the user's font scale, so 30px at a scaled density of 2.0 gives
        // 15sp.
        return pxValue / scaledDensity;
    }

    public static float spToPx(float spValue) {
        if(scaledDensity == -1 || scaledDensity == 0) {
            scaledDensity = getAppContext().getResources().getDisplayMetrics().scaledDensity;
        }
        return scaledDensity * spValue;
    }

    public static int getDimensionPx(int id) {
        return (int) getAppContext().getResources().getDimension(id);
    }

    public static int getScreenWidth() {
        DisplayMetrics outMetrics = getAppContext().getResources().getDisplayMetrics();
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics outMetrics = getAppContext().getResources().getDisplayMetrics();
        return outMetrics.heightPixels;
    }

    public static boolean isOnMainThread() {
        // Compares kernel thread ids: the current thread's Process.myTid() against the id the
        // application recorded.
        return Process.myTid() == getMainThreadId();
    }

    public static void runOnMainThread(Runnable runnable) {
        // Runs inline when already on the main thread, so the runnable completes before this
        // returns; otherwise it is posted and runs later, after this method has returned.
        if (isOnMainThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static boolean isIntervalElapsed(long interval) {
        long currentTime = System.currentTimeMillis();
        long timeSpan = currentTime - lastClickTime;
        // The stamp is updated on every call, including rejected ones, so steady taps faster than
        // the interval keep being refused; with interval 500, calls at t, t+300 and t+700 return
        // true, false, false.
        lastClickTime = currentTime;
        // A span of 0 (same millisecond) or a negative span (clock set back) counts as elapsed.
        if (0 < timeSpan && timeSpan < interval) {
            return false;
        }
        return true;
    }

    public static int getStatusBarHeight() {
        // Loaded once from the platform dimen named status_bar_height and cached;
        // getDimensionPixelSize throws Resources.NotFoundException if getIdentifier returns 0.
        if (statusBarHeight != -1) return statusBarHeight;
        int resourceId = getAppContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = getAppContext().getResources().getDimensionPixelSize(resourceId);
        return statusBarHeight;
    }

    public static void sendBroadcast(Intent intent){
        getAppContext().sendBroadcast(intent);
    }

    public static Typeface getMonoTypeface(){
        if (typeface == null){
            // The asset is decoded only on first use; later calls return the same Typeface.
            typeface = Typeface.createFromAsset(getAppContext().getAssets(), "fonts/Inconsolata.otf");
        }
        return typeface;
    }

    public static float measureTextWidth(EditText ed, float textSize, String text){
        // Changes the given EditText's text size (in px) and scale X as a side effect before
        // measuring with its Paint.
        ed.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ed.setTextScaleX(1.0f);
        return ed.getPaint().measureText(text);
    }

    public static boolean isPointInView(float x, float y, View view){
        // x and y must be in the view's own coordinates; edges count as inside, so x equal to the
        // width is a hit.
        return x >= 0 && y >= 0 && x <= view.getWidth() && y <= view.getHeight();
    }

    public static void playClickSound(Context context){
        if (audioManager == null){
            // The AudioManager is taken from the first caller's Context and reused for all later
            // calls.
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (null != audioManager){
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }

    public static boolean hasVisibleButton(Vector<BaseButtonInfo> buttons){
        if (null == buttons || buttons.isEmpty()){
            return false;
        }
        for (BaseButtonInfo info : buttons){
            if (info.isVisible()){
                return true;
            }
        }
        return false;
    }

    /**
     * On Android 4.4 and above, shows the placeholder view above the toolbar with the height of
     * the status bar and the given color, darkened by the given amount, and makes the real
     * status bar transparent.
     *
     * @param statusBarPlaceHolderView The placeholder to apply the color to.
     * @param statusBarColor Color for the placeholder.
     * @param statusBarColorPercentage How much to darken the color, from 0 (unchanged) to 255.
     */
    public static void setStatusBarPlaceholderColor(@NonNull View statusBarPlaceHolderView,
                                                 @ColorInt int statusBarColor, @IntRange(from = 0, to = 255) int
                                                         statusBarColorPercentage) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Make placeHolder visible
            statusBarPlaceHolderView.setVisibility(View.VISIBLE);

            // The placeholder's Context is cast to Activity, so it must be an Activity or a
            // ClassCastException is thrown.
            makeStatusBarTransparent((Activity) statusBarPlaceHolderView.getContext());

            // Give it the color and height of a status bar
            ViewGroup.LayoutParams layoutParams = statusBarPlaceHolderView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The height comes from the cached status bar height, so the placeholder covers the
            // strip the transparent status bar leaves to the content.
            layoutParams.height = AppUtils.getStatusBarHeight();

            statusBarPlaceHolderView.setBackgroundColor(applyAlpha(statusBarColor,
                    statusBarColorPercentage));
        }
    }

    /**
     * Lets the content draw behind the status bar: on Android 5.0 and above the status bar is
     * made transparent with a stable fullscreen layout, on Android 4.4 FLAG_TRANSLUCENT_STATUS
     * is added.
     */
    private static void makeStatusBarTransparent(Activity activity){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = activity.getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // LAYOUT_FULLSCREEN with LAYOUT_STABLE lays content out under the status bar while
                // keeping insets stable as system bars show and hide.
                w.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
                w.setStatusBarColor(Color.TRANSPARENT);
            } else {
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Darkens a color by the given amount.
     *
     * @param color Desired color to darken
     * @param alphaPercentage Amount to darken, from 0 (unchanged) to 255
     * @return the darkened color, fully opaque, or the color unchanged when the amount is 0
     */
    private static int applyAlpha(int color, @IntRange(from = 0, to = 255) int
            alphaPercentage) {
        if(alphaPercentage != 0) {
            // Multiplies each channel by 1 - amount/255 and forces alpha to 255. For example,
            // 0xFF8040 with amount 51 gives factor 0.8 and channels 204, 102, 51, while amount 255
            // gives black.
            float alphaPercentageValue = 1f - ((float) alphaPercentage / 255f);

            return Color.argb(255,
                    (int) (alphaPercentageValue * ((color >> 16) & 0xFF) + 0.5),
                    (int) (alphaPercentageValue * ((color >> 8) & 0xFF) + 0.5),
                    (int) (alphaPercentageValue * (color & 0xFF) + 0.5));
        }

        return color;
    }

    public static CharSequence formatBigText(String str){
        // Wraps the text in two nested big tags inside a font tag and parses it as HTML, so markup
        // inside str is interpreted.
        return Html.fromHtml("<font color=''><big><big>" + str + "</big></big></font>");
    }
}
