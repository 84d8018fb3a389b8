/*
 * Singleton wrapper around one private SharedPreferences file. init must run first, because
 * getInstance returns null until then. Every put goes through one shared editor and commits at
 * once.
 */
package com.zalrivo.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
    private static PreferencesHelper instance = null;
    private SharedPreferences preferences     = null;
    private SharedPreferences.Editor editor = null;
    private static Context appContext  = null;

    private PreferencesHelper(SharedPreferences preferences) {
        this.preferences = preferences;
        this.editor = preferences.edit();
    }

    public static void init(Context context) {
        // A null context is ignored, and once an instance exists later calls change nothing. The
        // check is not synchronized.
        if (context == null) {
            return;
        }
        
        if (instance == null) {
             instance = new PreferencesHelper(context);
             appContext = context.getApplicationContext();
        }
    }
    
    public static PreferencesHelper getInstance() {
       return instance;
    }
    
    private PreferencesHelper(Context context) {
        this(context.getApplicationContext().getSharedPreferences("SP_NAME",
                Context.MODE_PRIVATE));
    }

    public void putBoolean(String key, boolean val) {
        editor.putBoolean(key, val);
        // commit writes synchronously on the calling thread, and its boolean result is discarded.
        editor.commit();
    }

    public void putInt(String key, int val) {
        editor.putInt(key, val);
        editor.commit();
    }

    public void putString(String key, String val) {
        editor.putString(key, val);
        editor.commit();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public String getString(String key) {
        // Missing keys read as the empty string here, false in getBoolean and 0 in getInt.
        return preferences.getString(key, "");
    }
    
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
