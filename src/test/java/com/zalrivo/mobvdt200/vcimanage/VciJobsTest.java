/*
 * Drives the app's VCI screens end to end under Robolectric, against TestBackend and a simulated
 * box from VciTestDevice. It covers pairing from Home, binding by scanned label, a firmware update
 * from the box manager, the factory flash screen, and the check before diagnosis starts. Each test
 * starts from freshInstall and ends in tearDown, which destroys the VCI monitor service and
 * switches the box off. Work posted to the main looper or finished on other threads is waited for
 * with await. Started screens are followed with next and opened with AppScreens.open, and helpers
 * such as signIn, openBoxManager and scanLabel repeat the user's taps in the order the screens
 * need them.
 */
package com.zalrivo.mobvdt200.vcimanage;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.MainActivity;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.TestBackend;
import com.zalrivo.mobvdt200.VciTestDevice;
import com.zalrivo.mobvdt200.activity.SettingsActivity;
import com.zalrivo.mobvdt200.activity.UserLoginActivity;
import com.zalrivo.mobvdt200.activity.VciBindUpgradeActivity;
import com.zalrivo.mobvdt200.activity.VciFactoryModeActivity;
import com.zalrivo.mobvdt200.bean.DiagSwInfo;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.diagnose.Entry;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.jnilibs.vci.VciForJni;
import com.zalrivo.mobvdt200.service.VCIConnectCheckService;
import com.zalrivo.mobvdt200.utils.AppPreferences;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import javax.imageio.ImageIO;

