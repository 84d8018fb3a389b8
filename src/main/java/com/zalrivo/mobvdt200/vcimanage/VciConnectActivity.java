/*
 * Scans for Bluetooth devices whose names start with "AP", lists them in sorted order, and lets
 * the user pair or unpair one, keeping at most one such device bonded. Lifecycle calls drive the
 * flow. initViewAndEvents registers a broadcast receiver and binds VCIConnectCheckService, onStart
 * shows an optional prompt and turns Bluetooth on, onResume checks the location permission and
 * starts discovery, and onStop and onDestroy stop it. Broadcasts and list taps post numbered
 * messages to a main-thread Handler, which ends scans, pairs, unbonds and shows a failure dialog
 * after a timeout. The scanning and pairing flags, the discovered and paired lists and lastRssi
 * are shared by all of these paths, while the service listener updates the connection tip.
 */
package com.zalrivo.mobvdt200.vcimanage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.basewidget.dialog.MessageDialog;
import com.zalrivo.common.util.PreferencesHelper;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.adapter.VciBluetoothAdapter;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.bean.VCIBluetoothBean;
import com.zalrivo.mobvdt200.jnilibs.vci.VciForJni;
import com.zalrivo.mobvdt200.service.VCIConnectCheckService;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the adapter's OnVciSelectListener, so taps on a list row arrive at onVciSelected.
 */
public class VciConnectActivity extends BaseActivity implements VciBluetoothAdapter.OnVciSelectListener {
    public static final String TAG = VciConnectActivity.class.getSimpleName();


    protected RelativeLayout toolbarLayout;
    protected TextView leftText;
    protected TextView rightText;
    protected TextView rightText2;
    protected TextView titleText;
    protected ImageView leftIcon;
    protected ImageView rightIcon;
    protected ImageView rightIcon2;
    protected FrameLayout leftLayout;
    protected FrameLayout rightLayout;
    protected FrameLayout rightLayout2;

    private ListView deviceList;
    private VciBluetoothAdapter deviceAdapter = null;
    private TextView refreshButton;
    private TextView emptyText;
    private LinearLayout contentLayout;
    private TextView topTipText;
    private TextView bottomTipText;
    private ProgressBar scanProgress;
    private TextView scanningText;
    private ImageView tipImage;
    private LinearLayout promptLayout;

    private MessageDialog dialog;
    /**
     * True from startScan until message 1 or 4 or stopScan. clickToolRightBt uses it to choose
     * between starting and stopping, and startScanIfReady will not start a second scan while it
     * holds.
     */
    private boolean scanning = false;
    /**
     * Set when a pair or unbond request is queued. It is cleared by a bond broadcast, a pairing
     * failure or the 15 s timeout message 2. While it is true, onVciSelected ignores taps and
     * startScanIfReady will not start a scan.
     */
    private boolean pairing = false;
    /**
     * Carries the bonded device's signal across scans. startScan saves it from pairedDevices
     * before clearing that list, and loadBondedDevices stamps it on the rebuilt beans. A scan that
     * ends without hearing the bonded device resets it to Short.MIN_VALUE (-32768).
     */
    private int lastRssi;
    /**
     * Starts as STATE_OFF. Only the ACTION_STATE_CHANGED broadcast updates it.
     */
    private int bluetoothState = BluetoothAdapter.STATE_OFF;
    /**
     * Keeps the ViewStub from being inflated twice, since onStart runs on every return to the
     * screen.
     */
    private boolean promptInflated = false;
    /**
     * Reset by startScan and set when a discovery broadcast matches an entry of pairedDevices
     * during the current scan.
     */
    private boolean bondedDeviceFound;
    /**
     * Holds the result of bindService, so onDestroy unbinds only when binding was requested
     * successfully.
     */
    private boolean serviceBound;

    private VCIConnectCheckService connectService;

    /**
     * Read once at construction. It can be null on hardware without Bluetooth, so the scanning
     * paths check it before use.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    private AnimationDrawable connectAnimation;
    /**
     * Rows shown in the list, re-sorted by refreshDeviceList. Bonded entries are added first by
     * loadBondedDevices, and discovered ones are appended by the receiver.
     */
    private List<VCIBluetoothBean> discoveredDevices = new ArrayList<>();
    /**
     * Bonded VCI entries. loadBondedDevices and the BOND_BONDED branch of updateBondState each
     * leave one entry here and unbond the others.
     */
    private List<VCIBluetoothBean> pairedDevices = new ArrayList<>();

