/*
 * Reads the device network state from ConnectivityManager. isNetworkConnected scans every known
 * network for one that is both connected and available. getNetType classifies only the active
 * network into the NetType values.
 */
package com.zalrivo.mobvdt200.net.netstate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class NetStateUtils {

    /**
     * Check if there is any network connection
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfos[] = connectivityManager.getAllNetworkInfo();
        if (networkInfos != null) {
            for (int i = 0; i < networkInfos.length; i++) {
                // Returns true at the first network that is both CONNECTED and available. If there
                // is none, or the array is null, the result is false.
                if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED && networkInfos[i].isAvailable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get the network type
     */
    public static NetType getNetType(Context context) {

        NetType netType = NetType.NONE;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            netType = NetType.NONE;
        } else {
            int nType = info.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = info.getExtraInfo();
                // The comparison ignores case, so extra info "CMNET" gives CMNET. Any other mobile
                // network, including one with null extra info, gives CMWAP.
                if (extraInfo != null && extraInfo.toLowerCase(Locale.getDefault()).equals("cmnet")) {
                    netType = NetType.CMNET;
                } else {
                    netType = NetType.CMWAP;
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                // Active network types other than mobile and Wi-Fi leave the result at NONE, the
                // same as having no active network.
                netType = NetType.WIFI;
            }
        }
        return netType;
    }

    public enum NetType {
        /**
         * WIFI
         */
        WIFI,
        /**
         * 移动GPRS CMNET
         */
        CMNET,
        /**
         * 移动GPRS CMWAP
         */
        CMWAP, /**
         * 无网络
         */
        NONE

    }
}
