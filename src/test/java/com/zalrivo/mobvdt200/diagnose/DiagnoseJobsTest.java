/*
 * Robolectric tests that drive each diagnosis job from the app's home screen and check the results
 * on the screens, in the engine's call log, in broadcasts and in the vehicle history database.
 * Before each test, freshInstall sets the backend's app version and a tall screen, then installs
 * the app fresh. After each test, tearDown ends all sessions, switches off the test VCI device and
 * destroys the connect-check service. Most tests start a session for an installed vehicle, then
 * move between screens with awaitScreen or awaitStarted, which return the activity now showing.
 * The helpers at the end read label text, row background colours and the last broadcast of a given
 * action.
 */
package com.zalrivo.mobvdt200.diagnose;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.DiagSession;
import com.zalrivo.mobvdt200.TestBackend;
import com.zalrivo.mobvdt200.VciTestDevice;
import com.zalrivo.mobvdt200.jnilibs.vci.VciForJni;
import com.zalrivo.mobvdt200.MainActivity;
import com.zalrivo.mobvdt200.bean.VehicleHistoryRecord;
import com.zalrivo.mobvdt200.database.VehicleHistoryDao;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.DataStreamActivity;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.DataStreamSettingActivity;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.edit.DataStreamEditActivity;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.view.DialView;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.view.LineGraphView;
import com.zalrivo.mobvdt200.diagnose.ui.ecuinfo.EcuInfoActivity;
import com.zalrivo.mobvdt200.diagnose.ui.freezeframe.FreezeFrameActivity;
import com.zalrivo.mobvdt200.diagnose.ui.menu.MenuActivity;
import com.zalrivo.mobvdt200.diagnose.ui.troublecode.TroubleCodeActivity;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.service.VCIConnectCheckService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import standin.engine.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The diagnosis jobs (#15, #16, #18-#21, #32), each from the app's start, through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiagnoseJobsTest {

    /**
     * Used to resolve string and colour resources for the assertions, and to read the broadcasts
     * recorded during a test.
     */
    private Application app;
    /**
     * Returned by AppScreens.freshInstall and kept so that tearDown can destroy the same service
     * instance.
     */
    private ServiceController<VCIConnectCheckService> vciService;

    @Before
    public void freshInstall() throws Exception {
        // Set first, before the fresh install below, so the backend already reports this version
        // when the install runs.
        TestBackend.get().getAppUpdate().setAppVersion("1.01");
        app = RuntimeEnvironment.getApplication();
        // Sets a 1600dp screen height for the configuration of every activity started afterwards.
        RuntimeEnvironment.setQualifiers("h1600dp");
        vciService = AppScreens.freshInstall();
    }

    /**
     * JUnit runs this after every test, including one that fails, so an open session or connected
     * device does not carry into the next test.
     */
    @After
    public void tearDown() throws Exception {
        DiagSession.endAll();
        VciTestDevice.switchOff(TestBackend.get());
        vciService.destroy();
    }

    /** #15: the Home row starts Entry with its "initializing" dialog, the diagnose thread, then the first engine screen. */
    @Test
    public void startFromTheHomeRow() throws Exception {
        MainActivity main = DiagSession.home();
        DiagSession.install(main, "Demo");
        DiagSession s = DiagSession.start(main, "Demo");
        // Taken right after start and before any screen is awaited, so the latest dialog is the
        // one shown while the session initializes.
        Dialog initializing = ShadowDialog.getLatestDialog();
        assertTrue(initializing.isShowing());
        assertNotNull(DiagSession.findText(initializing.getWindow().getDecorView(), app.getString(R.string.initDiagnose)));
        // The engine thread already exists while the initializing dialog is still showing.
        assertNotNull(DiagSession.engineThread());

        MenuActivity menu = s.awaitScreen(MenuActivity.class);
        assertEquals("Demo vehicle", text(menu, R.id.tv_title));
        assertTrue(Engine.get("exePath").endsWith("/Vehicle/Europe/Demo/"));
        assertEquals("ap200_and", Engine.get("productType"));
        // The true flag is read with a default of false, so an extra that is missing fails the
        // assertion.
        Intent state = lastBroadcast("action_diagnose_state");
        assertTrue(state.getBooleanExtra("state", false));
    }

    /** #15: Bluetooth on, the VCI box in range but not connected: the EOBD row asks to connect it and starts no session. */
    @Test
    public void startWithoutTheBoxAsksToConnectIt() throws Exception {
        // The box is only in range here, not paired as in anotherVehicleShowsItsOwnData, so no
        // connection is made before the click.
        VciTestDevice.inRange(true);
        MainActivity main = DiagSession.home();
        DiagSession.install(main, "EOBD");
        ListView list = DiagSession.homeList(main);
        View row = DiagSession.homeRow(main, "EOBD");
        // performItemClick needs the adapter position and item id, so the row view is mapped back
        // to its position first.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // The click is answered later, so this polls until a dialog with the message view is
        // showing; any earlier dialog without that view does not count.
        DiagSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_main_content) != null);
        assertEquals(app.getString(R.string.vci_not_connected),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_main_content));
        // A null engine thread shows the click started no session.
        assertNull(DiagSession.engineThread());
    }

    /** #16: the vehicle's menu items and title; a click opens its screen, Esc returns, the special button opens its screen, Esc on the menu ends the session. */
    @Test
    public void menu() throws Exception {
        DiagSession s = DiagSession.startInstalled("Demo");
        MenuActivity menu = s.awaitScreen(MenuActivity.class);
        assertEquals("Demo vehicle", text(menu, R.id.tv_title));
        ListView items = menu.findViewById(R.id.rv_menu);
        // The Demo vehicle offers four menu items.
        assertEquals(4, items.getAdapter().getCount());
        DiagSession.findText(items, "Read trouble codes").performClick();
        TroubleCodeActivity codes = s.awaitScreen(TroubleCodeActivity.class);
        // Opening a screen finishes the menu, so each Esc below returns a new MenuActivity, which
        // is why menu is reassigned.
        assertTrue(menu.isFinishing());
        DiagSession.clickButton(codes, "Esc");
        menu = s.awaitScreen(MenuActivity.class);

        DiagSession.clickButton(menu, "Info");
        EcuInfoActivity info = s.awaitScreen(EcuInfoActivity.class);
        assertEquals("Demo vehicle information", text(info, R.id.tv_title));
        DiagSession.clickButton(info, "Esc");
        menu = s.awaitScreen(MenuActivity.class);

        DiagSession.clickButton(menu, "Esc");
        s.awaitEnd();
        assertTrue(menu.isFinishing());
        // replace drops every "TroubleCode Select 0, " entry, so the comparison holds whether or
        // not the code screen logged a select; for example "[open main, Menu Item 0, open dtc,
        // TroubleCode Select 0, TroubleCode Esc 0, …]" becomes the expected string.
        assertEquals("[open main, Menu Item 0, open dtc, TroubleCode Esc 0, Menu Special 0, open info, EcuInfo Esc 0, Menu Esc 0]",
                DiagSession.engine().log().toString().replace("TroubleCode Select 0, ", ""));
    }

    /** #18, #19: codes with description and status; help, freeze frame (its table) and clear codes reach the engine; after clearing no codes. */
    @Test
    public void troubleCodesAndFreezeFrame() throws Exception {
        DiagSession s = DiagSession.startInstalled("Demo");
        DiagSession.findText(s.awaitScreen(MenuActivity.class).findViewById(R.id.rv_menu), "Read trouble codes").performClick();
        TroubleCodeActivity codes = s.awaitScreen(TroubleCodeActivity.class);
        ListView list = codes.findViewById(R.id.listView);
        // Demo reports three codes: P0300, P0171 and U0100, the same list the history record holds
        // in exitFromAScreen.
        assertEquals(3, list.getAdapter().getCount());
        View p0300 = DiagSession.row(list, R.id.tv_trouble_code, "P0300");
        assertEquals("Random/multiple cylinder misfire detected", text(p0300, R.id.tv_desc));
        assertEquals("Current", text(p0300, R.id.tv_status));
        assertEquals("Pending", text(DiagSession.row(list, R.id.tv_trouble_code, "P0171"), R.id.tv_status));

        p0300.findViewById(R.id.iv_help).performClick();
        codes = s.awaitScreen(TroubleCodeActivity.class);
        assertTrue(DiagSession.engine().log().contains("TroubleCode Help 0"));

        DiagSession.row((ListView) codes.findViewById(R.id.listView), R.id.tv_trouble_code, "P0300")
                .findViewById(R.id.iv_freezeframe).performClick();
        FreezeFrameActivity frame = s.awaitScreen(FreezeFrameActivity.class);
        assertEquals("Freeze frame P0300", text(frame, R.id.tv_title));
        View root = frame.getWindow().getDecorView();
        for (String cell : new String[]{"Engine speed", "1840", "rpm", "Vehicle speed", "62", "km/h", "Coolant temperature", "88"}) {
            assertNotNull(cell, DiagSession.findText(root, cell));
        }
        DiagSession.clickButton(frame, "Esc");
        codes = s.awaitScreen(TroubleCodeActivity.class);

        // The button is matched by its resource label, so the check follows the app's current
        // language.
        DiagSession.clickButton(codes, app.getString(R.string.Clear_DTC));
        codes = s.awaitScreen(TroubleCodeActivity.class);
        assertTrue(DiagSession.engine().log().contains("TroubleCode ClearDtc 0"));
        // After ClearDtc the engine returns no codes, so the list is empty.
        assertEquals(0, ((ListView) codes.findViewById(R.id.listView)).getAdapter().getCount());
    }

    /** #18: a tapped code is highlighted (its text in the highlight colour); the other rows keep the list's plain background. */
    @Test
    public void troubleCodeRowColours() throws Exception {
        DiagSession s = DiagSession.startInstalled("Demo");
        DiagSession.findText(s.awaitScreen(MenuActivity.class).findViewById(R.id.rv_menu), "Read trouble codes").performClick();
        ListView list = s.awaitScreen(TroubleCodeActivity.class).findViewById(R.id.listView);
        View p0171 = DiagSession.row(list, R.id.tv_trouble_code, "P0171");
        int position = list.getPositionForView(p0171);
        // Taps P0171 so its row, and not P0300's, should take the highlight.
        list.performItemClick(p0171, position, list.getItemIdAtPosition(position));
        int selected = app.getResources().getColor(R.color.diag_common_list_item_background_highlight_color);
        // The highlight appears after the click is handled, so this polls and finds the row again
        // each time in case the list has rebound its views.
        DiagSession.await(() -> background(DiagSession.row(list, R.id.tv_trouble_code, "P0171")) == selected);
        assertEquals(app.getResources().getColor(R.color.diag_common_list_item_text_highlight_color),
                ((TextView) DiagSession.row(list, R.id.tv_trouble_code, "P0171").findViewById(R.id.tv_trouble_code)).getCurrentTextColor());
        // P0300 was not tapped, so it keeps the plain background colour.
        assertEquals(app.getResources().getColor(R.color.diag_common_list_item_background_color),
                background(DiagSession.row(list, R.id.tv_trouble_code, "P0300")));
    }

    /**
     * Returns the colour of a row's background; a background that is not a ColorDrawable throws
     * ClassCastException and a missing one throws NullPointerException.
     */
    private static int background(View row) {
        return ((android.graphics.drawable.ColorDrawable) row.getBackground()).getColor();
    }

    /** #20: live values refresh; the edit screen's search clears and it hides an item; an item's settings switch its unit, range and view (graph, dial). */
    @Test
    public void liveData() throws Exception {
        DiagSession s = DiagSession.startInstalled("Demo");
        DiagSession.findText(s.awaitScreen(MenuActivity.class).findViewById(R.id.rv_menu), "Live data").performClick();
        DataStreamActivity live = s.awaitScreen(DataStreamActivity.class);
        RecyclerView rows = live.findViewById(R.id.rv_datastream);
        // Waits for the four Demo items to appear as rows, calling s.follow on every poll.
        DiagSession.await(() -> { s.follow(); return rows.getChildCount() == 4; });
        View speed = DiagSession.row(rows, R.id.tv_datastream_name, "Engine speed");
        // Holds the distinct Engine speed values seen; three different values show the display
        // refreshes and does not show one fixed reading.
        Set<String> seen = new HashSet<>();
        DiagSession.await(() -> {
            s.follow();
            seen.add(text(DiagSession.row(rows, R.id.tv_datastream_name, "Engine speed"), R.id.tv_value));
            return seen.size() >= 3;
        });
        // Every value seen must come from these four readings; on failure the message prints the
        // set.
        assertTrue(seen.toString(), Arrays.asList("780 rpm", "812 rpm", "845 rpm", "801 rpm").containsAll(seen));

        live.findViewById(R.id.tv_right_edit).performClick();
        Activity edit = s.awaitStarted(DataStreamEditActivity.class);
        // a search typed and then deleted brings the whole item list back
        EditText search = edit.findViewById(R.id.et_search);
        assertTrue(search.isShown() && search.isEnabled());
        // Typing a search switches the screen to the search results list.
        search.setText("Battery");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.lv_search_content).getVisibility());
        // Clearing the text hides the search results and shows the full item list again.
        search.setText("");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.lv_content).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.lv_search_content).getVisibility());
        // Tapping add on Battery voltage takes it off the display, so the live screen drops from
        // four rows to three.
        DiagSession.row((ListView) edit.findViewById(R.id.lv_content), R.id.tv_name, "Battery voltage")
                .findViewById(R.id.add_data).performClick();
        edit.onBackPressed();
        // Passes the edit screen's result back to the live screen, which then rebuilds its rows.
        DiagSession.deliverResult(edit, live);
        DiagSession.await(() -> { s.follow(); return rows.getChildCount() == 3; });
        assertNull(DiagSession.row(rows, R.id.tv_datastream_name, "Battery voltage"));

        DiagSession.tap(DiagSession.row(rows, R.id.tv_datastream_name, "Coolant temperature").findViewById(R.id.iv_setting_layout));
        Activity setting = s.awaitStarted(DataStreamSettingActivity.class);
        assertEquals("Coolant temperature", text(setting, R.id.tv_item_name));
        // The two unit choices for coolant temperature are °F first and °C second.
        assertEquals("°F", text(setting, R.id.tv_unit_value1));
        assertEquals("°C", text(setting, R.id.tv_unit_value2));
        // Choosing °F converts the range, giving -40.0 to 215.0 °F.
        setting.findViewById(R.id.rlyt_unit_value1).performClick();
        assertEquals("Range: -40.0 °F to 215.0 °F", text(setting, R.id.tv_range_value));
        setting.findViewById(R.id.iv_display_graph).performClick();
        setting.onBackPressed();
        DiagSession.deliverResult(setting, live);
        DiagSession.await(() -> {
            s.follow();
            // After the switch to a graph the row is found by its graph name view, not
            // tv_datastream_name, and it must show a °F value and a LineGraphView.
            View row = DiagSession.row(rows, R.id.tv_graphName, "Coolant temperature");
            return row != null && text(row, R.id.tv_value).endsWith(" °F") && row.findViewById(R.id.graph_view) instanceof LineGraphView;
        });

        DiagSession.tap(DiagSession.row(rows, R.id.tv_datastream_name, "Vehicle speed").findViewById(R.id.iv_setting_layout));
        setting = s.awaitStarted(DataStreamSettingActivity.class);
        // Choosing the dial view changes the row layout, so the row is then found by tv_name and
        // must hold a DialView.
        setting.findViewById(R.id.iv_diplay_dia).performClick();
        setting.onBackPressed();
        DiagSession.deliverResult(setting, live);
        DiagSession.await(() -> {
            s.follow();
            View row = DiagSession.row(rows, R.id.tv_name, "Vehicle speed");
            return row != null && row.findViewById(R.id.dial_view) instanceof DialView;
        });
        // Esc on live data returns to the menu, not to Home.
        DiagSession.clickButton(live, "Esc");
        s.awaitScreen(MenuActivity.class);
    }

    /** #15, #16, #18: another vehicle (EOBD, which needs the bound VCI box connected) shows its own data. */
    @Test
    public void anotherVehicleShowsItsOwnData() throws Exception {
        // Paired, unlike the in-range case, so the box connects on its own.
        VciTestDevice.paired();
        MainActivity main = DiagSession.home();
        DiagSession.install(main, "EOBD");
        // Waits for the VCI connection first, because EOBD starts only with the box connected.
        DiagSession.await(VciForJni::isVciConnected);
        DiagSession s = DiagSession.start(main, "EOBD");
        MenuActivity menu = s.awaitScreen(MenuActivity.class);
        assertEquals("EOBD", text(menu, R.id.tv_title));
        ListView items = menu.findViewById(R.id.rv_menu);
        // EOBD has three menu items and one stored code, different from Demo's four items and
        // three codes.
        assertEquals(3, items.getAdapter().getCount());
        DiagSession.findText(items, "Read codes").performClick();
        TroubleCodeActivity codes = s.awaitScreen(TroubleCodeActivity.class);
        ListView list = codes.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Catalyst system efficiency below threshold (bank 1)",
                text(DiagSession.row(list, R.id.tv_trouble_code, "P0420"), R.id.tv_desc));
    }

    /** #21: the ECU information rows. */
    @Test
    public void ecuInformation() throws Exception {
        DiagSession s = DiagSession.startInstalled("Demo");
        DiagSession.findText(s.awaitScreen(MenuActivity.class).findViewById(R.id.rv_menu), "ECU information").performClick();
        EcuInfoActivity ecu = s.awaitScreen(EcuInfoActivity.class);
        assertEquals("Engine control module", text(ecu, R.id.tv_title));
        ListView list = ecu.findViewById(R.id.lv_mainList);
        // Five rows: an Identification heading and four label and value pairs such as Part number
        // and DM-0300-ECM.
        assertEquals(5, list.getAdapter().getCount());
        View root = ecu.getWindow().getDecorView();
        for (String cell : new String[]{"Identification", "Part number", "DM-0300-ECM", "Software version", "SW 4.2.1", "VIN", "DEMO0000000000001"}) {
            assertNotNull(cell, DiagSession.findText(root, cell));
        }
    }

    /** #32: the toolbar's home button asks to confirm; the session ends, every screen closes, Entry finishes, Home shows; the history record exists. */
    @Test
    public void exitFromAScreen() throws Exception {
        DiagSession s = DiagSession.startInstalled("Demo");
        DiagSession.findText(s.awaitScreen(MenuActivity.class).findViewById(R.id.rv_menu), "Read trouble codes").performClick();
        TroubleCodeActivity codes = s.awaitScreen(TroubleCodeActivity.class);
        // The second left toolbar icon is the home button that asks for confirmation before
        // leaving.
        codes.findViewById(R.id.iv_toolbar_left_2).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(DiagSession.findText(confirm.getWindow().getDecorView(), app.getString(R.string.exit_diagnose_popt)));
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.awaitEnd();
        // s.screens holds every screen the session opened, and each must be finishing.
        for (Activity screen : s.screens) {
            assertTrue(screen + " still open", screen.isFinishing());
        }
        // The main activity stays open, so Home shows after the exit.
        assertFalse(s.main.isFinishing());
        // Read with a default of true, so a missing extra fails; false means the session stopped.
        assertFalse(lastBroadcast("action_diagnose_state").getBooleanExtra("state", true));
        // A positive id shows the engine saved a history record, which is then loaded from the
        // database.
        assertTrue(DiagSession.engine().historyId() > 0);
        VehicleHistoryRecord record = VehicleHistoryDao.getInstance().queryById(DiagSession.engine().historyId());
        assertTrue(record.getVehiclePath().endsWith("/Vehicle/Europe/Demo"));
        // The codes are stored as one comma-separated string in the order they were read, with the
        // count kept separately.
        assertEquals("P0300,P0171,U0100", record.getDtcCodes());
        assertEquals(3, record.getDtcCount());
    }

    /**
     * Scans every broadcast recorded so far and keeps the last one with the given action; for
     * example, a state broadcast of true followed by one of false returns the false one. It fails,
     * naming the action, when none was sent.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        assertNotNull(action, last);
        return last;
    }

    /**
     * Reads a label on a screen; an id that is missing gives NullPointerException and a view that
     * is not a TextView gives ClassCastException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Same as above for a view inside a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
