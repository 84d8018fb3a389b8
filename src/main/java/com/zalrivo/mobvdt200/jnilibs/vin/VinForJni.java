/*
 * Starts and cancels native VIN acquisition and looks up a vehicle type for a VIN through the
 * native library. The caller's listener is held in one static field. The static VINGettingProgress
 * and VINGettingResult methods forward progress and results to that listener only while it is set.
 * clearListener, or a later StartVINGetting, replaces it, so only the most recent caller is
 * notified.
 */
package com.zalrivo.mobvdt200.jnilibs.vin;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;

public class VinForJni {

    private static final String TAG = VinForJni.class.getSimpleName();
    /**
     * Only one listener is held at a time. Once it is null, progress and result reports are
     * silently dropped.
     */
    private static AutoVinListener listener;

    public static void StartVINGetting(AutoVinListener autoVinListener) {
        // The listener must be stored before native acquisition starts, otherwise early reports
        // would find no listener.
        listener = autoVinListener;
        JniStartVINGetting();
    }

    public static void clearListener(){
        listener = null;
    }

    public static void CancelVINGetting() {
        JniCancelVINGetting();
    }

    public static String GetVehicleTypeOfVIN(String strVin, int nType) {
        Logger.log(TAG, "GetVehicleTypeOfVIN start  strVin=" + strVin + " type=" + nType);

        // A null VIN returns null without calling into the native library.
        if (strVin == null) {
            return null;
        }

        Logger.log(TAG, "Entry.setExePath start");

        if (!DiagnoseLauncher.getInstance().hasDiagSwInfo()) {
        }

        Logger.log(TAG, "Entry.setExePath end");

        return JniGetVehicleTypeOfVIN(strVin);
    }

    public static void VINGettingResult(String strVIN, boolean bResult) {
        if (listener != null) {
            listener.setAutoVinResult(strVIN, bResult);
        }
    }

    public static void VINGettingProgress(int nTotal, int nNow) {
        if (listener != null) {
            // The arguments are reordered to match the listener, so a report of total 10 and
            // current 3 becomes setAutoPosition(3, 10).
            listener.setAutoPosition(nNow, nTotal);
        }

    }

    public interface AutoVinListener {
        void setAutoPosition(int position, int all);

        void setAutoVinResult(String Vin, boolean result);
    }

    public native static void JniVinSetDiagnoseType(int type);

    private native static int getSignature();

    private native static long getSerialNumber();

    public static native void JniStartVINGetting();

    public static native void JniCancelVINGetting();

    public static native String JniGetVehicleTypeOfVIN(String strVin);

}
