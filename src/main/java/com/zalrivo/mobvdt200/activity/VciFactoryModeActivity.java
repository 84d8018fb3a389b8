/*
 * Lets the user flash one firmware file from a fixed folder onto the VCI box, then shows the
 * progress and the result. initViewAndEvents binds the views, shows the current firmware version
 * and creates the folder. onClick checks that the folder holds exactly one entry and passes its
 * path to startUpgrade, which runs the native open, upgrade and close steps on a background
 * thread. That thread reports back only through Message objects with numeric what codes tagged
 * "VciBindActivity", and onEventMessage turns these into status text, a progress display and
 * button state.
 */
package com.zalrivo.mobvdt200.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrivo.common.util.EventBusHelper;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.base.BaseActivity;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.jnilibs.vci.VciForJni;
import com.zalrivo.mobvdt200.utils.ToastManager;

import java.io.File;

import org.a.a.d_2;
import org.a.a.g;

/**---------------------------------------------
 *@Notes: VCI 盒子升级
 ----------------------------------------------
 */

public class VciFactoryModeActivity extends BaseActivity implements View.OnClickListener {

    /** 固件升级VCI软件授权码 */
    private static final String SOFT_CODE = "YOUR_SOFT_CODE";
    /** VCI盒子固件文件存储路径 */
    public static final String FIRMWARE_UPDATE_PATH = MobVdtApplication.dataPath + "/DiagApScan" + "/FirmwareUpdate/";
    private static final String TAG = VciFactoryModeActivity.class.getSimpleName();

