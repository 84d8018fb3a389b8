/*
 * Holds one classic Bluetooth RFCOMM socket to a single device. connect opens the socket, sendData
 * and receiveData move raw bytes over its streams, and disconnect closes it. mBluetoothSocket is
 * set only after a successful connect and cleared only by a successful disconnect, so each I/O
 * method checks it first and returns an error code while it is null.
 */
package com.zalrivo.mobvdt200.jnilibs.bluetooth.classic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import com.zalrivo.common.util.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BlueToothClient {

	public static final String TAG = BlueToothClient.class.getSimpleName();
	private static final String BT_NAME_1 = "AP-CAP";
	private BluetoothDevice mBluetoothDevice = null;
	private BluetoothSocket mBluetoothSocket = null;
	/**
	 * Service record UUID passed to both socket factory methods in connect.
	 */
	private final static UUID CUSTOM_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public BlueToothClient(BluetoothDevice bluetoothDevice) {
		mBluetoothDevice = bluetoothDevice;
	}

	/**
	 * Builds a socket only when the device name contains BT_NAME_1; for any other device the
	 * socket stays null and the method returns false without trying to connect. On IOException the
	 * half-open socket is closed. The result is whether mBluetoothSocket is non-null after the
	 * attempt.
	 */
	public boolean connect() {
		boolean result = false;
		BluetoothSocket bluetoothSocket = null;
		try {
			if (mBluetoothDevice.getName().contains(BT_NAME_1)) {

				// From API level 16 (Jelly Bean) up the insecure socket is created; older versions
				// use the secure one.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					bluetoothSocket = mBluetoothDevice.createInsecureRfcommSocketToServiceRecord(CUSTOM_UUID);
				} else {
					bluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(CUSTOM_UUID);
				}
			}
			if (null == bluetoothSocket) {
				return result;
			}
			Logger.info(TAG, "create socket ok");
			bluetoothSocket.connect();
			Logger.info(TAG, "connect ok");
			// Assigned only after connect() returns without throwing, so a failed connect never
			// gives sendData or receiveData a socket.
			mBluetoothSocket = bluetoothSocket;
		} catch (IOException e) {
			Logger.error(TAG, "connect IOException");
			Logger.error(TAG, " android version :" + android.os.Build.VERSION.RELEASE);
			e.printStackTrace();
			try {
				if (null != bluetoothSocket) {
					bluetoothSocket.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		Logger.info(TAG, "openBT return " + (null == mBluetoothSocket ? false : true));
		result = mBluetoothSocket == null ? false : true;
		return result;
	}

	/**
	 * Returns true only when a socket existed and closed without error. With no socket it returns
	 * false, and if close throws the field keeps the old socket.
	 */
	public boolean disconnect() {
		boolean result = false;

		if (null != mBluetoothSocket) {
			try {
				mBluetoothSocket.close();
				mBluetoothSocket = null;
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return result;
	}

	/**
	 * Returns 0 on success and 1 when there is no socket or the write throws; a null pdata writes
	 * nothing but still returns 0.
	 */
	public int sendData(byte[] pdata) {
		int result = 1;
		if (null != mBluetoothSocket) {
			try {
				OutputStream outputStream = mBluetoothSocket.getOutputStream();
				if (pdata != null) {
					outputStream.write(pdata);
				}
				result = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns the count read into prdata, 0 when the wait ends with no data or an IOException
	 * occurs, and -1 when there is no socket. One read takes at most prdata.length bytes.
	 */
	public int receiveData(byte[] prdata) {
		int result = 0;
		// The raised priority stays on the calling thread after this method returns.
		if (Thread.currentThread().getPriority() < Thread.MAX_PRIORITY) {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		}
		if (null != mBluetoothSocket) {
			try {
				InputStream inputStream = mBluetoothSocket.getInputStream();
				long start = System.currentTimeMillis();
				// busy-wait up to 5 seconds for incoming data
				while (inputStream.available() <= 0 && mBluetoothSocket.isConnected() && System.currentTimeMillis() - start < (5 * 1000L)) {

				}
				// Checked again because the loop can also end by the 5000 ms timeout or a lost
				// connection; in those cases result stays 0.
				if (inputStream.available() > 0) {
					result = inputStream.read(prdata);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			result = -1;
		}
		return result;
	}
}
