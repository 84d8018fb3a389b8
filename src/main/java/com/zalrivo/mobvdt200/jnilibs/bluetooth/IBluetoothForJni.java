/*
 * Declares open, close, send and receive operations for a Bluetooth data link.
 */
package com.zalrivo.mobvdt200.jnilibs.bluetooth;

public interface IBluetoothForJni {
    boolean openBluetooth();

    boolean closeBluetooth();

    int sendData(byte[] data);

    byte[] receiveData();
}