import standin.backend.BackendServer;
import standin.backend.RqbodyCodec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VCI box jobs (#62-#65): pair and connect, bind to the account, firmware update, factory flash. */
@RunWith(RobolectricTestRunner.class)
public class VciJobsTest {

    /**
     * Backend shared by each test's steps. Tests add accounts to it, set versions and read back
     * what the app stored.
     */
    private BackendServer backend;
    private Application app;
    /**
     * The monitor service's controller from freshInstall, kept so tearDown can destroy the service
     * after each test.
     */
    private ServiceController<VCIConnectCheckService> vciService;

    @Before
    public void freshInstall() throws Exception {
        backend = TestBackend.get();
        // Every test starts with the backend reporting the same app version.
        backend.getAppUpdate().setAppVersion("1.01");
        app = RuntimeEnvironment.getApplication();
        vciService = AppScreens.freshInstall();
    }

    @After
    public void tearDown() {
        // The service is destroyed before the box is switched off.
        vciService.destroy();
        VciTestDevice.switchOff(backend);
    }

    @Test
    public void pairAndConnectFromHomesBluetoothPrompt() throws Exception {
        // The box is in range but not paired; the list below confirms it as not paired.
        BluetoothDevice box = VciTestDevice.inRange(false);
        MainActivity main = home();
        VciConnectStateImageView icon = main.findViewById(R.id.iv_vci_status);
        // Home starts with the "off" icon; the same view is checked again once the box connects.
        assertEquals(R.drawable.diag_selector_vci_off1, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Bluetooth is off: Home asks to switch it on, the user agrees and the system turns it on
        await(() -> app.getString(R.string.bluetooth_not_open_tip).equals(dialogText()));
        // The right button accepts switching Bluetooth on, which starts the system's enable
        // request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Intent enable = AppScreens.nextStarted(app);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // The shadow adapter is turned on before the result is delivered, as the system would do.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The RESULT_OK answer leads Home to start VciConnectActivity, which next expects.
        shadowOf(main).receiveResult(enable, Activity.RESULT_OK, null);
        VciConnectActivity connect = (VciConnectActivity) AppScreens.open(next(VciConnectActivity.class));
        connect.findViewById(R.id.button_prompt_done).performClick();

        // the scan needs the location permission; the box is heard and listed, not paired
        grant(connect);
        // Lets the app's scan hear the box, so it appears in the list.
        VciTestDevice.radio(app);
        ShadowLooper.idleMainLooper();
        ListView list = connect.findViewById(R.id.lv_blue);
        // rowOf lays the list out first, because rows exist only after layout.
        View row = rowOf(list, VciTestDevice.NAME);
        assertEquals(app.getString(R.string.setup_pair_state_not_paired), text(row, R.id.setup_item_whether_paired_id));

        // a tap pairs it; the VCI monitor connects it and the screen closes
        tap(row);
        // The box is made audible again on every round while waiting for the screen to close after
        // pairing.
        await(() -> {
            VciTestDevice.radio(app);
            return connect.isFinishing();
        });
        assertTrue(wasSent("intent_action_vci_connected"));
        assertEquals(app.getString(R.string.obd_connect_tip), text(connect.getWindow().getDecorView(), R.id.tv_toptip));
        // The Home icon switches to "on" once the monitor reports the connection.
        await(() -> R.drawable.diag_selector_vci_on1 == shadowOf(icon.getDrawable()).getCreatedFromResId());

        // the link drops and comes back: the monitor reports both, but only a reconnect after more
        // than 5 s away is announced (broadcast and vibration) again, a quick one is not
        List<Boolean> reports = new ArrayList<>();
        // Records each connected or disconnected report in order; the last entry is the current
        // state.
        vciService.get().addListener(reports::add);
        // Broadcasts sent so far; the counts below are compared against this.
        long announced = countSent("intent_action_vci_connected");
        // A drop with no time away must not broadcast the connection again.
        dropAndReconnect(box, reports, Duration.ZERO);
        assertEquals(announced, countSent("intent_action_vci_connected"));
        // Six seconds away is more than 5 s, so exactly one new broadcast follows.
        dropAndReconnect(box, reports, Duration.ofSeconds(6));
        assertEquals(announced + 1, countSent("intent_action_vci_connected"));
    }

    /**
     * The box's link fails (its bond is gone) until the monitor reports it; it stays away for the
     * given (real) time while the app runs on, then it is back.
     */
    private void dropAndReconnect(BluetoothDevice box, List<Boolean> reports, Duration away) throws Exception {
        // Removing the bond from both the device and the adapter's bonded set makes the link fail.
        shadowOf(box).setBondState(BluetoothDevice.BOND_NONE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        // Waits until the latest report is a disconnect.
        await(() -> !reports.isEmpty() && !reports.get(reports.size() - 1));
        long back = System.currentTimeMillis() + away.toMillis();
        // Real time passes while await keeps running the looper, so the app keeps working during
        // the absence.
        await(() -> System.currentTimeMillis() >= back);
        // Restoring the pairing brings the box back; the wait then ends on a connected report.
        VciTestDevice.paired();
        await(() -> reports.get(reports.size() - 1));
    }

    @Test
    public void bindTheBoxByScanningItsLabel() throws Exception {
        seed("vci63@example.com", "secret63");
        // The box is paired before sign-in, so the monitor can connect it straight away.
        VciTestDevice.paired();
        MainActivity main = signIn("vci63@example.com", "secret63");
        awaitConnected();

        // Me → VCI box manager: not bound yet; the camera scans the box's label
        Activity manager = openBoxManager(main);
        assertTrue(manager.findViewById(R.id.rl_bind_vci).isShown());
        // Binding stays disabled until a label of the right form has been scanned.
        assertFalse(manager.findViewById(R.id.btn_bind_vci).isEnabled());
        // This is the first scan on the screen, so the camera permission is asked.
        scanLabel(manager, true);
        assertEquals(VciTestDevice.SERIAL, text(manager.getWindow().getDecorView(), R.id.tv_sn));

        // binding: the account now holds the box, the screen shows it with its bind date
        manager.findViewById(R.id.btn_bind_vci).performClick();
        await(() -> manager.findViewById(R.id.rl_manage_vci).isShown());
        // The bind date shown must be the account's registration time as the backend stored it.
        String date = backend.getAccounts().find("vci63@example.com").getProRegTime();
        assertEquals(VciTestDevice.SERIAL, backend.getAccounts().find("vci63@example.com").getSerialNo());
        assertEquals(VciTestDevice.SERIAL, text(manager.getWindow().getDecorView(), R.id.tv_sn_value));
        assertEquals(date, text(manager.getWindow().getDecorView(), R.id.tv_bind_date_value));
        assertTrue(wasSent("broadcast_action_binded"));

        // after logging out (which forgets the serial) and in again, it comes back from the server
        main.findViewById(R.id.rlyt_set_up).performClick();
        Activity settings = AppScreens.open(next(SettingsActivity.class));
        settings.findViewById(R.id.iv_exit).performClick();
        // Confirms the logout dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals("", AppPreferences.getSerialNum());
        // Signing in again must restore the bind state and serial from the server.
        signIn("vci63@example.com", "secret63");
        assertTrue(AppPreferences.getBindState());
        assertEquals(VciTestDevice.SERIAL, AppPreferences.getSerialNum());
    }

    @Test
    public void bindingRefusesALabelOfTheWrongFormAndABoxBoundToAnotherAccount() throws Exception {
        seed("vci63b@example.com", "secret63");
        seed("owner@example.com", "secret63");
        // The genuine box is already bound to the other account, so only the server can refuse it.
        VciTestDevice.pairedAndBoundTo(backend, "owner@example.com");
        Activity manager = openBoxManager(signIn("vci63b@example.com", "secret63"));

        // the screen's own check: CAP + 9 digits | 6 characters
        for (String label : new String[]{"CAP10000001|K7Q2M9", "CAP100000001|K7Q2M", "CAP100000001K7Q2M9", "XAP100000001|K7Q2M9"}) {
            // The four labels fail the form check in different ways: only 8 digits after CAP, only
            // 5 characters after the bar, no bar, and X in place of C.
            VciTestDevice.pointScannerAt(qrImage(label));
            // Only the first label matches this prefix, so the camera permission is granted on the
            // first scan only.
            scanLabel(manager, label.startsWith("CAP10000001|"));
            // Every malformed label gets the same invalid-box message and leaves binding disabled.
            assertEquals(app.getString(R.string.invalid_vci), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            assertFalse(manager.findViewById(R.id.btn_bind_vci).isEnabled());
        }

        // the server refuses a box that another account holds
        VciTestDevice.pointScannerAt(VciTestDevice.LABEL);
        // The permission was granted during the first scan.
        scanLabel(manager, false);
        // The genuine label passes the screen's own check; the refusal comes later, from the
        // server.
        assertTrue(manager.findViewById(R.id.btn_bind_vci).isEnabled());
        manager.findViewById(R.id.btn_bind_vci).performClick();
        await(() -> app.getString(R.string.bind_serial_fail_serial_has_binded).equals(ShadowToast.getTextOfLatestToast()));
        // Neither the backend account nor the local state records a binding after the refusal.
        assertEquals("", backend.getAccounts().find("vci63b@example.com").getSerialNo());
        assertFalse(AppPreferences.getBindState());
    }

    @Test
    public void updateTheFirmwareWithProgress() throws Exception {
        seed("vci64@example.com", "secret64");
        VciTestDevice.pairedAndBoundTo(backend, "vci64@example.com");
        MainActivity main = signIn("vci64@example.com", "secret64");
        awaitConnected();

        // Me → VCI box manager shows the bound box and its firmware version
        Activity manager = openBoxManager(main);
        View screen = manager.getWindow().getDecorView();
        assertEquals(VciTestDevice.SERIAL, text(screen, R.id.tv_sn_value));
        // Waits until the box has reported a numeric firmware version.
        await(() -> text(screen, R.id.tv_fw_version_value).matches("[0-9.]+"));
        // Takes the major part and adds one, so "1.20" becomes "V2.00", a version always above the
        // current one.
        String newer = "V" + (Integer.parseInt(text(screen, R.id.tv_fw_version_value).split("\\.")[0]) + 1) + ".00";
        backend.getAppUpdate().setFirmwareVersion(newer);

        // a newer firmware is offered, downloaded and flashed; the progress dialog follows it
        manager.findViewById(R.id.btn_check_fw_update).performClick();
        // The offer dialog names the newer version.
        await(() -> app.getString(R.string.firmware_update, newer).equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // Taken right after the confirm tap, the latest dialog is the progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> app.getString(R.string.firmware_update_succeed).equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog closes after reaching 100.
        assertFalse(progress.isShowing());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.pb_progress)).getProgress());
        // Takes the first file in the update folder; its first line names the downloaded version.
        assertEquals("VCI firmware " + newer, fileLine(new File(VciBindUpgradeActivity.FIRMWARE_UPDATE_PATH).listFiles()[0]));

        // the box reconnects with the new firmware, which is now current
        await(() -> newer.equals("V" + text(screen, R.id.tv_fw_version_value)));
        // A second check against the same backend version reports that the firmware is already
        // current.
        manager.findViewById(R.id.btn_check_fw_update).performClick();
        await(() -> app.getString(R.string.soft_is_latest).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void factoryFlashFromTheFirmwareFolder() throws Exception {
        VciTestDevice.paired();
        home();
        awaitConnected();
        // The image is put into the screen's firmware folder before the screen opens.
        File image = new File(VciFactoryModeActivity.FIRMWARE_UPDATE_PATH, "VCI_FW_V1.20.bin");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), "VCI firmware V1.20\n".getBytes(StandardCharsets.UTF_8));

        // opened by its manifest entry (nothing in the app starts it), exported for `am start -n`
        assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, VciFactoryModeActivity.class), 0).exported);
        // Opened by class name only, the way an explicit external start would open it.
        Activity factory = AppScreens.open(new Intent().setClassName(app, VciFactoryModeActivity.class.getName()));
        View screen = factory.getWindow().getDecorView();
        assertTrue(text(screen, R.id.tv_fw_version).matches("[0-9.]+"));
        factory.findViewById(R.id.btn_upgrade).performClick();
        // The button is disabled while flashing and enabled again when the flash ends.
        assertFalse(factory.findViewById(R.id.btn_upgrade).isEnabled());
        await(() -> factory.findViewById(R.id.btn_upgrade).isEnabled());
        assertEquals("100%", text(screen, R.id.tv_progress));
        assertEquals(100, ((ProgressBar) factory.findViewById(R.id.pb_upgrade_progress)).getProgress());
        // After flashing, the screen shows the version the image carries.
        assertTrue(text(screen, R.id.tv_fw_version).endsWith("V1.20"));
    }

    @Test
    public void diagnosisNeedsTheConnectedBoxWhoseSerialIsBoundToTheAccount() throws Exception {
        AppScreens.bootApplication();
        // A plain activity is enough to host the launcher's dialogs, toasts and started screens.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // getDiagSwInfo is overridden to return a new, empty DiagSwInfo.
        MinSaleUnitEntity unit = new MinSaleUnitEntity() {
            @Override
            public DiagSwInfo getDiagSwInfo() {
                return new DiagSwInfo();
            }
        };
        unit.setSoftCode("and201711100711000028b41118"); // EOBD: not the demo, which skips the check
        unit.setInstallState(3, false);
        DiagnoseLauncher launcher = DiagnoseLauncher.getInstance();

        // box not connected: the app asks to connect it
        launcher.runDiagnose(activity, 0, unit, new Bundle(), null);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.vci_not_connected), dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        // connected, but the account has no box bound, or another one
        VciTestDevice.paired();
        // Once the box is paired, SetConnectVci must succeed, so later refusals come only from the
        // serial check.
        assertTrue(VciForJni.SetConnectVci());
        // No bound serial and a different serial get the same toast, and no screen is started in
        // either case.
        for (String bound : new String[]{"", "CAP100000002"}) {
            AppPreferences.setSerialNum(bound);
            launcher.runDiagnose(activity, 0, unit, new Bundle(), null);
            ShadowLooper.idleMainLooper();
            assertEquals(app.getString(R.string.vci_serial_not_match), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }

        // the bound serial: diagnosis starts
        AppPreferences.setSerialNum(VciTestDevice.SERIAL);
        // With the box's own serial bound, the Entry screen is started.
        launcher.runDiagnose(activity, 0, unit, new Bundle(), null);
        assertEquals(Entry.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** From a fresh install's login screen: "login later", storage granted, Home loaded. */
    private MainActivity home() throws Exception {
        // On a fresh install the last started screen is the login screen.
        List<Activity> screens = AppScreens.startApp();
        screens.get(screens.size() - 1).findViewById(R.id.login_later).performClick();
        // Opens the Home screen that was started and grants storage on it.
        return AppScreens.grantStorage((MainActivity) AppScreens.open(AppScreens.nextStarted(app)));
    }

    /** An account registered earlier (the stand-in keeps md5 of the password). */
    private void seed(String email, String password) {
        // The backend keeps the password as an md5 hex string, matching what the app sends.
        backend.getAccounts().create(email, RqbodyCodec.md5Hex(password));
    }

    /** From the app's start (a fresh install opens on the login screen): signs in; the main screen. */
    private MainActivity signIn(String email, String password) throws Exception {
        // Empties the queue of started intents, so next() below sees only screens from this start.
        while (AppScreens.nextStarted(app) != null) {
            // screens an earlier start left behind
        }
        List<Activity> screens = AppScreens.startApp();
        UserLoginActivity login = (UserLoginActivity) screens.get(screens.size() - 1);
        ((EditText) login.findViewById(R.id.name_input)).setText(email);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        Thread.sleep(950);
        login.findViewById(R.id.sign_in).performClick();
        // The login screen finishes once sign-in succeeds.
        await(login::isFinishing);
        MainActivity main = (MainActivity) AppScreens.open(next(MainActivity.class));
        // Storage is granted only if Home asks for it; it is already granted when a user signs in
        // again.
        return shadowOf(main).getLastRequestedPermission() == null ? main : AppScreens.grantStorage(main);
    }

    /** The app's VCI monitor reports the paired box connected. */
    private void awaitConnected() throws Exception {
        await(() -> wasSent("intent_action_vci_connected"));
    }

    /** Me → VCI box manager. */
    private Activity openBoxManager(MainActivity main) throws Exception {
        main.findViewById(R.id.navigation_me).performClick();
        // Runs the looper so the Me fragment is attached before it is looked up by its tag, which
        // is the tab's id as text.
        ShadowLooper.idleMainLooper();
        main.getSupportFragmentManager().findFragmentByTag(Integer.toString(R.id.navigation_me)).getView()
                .findViewById(R.id.rlyt_vci_box_manager).performClick();
        return AppScreens.open(next(VciBindUpgradeActivity.class));
    }

    /** Taps "scan" (the camera permission is asked once) and hands the scanner's result back. */
    private void scanLabel(Activity manager, boolean askPermission) throws Exception {
        manager.findViewById(R.id.tv_scanning).performClick();
        if (askPermission) {
            grant(manager);
        }
        Intent scan = next(CaptureActivity.class);
        Activity scanner = AppScreens.open(scan);
        // The scanner finishes at once with its result, so its result code and intent are
        // delivered to the manager as the activity result.
        assertTrue(scanner.isFinishing());
        shadowOf(manager).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** A QR image of the text, as a label of another form would be. */
    private static File qrImage(String text) throws Exception {
        // A 200×200 code: set modules are drawn black and the rest white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("label", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    private static String fileLine(File file) throws Exception {
        // Returns the file's first line only.
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).get(0);
    }

    private void grant(Activity screen) {
        PermissionsRequest ask = shadowOf(screen).getLastRequestedPermission();
        assertNotNull(ask);
        // Grants the permissions at app level, then delivers the callback with every one granted,
        // as the system would after the user agrees.
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        int[] granted = new int[ask.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
        ShadowLooper.idleMainLooper();
    }

    private static View rowOf(ListView list, String name) {
        // Measuring and laying the list out at 1000×1000 makes it create child views. Only rows
        // that fit are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.setup_item_name_id))) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails the test with its name.
        throw new AssertionError(name + " not listed");
    }

    private static void tap(View row) {
        long t = SystemClock.uptimeMillis();
        // A down and an up event at the same time and point make a tap through the real touch path
        // instead of performClick.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    private Intent next(Class<?> cls) {
        // Takes the next started intent and fails unless it targets the expected class.
        Intent intent = AppScreens.nextStarted(app);
        assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private long countSent(String action) {
        // Counts every broadcast with the action sent since the test began.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    private boolean wasSent(String action) {
        return countSent(action) > 0;
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Answers null while no dialog is showing, so awaits that compare its text simply keep
        // waiting.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.tv_main_content)).getText().toString();
    }

    private static String text(View view, int id) {
        // Fails with a ClassCastException if the id is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main looper (and its clock) until done, for up to 15 s. */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            // Fails once 15 s of wall time have passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the looper's clock by 20 ms and runs the tasks that fall due. The sleep
            // gives other threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
