/*
 * Stand-in for the obfuscated network utility of the RetrofitClient library the app ships
 * (NetworkUtils.isNetworkAvailable). Not the shipped library.
 */
package com.jady.retrofitclient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class b_2 {

    /** Whether a network connection is up. */
    public static boolean a(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
