/*
 * Static wrappers that pass a subscriber to calls on org.a.a.a_2.a(). Each method is synchronized
 * on the class, so only one of them runs at a time.
 */
package com.zalrivo.common.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class EventBusHelper {
    private static final String TAG = EventBusHelper.class.getSimpleName();

    public static synchronized void register(Object subscriber) {
        org.a.a.a_2.a().b(subscriber);
    }

    public static synchronized void unregister(Object subscriber) {
        org.a.a.a_2.a().c(subscriber);
    }

    public static synchronized void registerWithTag(@NonNull Object subscriber, @Nullable String eventTag) {

        // Linear scan over the keys of a().b(), matched by equals against a new b_2 built from the
        // subscriber's class and the tag. A match routes to a(subscriber, eventTag), otherwise
        // b(subscriber, eventTag) is called.
        boolean alreadyRegistered = false;
        for (org.a.a.b_2 subscription : org.a.a.a_2.a().b().keySet()) {
            if (subscription.equals(new org.a.a.b_2(subscriber.getClass(), eventTag))) {
                alreadyRegistered = true;
                break;
            }
        }

        if (alreadyRegistered) {
            org.a.a.a_2.a().a(subscriber, eventTag);
        } else {
            org.a.a.a_2.a().b(subscriber, eventTag);
        }
    }
}
