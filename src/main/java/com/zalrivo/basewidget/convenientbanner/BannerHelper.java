package com.zalrivo.basewidget.convenientbanner;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.List;

/**
 * Drives a {@link ConvenientBanner}: its pages, scroll mode and automatic page turning.
 */
public class BannerHelper {

    private static final long TURN_INTERVAL = 4000;

    private final FragmentActivity activity;
    private final View rootView;
    private final ConvenientBanner banner;
    private boolean autoPlay = true;

    public BannerHelper(FragmentActivity activity, View rootView, ConvenientBanner banner) {
        this.activity = activity;
        this.rootView = rootView;
        this.banner = banner;
    }

    /** See {@link ConvenientBanner#MODE_STATIC}, {@link ConvenientBanner#MODE_SWIPE}, {@link ConvenientBanner#MODE_LOOP}. */
    public void setMode(int mode) {
        banner.setMode(mode);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (autoPlay) {
            banner.startTurning(TURN_INTERVAL);
        } else {
            banner.stopTurning();
        }
    }

    /** Called when the page comes back to the front: turning restarts if auto play is on. */
    public void resume() {
        if (activity == null || activity.isFinishing() || rootView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (autoPlay) {
            banner.startTurning(TURN_INTERVAL);
        }
    }

    void setBanners(List<BannerItem> items) {
        banner.setPages(items);
        if (autoPlay) {
            banner.startTurning(TURN_INTERVAL);
        }
    }
}
