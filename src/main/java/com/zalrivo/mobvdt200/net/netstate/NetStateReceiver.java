/*
 * Tracks device connectivity in static state shared by every caller. register installs one shared
 * receiver on the application context and counts how many times it was called. unregister removes
 * that receiver only when the count falls from 1. On each connectivity broadcast, the receiver
 * updates the connected flag and the network type, then tells every listener about the state with
 * onConnected(type) or onDisconnected.
 */
package com.zalrivo.mobvdt200.net.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;

public class NetStateReceiver extends BroadcastReceiver {

    private static final String TAG = NetStateReceiver.class.getSimpleName();

    /**
     * Refreshed only by register and by broadcasts that find a connection. After a disconnect it
     * keeps the last type seen.
     */
    private static NetStateUtils.NetType currentNetType;
    /**
     * Starts false, and register does not set it, so it stays false until the first broadcast
     * arrives.
     */
    private static boolean connected = false;
    private static ArrayList<NetStateListener> listeners = new ArrayList<NetStateListener>();

    // number of register() calls not yet balanced by unregister()
    private static int refCount = 0;
    private static BroadcastReceiver receiver;

    private static BroadcastReceiver getReceiver() {
        if (null == receiver) {
            synchronized (NetStateReceiver.class) {
                if (null == receiver) {
                    receiver = new NetStateReceiver();
                }
            }
        }
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Whichever instance delivers the broadcast becomes the shared receiver, so unregister
        // removes that same instance.
        receiver = this;
        if (intent.getAction().equalsIgnoreCase(
                ConnectivityManager.CONNECTIVITY_ACTION)
                || intent.getAction()
                .equalsIgnoreCase(
                        "com.youxuepai.net.conn.CONNECTIVITY_CHANGE")) {
            // Counts as connected when any network reports CONNECTED and available.
            if (!NetStateUtils.isNetworkConnected(context)) {
                connected = false;
            } else {
                connected = true;

                currentNetType = NetStateUtils.getNetType(context);

            }
            notifyListeners();
        }
    }

    public static void register(Context context) {
        // Only the first call installs the receiver. After two register calls, the first
        // unregister only lowers the count to 1, and the second removes the receiver.
        if (refCount == 0) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.youxuepai.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.getApplicationContext().registerReceiver(getReceiver(),
                    filter);

            currentNetType = NetStateUtils.getNetType(context);
        }
        refCount++;
    }

    public static void unregister(Context context) {
        if (null != receiver) {
            // The receiver is removed only on the last balanced call. If unregisterReceiver
            // throws, the exception is ignored and receiver keeps its value.
            if (refCount == 1) {
                try {
                    context.getApplicationContext()
                            .unregisterReceiver(receiver);
                    receiver = null;
                } catch (Exception e) {
                }
            }
        }

        refCount--;
        // Clamps the count at zero, so extra unregister calls cannot leave it negative.
        if (refCount <= 0) {
            refCount = 0;
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    private void notifyListeners() {
        if (!listeners.isEmpty()) {
            int size = listeners.size();
            // Every listener receives the same state. Null entries in the list are skipped.
            for (int i = 0; i < size; i++) {
                NetStateListener listener = listeners.get(i);
                if (null != listener) {
                    if (isConnected()) {
                        listener.onConnected(currentNetType);
                    } else {
                        listener.onDisconnected();
                    }
                }
            }

        }

    }

    public static void addListener(NetStateListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<NetStateListener>();
        }
        // Duplicates are allowed, and a listener added twice is notified twice.
        listeners.add(listener);
    }

    public static void removeListener(NetStateListener listener) {
        if (listeners == null) {
            return;
        }
        if (listeners.contains(listener)) {
            // Removes only the first matching entry, so a listener added twice needs two removals.
            listeners.remove(listener);
        }
    }
}
