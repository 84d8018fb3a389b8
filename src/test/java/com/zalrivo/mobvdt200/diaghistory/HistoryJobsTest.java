/*
 * Drives the diagnostic history screens end to end under Robolectric, starting from a fresh
 * install. freshInstall prepares the backend, installs, pairs the VCI device, opens Home and
 * installs Demo, in that order. Helpers run Demo or EOBD sessions through DiagSession, each closed
 * with Esc, and these sessions leave or update VehicleHistoryRecord rows. The tests then read
 * those rows from VehicleHistoryDao and open the history list and detail screens from Home.
 * Started screens are taken one at a time from AppScreens.nextStarted, and every wait runs the
 * main looper in steps through await. tearDown ends all sessions, switches the device off and
 * destroys the VCI connection service.
 */
package com.zalrivo.mobvdt200.diaghistory;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.DiagSession;
import com.zalrivo.mobvdt200.MainActivity;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.TestBackend;
import com.zalrivo.mobvdt200.VciTestDevice;
import com.zalrivo.mobvdt200.activity.UninstallActivity;
import com.zalrivo.mobvdt200.bean.HistoryTreeNode;
import com.zalrivo.mobvdt200.bean.VehicleHistoryRecord;
import com.zalrivo.mobvdt200.database.VehicleHistoryDao;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.DataStreamActivity;
import com.zalrivo.mobvdt200.diagnose.ui.menu.MenuActivity;
import com.zalrivo.mobvdt200.diagnose.ui.troublecode.TroubleCodeActivity;
import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;
import com.zalrivo.mobvdt200.jnilibs.diagnose.DiagnoseForJni;
import com.zalrivo.mobvdt200.jnilibs.vci.VciForJni;
import com.zalrivo.mobvdt200.service.VCIConnectCheckService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The history jobs (#34-#37), each from the app's start as a new user would do them: sessions on
 * the bought vehicles (Demo; EOBD with the VCI box connected) through the engine stand-in leave the
 * records that the history screens list, show, delete and diagnose again.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    /**
     * The Demo record's title as records and list rows show it: year, make and model.
     */
    private static final String VEHICLE = "2018 Demo Demo Sedan";

    private BackendServer backend;
    private Application app;
    private ServiceController<VCIConnectCheckService> vciService;
    private MainActivity main;

    @Before
    public void freshInstall() throws Exception {
        backend = TestBackend.get();
        backend.getAppUpdate().setAppVersion("1.01");
        app = RuntimeEnvironment.getApplication();
        // A 1600dp-high screen. rows() and the list checks only see rows that the list has laid
        // out as child views.
        RuntimeEnvironment.setQualifiers("h1600dp");
        // Kept so tearDown can destroy the service after the device is switched off.
        vciService = AppScreens.freshInstall();
        VciTestDevice.paired();
        main = DiagSession.home();
        DiagSession.install(main, "Demo");
    }

    @After
    public void tearDown() throws Exception {
        DiagSession.endAll();
        VciTestDevice.switchOff(backend);
        vciService.destroy();
    }

    /** #34: sessions on two vehicles leave two records; a session left at its first screen none. */
    @Test
    public void sessionsLeaveRecords() throws Exception {
        long start = System.currentTimeMillis();
        readTroubleCodes();
        DiagSession.install(main, "EOBD");
        // Waits until VciForJni reports the VCI as connected before the EOBD session is started.
        DiagSession.await(VciForJni::isVciConnected);
        DiagSession s = start("EOBD");
        DiagSession.findText(s.awaitScreen(MenuActivity.class).findViewById(R.id.rv_menu), "Read codes").performClick();
        DiagSession.clickButton(s.awaitScreen(TroubleCodeActivity.class), "Esc");
        DiagSession.clickButton(s.awaitScreen(MenuActivity.class), "Esc");
        s.awaitEnd();
        s = start("Demo");
        DiagSession.clickButton(s.awaitScreen(MenuActivity.class), "Esc");
        s.awaitEnd();
        // The Demo session that left at its menu has no history id, and only two records exist
        // below, so that session stored none.
        assertEquals(-1, DiagSession.engine().historyId());

        List<VehicleHistoryRecord> records = records();
        // Records are newest first, so the later EOBD session is at index 0 and the code-reading
        // Demo session at index 1.
        assertEquals(2, records.size());
        VehicleHistoryRecord eobd = records.get(0);
        VehicleHistoryRecord demo = records.get(1);
        assertEquals(VEHICLE, demo.getTitle());
        assertEquals("DEMO0000000000001", demo.getVin());
        assertEquals("2018", demo.getYear());
        assertEquals("Demo Sedan", demo.getModel());
        assertEquals("1.6L I4", demo.getEngine());
        // Codes and their statuses are stored as comma-joined strings in the same order, with the
        // count of 3 stored alongside.
        assertEquals("P0300,P0171,U0100", demo.getDtcCodes());
        assertEquals("Current,Pending,History", demo.getDtcStatus());
        assertEquals(3, demo.getDtcCount());
        assertEquals("MSU-DEMO", demo.getMinSaleUnitCode());
        assertTrue(demo.getVehiclePath().endsWith("/DiagApScan/Vehicle/Europe/Demo"));
        // Both times are no earlier than the test start, and the later EOBD record is at least as
        // new as the Demo one.
        assertTrue(demo.getDateTime() >= start && eobd.getDateTime() >= demo.getDateTime());
        assertEquals("2012 EOBD Generic OBD-II", eobd.getTitle());
        assertEquals("WOBD0000000000002", eobd.getVin());
        assertEquals("P0420", eobd.getDtcCodes());
        assertEquals(1, eobd.getDtcCount());
        assertTrue(eobd.getVehiclePath().endsWith("/DiagApScan/Vehicle/Eobd"));
    }

    /** #35: Home → history lists the records by month; Service shows none; Edit, pick two, delete them. */
    @Test
    public void historyListAndDelete() throws Exception {
        // Three sessions in the current month: one that reads codes, followed by two that only
        // view live data.
        readTroubleCodes();
        viewLiveData();
        viewLiveData();
        Activity history = openHistory();
        ExpandableListView list = history.findViewById(R.id.expandableListView_diag);
        // The header joins the year and month parts after parseInt, so a month part of "07" is
        // expected as 7.
        String[] month = DateStringUtils.yearMonthParts(System.currentTimeMillis(), null);
        assertEquals(Integer.parseInt(month[0]) + "." + Integer.parseInt(month[1]), text(list.getChildAt(0), R.id.group_date));
        assertEquals("3", text(list.getChildAt(0), R.id.group_show_count));
        List<View> rows = rows(list);
        assertEquals(3, rows.size());
        // Newest first: rows 0 and 1 are the live-data sessions with an empty code count, and row
        // 2 is the code-reading session with 3.
        assertEquals(VEHICLE, text(rows.get(2), R.id.titleText));
        assertEquals("3", text(rows.get(2), R.id.tv_dtc_count));
        assertEquals("", text(rows.get(0), R.id.tv_dtc_count));

        // The Service tab hides the diagnosis list. Going back to the Diag tab shows the same
        // three rows again.
        history.findViewById(R.id.tv_serv).performClick();
        await(() -> list.getVisibility() == View.GONE);
        history.findViewById(R.id.tv_diag).performClick();
        await(() -> list.getVisibility() == View.VISIBLE && rows(list).size() == 3);

        // In edit mode, row 0 is selected through its check box and row 2 by tapping the row
        // itself.
        history.findViewById(R.id.tv_edit).performClick();
        idle();
        rows(list).get(0).findViewById(R.id.cb_select).performClick();
        rows(list).get(2).performClick();
        history.findViewById(R.id.btnDel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation text is the delete_select string followed by a question mark.
        assertEquals(app.getString(R.string.delete_select) + "?", ((TextView) confirm.findViewById(R.id.tv_main_content)).getText().toString());
        confirm.findViewById(R.id.btn_right).performClick();
        // After confirming, one row is left and the bottom bar is hidden.
        await(() -> rows(list).size() == 1 && history.findViewById(R.id.bottom_layout).getVisibility() == View.GONE);
        List<VehicleHistoryRecord> left = records();
        assertEquals(1, left.size());
        // The record that remains is the middle live-data session, which has no trouble codes.
        assertEquals(0, left.get(0).getDtcCount());
        assertEquals("1", text(list.getChildAt(0), R.id.group_show_count));
    }

    /** #36: a record shows its vehicle data and its trouble codes. */
    @Test
    public void recordDetail() throws Exception {
        readTroubleCodes();
        Activity detail = openDetail();
        assertEquals(VEHICLE, text(detail, R.id.titletext));
        assertEquals("DEMO0000000000001", text(detail, R.id.vintext));
        assertEquals("2018", text(detail, R.id.yeartext));
        assertEquals("Demo", text(detail, R.id.maketext));
        assertEquals("Demo Sedan", text(detail, R.id.modeltext));
        assertEquals("1.6L I4", text(detail, R.id.enginetext));
        ListView dtcs = detail.findViewById(R.id.dtclist);
        // Waits until the code list has laid out all three codes of the Demo record.
        await(() -> dtcs.getChildCount() == 3);
        assertEquals("P0300", text(dtcs.getChildAt(0), R.id.codes));
        // System and description lines carry their label prefixes. Only the second code's status
        // is checked.
        assertEquals("System: Engine trouble codes", text(dtcs.getChildAt(0), R.id.system));
        assertEquals("Description: Random/multiple cylinder misfire detected", text(dtcs.getChildAt(0), R.id.description));
        assertEquals("Status: Pending", text(dtcs.getChildAt(1), R.id.status));
        assertEquals("U0100", text(dtcs.getChildAt(2), R.id.codes));
    }

    /**
     * #37: "go test" starts a session on the record's vehicle with its trouble codes, which updates
     * the record; once the software is uninstalled, the app says it is not found.
     */
    @Test
    public void diagnoseAgain() throws Exception {
        readTroubleCodes();
        VehicleHistoryRecord record = records().get(0);
        Activity detail = openDetail();
        detail.findViewById(R.id.tv_gotest).performClick();
        DiagSession s = new DiagSession(main);
        // follow() is polled until the tap has led to a session entry screen.
        await(() -> {
            s.follow();
            return s.entry() != null;
        });
        // The entry intent carries DiagEnterType 2. The default of -1 would show if the extra were
        // missing.
        assertEquals(2, s.entry().getIntent().getIntExtra("DiagEnterType", -1));
        // the engine starts on the stored vehicle with the stored codes, before the vehicle's menu
        TroubleCodeActivity codes = s.awaitScreen(TroubleCodeActivity.class);
        // The code screen's title leaves out the year that the record title has.
        assertEquals("Demo Demo Sedan", text(codes, R.id.tv_title));
        assertEquals("DEMO0000000000001", DiagnoseForJni.JniGetVinCode());
        assertEquals("Demo Sedan", DiagnoseForJni.JniGetVehicleModel());
        assertNotNull(DiagSession.findText(codes.getWindow().getDecorView(), "U0100"));
        DiagSession.clickButton(codes, "Esc");
        DiagSession.clickButton(s.awaitScreen(MenuActivity.class), "Esc");
        s.awaitEnd();
        // "TroubleCode Select 0, " entries are removed before comparing, so the check holds
        // whether or not a selection was logged. What remains is the Esc on codes, the opening of
        // the main menu, and the Esc on the menu.
        assertEquals("[TroubleCode Esc 0, open main, Menu Esc 0]",
                DiagSession.engine().log().toString().replace("TroubleCode Select 0, ", ""));
        // the session updated the record it came from
        List<VehicleHistoryRecord> records = records();
        assertEquals(1, records.size());
        // No new record was made: the engine's history id is the original record's id, and that
        // record's time moved forward.
        assertEquals(record.getId(), DiagSession.engine().historyId());
        assertEquals("P0300,P0171,U0100", records.get(0).getDtcCodes());
        assertTrue(records.get(0).getDateTime() > record.getDateTime());

        // the software uninstalled (Me → uninstall): the row's go-test starts nothing and says so
        uninstallDemo();
        Activity history = openHistory();
        ExpandableListView list = history.findViewById(R.id.expandableListView_diag);
        // The go-test icon on the list row now shows the error_nosoftware toast.
        rows(list).get(0).findViewById(R.id.gotest).performClick();
        idle();
        assertEquals(app.getString(R.string.error_nosoftware), ShadowToast.getTextOfLatestToast());
        // null from nextStarted means no screen was started after the tap.
        assertNull(AppScreens.nextStarted(app));
    }

    /** A session on Demo that reads its trouble codes. */
    private void readTroubleCodes() throws Exception {
        DiagSession s = start("Demo");
        MenuActivity menu = s.awaitScreen(MenuActivity.class);
        DiagSession.findText(menu.findViewById(R.id.rv_menu), "Read trouble codes").performClick();
        DiagSession.clickButton(s.awaitScreen(TroubleCodeActivity.class), "Esc");
        DiagSession.clickButton(s.awaitScreen(MenuActivity.class), "Esc");
        s.awaitEnd();
    }

    /** A session on Demo that only looks at its live data. */
    private void viewLiveData() throws Exception {
        DiagSession s = start("Demo");
        MenuActivity menu = s.awaitScreen(MenuActivity.class);
        DiagSession.findText(menu.findViewById(R.id.rv_menu), "Live data").performClick();
        DiagSession.clickButton(s.awaitScreen(DataStreamActivity.class), "Esc");
        DiagSession.clickButton(s.awaitScreen(MenuActivity.class), "Esc");
        s.awaitEnd();
    }

    /** Taps the vehicle's Home row, a second after the last tap (the launcher ignores taps within a second). */
    private DiagSession start(String vehicle) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return DiagSession.start(main, vehicle);
    }

    /** Home's history button; the list once loaded (a second after the last tap on Home). */
    private Activity openHistory() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.ib_item_history).performClick();
        Activity history = AppScreens.open(next(HistoryRecordActivity.class));
        ExpandableListView list = history.findViewById(R.id.expandableListView_diag);
        // Waits until an adapter is set and the list is visible before returning the screen.
        await(() -> list.getExpandableListAdapter() != null && list.getVisibility() == View.VISIBLE);
        return history;
    }

    /** The history list's newest record, opened. */
    private Activity openDetail() throws Exception {
        ExpandableListView list = openHistory().findViewById(R.id.expandableListView_diag);
        // Row 0 is the newest record.
        rows(list).get(0).performClick();
        Activity detail = AppScreens.open(next(VehicleHistroyDetailActivity.class));
        // Waits for the title field to be filled before returning the screen.
        await(() -> !text(detail, R.id.titletext).isEmpty());
        return detail;
    }

    /** Me → uninstall software → Demo → delete → confirm; back to Home. */
    private void uninstallDemo() throws Exception {
        main.findViewById(R.id.navigation_me).performClick();
        // The Me page's uninstall row is looked up repeatedly until it exists.
        await(() -> main.findViewById(R.id.rlyt_app_uninstall) != null);
        main.findViewById(R.id.rlyt_app_uninstall).performClick();
        Activity uninstall = AppScreens.open(next(UninstallActivity.class));
        RecyclerView list = uninstall.findViewById(R.id.rv_list);
        // Only Demo is installed, so the list shows one row.
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        uninstall.findViewById(R.id.flyt_toolbar_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // The adapter empties once the deletion is done.
        await(() -> list.getAdapter().getItemCount() == 0);
        main.findViewById(R.id.navigation_home).performClick();
        // Waits until MinSaleUnitManager is no longer loading before going on.
        await(() -> !MinSaleUnitManager.getInstance().isLoading());
    }

    /** The stored records, newest first. */
    private static List<VehicleHistoryRecord> records() {
        List<VehicleHistoryRecord> all = new ArrayList<>();
        // Flattens the nodes' records in the order buildHistoryTree returns them. The tests index
        // this list as newest first.
        for (HistoryTreeNode node : VehicleHistoryDao.getInstance().buildHistoryTree("", "", 0)) {
            all.addAll(node.getHistoryInfos());
        }
        return all;
    }

    /** The record rows the list shows. */
    private static List<View> rows(ExpandableListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Group headers are children of the list too, and only views with the rl_child id are
            // record rows.
            if (list.getChildAt(i).getId() == R.id.rl_child) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /**
     * Skips started intents that have no component and stops at the first one that has a
     * component, or at null. It then asserts that something was started and that it is the
     * expected screen class.
     */
    private Intent next(Class<?> cls) {
        Intent intent;
        while ((intent = AppScreens.nextStarted(app)) != null && intent.getComponent() == null) {
            // the permission request of the main screen
        }
        assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() throws Exception {
        // Half a second of main-looper time, so work posted by a tap has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper (its clock too) until done, for up to 15 s. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Bounded by 15 s of wall-clock time. Each round moves the looper's clock 100 ms and
        // sleeps 20 ms, giving other threads time to progress.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
