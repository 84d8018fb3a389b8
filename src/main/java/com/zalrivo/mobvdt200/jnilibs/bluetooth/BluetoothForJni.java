/*
 * Exposes static open, close, send and receive calls, each forwarding to the single
 * J2534BlueToothConnection instance taken when the class loads, and returns its results unchanged.
 */
package com.zalrivo.mobvdt200.jnilibs.bluetooth;

import com.zalrivo.mobvdt200.jnilibs.bluetooth.classic.J2534BlueToothConnection;

public class BluetoothForJni {
    private static final String TAG=BluetoothForJni.class.getSimpleName();

    private static J2534BlueToothConnection j2534BlueToothConnection=J2534BlueToothConnection.instance();

    /**
     * These status values are the same as those declared in BluetoothUtil.
     */
    public static final int SEND_RECEIVE_SUCCESS = 0;
    public static final int SEND_RECEIVE_FAILED = -1;
    public static final int DISCONNECTED = 1;

    public static boolean openBlueTooth(){
        return j2534BlueToothConnection.open();
    }

    public static boolean closeBlueTooth(){
        return j2534BlueToothConnection.close();
    }

    public static int sendToBlueTooth(byte[] buffer){
        return j2534BlueToothConnection.send(buffer);
    }

    public static byte[] receiveFromBlueTooth(){
        return j2534BlueToothConnection.receive();
    }
}
