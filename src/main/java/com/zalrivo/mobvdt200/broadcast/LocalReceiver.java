/*
 * Handles the system locale-change broadcast by storing the current system language position in
 * preferences, as both the system language and the app's setup language, then re-initialising the
 * app language. Every incoming action is logged to both loggers first, whatever it is.
 */
package com.zalrivo.mobvdt200.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.utils.AppPreferences;

public class LocalReceiver extends BroadcastReceiver {
    private final String tag = "LocalReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.log(tag,"action="+intent.getAction());
        Log.i(tag,"action="+intent.getAction());
        if(Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            int pos = LanguageManager.getSystemLanguagePosition();
            AppPreferences.setSystemLanguagePos(pos);
            AppPreferences.setSetupLanguageApp(pos);
            reloadLanguage(context,intent);
        }
    }
    /**
     * The intent is not used; the language is re-initialised from the preferences written just
     * before this call.
     */
    private void reloadLanguage(Context context, Intent intent) {
        LanguageManager.initLanguage(context);
    }
}
