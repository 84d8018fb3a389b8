/*
 * Drives the app end to end under Robolectric against one shared local backend, acting as a user
 * would. Before each test, purchases are refunded, the offered app version is reset and the app is
 * installed afresh. Each test then buys units, signs in and works the Home, Shop, search, Me and
 * About screens by tapping views. It checks results by polling conditions while the main looper
 * runs. Rows are found by their name label, refreshes are started with a simulated drag, and tests
 * that change the shared backend put it back in finally blocks or in tearDown. Tests run in name
 * order, which puts appUpdateAfterTheListLoadAndFromAbout first.
 */
package com.zalrivo.mobvdt200.fragment;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrivo.basewidget.swipetoloadlayout.SwipeToLoadLayout;
import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.Purchases;
import com.zalrivo.mobvdt200.MainActivity;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.TestBackend;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.database.CarDatabase;
import com.zalrivo.mobvdt200.database.MinSaleUnitDao;
import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;
import com.zalrivo.mobvdt200.remote.download.MsuDownloadTask;
import com.zalrivo.mobvdt200.service.UpdateAppService;
import com.zalrivo.mobvdt200.service.VCIConnectCheckService;
import com.zalrivo.mobvdt200.threadcase.ScanDataChecker;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.widgets.WaveSideBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;
import standin.backend.CatalogueCommand;
import standin.backend.RqbodyCodec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vehicle software jobs (#9-#14), each from the app's start as a new user would do them,
 * against the backend stand-in's catalogue (BMW, Toyota, Geely, and EOBD and Demo at price 0), signed
 * in with an account bound to the VCI stand-in: EOBD and Demo are bought by test code
 * ({@link Purchases}), as nothing else buys a unit.
 * <p>
 * The app keeps its data folders in static finals (ScanDataChecker) taken from the first test's
 * app, while each test's app has its own external folder; only the app update needs them to be
 * the same (FileProvider hands out files of the current one), so it runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VehicleSoftwareJobsTest {

    /**
     * Soft code of the first zero-price unit that home() buys; it is used as an opaque key here.
     */
    private static final String EOBD = "and201711100711000028b41118";
    /**
     * Soft code of the second bought unit. It is the key for catalogue lookups, for
     * MinSaleUnitManager.findBySoftCode and for the car ID stored by CarDatabase after an install.
     */
    private static final String DEMO = "and201803280537510663794b95";

    /**
     * One server object is shared by every test. Any test that edits its catalogue, versions,
     * download speed or running state must restore them.
     */
    private BackendServer backend;
    private Application app;
    /** The valid date of the units that {@link #home()} buys. */
    private String validDate;
    /**
     * Returned by AppScreens.freshInstall and destroyed in tearDown, so the connect-check service
     * does not carry over into the next test.
     */
    private ServiceController<VCIConnectCheckService> vciService;

    @Before
    public void freshInstall() throws Exception {
        backend = TestBackend.get();
        // Clears earlier tests' purchases. Without this, counts such as "(2)" on Home would
        // include units bought by a previous test.
        Purchases.refundAll(backend);
        // the stand-in offers a newer app by default, which makes the app ask for its update first
        backend.getAppUpdate().setAppVersion("1.01");
        app = RuntimeEnvironment.getApplication();
        // Sets a tall screen before the app starts. row() scans only the children a list has laid
        // out, so every unit row must fit on screen to be found.
        RuntimeEnvironment.setQualifiers("h1600dp");
        vciService = AppScreens.freshInstall();
    }

    @After
    public void tearDown() {
        // The service is destroyed first; the next test's freshInstall creates a new one.
        vciService.destroy();
        // The download test sets a 300 ms chunk delay. Resetting it here keeps a failed test from
        // slowing every later download on the shared server.
        backend.getDownloads().setChunkDelay(0);
    }

    @Test
    public void browseHomeAndShop() throws Exception {
        MainActivity main = home();
        // Two units are bought by home() (EOBD and Demo), so the count reads "(2)".
        assertEquals("(2)", text(main, R.id.tv_diagnose_count));
        View eobd = homeRow(main, "EOBD");
        assertEquals("Valid until: " + validDate, text(eobd, R.id.tv_software_valid_data));
        // A bought but uninstalled unit shows an icon on its action button.
        assertNotNull(((ImageView) eobd.findViewById(R.id.btn_action)).getDrawable());
        assertNotNull(homeRow(main, "Demo"));
        // Unbought units have no Home row, so row() returns null.
        assertNull("not bought", homeRow(main, "BMW"));

        View shop = shopTab(main);
        RecyclerView list = shop.findViewById(R.id.swipe_target);
        // The adapter count is 6 for the five catalogue units.
        await(() -> list.getAdapter().getItemCount() == 6);
        // The side bar letters are the sorted first letters of the five unit names.
        assertEquals("[B, D, E, G, T]", ((WaveSideBarView) shop.findViewById(R.id.side_view)).getLetters().toString());
        View bmw = shopRow(shop, "BMW");
        assertEquals("＄59.00", text(bmw, R.id.tv_car_price));
        // An unbought unit has no download icon.
        assertNull(((ImageView) bmw.findViewById(R.id.iv_car_download)).getDrawable());
        assertEquals("Valid until: " + validDate, text(shopRow(shop, "EOBD"), R.id.tv_car_date));
        // A bought unit hides its price and shows its valid date in that place.
        assertEquals(View.GONE, shopRow(shop, "EOBD").findViewById(R.id.tv_car_price).getVisibility());
    }

    @Test
    public void pullToRefreshAsksTheServerAndKeepsTheListWhenItIsDown() throws Exception {
        MainActivity main = home();
        // Takes the first soft entry of Demo's catalogue unit. The entry is changed in place, so
        // the finally block must restore "V1.00".
        CatalogueCommand.Soft demo = backend.getCatalogue().findBySoftCode(DEMO).soft.get(0);
        try {
            demo.ver = "V1.10";
            pull(main, R.id.navigation_home);
            await(() -> "V1.10".equals(text(homeRow(main, "Demo"), R.id.ib_software_version)));

            // With the server down, a refresh must fail with a toast and leave the Home list as it
            // was. The count stays "(2)" and the version stays V1.10.
            backend.stop();
            pull(main, R.id.navigation_home);
            await(() -> app.getString(R.string.server_communication_failed).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("(2)", text(main, R.id.tv_diagnose_count));
            assertEquals("V1.10", text(homeRow(main, "Demo"), R.id.ib_software_version));

            // The server is restarted before the Shop opens, so its first load succeeds.
            backend.start(BackendServer.DEFAULT_PORT);
            View shop = shopTab(main);
            // Waits until loading has ended and the row is drawn. Pulling during a load could be
            // ignored.
            await(() -> !MinSaleUnitManager.getInstance().isLoading() && shopRow(shop, "Demo") != null);
            demo.ver = "V1.20";
            pull(main, R.id.navigation_shopping);
            await(() -> "V1.20".equals(text(shopRow(shop, "Demo"), R.id.ib_software_version)));
        } finally {
            demo.ver = "V1.00";
            // A negative port marks a stopped server. Restarting it keeps a failure above from
            // breaking the later tests that share it.
            if (backend.getPort() < 0) {
                backend.start(BackendServer.DEFAULT_PORT);
            }
        }
    }

    @Test
    public void shopPullToRefreshKeepsTheSearchFilter() throws Exception {
        MainActivity main = home();
        View shop = shopTab(main);
        RecyclerView list = shop.findViewById(R.id.swipe_target);
        await(() -> list.getAdapter().getItemCount() == 6);
        ((EditText) shop.findViewById(R.id.searchInput)).setText("bmw");
        await(() -> list.getAdapter().getItemCount() == 1);

        pull(main, R.id.navigation_shopping);
        SwipeToLoadLayout swipe = shop.findViewById(R.id.swipeToLoadLayout);
        // Waits to see the refresh start first. Otherwise the idle check below could pass before
        // the pull took effect.
        await(() -> !swipe.isIdle());
        await(() -> swipe.isIdle() && !MinSaleUnitManager.getInstance().isLoading());
        // the box still says "bmw": the reloaded list shows only BMW
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(shopRow(shop, "BMW"));
    }

    @Test
    public void searchFiltersByName() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.ib_home_search).performClick();
        // The search button starts a new activity. Its recorded intent is opened by hand.
        Activity search = AppScreens.open(AppScreens.nextStarted(app));
        ListView list = search.findViewById(R.id.listView);
        // The search lists the two bought units.
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) search.findViewById(R.id.searchInput)).setText("dem");
        // Counts drawn children, which follow the filter once the looper has run.
        await(() -> list.getChildCount() == 1);
        assertNotNull(row(list, R.id.tv_software_name, "Demo"));
        ((EditText) search.findViewById(R.id.searchInput)).setText("zzz");
        await(() -> list.getChildCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void downloadPauseResumeAndInstallABoughtUnit() throws Exception {
        MainActivity main = home();
        // A 300 ms delay per chunk keeps the download running long enough to see the loading state
        // and pause it.
        backend.getDownloads().setChunkDelay(300);
        homeRow(main, "Demo").findViewById(R.id.btn_action).performClick();
        awaitStatus(main, "Demo", R.string.update_loading);
        // A second tap on the same button pauses the running download.
        homeRow(main, "Demo").findViewById(R.id.btn_action).performClick();
        awaitStatus(main, "Demo", R.string.update_pause);
        // The delay is removed before install() taps again to resume, so the rest finishes
        // quickly.
        backend.getDownloads().setChunkDelay(0);
        String path = install(main, "Demo");

        assertTrue(path, path.endsWith("/DiagApScan/Vehicle/Europe/Demo"));
        assertTrue(new File(path, "libDiag.so").isFile());
        assertEquals(DEMO, CarDatabase.getInstance().queryByCarPath(path).getCarID());
        // After installing, the download folder is empty: the package is removed once it has been
        // unpacked.
        assertEquals(0, new File(ScanDataChecker.downloadDir).list().length);

        // a unit not bought: the shop shows its price; its package is not handed out
        View shop = shopTab(main);
        await(() -> shopRow(shop, "BMW") != null);
        // Tapping the download spot of an unbought unit must end in the failed state, with nothing
        // installed.
        shopRow(shop, "BMW").findViewById(R.id.iv_car_download).performClick();
        MinSaleUnitEntity bmw = MinSaleUnitManager.getInstance().findByCode("MSU-BMW");
        await(() -> bmw.getUpdateState() == MsuDownloadTask.STATE_DOWNLOAD_FAILED);
        assertFalse(bmw.isInstalled());
        assertEquals("＄59.00", text(shopRow(shop, "BMW"), R.id.tv_car_price));
    }

    @Test
    public void purchaseIsNotHandedToTheSignedOutApp() throws Exception {
        // The purchase is bound to the VCI serial, but the user below skips sign-in.
        Purchases.buy(backend, Purchases.VCI_SERIAL, DEMO);
        List<Activity> screens = AppScreens.startApp();
        // The last started screen is the login screen; "later" goes on without an account.
        screens.get(screens.size() - 1).findViewById(R.id.login_later).performClick();
        assertNotBought(AppScreens.grantStorage((MainActivity) AppScreens.open(AppScreens.nextStarted(app))));
    }

    @Test
    public void purchaseIsNotHandedToAnAccountWithoutTheBox() throws Exception {
        Purchases.buy(backend, Purchases.VCI_SERIAL, DEMO);
        // The server stores the password as an MD5 hex digest. This account has no VCI bound, so
        // the purchase is not visible to it.
        backend.getAccounts().create("nobox@example.com", RqbodyCodec.md5Hex("secret9"));
        assertNotBought(Purchases.signIn("nobox@example.com", "secret9"));
    }

    @Test
    public void shopEndsLoadingWhenNothingIsForSale() throws Exception {
        // Copies the unit list before clearing it, so the finally block can restore the shared
        // catalogue.
        List<CatalogueCommand.Unit> units = new ArrayList<>(backend.getCatalogue().getUnits());
        backend.getCatalogue().getUnits().clear();
        try {
            List<Activity> screens = AppScreens.startApp();
            screens.get(screens.size() - 1).findViewById(R.id.login_later).performClick();
            View shop = shopTab(AppScreens.grantStorage((MainActivity) AppScreens.open(AppScreens.nextStarted(app))));
            // Reaching this line shows the Shop stopped loading with an empty catalogue, because
            // shopTab waits for loading to end. The list then holds no items.
            assertEquals(0, ((RecyclerView) shop.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
        } finally {
            backend.getCatalogue().getUnits().addAll(units);
        }
    }

    /** The Shop shows Demo for sale, with no download icon, and a tap on it downloads nothing. */
    private void assertNotBought(MainActivity main) throws Exception {
        View shop = shopTab(main);
        await(() -> shopRow(shop, "Demo") != null);
        assertTrue(shopRow(shop, "Demo").findViewById(R.id.tv_car_price).isShown());
        // An unbought unit has no valid date, so the date text is empty.
        assertEquals("", text(shopRow(shop, "Demo"), R.id.tv_car_date));
        assertNull(((ImageView) shopRow(shop, "Demo").findViewById(R.id.iv_car_download)).getDrawable());
        // The tap is still made, to check that the server refuses the package and the state
        // becomes failed.
        shopRow(shop, "Demo").findViewById(R.id.iv_car_download).performClick();
        MinSaleUnitEntity demo = MinSaleUnitManager.getInstance().findBySoftCode(DEMO);
        await(() -> demo.getUpdateState() == MsuDownloadTask.STATE_DOWNLOAD_FAILED);
        assertFalse(demo.isInstalled());
    }

    @Test
    public void uninstallFromTheMeTab() throws Exception {
        MainActivity main = home();
        String path = install(main, "Demo");
        main.findViewById(R.id.navigation_me).performClick();
        await(() -> main.findViewById(R.id.rlyt_app_uninstall) != null);
        // Uninstalling means selecting the row, tapping the toolbar's right button, and confirming
        // with the dialog's right button.
        main.findViewById(R.id.rlyt_app_uninstall).performClick();
        Activity uninstall = AppScreens.open(AppScreens.nextStarted(app));
        RecyclerView list = uninstall.findViewById(R.id.rv_list);
        await(() -> row(list, R.id.tv_software_name, "Demo") != null);
        row(list, R.id.tv_software_name, "Demo").performClick();
        uninstall.findViewById(R.id.flyt_toolbar_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // The list empties once the only installed unit is removed.
        await(() -> list.getAdapter().getItemCount() == 0);

        assertFalse(new File(path, "libDiag.so").exists());
        // The DAO record, keyed by unit code and VCI serial, has its install state reset to 0.
        assertEquals(0, MinSaleUnitDao.getInstance().queryByCodeAndSn("MSU-DEMO", Purchases.VCI_SERIAL).getInstallState());
        main.findViewById(R.id.navigation_home).performClick();
        // Back on Home the status text is hidden and the action icon returns, as before the
        // install.
        await(() -> homeRow(main, "Demo").findViewById(R.id.btn_status).getVisibility() == View.GONE);
        assertNotNull(((ImageView) homeRow(main, "Demo").findViewById(R.id.btn_action)).getDrawable());
    }

    @Test
    public void appUpdateAfterTheListLoadAndFromAbout() throws Exception {
        // 1.02 is newer than the 1.01 set in freshInstall, so the app sees an update.
        backend.getAppUpdate().setAppVersion("1.02");
        MainActivity main = home();
        // the check after the list load keeps the newer version: installs first ask for the app update
        await(() -> "1.02".equals(AppPreferences.getNewAppVersion()));
        // With a newer app version stored, tapping install shows the upgrade tip instead of
        // installing.
        homeRow(main, "Demo").findViewById(R.id.btn_action).performClick();
        assertEquals(app.getString(R.string.install_upgrade_tip), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // Me → Settings → About → check for updates → Update: the APK comes through UpdateAppService
        main.findViewById(R.id.navigation_me).performClick();
        await(() -> main.findViewById(R.id.rlyt_set_up) != null);
        main.findViewById(R.id.rlyt_set_up).performClick();
        AppScreens.open(AppScreens.nextStarted(app)).findViewById(R.id.rlyt_about).performClick();
        ListView about = AppScreens.open(AppScreens.nextStarted(app)).findViewById(R.id.about_list);
        // The About row at position 2 starts the update check. The dialog that follows names the
        // offered version.
        about.performItemClick(about.getChildAt(2), 2, 2);
        await(() -> dialogMessage() != null && dialogMessage().contains("(1.02)"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stub DownloadManagerStandIn is registered after Update is tapped and before the
        // looper runs. The service then gets it when it asks for the download service.
        DownloadManagerStandIn downloads = new DownloadManagerStandIn(app);
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService(Context.DOWNLOAD_SERVICE, downloads);
        ShadowLooper.idleMainLooper();
        // Robolectric only records started services, so UpdateAppService is built and started from
        // that recorded intent.
        Robolectric.buildService(UpdateAppService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // A one-element array lets the lambda keep the intent it took. Started intents are
        // consumed until one with ACTION_VIEW appears.
        Intent[] installer = new Intent[1];
        await(() -> (installer[0] = AppScreens.nextStarted(app)) != null && Intent.ACTION_VIEW.equals(installer[0].getAction()));
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertEquals("content", installer[0].getData().getScheme());
        assertTrue(installer[0].getData().getPath().endsWith("/DiagApScan/AppData/Download/MobVDT200.apk"));
        // The APK on disk has exactly the number of bytes the stub copied.
        assertEquals(downloads.bytes, new File(ScanDataChecker.downloadDir, "MobVDT200.apk").length());

        // with the stand-in offering 1.01, the same check says the app is current
        backend.getAppUpdate().setAppVersion("1.01");
        // The same About row is clicked again, now with the server offering 1.01.
        about.performItemClick(about.getChildAt(2), 2, 2);
        await(() -> app.getString(R.string.app_version_no_update).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Answers UpdateAppService as Android's DownloadManager would: pending with no size yet, then
     * (having fetched the file to its destination) successful.
     */
    private static class DownloadManagerStandIn extends DownloadManager {
        /**
         * Last request passed to enqueue. query reads it, so enqueue must be called first.
         */
        private Request request;
        /**
         * -1 means not fetched yet. It is set once, by the first query, to the number of bytes
         * copied. It is volatile because the service may poll from another thread.
         */
        private volatile long bytes = -1;

        DownloadManagerStandIn(Context context) {
            super(context);
        }

        @Override
        public long enqueue(Request request) {
            this.request = request;
            // Every enqueue returns ID 1; query ignores its Query argument.
            return 1;
        }

        @Override
        public Cursor query(Query query) {
            MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_STATUS, COLUMN_TOTAL_SIZE_BYTES,
                    COLUMN_BYTES_DOWNLOADED_SO_FAR, COLUMN_LOCAL_URI});
            ShadowDownloadManager.ShadowRequest asked = Shadow.extract(request);
            // The first query reports pending and fetches the whole file in one go. Every later
            // query reports success, with total size and bytes so far both equal to the copied
            // length. Files.copy without options needs the destination not to exist yet.
            if (bytes < 0) {
                cursor.addRow(new Object[]{STATUS_PENDING, 0L, 0L, null});
                try (InputStream in = new URL(asked.getUri().toString()).openStream()) {
                    bytes = Files.copy(in, new File(asked.getDestination().getPath()).toPath());
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                cursor.addRow(new Object[]{STATUS_SUCCESSFUL, bytes, bytes, asked.getDestination().toString()});
            }
            return cursor;
        }
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or it has been dismissed, so awaits can poll it
        // safely.
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps the row's install button and waits until the row says installed; the car's folder. */
    private String install(MainActivity main, String name) throws Exception {
        homeRow(main, name).findViewById(R.id.btn_action).performClick();
        await(() -> app.getString(R.string.install_complete).equals(text(homeRow(main, name), R.id.btn_status)));
        // Returns the install folder of the Demo unit, looked up by its soft code.
        return MinSaleUnitManager.getInstance().findBySoftCode(DEMO).getDiagSwInfo().getSelfPath();
    }

    private void awaitStatus(MainActivity main, String name, int status) throws Exception {
        await(() -> app.getString(status).equals(text(homeRow(main, name), R.id.tv_status)));
    }

    /** Drags the tab's list down past the refresh header and lets go. */
    private static void pull(MainActivity main, int tab) throws Exception {
        // Each tab's fragment is tagged with its menu item ID as a string.
        SwipeToLoadLayout swipe = main.getSupportFragmentManager().findFragmentByTag(Integer.toString(tab)).getView()
                .findViewById(R.id.swipeToLoadLayout);
        // Waits for idle first, so a refresh already in progress is not interrupted by a new drag.
        await(swipe::isIdle);
        // All events share one timestamp.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Moves from y=150 to y=1100 in 50 px steps, 20 moves in all. That is a 1000 px drag from
        // the down point at y=100.
        for (int y = 150; y <= 1100; y += 50) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1100, 0));
    }

    /** EOBD and Demo bought; from a fresh install's login screen: signed in, storage granted, the Home list loaded. */
    private MainActivity home() throws Exception {
        Purchases.buy(backend, Purchases.VCI_SERIAL, EOBD);
        // Demo's purchase returns its valid date. The browse test expects EOBD's row to show the
        // same date.
        validDate = Purchases.buy(backend, Purchases.VCI_SERIAL, DEMO);
        MainActivity main = Purchases.signInToHome(backend, "software@example.com", "secret9");
        // Waits for both bought units to appear in the Home count.
        await(() -> "(2)".equals(text(main, R.id.tv_diagnose_count)));
        return main;
    }

    /** Taps the Shop tab and returns its view. */
    private static View shopTab(MainActivity main) throws Exception {
        main.findViewById(R.id.navigation_shopping).performClick();
        // The Shop fragment is added only after the tab is tapped.
        await(() -> main.getSupportFragmentManager().findFragmentByTag(Integer.toString(R.id.navigation_shopping)) != null);
        View shop = main.getSupportFragmentManager().findFragmentByTag(Integer.toString(R.id.navigation_shopping)).getView();
        // as a user waits for the refresh header to go: the Shop ignores taps while its list loads
        SwipeToLoadLayout swipe = shop.findViewById(R.id.swipeToLoadLayout);
        await(() -> swipe.isIdle() && !MinSaleUnitManager.getInstance().isLoading());
        return shop;
    }

    /** The Home row showing this name, or null. */
    private static View homeRow(MainActivity main, String name) {
        ListView list = main.getSupportFragmentManager()
                .findFragmentByTag(Integer.toString(R.id.navigation_home)).getView().findViewById(R.id.swipe_target);
        return row(list, R.id.tv_software_name, name);
    }

    private static View shopRow(View shop, String name) {
        return row((ViewGroup) shop.findViewById(R.id.swipe_target), R.id.tv_car_name, name);
    }

    /**
     * Looks only at children already laid out. It returns the first whose label matches the name
     * exactly, or null when none do or a child lacks the label.
     */
    private static View row(ViewGroup list, int nameId, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(nameId);
            if (label != null && name.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Fails with an exception when the ID is missing or is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        // Null-safe on the row, so awaits can poll before the row exists.
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs the main looper (its clock too) until done, for up to 15 s. */
    private static void await(Callable<Boolean> done) throws Exception {
        // The 15 s deadline uses the wall clock, not the looper's clock.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            // The condition is checked first; the test fails only when it is false after the
            // deadline.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the looper's clock 100 ms and runs what falls due. The 20 ms real
            // sleep lets network and download threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
