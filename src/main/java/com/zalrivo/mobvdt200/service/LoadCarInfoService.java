/*
 * Keeps the diagnostic car-info cache in step with the rest of the app. On creation the service
 * registers two receivers. If the shared DiagCacheManager says it is not ready, the service also
 * initialises it on a background thread. Update-done broadcasts add the listed paths to the cache,
 * and delete-done broadcasts reset the listed cars and then announce the change. Language changes
 * wait briefly, re-initialise a loaded cache and announce it too. Each of these runs on its own
 * new thread, so onReceive returns at once. The threads work on the same singleton and may
 * overlap.
 */
package com.zalrivo.mobvdt200.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.zalrivo.mobvdt200.diagcache.DiagCacheManager;
import com.zalrivo.mobvdt200.utils.ComponentUtils;

import java.util.ArrayList;

public class LoadCarInfoService extends Service {

    /**
     * Set to the service itself in onCreate; reloadCarInfo passes it to init from a worker thread.
     */
    private Context context;
    private DiagCacheManager carInfoManager;
    /**
     * Written from the "changeLogo" extra of each intent reaching languageReceiver, defaulting to
     * false, and read later in reloadCarInfo.
     */
    private boolean changeLogo = false;

    /**
     * Registered in onCreate for both the update-done and delete-done actions, and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if ("action_update_done".equals(action)) {
                // The intent is captured as final so the thread can read its extras after
                // onReceive has returned.
                Thread loadUpdateCars = new Thread() {
                    @Override
                    public void run() {
                        ArrayList<String> updatePaths = intent.getStringArrayListExtra("updatePaths");
                        // The && chain stops early, so a missing or empty "updatePaths" list never
                        // reaches addIntoCache.
                        if (updatePaths != null && !updatePaths.isEmpty()
                                && carInfoManager.addIntoCache(updatePaths)) {
                        }
                    }
                };
                loadUpdateCars.setName("Thread-loadUpdateCar");
                loadUpdateCars.start();
            } else if ("action_delete_done".equals(action)) {
                Thread deleteCars = new Thread() {
                    @Override
                    public void run() {
                        // The reset runs before the announcement, so receivers of the change
                        // broadcast see the cache with the cars already removed.
                        deleteCarInfo(intent.getStringArrayListExtra("deleteImagePath"));
                        sendCarInfoChange(true);
                    }
                };
                deleteCars.setName("Thread-deleteCar");
                deleteCars.start();
            }
        }
    };

    private final BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This is read before the action check, so the stored flag follows the latest intent
            // delivered here.
            changeLogo = intent.getBooleanExtra("changeLogo", false);
            if ("action_language_changed".equals(action)) {
                new Thread("lg chgd,ld car") {
                    @Override
                    public void run() {
                        SystemClock.sleep(500L);
                        // The wait runs on this thread rather than the main thread.
                        reloadCarInfo();
                    }
                }.start();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // One instance is shared with every other user of the cache, so init or reset here affects
        // them as well.
        carInfoManager = DiagCacheManager.getInstance();
        IntentFilter updateFilter = new IntentFilter("action_update_done");
        updateFilter.addAction("action_delete_done");
        // Both receivers are registered before loadCarInfo starts its thread, so broadcasts sent
        // during the initial load are still delivered.
        registerReceiver(updateReceiver, updateFilter);
        registerReceiver(languageReceiver, new IntentFilter("action_language_changed"));
        Log.d("LoadCarInfoService", "onCreate");
        loadCarInfo();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All setup happens in onCreate. A start request only makes sure the service exists, and
        // the system is not asked to recreate it after a kill.
        return Service.START_NOT_STICKY;
    }

    /**
     * Starts init only when the manager is not ready. Any exception is printed and nothing here
     * retries it.
     */
    private void loadCarInfo() {
        if (!carInfoManager.isReady()) {
            Thread loadCars = new Thread() {
                @Override
                public void run() {
                    try {
                        carInfoManager.init(LoadCarInfoService.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            loadCars.setName("Thread-loadcar");
            loadCars.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(updateReceiver);
        unregisterReceiver(languageReceiver);
        super.onDestroy();
    }

    private void deleteCarInfo(ArrayList<String> deletePaths) {
        carInfoManager.resetCars(deletePaths);
    }

    /**
     * Re-initialises only an already loaded cache, but sends the change broadcast in both cases,
     * marked as coming from an update and a language change.
     */
    private void reloadCarInfo() {
        if (carInfoManager.isLoaded()) {
            if (changeLogo) {
            }
            carInfoManager.init(context);
        }
        Intent changedIntent = new Intent("action_carinfo_change");
        changedIntent.putExtra("fromUpdate", true);
        changedIntent.putExtra("languageChange", true);
        ComponentUtils.sendAppBroadcast(changedIntent);
    }

    /**
     * Static, so it can be called without a service instance. When deleteCompleted is false, the
     * "deleteCompleted" extra is absent rather than false, and "fromAppsActivity" mirrors the
     * argument.
     */
    public static void sendCarInfoChange(boolean deleteCompleted) {
        Intent changedIntent = new Intent("action_carinfo_change");
        if (deleteCompleted) {
            changedIntent.putExtra("deleteCompleted", true);
        }
        changedIntent.putExtra("fromUpdate", false);
        changedIntent.putExtra("languageChange", false);
        changedIntent.putExtra("fromAppsActivity", deleteCompleted);
        ComponentUtils.sendAppBroadcast(changedIntent);
        Log.i("LoadCarInfoService", "sendBroadcast action.carinfo.change  carinfo decrease");
    }

    /**
     * Inner receiver that starts LoadCarInfoService through the context of the service in its
     * field. That context is only set once that service's onCreate has run.
     */
    public class TurnOnServiceReceiver extends BroadcastReceiver {
        LoadCarInfoService service;

        @Override
        public void onReceive(final Context context, Intent intent) {
            this.service.context.startService(new Intent(this.service.context, LoadCarInfoService.class));
        }
    }
}
