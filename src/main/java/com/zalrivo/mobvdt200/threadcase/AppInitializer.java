/*
 * Lazily created single instance that brings up app-wide services. startServices opens the car
 * database singleton. When the SD card is mounted and the car-info loading service is not already
 * running, it starts that service, then sets the initialized flag. logThreadStart only writes two
 * log lines.
 */
package com.zalrivo.mobvdt200.threadcase;

import android.content.Intent;

import com.zalrivo.common.util.FileUtils;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.database.CarDatabase;
import com.zalrivo.mobvdt200.service.LoadCarInfoService;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.ComponentUtils;

public class AppInitializer {

	private static volatile AppInitializer instance = null;

	public static AppInitializer getInstance() {
		// Double-checked locking: the volatile field makes the fully built instance visible to
		// other threads, and the second check stops two threads from both creating one.
		if (instance == null) {
			synchronized (AppInitializer.class) {
				if (instance == null) {
					instance = new AppInitializer();
				}
			}
		}
		return instance;
	}

	private boolean initialized = false;

	private AppInitializer() {
	}

	public void logThreadStart() {

		Logger.info("InitThread", "ZalriVoAP start thread");

		Logger.info("InitThread", "DiagSys start thread done");
	}

	public void startServices() {

		CarDatabase.getInstance();
		if (FileUtils.isSdCardMounted() && !ComponentUtils.isServiceRunning(AppUtils.getAppContext(),
				LoadCarInfoService.class.getName())) {
			AppUtils.getAppContext().startService(
					new Intent(AppUtils.getAppContext(), LoadCarInfoService.class));
		}
		initialized = true;
	}
}
