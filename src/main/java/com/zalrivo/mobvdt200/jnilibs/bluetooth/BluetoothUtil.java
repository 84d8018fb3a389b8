/*
 * Wraps the device's default BluetoothAdapter behind a lazily created singleton. It checks for
 * support and on state, turns the adapter on or off, starts and cancels discovery, and sets a PIN
 * or pairing confirmation on a BluetoothDevice through reflection. Each method that uses the
 * adapter first checks getDefaultAdapter() for null, then returns false or does nothing.
 */
package com.zalrivo.mobvdt200.jnilibs.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zalrivo.common.util.log.Logger;

import java.lang.reflect.Method;

public class BluetoothUtil {

    private static volatile BluetoothUtil instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * building two.
     */
    public static BluetoothUtil getInstance() {
        if (instance == null) {
            synchronized (BluetoothUtil.class) {
                if (instance == null) {
                    instance = new BluetoothUtil();
                }
            }
        }
        return instance;
    }

    private BluetoothUtil() {
    }

    public final static String TAG = BluetoothUtil.class.getSimpleName();
    public static final String BLUETOOTH_NAME_FILTER_1="AP";
    public static final int SEND_RECEIVE_SUCCESS = 0;
    public static final int SEND_RECEIVE_FAILED = -1;
    public static final int DISCONNECTED = 1;

    private Context context;

    public boolean isSupportBlueTooth() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isBluetoothEnable() {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return false;
        } else {
            return BluetoothAdapter.getDefaultAdapter().isEnabled();
        }
    }

    /**
     * Enabling is skipped when the adapter is already on, while disabling is requested whatever
     * the current state.
     */
    public void setBluetoothEnabled(boolean isEnable) {
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            if (isEnable) {
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    BluetoothAdapter.getDefaultAdapter().enable();
                }
            } else {
                BluetoothAdapter.getDefaultAdapter().disable();
            }
        }
    }

    /**
     * Any scan in progress is cancelled first, so the returned value reports the fresh
     * startDiscovery request.
     */
    public boolean startDiscoveryBlueDevice() {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return false;
        }

        if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        }

        return BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }

    /*
     * @brief 取消扫描蓝牙设备
     */
    public boolean cancelDiscoveryBlueDevice() {
        Logger.info("bttxw","cancelDiscoveryBlueDevice start");
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return false;
        }

        return BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
    }


    /**
     * getDeclaredMethod finds setPin only if it is declared on the device object's own class. The
     * PIN is converted with the platform default charset, and any exception is printed and gives
     * false.
     */
    public boolean setPin(BluetoothDevice device, String pin) throws Exception {
        boolean returnValue = false;
        try {
            Method setPinMethod = device.getClass().getDeclaredMethod("setPin", byte[].class);
            returnValue = (Boolean) setPinMethod.invoke(device, new Object[]{pin.getBytes()});
            Logger.info(TAG, "returnValue设置密码=" + returnValue);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;

    }

    /**
     * Unlike setPin, getMethod also finds a public method inherited from a superclass. Failures in
     * lookup or invocation are printed and give false.
     */
    public boolean setPairingConfirmation(BluetoothDevice device, boolean confirm) {
        boolean isSuccess = false;
        Method pairingConfirmation;
        try {
            pairingConfirmation = device.getClass().getMethod("setPairingConfirmation", boolean.class);
            isSuccess = (boolean) pairingConfirmation.invoke(device, confirm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }
}
