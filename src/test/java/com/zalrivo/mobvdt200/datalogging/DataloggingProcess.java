/*
 * Resets the datalogging area between tests as if the app had just started. start() first
 * disconnects a chat connection that an earlier test left open. It then clears, through
 * reflection, the static field of each listed class that holds an instance of its own type, and
 * finally calls AppScreens.newProcess. The disconnect has to come before the clearing, because
 * once the field is null that connection can no longer be reached.
 */
package com.zalrivo.mobvdt200.datalogging;

import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.database.DataloggingDao;
import com.zalrivo.mobvdt200.datalogging.callback.DataLogConnection;
import com.zalrivo.mobvdt200.datalogging.callback.DataLoggingServer;
import com.zalrivo.mobvdt200.datalogging.callback.DataloggingChatServer;
import com.zalrivo.mobvdt200.datalogging.callback.DataloggingResponseParser;
import com.zalrivo.mobvdt200.datalogging.media.DataloggingDialogHelper;
import com.zalrivo.mobvdt200.datalogging.media.DataloggingTimeHelper;
import com.zalrivo.mobvdt200.datalogging.media.DataloggingUploader;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** A new process for the datalogging tests: the app's singletons of this area start empty. */
final class DataloggingProcess {

    /**
     * Each class listed here must declare a static field of its own type. If it does not,
     * singleton() throws IllegalStateException with the class name.
     */
    private static final Class<?>[] SINGLETONS = {DataloggingDao.class, DataloggingUploader.class,
            DataLogConnection.class, DataLoggingServer.class, DataloggingChatServer.class,
            DataloggingDialogHelper.class, DataloggingTimeHelper.class, DataloggingResponseParser.class,
            ChatFtpConnectionManager.class};

    private DataloggingProcess() {
    }

    /** Closes an earlier test's chat link and drops the singletons (AppScreens.newProcess too). */
    static void start() throws Exception {
        // Checks the field itself, so disconnect runs only on an instance that an earlier test
        // left behind.
        if (singleton(DataLogConnection.class).get(null) != null) {
            DataLogConnection.getInstance().disconnect();
        }
        // Sets every listed field to null, whether or not an instance was ever created.
        for (Class<?> cls : SINGLETONS) {
            singleton(cls).set(null, null);
        }
        AppScreens.newProcess();
    }

    private static Field singleton(Class<?> cls) {
        for (Field field : cls.getDeclaredFields()) {
            // Takes the first static field whose declared type is exactly the class. A field
            // declared as a supertype or an interface does not match.
            if (field.getType() == cls && Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                return field;
            }
        }
        throw new IllegalStateException(cls.getName());
    }
}
