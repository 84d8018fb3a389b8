/*
 * Adds a hidden full-width view to the top of the activity's decor view, as tall as the system
 * status_bar_height dimension. setStatusBarTintColor and setStatusBarTintEnabled both act on that
 * one view: the first sets its colour, the second shows or hides it.
 */
package com.zalrivo.common.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints the status bar of a translucent-status activity by laying a coloured view of the
 * status bar's height over the top of its decor view.
 */
public class StatusBarTintHelper {

    private final View tintView;

    public StatusBarTintHelper(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        tintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
        params.gravity = Gravity.TOP;
        tintView.setLayoutParams(params);
        // Starts hidden, so nothing is drawn until setStatusBarTintEnabled(true) is called.
        tintView.setVisibility(View.GONE);
        decorView.addView(tintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintColor(int color) {
        tintView.setBackgroundColor(color);
    }

    private static int getStatusBarHeight(Resources res) {
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // If the platform dimension cannot be found, getIdentifier returns 0, so the tint view
        // gets zero height and stays invisible even when enabled.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
