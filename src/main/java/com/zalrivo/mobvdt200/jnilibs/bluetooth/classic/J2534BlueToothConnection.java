/*
 * Process-wide singleton that finds a bonded Bluetooth device by name prefix, owns one
 * BlueToothClient for it, and exposes synchronized open, close, send and receive. All four lock
 * the instance, so a receive waiting up to its 5 s timeout holds off sends from other threads.
 */
package com.zalrivo.mobvdt200.jnilibs.bluetooth.classic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

public class J2534BlueToothConnection {

	private static volatile J2534BlueToothConnection s_instance = null;

	private BlueToothClient mBlueToothClient = null;
	private BluetoothDevice mCurrentDevice;
	/**
	 * Shared by every receive; one read fills at most its 1,048,576 bytes, and only the filled
	 * prefix is copied out.
	 */
	private byte[] mReceiveBuffer = new byte[1024 * 1024];

	private J2534BlueToothConnection() {
	}

	/**
	 * Double-checked locking; volatile makes a thread that sees a non-null s_instance also see the
	 * constructed object.
	 */
	public static J2534BlueToothConnection instance() {
		if (s_instance == null) {
			synchronized (J2534BlueToothConnection.class) {
				if (s_instance == null) {
					s_instance = new J2534BlueToothConnection();
				}
			}
		}
		return s_instance;
	}

	/**
	 * Connects to the first matching device in set iteration order, after cancelling discovery and
	 * disconnecting any earlier client. With no match it drops the old client and returns false;
	 * with no adapter it returns false and changes nothing.
	 */
	public synchronized boolean open() {
		if (BluetoothAdapter.getDefaultAdapter() != null) {
			Set<BluetoothDevice> pairedBT = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
			boolean bFindBT = false;
			for (BluetoothDevice device : pairedBT) {
				if (device.getName() != null && (device.getName().startsWith("Maxi") || device.getName().startsWith("AP"))) {
					bFindBT = true;
					BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
					if (adapter.isDiscovering()) {
						adapter.cancelDiscovery();
					}
					if (mBlueToothClient != null) {
						mBlueToothClient.disconnect();
					}
					mCurrentDevice = device;
					mBlueToothClient = new BlueToothClient(device);
					return mBlueToothClient.connect();
				}
			}
			if (!bFindBT) {
				if (mBlueToothClient != null) {
					mBlueToothClient.disconnect();
				}
				mCurrentDevice = null;
				mBlueToothClient = null;
			}
		}
		return false;
	}

	public synchronized boolean close() {
		if (mBlueToothClient != null) {
			mBlueToothClient.disconnect();
			mBlueToothClient = null;
			mCurrentDevice = null;
		}
		return true;
	}

	public synchronized int send(byte[] data) {
		int res = 1;
		// Returns 1 without sending when the device has lost its bond (closing first) or no client
		// exists; otherwise returns sendData's 0 or 1.
		if (mCurrentDevice != null && mCurrentDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
			close();
		} else if (mBlueToothClient != null) {
			res = mBlueToothClient.sendData(data);
		}
		return res;
	}

	public synchronized byte[] receive() {
		byte[] res = null;
		if (mBlueToothClient != null) {
			int receiveLen = mBlueToothClient.receiveData(mReceiveBuffer);
			// Only a missing socket gives -1 and so null; a timeout gives 0 and an empty array.
			if (receiveLen > -1) {
				res = new byte[receiveLen];
				System.arraycopy(mReceiveBuffer, 0, res, 0, receiveLen);
			}
		}
		return res;
	}
}