    /**
     * Cached connection state, first read from VciForJni when the activity is constructed. The
     * listener compares reports against it, so only actual changes reach onVciConnectionChanged.
     */
    private boolean vciConnected = VciForJni.isVciConnected();

    /**
     * Called by VCIConnectCheckService once onServiceConnected has added this listener.
     */
    private VCIConnectCheckService.ConnectStateListener connectStateListener = new VCIConnectCheckService.ConnectStateListener() {
        @Override
        public void onConnectChanged(boolean isConnect) {
            Logger.info("bttxw", "isVciConnected=" + vciConnected + " isConnect=" + isConnect);
            if (vciConnected != isConnect) {
                vciConnected = isConnect;
                onVciConnectionChanged(isConnect);
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                // The binder cast and getService sit inside the try, so a binder of another type
                // is logged instead of throwing. The listener is then registered so that
                // connection changes reach this screen.
                connectService = ((VCIConnectCheckService.ConnectBinder) iBinder).getService();
                if (connectService != null) {
                    connectService.addListener(connectStateListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Unregisters before dropping the reference, so the service stops calling into this
            // activity.
            connectService.removeListener(connectStateListener);
            connectService = null;
        }
    };

    /**
     * Orders beans for the list. refreshDeviceList sorts discoveredDevices with it before every
     * adapter update.
     */
    private class BluetoothBeanComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            VCIBluetoothBean first = (VCIBluetoothBean) o1;
            VCIBluetoothBean second = (VCIBluetoothBean) o2;
            return compareBeans(first, second);
        }

        // Higher status first, then stronger signal, then name
        public int compareBeans(VCIBluetoothBean first, VCIBluetoothBean second) {
            // Falls through to -1 (first before second) when first has the higher status, the
            // higher RSSI at equal status, or a null name at equal status and RSSI. Example:
            // status 2 vs 0 returns -1. Equal status with RSSI -50 vs -70 also returns -1. Equal
            // status and RSSI with names "AP02" and "ap01" returns a positive value from
            // compareToIgnoreCase, so "ap01" sorts first.
            int result = -1;
            if (first.getStatus() <= second.getStatus()) {
                if (first.getStatus() < second.getStatus()) {
                    return 1;
                } else if (first.getRssi() <= second.getRssi()) {
                    if (first.getRssi() < second.getRssi()) {
                        return 1;
                    } else if ((first.getName() != null) && (second.getName() != null)) {
                        return first.getName().compareToIgnoreCase(second.getName());
                    }
                }
            }
            return result;
        }
    }

    /**
     * Runs on the main thread and dispatches on msg.what. Messages 1 (scan timeout) and 4
     * (discovery finished) end a scan, 2 is the 15 s pairing timeout and 3 marks discovery
     * started. Message 5 pairs and message 6 unbonds the device carried in msg.obj.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                case 4:
                    // Message 1 is posted 250 s after startScan as a fallback. Message 4 comes
                    // from ACTION_DISCOVERY_FINISHED, which removes a pending 1 first.
                    scanning = false;
                    setToolRightTextResource(R.string.refresh_str);
                    refreshButton.setEnabled(true);
                    // If the bonded device was not heard during this scan, its RSSI drops to
                    // -32768, so it sorts below heard devices of the same status. lastRssi keeps
                    // that value for the next scan.
                    if (!bondedDeviceFound) {
                        lastRssi = Short.MIN_VALUE;
                        if (pairedDevices.size() > 0 && pairedDevices.get(0) != null) {
                            pairedDevices.get(0).setRssi(lastRssi);
                        }
                    }
                    // startScan hid emptyText. If nothing was found, it is shown again with the
                    // no-device text.
                    if (discoveredDevices.size() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.bluetooth_no_device);
                    }
                    scanningText.setVisibility(View.GONE);
                    scanProgress.setVisibility(View.GONE);
                    refreshDeviceList();

                    break;
                case 2:
                    // Reaching this means no bond broadcast arrived within 15 s of the request in
                    // onVciSelected, because those broadcasts remove a pending message 2. Pairing
                    // is released, and a message-only dialog names the device.
                    pairing = false;
                    refreshButton.setEnabled(true);
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    String text = AppUtils.getAppContext().getString(R.string.bluetooth_cannot_communicate, device.getName());
                    dialog = DialogFactory.createMessageOnlyDialog(VciConnectActivity.this, AppUtils.getStringById(R.string.message), text, false);
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }

                    dialog.setRightButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                        }
                    });
                    dialog.setLeftButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                        }
                    });

                    // Only the right button is visible, and both buttons just close the dialog.
                    // The dialog is displayed only while isAlive holds.
                    dialog.setLeftButtonVisibility(View.INVISIBLE);
                    dialog.setRightButtonVisibility(View.VISIBLE);
                    if (isAlive) {
                        dialog.displayDialog(VciConnectActivity.this);
                    }
                    break;
                case 3:
                    // Posted on ACTION_DISCOVERY_STARTED. The refresh button reads as a stop
                    // button while discovery runs.
                    scanningText.setVisibility(View.VISIBLE);
                    scanProgress.setVisibility(View.VISIBLE);
                    setToolRightTextResource(R.string.stop_refresh);
                    break;
                case 5:
                    // Refresh stays disabled until updateBondState or the failure path enables it
                    // again. Exceptions from pairDevice are only printed, so pairing stays set
                    // until the 15 s timeout clears it.
                    refreshButton.setEnabled(false);
                    BluetoothDevice pairDevice = (BluetoothDevice) msg.obj;
                    try {
                        pairDevice(pairDevice);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                    break;
                case 6:
                    refreshButton.setEnabled(false);
                    BluetoothDevice removeDevice = (BluetoothDevice) msg.obj;
                    try {
                        removeBond(removeDevice);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                    // The animation and tip are reset to disconnected right after the unbond
                    // request, without waiting for the bond broadcast.
                    stopConnectAnimation();
                    onVciConnectionChanged(false);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles the discovery, bond and adapter-state broadcasts registered in
     * registerBluetoothReceiver, plus the custom intent_action_vci_connected action. It runs on
     * the main thread, so it shares the lists and flags with the handler without locking.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            VCIBluetoothBean item;
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action) || BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
                boolean alreadyListed = false;
                // ACTION_NAME_CHANGED carries no RSSI, so for that action the default
                // Short.MIN_VALUE (-32768) is read.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                // Only devices whose name starts with "AP" are listed. Nameless devices and any
                // others are ignored.
                if ((device != null) && (device.getName() != null) && device.getName().startsWith("AP")) {
                    item = new VCIBluetoothBean();
                    item.setAddress(device.getAddress());
                    item.setRssi(rssi);
                    item.setName(device.getName());
                    // Matches rows by address. A known device always gets its name refreshed, but
                    // its RSSI only on ACTION_FOUND, so a name change does not overwrite a real
                    // RSSI with -32768.
                    Iterator iterator = discoveredDevices.iterator();
                    while (iterator.hasNext()) {
                        VCIBluetoothBean devItem = (VCIBluetoothBean) iterator.next();
                        if (device.getAddress().equals(devItem.getAddress())) {
                            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                                devItem.setRssi(rssi);
                                devItem.setName(device.getName());
                            } else {
                                devItem.setName(device.getName());
                            }
                            alreadyListed = true;
                            break;
                        }
                    }
                    // Hearing a bonded VCI marks it as found for this scan and refreshes its RSSI.
                    // The connect animation starts only when the device is bonded and no VCI is
                    // connected yet.
                    iterator = pairedDevices.iterator();
                    while (iterator.hasNext()) {
                        VCIBluetoothBean paired = (VCIBluetoothBean) iterator.next();
                        if (device.getAddress().equals(paired.getAddress())) {
                            // bondedDeviceFound tells the scan-end message to keep this RSSI
                            // rather than reset it to -32768.
                            bondedDeviceFound = true;
                            paired.setRssi(rssi);
                            refreshDeviceList();
                            if (!VciForJni.isVciConnected() && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                startConnectAnimation();
                                break;
                            }
                            break;
                        }
                    }
                    // A new address is appended with the RSSI read above. For a name-change
                    // broadcast that value is -32768, so the row sorts below others of equal
                    // status until a found broadcast updates it.
                    if (!alreadyListed) {
                        discoveredDevices.add(item);
                        refreshDeviceList();
                    }

                    Logger.info(TAG, item.getName() + "  " + item.getAddress() + "  " + item.getRssi() + "  " + alreadyListed);
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // The reason defaults to -1 when the extra is absent. Under the check below, an
                // absent reason on BOND_NONE counts as a failure and shows the dialog.
                int reason = intent.getIntExtra("android.bluetooth.device.extra.REASON", -1);
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                Logger.info(TAG, "ACTION_BOND_STATE_CHANGED deviceClass=" + device.getBluetoothClass() + "/state=" + state + "/reason=" + reason);
                // A new bond starts the connect animation. The RSSI read here is only logged.
                if (state == BluetoothDevice.BOND_BONDED) {
                    int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    Logger.info(TAG, "device Rssi=" + rssi);
                    startConnectAnimation();
                }
                // Reason 9: bond removed on purpose, not a pairing failure
                if (state == BluetoothDevice.BOND_NONE && reason != 0 && reason != 9) {
                    pairing = false;
                    refreshButton.setEnabled(true);
                    String text = AppUtils.getAppContext().getResources().getString(R.string.bluetooth_cannot_communicate, device.getName());
                    dialog = DialogFactory.createMessageOnlyDialog(VciConnectActivity.this, AppUtils.getStringById(R.string.message), text, false);
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }


                    dialog.setRightButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                        }
                    });

                    dialog.setLeftButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                        }
                    });
                    dialog.setLeftButtonVisibility(View.INVISIBLE);
                    dialog.setRightButtonVisibility(View.VISIBLE);
                    if (isAlive) {
                        dialog.displayDialog(VciConnectActivity.this);
                    }
                }
                // Any bond-state change cancels the pending 15 s timeout before the rows are
                // updated, so the timeout dialog cannot follow a reported result.
                handler.removeMessages(2);
                updateBondState(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                handler.sendEmptyMessage(3);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                handler.removeMessages(1);
                handler.sendEmptyMessage(4);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Intermediate states such as STATE_TURNING_ON are only stored. enableBluetooth
                // reads that value so it does not call enable() again while the adapter is turning
                // on.
                bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                if (bluetoothState == BluetoothAdapter.STATE_ON) {
                    refreshButton.setEnabled(true);
                    startScan();
                } else if (bluetoothState == BluetoothAdapter.STATE_OFF) {
                    refreshButton.setEnabled(false);
                    stopScan();
                }
            } else if (action.equals("intent_action_vci_connected")) {
                // Closes the screen once a VCI connection is announced, since clickToolLeftBt
                // calls finish().
                VciConnectActivity.this.clickToolLeftBt();
            }
        }
    };

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_vci_connect;
    }

    @Override
    protected void initViewAndEvents() {
        initToolbar();
        // The toolbar's right text is the refresh/stop button. Its enabled state also acts as a
        // gate that clickToolRightBt checks.
        refreshButton = rightText;
        deviceList = findViewById(R.id.lv_blue);
        emptyText = findViewById(R.id.tv_emptytip);
        deviceList.setEmptyView(emptyText);
        if (deviceAdapter == null) {
            deviceAdapter = new VciBluetoothAdapter(this, this);
            deviceList.setAdapter(deviceAdapter);
        }

        contentLayout = findViewById(R.id.llyt_vcl_content);

        topTipText = findViewById(R.id.tv_toptip);
        bottomTipText = findViewById(R.id.tv_leftbottip);
        scanProgress = findViewById(R.id.prob_righttip);
        scanningText = findViewById(R.id.tv_scanning_txt);
        tipImage = findViewById(R.id.iv_imgtip);

        setToolRightVisible(View.INVISIBLE);
        setToolRight2Visible(View.GONE);
        titleText.setText(R.string.string_vci_connect);

        scanProgress.setVisibility(View.GONE);
        registerBluetoothReceiver();
        // BIND_AUTO_CREATE creates the service if it is not running. The connection callback then
        // hooks up the listener.
        serviceBound = bindService(new Intent(this, VCIConnectCheckService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The preference becomes true once the user checks the box and presses done on the prompt,
        // so later visits skip the prompt.
        if (AppPreferences.getPromptVciConnection()) {
            showMainContent();
        } else {
            if (!promptInflated) {
                promptInflated = true;

                ((ViewStub) findViewById(R.id.lL_prompt)).inflate();
                promptLayout = findViewById(R.id.lL_prompt);

                Button done = findViewById(R.id.button_prompt_done);
                final CheckBox donotPromptAgain = findViewById(R.id.checkbox_remind);

                // Brings the tip view up to date with the current connection state while the
                // prompt is visible.
                onVciConnectionChanged(VciForJni.isVciConnected());
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppPreferences.setPromptVciConnection(donotPromptAgain.isChecked());
                        showMainContent();
                    }
                });
            }
        }

        enableBluetooth();
    }

    /**
     * The custom "intent_action_vci_connected" action is added to the same filter, so that
     * announcement also arrives through bluetoothReceiver.
     */
    private void registerBluetoothReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        filter.addAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction("intent_action_vci_connected");
        registerReceiver(bluetoothReceiver, filter);
    }

