package com.zalrivo.mobvdt200.utils;

import android.content.Context;
import android.os.Build;

/**
 * Tells whether the app runs with 32- or 64-bit native libraries.
 */
public class CpuArchUtils {

    /**
     * Returns "64" when the app's primary ABI (or, without one, the device's first ABI) is a
     * 64-bit one, otherwise "32".
     */
    public static String getCpuArch(Context context) {
        String abi = null;
        if (context != null && context.getApplicationInfo() != null) {
            abi = readPrimaryAbi(context);
        }
        if (abi == null || abi.length() == 0) {
            String[] abis = Build.SUPPORTED_ABIS;
            abi = (abis != null && abis.length > 0) ? abis[0] : Build.CPU_ABI;
        }
        return is64Bit(abi) ? "64" : "32";
    }

    private static String readPrimaryAbi(Context context) {
        try {
            // ApplicationInfo.primaryCpuAbi is hidden API; read it when the platform has it.
            Object value = context.getApplicationInfo().getClass()
                    .getField("primaryCpuAbi").get(context.getApplicationInfo());
            return value instanceof String ? (String) value : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean is64Bit(String abi) {
        return abi != null && (abi.contains("64"));
    }
}
