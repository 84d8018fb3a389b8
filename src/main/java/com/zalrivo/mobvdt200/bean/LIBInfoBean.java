/*
 * Keeps version strings for five libraries in an array indexed by the ID_ constants, and compares
 * two such sets through check.
 */
package com.zalrivo.mobvdt200.bean;

import android.util.Log;

import com.zalrivo.common.util.VersionUtil;

public class LIBInfoBean {
    private final String TAG = "LIBInfo";
    public static final String LIB_MAJOR = "Major";
    public static final String LIB_PUBFUNC = "PubFunctional";
    public static final String LIB_COMM = "Comm";
    public static final String LIB_DIAGDAS = "DiagDas";
    public static final String LIB_AUTOVIN = "AutoVIN";
    /**
     * The ids are array slots, not declaration order: Major is 0, DiagDas 1, Comm 2, PubFunctional
     * 3, AutoVIN 4.
     */
    public static final int ID_MAJOR = 0;
    public static final int ID_PUBFUNC = 3;
    public static final int ID_COMM = 2;
    public static final int ID_DIAGDAS = 1;
    public static final int ID_AUTOVIN = 4;
    public static final int ID_COUNT = 5;

    private String[] verList = new String[ID_COUNT];

    public void setVersion(int id, String version) {
        if (id >= 0 && id < ID_COUNT) {
            verList[id] = version;
        } else {
            // An out-of-range id is only logged, and the array stays unchanged.
            Log.e(TAG, "index error: id =" + id + ",but maxi count is " + ID_COUNT);
        }
    }

    public String getVersion(int id) {
        if (id >= 0 && id < ID_COUNT) {
            return verList[id];
        }
        // An out-of-range id yields "", while an in-range slot that was never set yields null.
        return "";
    }

    /**
     * Returns the first library id (skipping the major one) whose version differs, or 0 when all match.
     */
    public int check(LIBInfoBean info) {
        // Starts at 1, so the Major slot is never compared; a slot that is null on either side is
        // skipped.
        for (int i = 1; i < ID_COUNT; i++) {
            if (verList[i] == null || info.getVersion(i) == null) {
                continue;
            }
            if (VersionUtil.compareVersion(verList[i], info.getVersion(i)) != 0) {
                // With DiagDas "1.2" here and "1.3" in info, this returns 1 when compareVersion
                // reports them unequal.
                return i;
            }
        }
        return 0;
    }
}
