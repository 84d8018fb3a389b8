package com.zalrivo.mobvdt200;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.google.zxing.client.android.CaptureActivity;
import com.zalrivo.mobvdt200.jnilibs.vci.VciForJni;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.Collections;

import standin.backend.Account;
import standin.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The VCI box as Robolectric's own Bluetooth simulation shows it to the app: a device in range,
 * named as the app looks for it ("AP..." holding "AP-CAP"), discoverable and bondable. The native
 * stand-in (stubs/native/vci_connect.c) reaches it over the app's Bluetooth transport, so the box
 * counts as connected only once it is paired and the app connects it. Tests and the start command
 * play the radio here; the app does the rest.
 */
public final class VciTestDevice {

    public static final String NAME = "AP-CAP100000001";
    public static final String ADDRESS = "00:1B:35:10:00:01";
    /** The serial number and registration password of the native stand-in (firmware V1.00 at start). */
    public static final String SERIAL = "CAP100000001";
    public static final String REGISTER_PWD = "K7Q2M9";
    /** The box's QR label (serial|registration password), which the scanner stand-in reads. */
    public static final File LABEL = new File("stubs/vci-label.png");

    private VciTestDevice() {
    }

    /** Phone Bluetooth on or off; the box in range, not paired; the scanner pointed at its label. */
    public static BluetoothDevice inRange(boolean bluetoothOn) {
        shadowOf(adapter()).setEnabled(bluetoothOn);
        BluetoothDevice box = box();
        shadowOf(box).setName(NAME);
        shadowOf(box).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, BluetoothClass.Device.Major.MISC)));
        shadowOf(box).setCreatedBond(true);
        pointScannerAt(LABEL);
        return box;
    }

    /** The box paired earlier (after job #62): in range, bonded. The app connects it on its own. */
    public static BluetoothDevice paired() {
        BluetoothDevice box = inRange(true);
        shadowOf(box).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter()).setBondedDevices(Collections.singleton(box));
        return box;
    }

    /**
     * A paired box bound to the account (as after job #63 and a new sign-in): other areas' tests
     * call this before the app's start, then sign in as the account; the app's VCI monitor
     * (MainActivity) connects the box and DiagnoseLauncher's serial check passes.
     */
    public static void pairedAndBoundTo(BackendServer backend, String email) {
        paired();
        Account account = backend.getAccounts().find(email);
        backend.getAccounts().update(account, () -> account.bindDevice(SERIAL, REGISTER_PWD, "2026-01-02 10:00:00"));
    }

    /**
     * The radio, run after each step of the app: while the phone scans, it hears the box; once
     * the app asked to pair, the bond completes and is announced.
     */
    public static void radio(Context context) {
        BluetoothDevice box = box();
        if (adapter().isDiscovering()) {
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, box)
                    .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
        }
        if (box.getBondState() == BluetoothDevice.BOND_BONDED && !adapter().getBondedDevices().contains(box)) {
            shadowOf(adapter()).setBondedDevices(Collections.singleton(box));
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, box)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                    .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE));
        }
    }

    /** Points the scanner stand-in (CaptureActivity) at a QR image. */
    public static void pointScannerAt(File image) {
        System.setProperty(CaptureActivity.PROPERTY_IMAGE_PATH, image.getAbsolutePath());
    }

    /**
     * Between tests of one class (one JVM): switches the box off (the native stand-in keeps its
     * link) and frees it from the account that holds it on the backend stand-in.
     */
    public static void switchOff(BackendServer backend) {
        VciForJni.SetAutoConnectVci(false);
        VciForJni.SetDisConnectVci();
        VciForJni.closeDevice();
        Account owner = backend.getAccounts().findBySerial(SERIAL);
        if (owner != null) {
            backend.getAccounts().update(owner, () -> owner.bindDevice("", "", ""));
        }
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    private static BluetoothDevice box() {
        return adapter().getRemoteDevice(ADDRESS);
    }
}