    /**
     * These views are bound in initViewAndEvents, which also attaches the click listener, so
     * onClick always sees them set.
     */
    private TextView tv_fw_version;
    private ProgressBar pb_upgrade_progress;
    private TextView tv_progress;
    private TextView tv_state;
    private Button btn_upgrade;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_vci_manager_factory;
    }

    @Override
    protected void clickToolLeftBt() {
        finish();
    }

    @Override
    protected void initViewAndEvents() {
        setToolTitleTvText("固件升级");
        setToolLeftImageResource(R.drawable.diag_selector_back);

        tv_fw_version = (TextView) findViewById(R.id.tv_fw_version);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        tv_state = (TextView) findViewById(R.id.tv_state);
        pb_upgrade_progress = (ProgressBar) findViewById(R.id.pb_upgrade_progress);
        btn_upgrade = (Button) findViewById(R.id.btn_upgrade);
        btn_upgrade.setOnClickListener(this);

        // This is the version reported before any upgrade; it is read again on code 4097 and
        // replaced by the new version on code 4102.
        tv_fw_version.setText(DiagnoseLauncher.getVciFirmwareVersion());
        // Creating the folder here gives the user an existing, possibly empty, directory to copy
        // the firmware into before pressing the button.
        File file = new File(FIRMWARE_UPDATE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public void onClick(View v) {

        File file = new File(FIRMWARE_UPDATE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        // File.list returns null when the path is not a readable directory, and subfolders count
        // as entries just as files do.
        String[] list = file.list();
        // A null or empty list shows a "not found" toast, and two or more entries ask the user to
        // keep only one. Exactly one entry, e.g. {"fw.bin"}, upgrades FIRMWARE_UPDATE_PATH +
        // "fw.bin".
        if (list == null) {
            ToastManager.getInstance().showLongToast("固件未找到");
        } else if (list != null && list.length > 1) {
            ToastManager.getInstance().showLongToast("多余一个固件，只能保留一个");
        } else if (list.length == 0) {
            ToastManager.getInstance().showLongToast("固件未找到");
        } else {
            tv_state.setText("准备中");
            // Disabling the button keeps a second click from starting another upgrade thread. Only
            // events 4101, 4098, 4102 and 4103 enable it again.
            btn_upgrade.setEnabled(false);
            startUpgrade(FIRMWARE_UPDATE_PATH + list[0]);
        }
    }

    @d_2(a = "VciBindActivity", b = g.MAIN)
    public void onEventMessage(Message event) {
        if (event != null) {
            switch (event.what) {
                // 打开设备失败
                case 4101:
                    tv_state.setText("打开设备失败");
                    btn_upgrade.setEnabled(true);
                    break;
                // 恢复升级按钮
                case 4098:
                    btn_upgrade.setEnabled(true);
                    break;
                // 固件升级失败
                case 4103:
                    // The failure message carries the nonzero doUpgrade result as a boxed Integer
                    // in obj, which this cast unboxes.
                    int ret = (int) event.obj;
                    tv_state.setText("固件升级失败:ret=" + ret);
                    btn_upgrade.setEnabled(true);
                    break;
                // 固件升级成功
                case 4102:
                    tv_state.setText("固件升级成功,重新给VCI 盒子上电");
                    btn_upgrade.setEnabled(true);
                    // obj holds the string returned by getNewVersion after a successful upgrade.
                    String newVersion = (String) event.obj;
                    tv_fw_version.setText("新版本：" + newVersion);
                    break;
                // 烧写进度
                case 4100:
                    // The status text is rewritten only when it differs, so a stream of progress
                    // messages leaves it unchanged.
                    if (!tv_state.getText().toString().equals("正在烧写")) {
                        tv_state.setText("正在烧写");
                    }
                    // obj is used directly as a percentage: a value of 42 shows "42%" and sets the
                    // bar position to 42.
                    int progress = (int) event.obj;
                    Logger.e(TAG, "---progress--" + progress);
                    tv_progress.setText(progress + "%");
                    pb_upgrade_progress.setProgress(progress);
                    break;
                // 开始烧写
                case 4097:
                    tv_state.setText("开始烧写");
                    tv_fw_version.setText(DiagnoseLauncher.getVciFirmwareVersion());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 开始固件升级
     */
    public void startUpgrade (final String filePath) {

        // The native calls run off the UI thread, and every result reaches the screen only as a
        // tagged Message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the open fails, the thread reports code 4101, turns auto-connect back on and
                // returns without attempting the upgrade or the close.
                boolean opened = VciForJni.getInstance().openJ2534();
                if (!opened) {
                    // VCI打开失败
                    Message message = Message.obtain();
                    message.what = 4101;
                    EventBusHelper.registerWithTag(message, "VciBindActivity");
                    VciForJni.JniSetAutoConnect(true);
                    return;
                }
                // The current version is only logged here; the screen gets a version only after
                // success.
                String version = VciForJni.getInstance().getVersion();
                VciForJni.getVciRegisterPwd();
                Logger.i("BaseActivity", "run: " + version);
                // A result of 0 counts as success and is followed by reading the new version; any
                // other value is forwarded unchanged in code 4103.
                int result = VciForJni.doUpgrade(filePath);

                Logger.i("BaseActivity", "result: " + result);
                if (result == 0) {
                    // 成功
                    String newVersion = VciForJni.getInstance().getNewVersion();
                    Message message = Message.obtain();
                    message.what = 4102;
                    message.obj = newVersion;
                    EventBusHelper.registerWithTag(message, "VciBindActivity");
                    Logger.i("BaseActivity", "固件升级成功！");
                } else {
                    Logger.i("BaseActivity", "固件升级失败！");
                    // 失败
                    Message message = Message.obtain();
                    message.what = 4103;
                    message.obj = result;
                    EventBusHelper.registerWithTag(message, "VciBindActivity");
                }
                // The thread waits two seconds after reporting before it closes the device. An
                // interrupt only prints the stack trace, and the close still runs.
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A nonzero close result is only logged, and the screen is not told. Auto-connect
                // is re-enabled either way.
                int closeResult = VciForJni.closeDevice();
                Logger.e("BaseActivity", "关闭设备中..." + "bClose=" + closeResult);
                if (closeResult != 0) {
                    Logger.e("BaseActivity", "关闭设备失败！");
                }
                VciForJni.JniSetAutoConnect(true);
            }
        }).start();
    }

}