    private void unregisterBluetoothReceiver() {
        if (bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
        }
    }

    /**
     * Applies one device's current bond state to its row. BOND_NONE gives status 0, BOND_BONDING
     * marks the row as pairing, and BOND_BONDED gives status 2. Pairing and the refresh button are
     * released on NONE and BONDED, and the list is re-sorted at the end.
     */
    private void updateBondState(BluetoothDevice device) {
        for (VCIBluetoothBean item : discoveredDevices) {
            // While the device is bonded, each row visited before the match that has status 2
            // drops to status 1. Rows after the match are not visited, because the loop breaks
            // once the address matches.
            if ((device.getBondState() == BluetoothDevice.BOND_BONDED) && (item.getStatus() == 2)) {
                item.setStatus(1);
            }
            if (device.getAddress().equals(item.getAddress())) {
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        item.setSelectedVisibility(false);
                        item.setPairing(false);
                        item.setStatus(0);
                        pairing = false;
                        refreshButton.setEnabled(true);
                        handler.removeMessages(2);
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        item.setSelectedVisibility(false);
                        item.setPairing(true);
                        pairing = true;
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        item.setSelectedVisibility(true);
                        item.setPairing(false);
                        item.setStatus(2);

                        // Only one VCI stays bonded: unpair every other one
                        for (int i = 0; i < pairedDevices.size(); i++) {
                            VCIBluetoothBean vciBluetoothBean = pairedDevices.get(i);
                            if (!vciBluetoothBean.equals(item)) {
                                BluetoothDevice d = bluetoothAdapter.getRemoteDevice(vciBluetoothBean.getAddress());
                                try {
                                    removeBond(d);
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                                pairedDevices.remove(vciBluetoothBean);
                            }
                        }

                        // The contains check adds the bonded row to pairedDevices once, so
                        // repeated BONDED broadcasts do not duplicate it.
                        if (!pairedDevices.contains(item)) {
                            pairedDevices.add(item);
                        }
                        pairing = false;
                        refreshButton.setEnabled(true);
                        handler.removeMessages(2);
                        break;
                }

                break;
            }
        }
        refreshDeviceList();
    }

