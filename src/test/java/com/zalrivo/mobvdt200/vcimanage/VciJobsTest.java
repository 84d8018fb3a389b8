package com.zalrivo.mobvdt200.vcimanage;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrivo.common.util.FileUtils;
import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.MainActivity;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.TestBackend;
import com.zalrivo.mobvdt200.VciTestDevice;
import com.zalrivo.mobvdt200.jnilibs.vci.VciForJni;
import com.zalrivo.mobvdt200.service.VCIConnectCheckService;
import com.zalrivo.mobvdt200.threadcase.ScanDataChecker;
import com.zalrivo.mobvdt200.widgets.VciConnectStateImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VCI box jobs (#62-#65): pair and connect, bind to the account, firmware update, factory flash. */
@RunWith(RobolectricTestRunner.class)
public class VciJobsTest {

    private BackendServer backend;
    private Application app;
    private ServiceController<VCIConnectCheckService> vciService;

    @Before
    public void freshInstall() throws Exception {
        backend = TestBackend.get();
        backend.getAppUpdate().setAppVersion("1.01");
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppScreens.newProcess();
        FileUtils.deleteRecursive(new File(ScanDataChecker.appScanDir));
        vciService = Robolectric.buildService(VCIConnectCheckService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VCIConnectCheckService.class), vciService.get().onBind(null));
    }

    @After
    public void tearDown() {
        vciService.destroy();
        VciTestDevice.switchOff();
    }

    @Test
    public void pairAndConnectFromHomesBluetoothPrompt() throws Exception {
        VciTestDevice.inRange(false);
        MainActivity main = home();
        VciConnectStateImageView icon = main.findViewById(R.id.iv_vci_status);
        assertEquals(R.drawable.diag_selector_vci_off1, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Bluetooth is off: Home asks to switch it on, the user agrees and the system turns it on
        await(() -> app.getString(R.string.bluetooth_not_open_tip).equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Intent enable = AppScreens.nextStarted(app);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(main).receiveResult(enable, Activity.RESULT_OK, null);
        VciConnectActivity connect = (VciConnectActivity) AppScreens.open(next(VciConnectActivity.class));
        connect.findViewById(R.id.button_prompt_done).performClick();

        // the scan needs the location permission; the box is heard and listed, not paired
        grant(connect);
        VciTestDevice.radio(app);
        ShadowLooper.idleMainLooper();
        ListView list = connect.findViewById(R.id.lv_blue);
        View row = rowOf(list, VciTestDevice.NAME);
        assertEquals(app.getString(R.string.setup_pair_state_not_paired), text(row, R.id.setup_item_whether_paired_id));

        // a tap pairs it; the VCI monitor connects it and the screen closes
        tap(row);
        await(() -> {
            VciTestDevice.radio(app);
            return connect.isFinishing();
        });
        assertTrue(wasSent("intent_action_vci_connected"));
        assertEquals(app.getString(R.string.obd_connect_tip), text(connect.getWindow().getDecorView(), R.id.tv_toptip));
        await(() -> R.drawable.diag_selector_vci_on1 == shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** From a fresh install's login screen: "login later", storage granted, Home loaded. */
    private MainActivity home() throws Exception {
        List<Activity> screens = AppScreens.startApp();
        screens.get(screens.size() - 1).findViewById(R.id.login_later).performClick();
        return AppScreens.grantStorage((MainActivity) AppScreens.open(AppScreens.nextStarted(app)));
    }

    private void grant(Activity screen) {
        PermissionsRequest ask = shadowOf(screen).getLastRequestedPermission();
        assertNotNull(ask);
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        int[] granted = new int[ask.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
        ShadowLooper.idleMainLooper();
    }

    private static View rowOf(ListView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.setup_item_name_id))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static void tap(View row) {
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    private Intent next(Class<?> cls) {
        Intent intent = AppScreens.nextStarted(app);
        assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private boolean wasSent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.tv_main_content)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main looper (and its clock) until done, for up to 15 s. */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
