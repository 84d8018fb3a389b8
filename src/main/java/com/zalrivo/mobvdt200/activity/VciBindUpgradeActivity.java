/*
 * Lets the user bind a VCI box to the signed-in account and, once it is bound, read the box's
 * firmware version and upgrade it. initViewAndEvents chooses the bind or manage layout from the
 * stored bind state and binds VCIConnectCheckService, whose listener rereads the firmware version
 * whenever the box reconnects. Binding takes a serial number and register password from a scanned
 * QR code and sends them with the account credentials. On success it stores the result in
 * AppPreferences and switches to the manage layout. An upgrade check asks the server for a newer
 * version, downloads the file into FIRMWARE_UPDATE_PATH, asks the user to confirm and flashes it
 * on a worker thread; background results reach the UI through mHandler or onEventMessage.
 */
package com.zalrivo.mobvdt200.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.basewidget.dialog.MessageDialog;
import com.zalrivo.basewidget.dialog.SimpleProgressDialog;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.common.util.EventBusHelper;
import com.zalrivo.common.util.FileUtils;
import com.zalrivo.common.util.VersionUtil;
import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.bean.QueryUserVciInfoResponse;
import com.zalrivo.mobvdt200.bean.QueryVciSoftUpdateInfo;
import com.zalrivo.mobvdt200.bean.RegisterVciResponse;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.jnilibs.bluetooth.BluetoothUtil;
import com.zalrivo.mobvdt200.jnilibs.vci.VciForJni;
import com.zalrivo.mobvdt200.net.netstate.NetStateUtils;
import com.zalrivo.mobvdt200.remote.api.Api;
import com.zalrivo.mobvdt200.remote.api.ApiErrorHandler;
import com.zalrivo.mobvdt200.remote.common.callback.CommonHttpCallback;
import com.zalrivo.mobvdt200.remote.common.callback.ServerCallbackModel;
import com.zalrivo.mobvdt200.remote.download2.FileDownloader;
import com.zalrivo.mobvdt200.service.VCIConnectCheckService;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.InputUtils;
import com.zalrivo.mobvdt200.utils.ToastManager;
import com.zalrivo.mobvdt200.utils.account.AccountManager;
import com.zalrivo.mobvdt200.vcimanage.VciConnectActivity;

import java.io.File;
import java.util.regex.Pattern;

import org.a.a.d_2;
import org.a.a.g;

/**
 * Implements OnClickListener itself, so the bind button, the update button, the scan link and the
 * serial label all route through onClick, which dispatches on the view id.
 */
