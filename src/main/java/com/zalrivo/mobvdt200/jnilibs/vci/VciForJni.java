/*
 * Java bridge to a native vehicle communication interface (VCI) library. Most static methods
 * forward directly to native calls. A lazily created singleton caches the firmware version and the
 * serial number, which it reads during openJ2534. openJ2534 turns auto-connect off and disconnects
 * before probing the device. closeJ2534 closes the device and turns auto-connect back on, so the
 * two are meant to be called as a pair. The onFlash* methods wrap flashing events into Android
 * Messages and post them through EventBusHelper under one tag.
 */
package com.zalrivo.mobvdt200.jnilibs.vci;

import android.os.Message;
import android.text.TextUtils;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.common.util.EventBusHelper;

public class VciForJni {
    private static final String TAG = "VciForJni";
    /**
     * Created once by getInstance, which then runs one open/close cycle on it.
     */
    private static VciForJni s_instance = null;


    /**
     * True only after an openJ2534 call whose checkDevice returned 0. A failed open,
     * getJ2534SerialNumber and resetDevice all set it back to false.
     */
    private boolean mIsOpened = false;
    private String mSerialNo = null;
    private String mVersion = null;

    public static VciForJni getInstance() {
        synchronized (VciForJni.class) {
            if (s_instance == null) {
                synchronized (VciForJni.class) {
                    if (s_instance == null) {
                        s_instance = new VciForJni();
                        // Opening right after construction caches mVersion and mSerialNo. Closing
                        // straight after leaves the device closed and auto-connect re-enabled.
                        s_instance.openJ2534();
                        s_instance.closeJ2534();
                    }
                }
            }
        }

        return s_instance;
    }

    public static boolean SetConnectVci() {
        return JniConnect();
    }

    public static boolean SetDisConnectVci() {
        return JniDisconnect();
    }

    public static boolean SetAutoConnectVci(boolean autoConnect) {
        return JniSetAutoConnect(autoConnect);
    }

    public static double getEcuBatteryVoltage() {
        return JniGetEcuBatteryVoltage();
    }

    public static boolean isVciConnected() {
        return JniIsJ2534Connected();
    }

    public boolean openJ2534() {
        boolean rtn = false;
        // Auto-connect is turned off and any existing link dropped before the device is probed.
        // Auto-connect then stays off until closeJ2534 runs.
        SetAutoConnectVci(false);
        VciForJni.SetDisConnectVci();
        // A result of 0 is the only one treated as success. On any other value the cached version
        // and serial keep their previous values.
        if (checkDevice() == 0) {
            getSignature();
            mVersion = getFirmwareVersionName();
            if (!TextUtils.isEmpty(mVersion))
                mVersion = mVersion.substring(mVersion.lastIndexOf(' ') + 1);
            mSerialNo = getVciSerialNumber();
            Logger.e("getVciSerialNumber", "getVciSerialNumber=" + mSerialNo);
            rtn = true;
            mIsOpened = true;
        } else {
            mIsOpened = false;
        }

        return rtn;
    }

    public boolean ismIsOpened() {
        return mIsOpened;
    }

    public String getVersion() {
        // Reopens only when not currently open. getNewVersion, by contrast, always reopens to
        // reread the version.
        if (!mIsOpened) {
            openJ2534();
        }

        return mVersion;
    }

    public String getNewVersion() {
        // Does not call closeJ2534, so auto-connect is left off after this call.
        openJ2534();
        return mVersion;
    }


    public String getJ2534SerialNumber() {
        if (!mIsOpened) {
            openJ2534();
        }

        // Serials longer than 12 characters are cut to their first 12, and the shortened value
        // replaces the cached one. A null or empty serial is returned unchanged.
        if (!TextUtils.isEmpty(mSerialNo) && mSerialNo.length() > 12)
            mSerialNo = mSerialNo.substring(0, 12);

        // Clearing the flag makes the next getVersion or getJ2534SerialNumber call reopen the
        // device and read fresh values.
        mIsOpened = false;
        return mSerialNo;
    }

    public void resetDevice() {
        // mVersion is not cleared, but because the flag is now false, the next getVersion still
        // reopens and rereads it.
        mIsOpened = false;
        mSerialNo = null;
    }

    public boolean closeJ2534() {
        boolean rtn;

        rtn = false;
        // A closeDevice result of 0 counts as success. Auto-connect is re-enabled whatever the
        // result.
        if (VciForJni.closeDevice() == 0) {
            rtn = true;
        }

        VciForJni.SetAutoConnectVci(true);
        return rtn;
    }


    public native static int checkDevice();

    public static native String getVersionName();

    public native static int getSignature();

    public native static String getSerialNumber();

    public native static int closeDevice();

    public native static int doUpgrade(String path);

    public static String getFirmwareVersionName() {
        return getVersionName();
    }

    public static String getVciSerialNumber() {
        return getSerialNumber();
    }

    // 4097: flash started
    public static void onFlashStart() {
        Message msg = Message.obtain();
        msg.what = 4097;
        EventBusHelper.registerWithTag(msg, "VciBindActivity");
    }

    // 4100: flash progress
    public static void onFlashProgress(int progress) {
        Message msg = new Message();
        msg.what = 4100;
        // The progress value is autoboxed to an Integer before being stored in obj.
        msg.obj = progress;
        EventBusHelper.registerWithTag(msg, "VciBindActivity");
    }

    // 4098: flash failed
    public static void onFlashFailed(int errorCode) {
        Message msg = Message.obtain();
        msg.what = 4098;
        // The error code is autoboxed to an Integer before being stored in obj; receivers read it
        // back from obj.
        msg.obj = errorCode;
        EventBusHelper.registerWithTag(msg, "VciBindActivity");
    }

    // 4099: flash completed
    public static void onFlashCompleted() {
        Message msg = Message.obtain();
        msg.what = 4099;
        EventBusHelper.registerWithTag(msg, "VciBindActivity");
    }


    public static native boolean JniIsVCIBusy();

    public static native int JniGetVCIInfoCommModel();

    public static native void JniSetVCIVersion(String versionVCI);

    public static native void JniSetVCIFirmwareVersion(String versionFW);

    // 将VCI版本存入信息VCI中
    public static native void JniSetVCISoftwareVersion(String versionSW);

    public static native String JniGetVCIInfoName();

    public static native int JniGetVCIInfoFirmwareID();

    public static native String JniGetVCIInfoFirmwareVersion();

    public static native String JniGetVCIInfoPassthruVersion();

    public static native String JniGetVCIInfoCommVersion();

    public static String getVciSerial() {
        return JnigetSerial();
    }

    public static String getVciRegisterPwd() {
        return JnigetRegisterPwd();
    }

    public static native String JnigetSerial();

    public static native String JnigetRegisterPwd();

    public static native boolean JniIsJ2534Connected();

    public static native void JniSetJ2534Node(String jsonNode);

    public static native void JniSetJ2534Mode(String jsonMode);

    public static native void JniVCIPause();

    public static native void JniVCIResume();


    public static native boolean JniConnect();

    public static native boolean JniDisconnect();

    public static native boolean JniSetAutoConnect(boolean autoConnect);

    public static native double JniGetEcuBatteryVoltage();

    public static native boolean IsVCIConnected();

}