    /**
     * Sets the tip image, text color and text for the given connection state. It stops the connect
     * animation first, and the disconnected image that sets is then overwritten in the connected
     * case.
     */
    public void onVciConnectionChanged(boolean isVciConnected) {
        String tipText = getString(isVciConnected ? R.string.obd_connect_tip : R.string.obd_not_connect_tip);
        stopConnectAnimation();
        if (isVciConnected) {
            tipImage.setBackgroundResource(R.mipmap.blue_connecting7);
            topTipText.setTextColor(AppUtils.getColorById(R.color.colorPrimary));
        } else {
            tipImage.setBackgroundResource(R.mipmap.blue_disconnect);
            topTipText.setTextColor(AppUtils.getColorById(R.color.color_vci_off));
        }

        topTipText.setText(tipText);

    }

    /**
     * Resets the scan UI and flag, drops the pending 250 s timeout and cancels discovery if it is
     * running. It is called from the toolbar, onStop, onDestroy, before a pair or unbond, and when
     * Bluetooth turns off.
     */
    private void stopScan() {
        setToolRightTextResource(R.string.refresh_str);
        if (discoveredDevices.size() == 0) {
            emptyText.setText(R.string.bluetooth_no_device);
        }
        scanningText.setVisibility(View.GONE);
        scanProgress.setVisibility(View.GONE);
        handler.removeMessages(1);
        scanning = false;

        if ((bluetoothAdapter != null) && (bluetoothAdapter.isDiscovering())) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Restarts only when no animation is running, so repeated found or bonded broadcasts do not
     * reset the frames. The drawable becomes the view's background and is read back as an
     * AnimationDrawable to start it.
     */
    public void startConnectAnimation() {
        Logger.info("bttxw", "startConnectVciAnimation start");
        if (tipImage != null) {
            if (connectAnimation == null || (!connectAnimation.isRunning())) {
                tipImage.setBackgroundResource(R.drawable.blue_connect_anim);
                connectAnimation = (AnimationDrawable) tipImage.getBackground();
                connectAnimation.start();
            }
        }
    }

    /**
     * Stops and forgets the running animation, then shows the disconnected image.
     * onVciConnectionChanged calls this and then sets its own image.
     */
    public void stopConnectAnimation() {
        Logger.info("bttxw", "stopConnectVciAnimation start");
        if (tipImage != null) {
            if (connectAnimation != null) {
                connectAnimation.stop();
                connectAnimation = null;
            }
        }
        tipImage.setBackgroundResource(R.mipmap.blue_disconnect);
    }

    /**
     * Switches the toolbar to the done and refresh labels, hides the prompt if it was inflated,
     * and shows the list content.
     */
    private void showMainContent() {
        setToolLeftTextResource(R.string.done_button);
        setToolRightTextResource(R.string.refresh_str);
        if (promptLayout != null) promptLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }


    /**
     * EasyPermissions calls this method again once request code 2300 is granted, so the scan
     * starts as soon as the permission arrives.
     */
    @AfterPermissionGranted(2300)
    public void startScanWithPermission() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            startScanIfReady();
        } else {
            EasyPermissions.requestPermissions(this,
                    "", 2300, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }



    /**
     * Does nothing if there is no adapter, if it is already on, or if it is turning on. Otherwise
     * it clears the rows, disables refresh and asks the adapter to enable. The STATE_ON broadcast
     * then starts the scan.
     */
    private void enableBluetooth() {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            Logger.error(TAG, "enableBluetooth device is not support bluetooth");
        } else if (!BluetoothAdapter.getDefaultAdapter().isEnabled() && bluetoothState != BluetoothAdapter.STATE_TURNING_ON) {
            emptyText.setText(R.string.bluetooth_openning);
            refreshButton.setEnabled(false);
            discoveredDevices.clear();
            refreshDeviceList();
            BluetoothAdapter.getDefaultAdapter().enable();
        }
    }

