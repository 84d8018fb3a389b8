/*
 * Drives the main screen from a fresh install, reached by tapping login-later on the login screen.
 * It checks the scan-data copy from the app's DiagApScan assets, the three tab fragments, what
 * happens when storage is refused, the data check on a later start, and the car-info reload on
 * broadcasts. The @Before method sets up the fresh install and keeps the VCI check service
 * controller, which @After destroys. Background work is awaited with a local loop that idles the
 * main looper until a condition holds or ten seconds pass.
 */
package com.zalrivo.mobvdt200;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.zalrivo.common.util.FileUtils;
import com.zalrivo.mobvdt200.database.CarDatabase;
import com.zalrivo.mobvdt200.diagcache.DiagCacheManager;
import com.zalrivo.mobvdt200.fragment.view.HomeFragment;
import com.zalrivo.mobvdt200.fragment.view.ShoppingFragment;
import com.zalrivo.mobvdt200.fragment.view.UserCenterFragment;
import com.zalrivo.mobvdt200.service.VCIConnectCheckService;
import com.zalrivo.mobvdt200.threadcase.ScanDataChecker;
import com.zalrivo.mobvdt200.utils.CarInfoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its start-up work (storage, data check, services) and its three tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application app;
    private File scanDir;
    private ServiceController<VCIConnectCheckService> vciService;

    @Before
    public void freshInstall() throws Exception {
        TestBackend.get();
        app = RuntimeEnvironment.getApplication();
        vciService = AppScreens.freshInstall();
        // scanDir is the tree the data check fills, and the tests compare its files with the
        // matching assets.
        scanDir = new File(ScanDataChecker.appScanDir);
    }

    @After
    public void stopVciMonitor() {
        // vciService stays null if freshInstall threw, so this guard keeps @After from hiding that
        // failure behind a NullPointerException.
        if (vciService != null) {
            vciService.destroy();
        }
    }

    @Test
    public void loginLaterOpensMainWhichCopiesTheScanDataThenShowsHome() throws Exception {
        // The asserts below run right after grantStorage returns, so the copy must be complete by
        // then.
        MainActivity main = AppScreens.grantStorage(loginLater());

        assertEquals(asset("DiagApScan/Vehicle/init.xml"), read(new File(scanDir, "Vehicle/init.xml")));
        assertEquals(asset("DiagApScan/service/USA/init.xml"), read(new File(scanDir, "service/USA/init.xml")));
        assertEquals(asset("DiagApScan/PubTab/VERSION"), read(new File(scanDir, "PubTab/VERSION")));
        assertTrue(new File(scanDir, "AppData/Download").isDirectory());
        // the area lists of the copied tree are loaded
        assertEquals(4, DiagCacheManager.getInstance().getTypeCaches().get(0).getAreaInfos().size());
        assertEquals(4, DiagCacheManager.getInstance().getTypeCaches().get(4).getAreaInfos().size());
        // Once the copy is done, the ll_init_data view must be hidden and Home must show its list
        // and the ib_item_obd button.
        assertFalse(main.findViewById(R.id.ll_init_data).isShown());
        assertTab(main, R.id.navigation_home, HomeFragment.class, R.id.swipe_target, R.id.ib_item_obd);
    }

    @Test
    public void theTabsSwitchBetweenHomeShopAndMe() throws Exception {
        MainActivity main = AppScreens.grantStorage(loginLater());

        // Each tab is reached by clicking its navigation item, and assertTab then looks up the
        // fragment tagged with that item's id.
        main.findViewById(R.id.navigation_shopping).performClick();
        assertTab(main, R.id.navigation_shopping, ShoppingFragment.class, R.id.searchInput, R.id.layout_vci_remind);
        main.findViewById(R.id.navigation_me).performClick();
        assertTab(main, R.id.navigation_me, UserCenterFragment.class, R.id.bt_sign_in, R.id.bt_register);
        main.findViewById(R.id.navigation_home).performClick();
        assertTab(main, R.id.navigation_home, HomeFragment.class, R.id.swipe_target, R.id.ib_item_obd);
    }

    @Test
    public void withoutStorageTheDataCheckWaitsAndTheAppAsksAgain() throws Exception {
        MainActivity main = loginLater();
        // The request made when the main screen opened is kept, so that a later request can be
        // told apart by identity.
        PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();

        // The denial is passed straight into the activity's callback, because Robolectric shows no
        // permission dialog to answer.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // One second of looper time lets a delayed second request fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A new request object shows the app asked again, and with storage refused the check must
        // not be marked done or create the scan directory.
        assertNotSame(ask, shadowOf(main).getLastRequestedPermission());
        assertFalse(ScanDataChecker.isChecked());
        assertFalse(scanDir.exists());
    }

    @Test
    public void aLaterStartRestoresMissingDataAndKeepsNewerData() throws Exception {
        // The first process boots the app and runs the check directly, without any screen, to lay
        // down the tree.
        AppScreens.bootApplication();
        ScanDataChecker.getInstance(app, null).runCheck();
        // The tree is then altered: PubTab/VERSION is set to 9.0.0, VIN2VEHICLE/VERSION to 0.0.1,
        // and Vehicle/init.xml is rewritten, while the service tree and Europe's init.xml are
        // deleted.
        write(new File(scanDir, "PubTab/VERSION"), "Version:9.0.0\n");
        write(new File(scanDir, "VIN2VEHICLE/VERSION"), "Version:0.0.1\n");
        write(new File(scanDir, "Vehicle/init.xml"), "<Vehicle><AllArea>Asia</AllArea></Vehicle>\n");
        FileUtils.deleteRecursive(new File(scanDir, "service"));
        new File(scanDir, "Vehicle/Europe/init.xml").delete();

        // AppScreens.newProcess is called before the second check, so that check runs as in a
        // later start of the app rather than as a repeat within the first.
        AppScreens.newProcess();
        ScanDataChecker.getInstance(app, null).runCheck();

        // Expected after the second check: the 9.0.0 version and the edited init.xml stay, the
        // 0.0.1 version is replaced by the asset, and both deleted files come back from the
        // assets.
        assertEquals("Version:9.0.0\n", read(new File(scanDir, "PubTab/VERSION")));
        assertEquals(asset("DiagApScan/VIN2VEHICLE/VERSION"), read(new File(scanDir, "VIN2VEHICLE/VERSION")));
        assertEquals("<Vehicle><AllArea>Asia</AllArea></Vehicle>\n", read(new File(scanDir, "Vehicle/init.xml")));
        assertEquals(asset("DiagApScan/service/USA/init.xml"), read(new File(scanDir, "service/USA/init.xml")));
        assertEquals(asset("DiagApScan/Vehicle/Europe/init.xml"), read(new File(scanDir, "Vehicle/Europe/init.xml")));
    }

    /** LoadCarInfoService, started by the data check, takes the car-info update and language broadcasts. */
    @Test
    public void carInfoServiceReloadsOnUpdateAndLanguageBroadcasts() throws Exception {
        AppScreens.grantStorage(loginLater());
        // This is the demo unit's soft code, and no cached car has this id before the update.
        String demo = "and201803280537510663794b95";
        assertEquals(null, DiagCacheManager.getInstance().getByCarId(demo));
        // a vehicle's files and database row stand as an update leaves them (UpdateTaskManager), and the update is announced
        File car = new File(scanDir, "Vehicle/Europe/Demo");
        // Files.walk lists a directory before its contents and yields from itself first, with an
        // empty relative path, so car and each subdirectory are created before the files inside
        // them are copied.
        Path from = new File("stubs/server/data/packages/Demo/DiagApScan/Vehicle/Europe/Demo").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, car.toPath().resolve(from.relativize(file).toString()));
            }
        }
        // The database row is built from the copied files before the broadcast announces the
        // update.
        CarDatabase.getInstance().updateDiagSwInfo(CarInfoUtils.loadCarInfo(car.getPath(), true));
        Intent update = new Intent("action_update_done");
        // updatePaths holds the changed vehicle directory, here the single Demo path that the wait
        // below expects to appear in DiagCacheManager.
        update.putStringArrayListExtra("updatePaths", new ArrayList<>(Collections.singletonList(car.getPath())));
        app.sendBroadcast(update);
        await(() -> DiagCacheManager.getInstance().getByCarId(demo) != null);

        // After the language broadcast, the wait passes only when an action_carinfo_change
        // broadcast flagged languageChange has been sent and the cache reports loaded.
        app.sendBroadcast(new Intent("action_language_changed"));
        await(() -> {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("action_carinfo_change".equals(sent.getAction()) && sent.getBooleanExtra("languageChange", false)) {
                    return DiagCacheManager.getInstance().isLoaded();
                }
            }
            return false;
        });
        // The reloaded entry must still point at the copied directory.
        assertEquals(car.getPath(), DiagCacheManager.getInstance().getByCarId(demo).getSelfPath());
    }

    /**
     * Polls done and fails after 10 s, idling the main looper and sleeping 20 ms each round so
     * that background threads can progress.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** From a fresh install's first screen (login), "login later" opens the main screen. */
    private MainActivity loginLater() throws Exception {
        // The last screen startApp returns is taken as the login screen, and the intent its
        // login-later button records is then built into the main activity.
        List<Activity> screens = AppScreens.startApp();
        screens.get(screens.size() - 1).findViewById(R.id.login_later).performClick();
        return (MainActivity) AppScreens.open(AppScreens.nextStarted(app));
    }

    private static void assertTab(MainActivity main, int tab, Class<? extends Fragment> cls, int... ids) {
        // Idling first lets the fragment transaction started by a tab click take effect before the
        // lookup.
        ShadowLooper.idleMainLooper();
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag(Integer.toString(tab));
        // The fragment under the tab's tag must be of cls and visible, and each listed view must
        // be shown, with its resource entry name as the failure message.
        assertTrue(cls.getSimpleName(), cls.isInstance(shown) && shown.isVisible());
        for (int id : ids) {
            assertTrue(main.getResources().getResourceEntryName(id), shown.getView().findViewById(id).isShown());
        }
    }

    private String asset(String path) throws Exception {
        try (InputStream in = app.getAssets().open(path)) {
            // available() is taken as the asset's full size, and the single read must return
            // exactly that many bytes or the test fails.
            byte[] bytes = new byte[in.available()];
            assertEquals(bytes.length, in.read(bytes));
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
