package com.zalrivo.common.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the diagnosis activities that are alive, most recent last.
 * {@link #unregister()} is called from onDestroy: it drops the activities that are finishing
 * or gone, or else the most recently registered one.
 */
public class ActivityRegistry {

    private static final List<WeakReference<Activity>> ACTIVITIES = new ArrayList<>();

    public static synchronized void register(Activity activity) {
        if (activity != null) {
            ACTIVITIES.add(new WeakReference<>(activity));
        }
    }

    public static synchronized void unregister() {
        boolean removed = false;
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
            Activity activity = ACTIVITIES.get(i).get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                ACTIVITIES.remove(i);
                removed = true;
            }
        }
        if (!removed && !ACTIVITIES.isEmpty()) {
            ACTIVITIES.remove(ACTIVITIES.size() - 1);
        }
    }
}