public class VciBindUpgradeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = VciBindUpgradeActivity.class.getSimpleName();
    /**
     * Action of the broadcast that doBindVciBox sends after a successful bind.
     */
    public static final String BROADCAST_ACTION_BINDED = "broadcast_action_binded";
    private TextView tv_sn, tv_scan, tv_account, tv_sn_value, tv_account_value, tv_bind_date_value, tv_fw_version_value;
    private Button btnVci, btnCheckUpdate;
    private View bindVciLayout, manageVciLayout;
    /**
     * Shared wait dialog created in initViewAndEvents. The bind request, the account query and the
     * firmware-version read all show and hide it.
     */
    private MessageDialog waitProgressbar;
    /**
     * Serial number and register password, preloaded from preferences or taken from a scanned
     * code; doBindVciBox sends both to the server.
     */
    private String mSerialNumberRead;
    private String mRegisterPwdRead;
    private String userId;
    private Context mContext;
    private String passwd;
    private String mBindDate;
    private String mFwVersion;
    /**
     * Read once from AppPreferences in initViewAndEvents to choose which layout is shown.
     */
    private boolean isBinded;
    private boolean isBindingOrUnBinding;


    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell the QR scan
     * apart from the camera permission prompt.
     */
    public final int scanning_req_code = 1008;
    public final int permissions_camera_req_code = 10010;
    private static final String SOFT_CODE = "YOUR_SOFT_CODE";
    /**
     * Message codes for mHandler; its switch decides which UI step each code triggers.
     */
    private static final int MSG_WHAT_READ_SN_PWD_START = 0x0;
    private static final int MSG_WHAT_READ_SN_PWD_DONE = 0x01;
    private static final int MSG_WHAT_QUERY_VCI_INFO_START = 0x02;
    private static final int MSG_WHAT_QUERY_VCI_INFO_DONE = 0x03;
    private static final int MSG_WHAT_READ_FW_VERSION_START = 0x04;
    private static final int MSG_WHAT_READ_FW_VERSION_DONE = 0x05;
    private static final int MSG_WHAT_SHOW_WAITING_DIALOG = 0x06;
    private static final int MSG_WHAT_HIDE_WAITING_DIALOG = 0x07;
    private static final int MSG_WHAT_VCI_DIS_CONNECT = 0x08;
    private static final int MSG_WHAT_READ_SN_PWD_FAIL = 0x09;
    private static final int MSG_WHAT_SHOW_NEW_VERSION = 0x0a;
    private static final int MSG_WHAT_SHOW_NEW_VERSION_1 = 0x0b;
    private VCIConnectCheckService vciConnectCheckService;
    private MessageDialog remindDialog;
    /**
     * Snapshot taken when the activity object is built. The connect listener updates it, and
     * doCheckVciUpgrade refreshes it again before relying on it.
     */
    private boolean isVciConnected = VciForJni.isVciConnected();
    private int enterFrom;
    private boolean isBindService = false;
    private Dialog ensureDialog = null;
    /**
     * Download directory for firmware. It is cleared before each check's download and after a
     * failed download, and startUpgrade flashes the first file it lists, so it is expected to hold
     * one file.
     */
    public static final String FIRMWARE_UPDATE_PATH = MobVdtApplication.dataPath + "/DiagApScan/Download/FirmwareUpdate/";
    /**
     * Last path segment of the server URL, set in doCheckVciUpgrade and used by startDownloadFw as
     * the saved file name.
     */
    private String fileName = null;
    private MessageDialog progressDialog = null;
    private SimpleProgressDialog simpleProgressDialog;

    /**
     * Shows the dialog only while isAlive is set, the dialog exists and it is not already showing,
     * so repeated calls from several flows do not stack.
     */
    private void showWaitingDialog() {
        if (isAlive && waitProgressbar != null && !waitProgressbar.isShowing()) {
            waitProgressbar.show();
        }
    }


    /**
     * Counterpart of showWaitingDialog that calls cancel; it does nothing when the dialog is
     * already hidden.
     */
    public void hideWaitingDialog() {
        if (isAlive && waitProgressbar != null && waitProgressbar.isShowing()) {
            waitProgressbar.cancel();
        }

    }

    /**
     * Builds a new two-button dialog only when none is showing, so a reminder raised while another
     * is open is dropped. The cancel button only dismisses. The positive listener belongs to the
     * caller and must dismiss the dialog itself if it should close, as showVciDisConnectDialog
     * does.
     */
    public void showRemindDialog(String remindText, View.OnClickListener positiveClickListener) {
        String negativeBtnText, positiveBtnText;
        negativeBtnText = getResources().getString(R.string.cancel);
        positiveBtnText = getResources().getString(R.string.ok);

        if (remindDialog == null || !remindDialog.isShowing()) {
            remindDialog = DialogFactory.createTwoButtonDialog(this, getResources().getString(R.string.remind), remindText, false,
                    negativeBtnText, positiveBtnText, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            remindDialog.dismiss();
                        }
                    }, positiveClickListener);
            remindDialog.displayDialog(this);
        }

    }


    /**
     * Offers to open VciConnectActivity; it is used whenever an action needs a connected VCI and
     * the box is not connected.
     */
    public void showVciDisConnectDialog() {
        showRemindDialog(getResources().getString(R.string.vci_is_not_connect_tip3), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VciBindUpgradeActivity.this, VciConnectActivity.class);
                startActivity(intent);
                remindDialog.dismiss();
            }
        });
    }


    /**
     * Confirmation shown after the firmware file has downloaded. Choosing update shows the
     * progress dialog before startUpgrade starts its thread, and the dialog stays up until
     * onEventMessage dismisses it.
     */
    public void showEnsureUpgradeDialog(String newVersion) {
        ensureDialog = DialogFactory.createTwoButtonDialog(this, getResources().getString(R.string.remind), getResources().getString(R.string.firmware_update, newVersion), false,
                getResources().getString(R.string.cancel), getResources().getString(R.string.update_right_now), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogFactory.dismissSafely(ensureDialog);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogFactory.dismissSafely(ensureDialog);
                        simpleProgressDialog.showAt(VciBindUpgradeActivity.this);
                        simpleProgressDialog.setRemindText(getResources().getString(R.string.firmware_updating_tip));
                        startUpgrade();
                    }
                });
        ensureDialog.show();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_vci_bind_upgrade;
    }

    @Override
    protected void clickToolLeftBt() {
        finish();
    }

    /**
     * Creates the views and both dialogs, then reads the account and bind state. The dialogs must
     * exist before setManageVciViews runs, because that path can start the firmware read, whose
     * handler messages show and hide waitProgressbar.
     */
    @Override
    protected void initViewAndEvents() {
        mContext = this;
        setToolTitleTvText(getResources().getString(R.string.string_vci_box_manager));
        setToolLeftImageResource(R.drawable.diag_selector_back);
        bindVciLayout = findViewById(R.id.rl_bind_vci);
        manageVciLayout = findViewById(R.id.rl_manage_vci);
        btnVci = (Button) findViewById(R.id.btn_bind_vci);
        btnCheckUpdate = (Button) findViewById(R.id.btn_check_fw_update);
        tv_scan = (TextView) findViewById(R.id.tv_scanning);
        btnVci.setOnClickListener(this);

        btnCheckUpdate.setOnClickListener(this);
        tv_scan.setOnClickListener(this);
        tv_sn = (TextView) findViewById(R.id.tv_sn);
        tv_sn.setOnClickListener(this);
        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_sn_value = (TextView) findViewById(R.id.tv_sn_value);
        tv_account_value = (TextView) findViewById(R.id.tv_account_value);
        tv_bind_date_value = (TextView) findViewById(R.id.tv_bind_date_value);
        tv_fw_version_value = (TextView) findViewById(R.id.tv_fw_version_value);
        waitProgressbar = DialogFactory.createMessageDialog(this, getString(R.string.message), getString(R.string.read_sn_pwd), false);

        simpleProgressDialog = DialogFactory.createSimpleProgressDialog(this);

        // Credentials from AccountManager are read once here and reused by both the bind request
        // and the account query.
        userId = AccountManager.getUserId();
        passwd = AccountManager.getPassword();
        isBinded = AppPreferences.getBindState();

        if (isBinded) {
            setManageVciViews();
        } else {
            setBindVciViews();
        }
        // 连接VCI检测服务
        Intent intent = new Intent(this, VCIConnectCheckService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running. The return value is
        // kept so that onDestroy only unbinds after a bind that succeeded.
        isBindService = bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The bind layout starts with its button disabled; setStatusBindBtn enables it only after a
     * valid scan supplies a serial number. The stored serial and password are preloaded but not
     * displayed.
     */
    private void setBindVciViews() {
        bindVciLayout.setVisibility(View.VISIBLE);
        manageVciLayout.setVisibility(View.GONE);
        tv_account.setText(userId);
        btnVci.setEnabled(false);
        btnVci.setBackgroundResource(R.drawable.signin_not_input);
        mSerialNumberRead = AppPreferences.getSerialNum();
        mRegisterPwdRead = AppPreferences.getRegPwd();

    }

    /**
     * Shows the stored serial and bind date, then either asks the user to connect the box or
     * starts reading firmware information. It is also called after a successful bind and after the
     * account query when updateUI is true.
     */
    private void setManageVciViews() {
        bindVciLayout.setVisibility(View.GONE);
        manageVciLayout.setVisibility(View.VISIBLE);
        tv_account_value.setText(userId);
        mSerialNumberRead = AppPreferences.getSerialNum();
        mBindDate = AppPreferences.getBindDate();

        // The bind date is shown only together with a serial; with no stored serial, both labels
        // keep their layout text.
        if (!TextUtils.isEmpty(mSerialNumberRead)) {
            tv_sn_value.setText(mSerialNumberRead);
            tv_bind_date_value.setText(mBindDate);
        }

        if (!isVciConnected) {
            showVciDisConnectDialog();
        } else {
            startReadVciInfo();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 读取VCI信息
     */
    private void startReadVciInfo() {
        // The firmware query runs on a worker thread so it does not block the UI, and views are
        // updated through mHandler because they must be touched on the main thread. A missing bind
        // date triggers the account query first, without switching layouts.
        new Thread() {
            @Override
            public void run() {
                mBindDate = AppPreferences.getBindDate();
                if (TextUtils.isEmpty(mBindDate)) {
                    autoQueryBindVciInfo(false);
                }

                // START shows the wait dialog. DONE hides it, writes the version label and enables
                // the update button only when the version is non-empty.
                mHandler.sendEmptyMessage(MSG_WHAT_READ_FW_VERSION_START);
                mFwVersion = DiagnoseLauncher.getVciFirmwareVersion();
                mHandler.sendEmptyMessage(MSG_WHAT_READ_FW_VERSION_DONE);
            }
        }.start();
    }

    private void setStatusBindBtn() {
        // Binding is allowed only when a serial was read and userId is non-empty and passes
        // InputUtils.isValidUsername; otherwise the button gets the disabled style back.
        if (TextUtils.isEmpty(mSerialNumberRead) || TextUtils.isEmpty(userId) || !InputUtils.isValidUsername(userId)) {
            btnVci.setEnabled(false);
            btnVci.setBackgroundResource(R.drawable.signin_not_input);
        } else {
            btnVci.setEnabled(true);
            btnVci.setBackgroundResource(R.drawable.selector_register_login_btn_back);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideWaitingDialog();
        // The listener is removed before unbinding so the service stops calling into this finished
        // activity. isBindService is then cleared so a second call does not unbind again.
        if (isBindService) {
            if (vciConnectCheckService != null) {
                vciConnectCheckService.removeListener(vciConnectStateListener);
            }
            unbindService(connection);
            isBindService = false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bind_vci:
                doBindVciBox();
                break;

            case R.id.btn_check_fw_update:
                doCheckVciUpgrade();
                break;

            case R.id.tv_scanning:
                // The scanner opens directly when camera permission is already held. Otherwise the
                // permission result is handled in onRequestPermissionsResult, which opens the
                // scanner only if the permission is granted.
                if (ContextCompat.checkSelfPermission(VciBindUpgradeActivity.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(this, CaptureActivity.class), scanning_req_code);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, permissions_camera_req_code);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String result = "";
        // Only a scan that returns RESULT_OK is parsed; a cancelled scan leaves the current serial
        // and button state untouched.
        if (requestCode == scanning_req_code && resultCode == RESULT_OK) {
            result = data.getStringExtra("QR_Result");
            parseVciStr(result);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissions_camera_req_code) {
            // Walks the parallel permissions and grantResults arrays and opens the scanner when
            // CAMERA is granted; a denial does nothing.
            for (int i = 0; i < permissions.length; i++) {
                if (TextUtils.equals(Manifest.permission.CAMERA, permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(this, CaptureActivity.class), scanning_req_code);
                }
            }
        }
    }

    private void parseVciStr(String result) {
        // A valid scan is a serial and a six-character password joined by a pipe. For example,
        // CAP123456789|ab12CD splits into the serial CAP123456789 and the password ab12CD. Any
        // other text keeps the previous values and shows an invalid-VCI alert.
        if (isVciCode(result)) {
            String[] splitStr = result.split("\\|");
            mSerialNumberRead = splitStr[0];
            mRegisterPwdRead = splitStr[1];
            tv_sn.setText(mSerialNumberRead);
            setStatusBindBtn();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.message);
            builder.setMessage(R.string.invalid_vci);

            //添加AlertDialog.Builder对象的setPositiveButton()方法
            builder.setPositiveButton(R.string.ok, null);
            builder.setCancelable(true);
            builder.show();
        }
    }

    /**
     * VCI SN && PWD
     */
    private boolean isVciCode(String code) {
        // Null and empty input return false before the pattern is compiled. matches() requires the
        // whole trimmed string to fit: CAP, nine digits, a pipe and six non-whitespace characters.
        // Extra segments or a longer password therefore fail.
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        String regex = "CAP[0-9]{9}\\|\\S{6}";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(code.trim()).matches();
    }

    /**
     * Keeps isVciConnected in step with the service. On each reconnect it rereads the firmware
     * version and posts START and DONE, so the label and the update button refresh on the main
     * thread. A disconnect only updates the flag.
     */
    private VCIConnectCheckService.ConnectStateListener vciConnectStateListener = new VCIConnectCheckService.ConnectStateListener() {
        @Override
        public void onConnectChanged(boolean isConnected) {
            VciBindUpgradeActivity.this.isVciConnected = isConnected;
            if (isConnected) {
                mHandler.sendEmptyMessage(MSG_WHAT_READ_FW_VERSION_START);
                mFwVersion = DiagnoseLauncher.getVciFirmwareVersion();
                mHandler.sendEmptyMessage(MSG_WHAT_READ_FW_VERSION_DONE);
            }
        }
    };

    /**
     * Registers the listener as soon as the binder arrives and starts monitoring only when
     * Bluetooth is enabled. The cast expects the service's ConnectBinder, and any exception is
     * printed rather than rethrown.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                VCIConnectCheckService.ConnectBinder binder = (VCIConnectCheckService.ConnectBinder) service;
                vciConnectCheckService = binder.getService();
                if (vciConnectCheckService != null) {
                    vciConnectCheckService.addListener(vciConnectStateListener);
                }
                if (BluetoothUtil.getInstance().isBluetoothEnable()) {
                    vciConnectCheckService.startMonitoring();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service connection is lost. The listener is dropped and
            // the reference cleared, so onDestroy skips removeListener.
            vciConnectCheckService.removeListener(vciConnectStateListener);
            vciConnectCheckService = null;
        }
    };

    /**
     * Checks, in order, the network, a live VCI connection and a known firmware version, and
     * queries the server only when all three hold. With an empty mFwVersion nothing happens, which
     * matches the update button staying disabled until the version has been read.
     */
    private void doCheckVciUpgrade() {
        // Refreshes the flag directly from the native layer instead of relying only on the
        // listener.
        isVciConnected = VciForJni.isVciConnected();
        if (!NetStateUtils.isNetworkConnected(this)) {
            // 没网络连接的情况下,没法检测固件升级
            showRemindDialog(getResources().getString(R.string.not_net_for_checking_update), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else if (!isVciConnected) {
            showVciDisConnectDialog();
        } else {
            if (!TextUtils.isEmpty(mFwVersion)) {
                showProgressDialog(getResources().getString(R.string.update_checking));
                Api.checkAppUpdate(SOFT_CODE, mFwVersion, new CommonHttpCallback<ServerCallbackModel<QueryVciSoftUpdateInfo>, QueryVciSoftUpdateInfo>() {
                    @Override
                    public void onSuccess(ServerCallbackModel<QueryVciSoftUpdateInfo> data) {
                        Logger.e(TAG, "onSuccess:data=" + data);
                        ServerCallbackModel.DataBean<QueryVciSoftUpdateInfo> dataBean = data.getData();
                        // A success response with errcode 24 is handled as already up to date, so
                        // no version comparison takes place.
                        if (data.isSuccess() && data.getErrcode().equals("24")) {
                            dimissProgressDialog();
                            Toast.makeText(VciBindUpgradeActivity.this, getResources().getString(R.string.soft_is_latest), Toast.LENGTH_SHORT).show();

                        } else {
                            if (dataBean != null) {
                                QueryVciSoftUpdateInfo soft = dataBean.getResult();
                                if (soft != null) {
                                    String serverVersion = soft.getVer();
                                    String url = soft.getUrl();
                                    if (url != null) {
                                        // Takes the last segment of the URL; a URL ending in
                                        // /fw/v2.bin gives fileName v2.bin. If the URL is null,
                                        // fileName keeps its previous value.
                                        int lastIndex = url.lastIndexOf(File.separator);
                                        fileName = url.substring(lastIndex + 1, url.length());
                                    }
                                    // Old downloads are removed before the versions are compared,
                                    // so the first file that startUpgrade picks is the new one.
                                    if (new File(FIRMWARE_UPDATE_PATH).exists()) {
                                        FileUtils.clearDirectory(FIRMWARE_UPDATE_PATH);
                                    }
                                    // A negative compareVersion result between the device version
                                    // and the server version starts the download. Any other
                                    // result, or an empty server version, ends with the
                                    // latest-version toast.
                                    if (!TextUtils.isEmpty(serverVersion) && VersionUtil.compareVersion(mFwVersion, serverVersion) < 0) {
                                        startDownloadFw(serverVersion, soft.getUrl());
                                    } else {
                                        Toast.makeText(VciBindUpgradeActivity.this, getResources().getString(R.string.soft_is_latest), Toast.LENGTH_SHORT).show();
                                        dimissProgressDialog();
                                    }
                                    // Returning here stops the fallback toast below from appearing
                                    // as well. During a download the progress dialog stays up, and
                                    // the download callbacks close it.
                                    return;
                                }
                            }
                            // Reached when the response carries no data bean or no result.
                            dimissProgressDialog();
                            Toast.makeText(VciBindUpgradeActivity.this, getResources().getString(R.string.soft_is_latest), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(String resultCode) {
                        ApiErrorHandler.handleErrorCode(resultCode);
                        dimissProgressDialog();
                    }
                });
            }
        }
    }

    /**
     * Saves the file to FIRMWARE_UPDATE_PATH plus fileName, so the preceding check must have set
     * fileName. A failure clears the directory and reports on the UI thread. A success posts
     * MSG_WHAT_SHOW_NEW_VERSION with the server version, so mHandler closes the progress dialog
     * and asks the user to confirm.
     */
    private void startDownloadFw(final String version, String url) {
        new FileDownloader(url, FIRMWARE_UPDATE_PATH + fileName, new FileDownloader.Callback() {
            @Override
            public void onStarted(String uri) {

            }

            @Override
            public void onProgress(String uri, long progress, long total) {

            }

            @Override
            public void onFailed(String errMsg) {
                Logger.d(TAG, "onError:" + errMsg);
                FileUtils.clearDirectory(FIRMWARE_UPDATE_PATH);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VciBindUpgradeActivity.this, getResources().getString(R.string.update_check_error), Toast.LENGTH_SHORT).show();
                        dimissProgressDialog();
                    }
                });
            }

            @Override
            public void onSuccess(String uri) {
                Logger.d(TAG, "onComplete: ");
                Message msg = mHandler.obtainMessage(MSG_WHAT_SHOW_NEW_VERSION);
                msg.obj = version;
                mHandler.sendMessage(msg);
            }
        });

    }


    /**
     * Creates and displays a new message dialog on every call and stores it so
     * dimissProgressDialog can close it.
     */
    private void showProgressDialog(String msg) {
        if (progressDialog != null
                && !progressDialog.isShowing()) {
            progressDialog = null;
        }
        progressDialog = DialogFactory.createMessageDialog(this,
                null, msg, false);
        progressDialog.displayDialog(this);

    }

    /**
     * The field is cleared only after a dismissal, so a dialog that is no longer showing stays
     * referenced until the next showProgressDialog.
     */
    private void dimissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Sends the account credentials with the scanned serial and register password. A server
     * success with a result persists the bind state, date and serial, switches to the manage
     * layout (which also starts the firmware read) and broadcasts BROADCAST_ACTION_BINDED. A
     * success without a result only closes the wait dialog. Server errors, transport failures and
     * parse failures each close it in their own branch.
     */
    private void doBindVciBox() {
        showWaitingDialog();
        Api.bindDevice(userId, passwd, mSerialNumberRead, mRegisterPwdRead, new CommonHttpCallback<ServerCallbackModel<RegisterVciResponse>, RegisterVciResponse>() {
            @Override
            public void onSuccess(ServerCallbackModel<RegisterVciResponse> data) {
                hideWaitingDialog();
                RegisterVciResponse result = data.getResult();
                Logger.e(TAG, "onSuccess:result=" + result);
                if (data.isSuccess()) {
                    if (result != null) {
                        // Preferences are written before setManageVciViews, which rereads the
                        // serial and the date from them.
                        AppPreferences.setBindState(true);
                        AppPreferences.setBindDate(result.getProRegTime());
                        AppPreferences.setSerialNum(result.getProSerialNo());
                        ToastManager.getInstance().showShortToast(AppUtils.getStringById(R.string.bind_success));
                        tv_bind_date_value.setText(result.getProRegTime());
                        setManageVciViews();
                        AppUtils.sendBroadcast(new Intent(BROADCAST_ACTION_BINDED));
                    }
                } else {
                    ApiErrorHandler.handleError(data);
                }
            }


            @Override
            public void onFail(String resultCode) {
                ApiErrorHandler.handleErrorCode(resultCode);
                hideWaitingDialog();
            }

            @Override
            public void onGsonParseException(String resultCode, String msg) {
                ApiErrorHandler.handleErrorCode(msg);
                hideWaitingDialog();
            }

        });
    }

    /**
     * Built with the default constructor during activity construction on the main thread, so
     * handleMessage runs on the main looper. Worker threads and download callbacks post here
     * whenever they need to touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_READ_SN_PWD_START:
                    showWaitingDialog();
                    break;

                case MSG_WHAT_READ_SN_PWD_DONE:
                    hideWaitingDialog();
                    tv_sn.setVisibility(View.VISIBLE);
                    tv_sn.setText(mSerialNumberRead);
                    setStatusBindBtn();
                    isReadding = false;
                    break;

                case MSG_WHAT_READ_FW_VERSION_START:
                    showWaitingDialog();
                    break;

                case MSG_WHAT_READ_FW_VERSION_DONE:
                    hideWaitingDialog();
                    tv_fw_version_value.setText(mFwVersion);
                    btnCheckUpdate.setEnabled(!TextUtils.isEmpty(mFwVersion));
                    break;

                case MSG_WHAT_SHOW_WAITING_DIALOG:
                    showWaitingDialog();
                    break;

                case MSG_WHAT_HIDE_WAITING_DIALOG:
                    hideWaitingDialog();
                    break;

                case MSG_WHAT_VCI_DIS_CONNECT:
                    showVciDisConnectDialog();
                    break;

                case MSG_WHAT_READ_SN_PWD_FAIL:
                    hideWaitingDialog();
                    ToastManager.getInstance().showShortToast(AppUtils.getStringById(R.string.read_sn_pwd_fail));
                    break;

                // obj carries the server version passed from the onSuccess callback in
                // startDownloadFw.
                case MSG_WHAT_SHOW_NEW_VERSION:
                    dimissProgressDialog();
                    showEnsureUpgradeDialog((String) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };
    private boolean isReadding = false;

    /**
     * Handles messages delivered under the VciBindActivity tag, the same tag string that
     * startUpgrade passes to EventBusHelper. Codes 4098, 4099 and 4101 close the upgrade progress
     * dialog and show a failure or success toast, and 4099 also resets the version label to --.
     * 4097 shows the progress dialog again.
     */
    @d_2(a = "VciBindActivity", b = g.MAIN)
    public void onEventMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 4097:
                simpleProgressDialog.showAt(this);
                break;

            case 4098:
                DialogFactory.dismissSafely(simpleProgressDialog);
                ToastManager.getInstance().showShortToast(AppUtils.getStringById(R.string.firmware_update_failed));
                break;

            case 4099:
                DialogFactory.dismissSafely(simpleProgressDialog);
                ToastManager.getInstance().showShortToast(AppUtils.getStringById(R.string.firmware_update_succeed));
                tv_fw_version_value.setText("--");
                break;

            case 4101:
                DialogFactory.dismissSafely(simpleProgressDialog);
                ToastManager.getInstance().showShortToast(getResources().getString(R.string.firmware_update_succeed));
                break;

            case 4100:
                // obj is unboxed to an int, so a sender must put an Integer there; null or another
                // type throws here.
                int progress = (int) msg.obj;
                Logger.e(TAG, "---progress--" + progress);
                simpleProgressDialog.setProgressValue(progress);
                break;

            default:
                break;
        }

    }


    /**
     * 查询绑定VCI信息
     */
    private void autoQueryBindVciInfo(final boolean updateUI) {
        // The wait dialog is requested through mHandler because the only shown caller runs on a
        // worker thread. A non-empty registration time from the server counts as bound, so the
        // state, date and serial are saved. With updateUI false, as startReadVciInfo passes it,
        // only the date label is filled; true also rebuilds the manage layout.
        mHandler.sendEmptyMessage(MSG_WHAT_SHOW_WAITING_DIALOG);
        Api.getAccountInfo(userId, passwd, new CommonHttpCallback<ServerCallbackModel<QueryUserVciInfoResponse>, QueryUserVciInfoResponse>() {
            @Override
            public void onSuccess(ServerCallbackModel<QueryUserVciInfoResponse> data) {
                Logger.e(TAG, "onSuccess:data=" + data);
                if (data != null) {
                    if (data.isSuccess()) {
                        QueryUserVciInfoResponse info = data.getResult();
                        if (info != null) {
                            String bindDate = info.getProRegTime();
                            if (!TextUtils.isEmpty(bindDate)) {
                                AppPreferences.setBindState(true);
                                AppPreferences.setBindDate(bindDate);
                                AppPreferences.setSerialNum(info.getProSerialNo());
                                tv_bind_date_value.setText(bindDate);
                                if (updateUI) {
                                    setManageVciViews();
                                }
                            }
                        }
                    } else {
                        ApiErrorHandler.handleError(data);
                    }
                }
                // Runs after every success branch, including a null response body and a server
                // error.
                hideWaitingDialog();
            }

            @Override
            public void onFail(String resultCode) {
                ApiErrorHandler.handleErrorCode(resultCode);
                hideWaitingDialog();
            }

            @Override
            public void onGsonParseException(String resultCode, String msg) {
                Logger.e(TAG, "onGsonParseException:" + msg);
                ToastManager.getInstance().showLongToast("onGsonParseException:" + msg);
                hideWaitingDialog();
            }

        });
    }

    public void startUpgrade() {
        // Flashes the firmware on a worker thread: it opens the J2534 channel, flashes the first
        // file in FIRMWARE_UPDATE_PATH, waits, closes the device and re-enables auto-connect. If
        // opening fails, it builds a 4098 message, passes it to EventBusHelper.registerWithTag
        // under the VciBindActivity tag, re-enables auto-connect and returns without flashing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!(VciForJni.getInstance().openJ2534())) {
                    Message message = Message.obtain();
                    message.what = 4098;
                    EventBusHelper.registerWithTag(message, "VciBindActivity");
                    VciForJni.JniSetAutoConnect(true);
                    return;
                }
                String currentVersion = VciForJni.getInstance().getVersion();
                Logger.i("BaseActivity", "run: " + currentVersion);
                File file = new File(FIRMWARE_UPDATE_PATH);
                String[] list = file.list();
                // An empty directory returns at once, so closeDevice and the auto-connect call
                // below are skipped in that case.
                if (list.length != 0) {
                    String path = file.listFiles()[0].getPath();
                    int upgradeResult = VciForJni.doUpgrade(path);
                    // A zero result from doUpgrade is handled as success, and the version is then
                    // reread from the device and stored in preferences; any other result is only
                    // logged.
                    if (0 == upgradeResult) {
                        String version = VciForJni.getInstance().getVersion();
                        AppPreferences.setFirmwareVersion(mContext, version);
                        Logger.i("BaseActivity", "固件升级成功！");

                    } else {
                        Logger.i("BaseActivity", "固件升级失败！");
                    }
                } else {
                    return;
                }
                //升级完成后,延迟一段时间再关闭设备
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int closeResult = VciForJni.closeDevice();
                Logger.e("BaseActivity", "关闭设备中...bClose=" + closeResult);
                // A nonzero close result is only logged, and auto-connect is re-enabled either
                // way.
                if (closeResult != 0) {
                    Logger.e("BaseActivity", "关闭设备失败！");
                }
                //触发设备自动连接
                VciForJni.JniSetAutoConnect(true);
            }
        }).start();

    }


}