    /**
     * Sorts discoveredDevices in place with a new comparator, then passes the list to the adapter
     * and notifies it so the rows redraw in that order.
     */
    private void refreshDeviceList() {
        BluetoothBeanComparator comparator = new BluetoothBeanComparator();
        Collections.sort(discoveredDevices, comparator);
        if (deviceAdapter != null) {
            deviceAdapter.setDevices(discoveredDevices);
            deviceAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Looks up the toolbar views and routes clicks on the three frame layouts, by view id, to the
     * clickToolLeftBt, clickToolRightBt and clickToolRightBt2 hooks.
     */
    private void initToolbar() {
        toolbarLayout = findViewById(R.id.rlyt_toolbar);
        leftText = findViewById(R.id.tv_left);
        rightText = findViewById(R.id.tv_right);
        rightText2 = findViewById(R.id.tv_right2);
        titleText = findViewById(R.id.tv_title);
        leftIcon = findViewById(R.id.iv_toolbar_left);
        rightIcon = findViewById(R.id.iv_toolbar_right);
        rightIcon2 = findViewById(R.id.iv_toolbar_right2);
        leftLayout = findViewById(R.id.flyt_toolbar_left);
        rightLayout = findViewById(R.id.flyt_toolbar_right);
        rightLayout2 = findViewById(R.id.flyt_toolbar_right2);
        toolbarLayout.setBackgroundColor(getSystemBarColor());
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.flyt_toolbar_left) {
                    clickToolLeftBt();
                } else if (view.getId() == R.id.flyt_toolbar_right) {
                    clickToolRightBt();
                } else if (view.getId() == R.id.flyt_toolbar_right2) {
                    clickToolRightBt2();
                }
            }
        };
        leftLayout.setOnClickListener(onClickListener);
        rightLayout.setOnClickListener(onClickListener);
        rightLayout2.setOnClickListener(onClickListener);
    }

    @Override
    protected void clickToolRightBt() {
        super.clickToolRightBt();
        if (!refreshButton.isEnabled()) {
            return;
        }
        if (scanning) {
            stopScan();
        } else {
            startScan();
        }
    }

    @Override
    protected void clickToolLeftBt() {
        super.clickToolLeftBt();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScanWithPermission();
    }

    /**
     * Syncs the connection tip and scan indicators with the current flags. It then starts a scan
     * only if the adapter is on and neither a scan nor a pairing is in progress.
     */
    private void startScanIfReady() {
        onVciConnectionChanged(VciForJni.isVciConnected());
        if (scanning) {
            scanningText.setVisibility(View.VISIBLE);
            scanProgress.setVisibility(View.VISIBLE);
            setToolRightTextResource(R.string.stop_refresh);
        } else {
            scanningText.setVisibility(View.GONE);
            scanProgress.setVisibility(View.GONE);
            setToolRightTextResource(R.string.refresh_str);
        }
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled() && !scanning && !pairing) {
                startScan();
            }
        }
    }

    /**
     * Rebuilds the list from scratch. It cancels any running discovery, clears the rows and
     * reloads bonded devices with the saved RSSI. It then starts discovery with a 250000 ms (250
     * s) fallback timeout posted as message 1.
     */
    private void startScan() {
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        emptyText.setVisibility(View.GONE);
        emptyText.setText(R.string.bluetooth_no_device);
        scanningText.setVisibility(View.VISIBLE);
        scanProgress.setVisibility(View.VISIBLE);
        discoveredDevices.clear();
        // The bonded device's RSSI is saved before pairedDevices is cleared, because
        // loadBondedDevices reads lastRssi when it rebuilds that entry. Example: a bonded device
        // last heard at -60 keeps -60, and its sort position, until the new scan hears it.
        lastRssi = Short.MIN_VALUE;
        if (pairedDevices.size() > 0 && pairedDevices.get(0) != null) {
            lastRssi = pairedDevices.get(0).getRssi();
        }
        pairedDevices.clear();
        bondedDeviceFound = false;
        loadBondedDevices();
        refreshDeviceList();

        setToolRightTextResource(R.string.stop_refresh);
        if (bluetoothAdapter != null) {
            // scanning is set only when an adapter exists, although the UI above already shows the
            // stop label.
            scanning = true;
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 250000L);
            bluetoothAdapter.startDiscovery();
        }

    }

    /**
     * Filters the system's bonded devices to those with a Bluetooth class and a name starting with
     * "AP". Each kept device becomes a status 2 row in both lists.
     */
    private void loadBondedDevices() {
        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> set = bluetoothAdapter.getBondedDevices();
            if (set != null) {
                Set<BluetoothDevice> filterSet = new HashSet<>();
                for (BluetoothDevice dev : set) {
                    if ((dev.getBluetoothClass() != null) && (dev.getName() != null) && dev.getName().startsWith("AP")) {
                        filterSet.add(dev);
                    }
                }
                pairedDevices.clear();

                for (BluetoothDevice dev : filterSet) {
                    VCIBluetoothBean item = new VCIBluetoothBean();
                    item.setName(dev.getName());
                    item.setAddress(dev.getAddress());

                    BluetoothClass deviceClass = dev.getBluetoothClass();
                    if (deviceClass != null) {
                        item.setDeviceClass(deviceClass.getDeviceClass());
                    } else {
                        Logger.debug("DiagDas", dev.getName() + " device.getBluetoothClass() == null");
                    }
                    item.setRssi(lastRssi);
                    item.setSelectedVisibility(true);

                    // A single match is simply added. With several matches, the first in HashSet
                    // iteration order is kept, and that order does not follow address or name.
                    if (filterSet.size() == 1) {
                        item.setStatus(2);
                        if (!pairedDevices.contains(item)) {
                            pairedDevices.add(item);
                        }
                        if (!discoveredDevices.contains(item)) {
                            discoveredDevices.add(item);
                        }
                    } else {
                        if (pairedDevices.isEmpty()) {
                            item.setStatus(2);
                            pairedDevices.add(item);
                            discoveredDevices.add(item);
                        } else {
                            // Keep the first bonded VCI, unpair the rest
                            Logger.info(TAG, item.getName() + "  " + item.getStatus() + "  " + item.getAddress());
                            // Each extra bonded device is unbonded. Failures are logged by
                            // exception type only, and the device stays out of both lists either
                            // way.
                            BluetoothDevice d = bluetoothAdapter.getRemoteDevice(item.getAddress());
                            try {
                                removeBond(d);
                            } catch (NoSuchMethodException e) {
                                Logger.error(TAG, "NoSuchMethodException");
                            } catch (IllegalAccessException e) {
                                Logger.error(TAG, "IllegalAccessException");
                            } catch (InvocationTargetException e) {
                                Logger.error(TAG, "InvocationTargetException");
                            }
                        }
                    }
                }
            }
        }
    }

    // removeBond is not public API, so it is called through reflection
    public boolean removeBond(BluetoothDevice btDevice) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Stays false for a null device. Otherwise it holds the Boolean that removeBond returns,
        // while NoSuchMethodException and the other reflection errors propagate to the caller.
        Boolean returnValue = false;
        if (btDevice != null) {
            Class<?> cl = btDevice.getClass();
            Method removeBondMethod = cl.getMethod("removeBond");
            returnValue = (Boolean) (removeBondMethod.invoke(btDevice));
            Logger.info(TAG, "-------removeBond---return flag=" + returnValue);
        }
        return returnValue;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    protected void onStop() {
        super.onStop();
        stopScan();
    }


    @Override
    protected void onDestroy() {
        // Releases the service binding and the receiver registered in initViewAndEvents, and
        // cancels any discovery.
        super.onDestroy();
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = true;
        }
        stopScan();
        unregisterBluetoothReceiver();
    }

    @Override
    public void onVciSelected(VCIBluetoothBean bean) {
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bean.getAddress());
        try {
            if (bean.getStatus() == 0) {
                if (!pairing) {
                    if (scanning) {
                        stopScan();
                        handler.removeMessages(5);
                        Message msg = handler.obtainMessage(5, device);
                        handler.sendMessageDelayed(msg, 200L);
                    } else {
                        handler.removeMessages(5);
                        handler.obtainMessage(5, device).sendToTarget();
                    }

                    pairing = true;
                    bean.setPairing(true);
                    // A 15000 ms timeout (message 2) shows the failure dialog unless a bond-state
                    // broadcast removes it first.
                    handler.removeMessages(2);
                    Message msg = handler.obtainMessage(2, device);
                    handler.sendMessageDelayed(msg, 15000L);
                }
            } else if (bean.getStatus() == 2) {
                if (!pairing) {
                    if (scanning) {
                        stopScan();
                        handler.removeMessages(6);
                        Message msg = handler.obtainMessage(6, device);
                        handler.sendMessageDelayed(msg, 200L);
                    } else {
                        handler.removeMessages(6);
                        handler.obtainMessage(6, device).sendToTarget();
                    }
                    pairing = true;
                    handler.removeMessages(2);
                    Message msg = handler.obtainMessage(2, device);
                    handler.sendMessageDelayed(msg, 15000L);
                }

            }
        } catch (Exception e) {
            Logger.error(TAG, "setOnBluetoothItemClick " + e);
        }
    }

    private void pairDevice(BluetoothDevice device)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // If the device matches the stored last-paired address, that stored value is cleared
        // before createBond. createBond starts the pairing whose progress the bond-state
        // broadcasts report.
        if (isLastPaired(device.getAddress())) {
            clearLastPaired();
        }
        device.createBond();
    }


    private void clearLastPaired() {
        PreferencesHelper.getInstance().putString("paried_blue_tooth_last_paried", "");
    }


    /**
     * Returns true only when address is non-null and equals the stored last-paired address
     * exactly. A missing stored value gives false.
     */
    private boolean isLastPaired(String address) {
        boolean result = false;
        if (address != null) {
            String lastPaired = PreferencesHelper.getInstance().getString("paried_blue_tooth_last_paried", "");
            if (!TextUtils.isEmpty(lastPaired) && address.equals(lastPaired)) {
                result = true;
            }
        }
        return result;
    }


}
