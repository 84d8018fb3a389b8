/*
 * Watches the VCI connection through a VciConnectCase task and passes each connection state it
 * receives to bound clients. A client binds, gets the service from ConnectBinder, adds a
 * ConnectStateListener and calls startMonitoring. The first call starts the task on TaskManager,
 * and later calls only replay the current state to the listeners. Each result updates connected
 * and disconnectTime and notifies the listeners. A connected result also sends
 * "intent_action_vci_connected" and vibrates, unless a drop was recorded less than 5 s earlier.
 * onDestroy stops the checker and drops the listener list.
 */
package com.zalrivo.mobvdt200.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;

import com.zalrivo.common.task.Task;
import com.zalrivo.common.task.TaskManager;
import com.zalrivo.common.util.log.LogUtils;
import com.zalrivo.mobvdt200.threadcase.VciConnectCase;
import com.zalrivo.mobvdt200.utils.ComponentUtils;

import java.util.ArrayList;
import java.util.List;

public class VCIConnectCheckService extends Service {
    /**
     * Created in onCreate and set to null in onDestroy. add, remove and notify all do nothing once
     * it is null.
     */
    private List<ConnectStateListener> listeners;
    private VciConnectCase vciChecker = null;
    private boolean connected = false;
    private boolean listening = false;
    /**
     * 0 means no drop is recorded. Otherwise it holds the time of the last change from connected
     * to disconnected.
     */
    private long disconnectTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        vciChecker = new VciConnectCase();
        listeners = new ArrayList<>();
    }

    /**
     * Synchronized, so two clients calling startMonitoring together cannot both see listening as
     * false and start the task twice.
     */
    private synchronized void startListening() {
        LogUtils.log("MyBLUETOOTH", "----startListenVciConnectState--isStart=" + listening);
        if (listening) {
            // A client that adds its listener after monitoring has started still receives the
            // current state this way.
            notifyListeners();
        } else {
            LogUtils.log("MyBLUETOOTH", "------start Vci connect--111--");
            TaskManager.getInstance().execute(vciChecker, null, new Task.Callback<VciConnectCase.VciConnectState>() {
                @Override
                public void onSuccess(VciConnectCase.VciConnectState state) {
                    boolean newConnect = state.isConnected();
                    LogUtils.log("MyBLUETOOTH", "----------bConnect=" + newConnect + " ,isConnect=" + connected);
                    // Measured before disconnectTime is cleared: the time since the last drop, or
                    // since the epoch when there was none.
                    long hasDisConnectTime = System.currentTimeMillis() - disconnectTime;
                    // Example: connected is true and a false result arrives, so disconnectTime
                    // becomes now. A connected result 3,000 ms later gives 3,000, so there is no
                    // broadcast, and disconnectTime is reset to 0. A connected result with no drop
                    // recorded measures from the epoch, which is far above 5,000.
                    if (connected && !newConnect) {
                        //连接状态--->断开状态
                        disconnectTime = System.currentTimeMillis();
                    } else {
                        disconnectTime = 0L;
                    }
                    connected = newConnect;
                    notifyListeners();
                    // Only a first connect or a reconnect after more than 5 s away broadcasts and
                    // vibrates; a quick reconnect does not.
                    LogUtils.log("MyBLUETOOTH", "----hasDisConnectTime=" + hasDisConnectTime);
                    if (connected && hasDisConnectTime > 5000) {
                        ComponentUtils.sendAppBroadcast(new Intent("intent_action_vci_connected"));
                        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                        // Vibrates for 500 ms.
                        vibrator.vibrate(500);
                    }
                }

                @Override
                public void onFailure(Task.Failure error) {
                }
            });
            listening = true;
        }
    }

    /**
     * Calls every listener, in the order they were added, with the current state.
     */
    private void notifyListeners() {
        if (listeners != null) {
            for (ConnectStateListener listener : listeners) {
                listener.onConnectChanged(connected);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and each one hands back this same service instance.
        return new ConnectBinder();
    }

    public void addListener(ConnectStateListener listener) {
        if (listeners != null && listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectStateListener listener) {
        if (listeners != null && listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, the listener list is null, so listener calls and notifications from a late
        // task result are skipped.
        vciChecker.stop();
        vciChecker = null;
        listeners.clear();
        listeners = null;
    }

    /**
     * Public entry point for bound clients; it calls straight into the synchronized
     * startListening.
     */
    public void startMonitoring() {
        startListening();
    }

    public interface ConnectStateListener {

        void onConnectChanged(boolean connected);
    }

    public class ConnectBinder extends Binder {
        public VCIConnectCheckService getService() {
            return VCIConnectCheckService.this;
        }
    }
}
