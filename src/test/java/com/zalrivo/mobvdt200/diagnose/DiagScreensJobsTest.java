/*
 * Walks the demo vehicle through the engine's other screens under Robolectric. For each screen it
 * checks what the screen shows and what reaches the Engine: the log of clicks and opened sections
 * (read with engineGot) and stored values (read with Engine.get). Most tests call startDemo, then
 * openMore to pick a More functions item. Each later step waits in DiagSession.await while
 * s.follow() brings up the screens the engine asks for. The static helpers for tapping, typing,
 * dialogs and fields are shared with DiagScreenRulesTest. serviceFunction and engineHelperCalls
 * build the started activities themselves through followUntil. messageBoxFullScreen starts from a
 * paired VCI device.
 */
package com.zalrivo.mobvdt200.diagnose;

import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.DiagSession;
import com.zalrivo.mobvdt200.MainActivity;
import com.zalrivo.mobvdt200.Purchases;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.TestBackend;
import com.zalrivo.mobvdt200.diagnose.ui.acttest.ActTestActivity;
import com.zalrivo.mobvdt200.diagnose.ui.autoscan.ScanSelectActivity;
import com.zalrivo.mobvdt200.diagnose.ui.input.InputActivity;
import com.zalrivo.mobvdt200.diagnose.ui.list.ListActivity;
import com.zalrivo.mobvdt200.diagnose.ui.messagebox.MessageBoxActivity;
import com.zalrivo.mobvdt200.diagnose.ui.messagebox.MessageBoxDialogActivity;
import com.zalrivo.mobvdt200.VciTestDevice;
import com.zalrivo.mobvdt200.jnilibs.vci.VciForJni;
import com.zalrivo.mobvdt200.diagnose.ui.multiselect.MultiSelectActivity;
import com.zalrivo.mobvdt200.diagnose.ui.picture.PictureActivity;
import com.zalrivo.mobvdt200.diagnose.ui.powerbalance.PowerBalanceActivity;
import com.zalrivo.mobvdt200.diagnose.ui.timeprogress.TimeProgressActivity;
import com.zalrivo.mobvdt200.diagnose.ui.web.WebActivity;
import com.zalrivo.mobvdt200.diagnose.ui.webex.WebExActivity;
import com.zalrivo.mobvdt200.diagnose.net.download.DownloadFileActivity;
import com.zalrivo.mobvdt200.diagservice.ServiceActivity;
import com.zalrivo.mobvdt200.diagservice.ServiceDiagActivity;
import com.zalrivo.mobvdt200.diagnose.ui.menu.MenuActivity;
import com.zalrivo.mobvdt200.diagnose.ui.troublecode.TroubleCodeActivity;
import com.zalrivo.mobvdt200.service.VCIConnectCheckService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

import standin.backend.BackendServer;
import standin.engine.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other engine screens (#17, #22-#30), the service functions (#31) and the engine's helper
 * calls (#33), each from the app's start (a signed-in user who bought the demo car installs it on
 * Home and starts it) in a session of the engine stand-in playing the demo package's content.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagScreensJobsTest {

    private Application app;
    private BackendServer backend;
    private ServiceController<VCIConnectCheckService> vciService;

    @Before
    public void freshInstall() throws Exception {
        backend = TestBackend.get();
        backend.getAppUpdate().setAppVersion("1.01");
        Purchases.refundAll(backend);
        // Buying after refundAll gives every test the same purchases, whatever earlier tests left.
        Purchases.buy(backend, Purchases.VCI_SERIAL, DiagSession.DEMO);
        app = RuntimeEnvironment.getApplication();
        RuntimeEnvironment.setQualifiers("h1600dp");
        // AppScreens.freshInstall returns the controller of the VCI check service it started; it
        // is kept for tearDown.
        vciService = AppScreens.freshInstall();
    }

    @After
    public void tearDown() throws Exception {
        DiagSession.endAll();
        vciService.destroy();
    }

    /** Signed in, Demo installed from Home and started; the vehicle menu is shown. */
    private DiagSession startDemo() throws Exception {
        // Uses the backend set up in freshInstall.
        return startDemo(backend);
    }

    /** Signed in, Demo installed from Home and started; the vehicle menu is shown. */
    static DiagSession startDemo(BackendServer backend) throws Exception {
        MainActivity main = Purchases.signInToHome(backend, "screens@example.com", "secret1");
        // The Demo row is waited for before install, because Home may not list it at once after
        // sign-in.
        DiagSession.await(() -> DiagSession.homeRow(main, "Demo") != null);
        DiagSession.install(main, "Demo");
        DiagSession s = DiagSession.start(main, "Demo");
        // The session is returned only once the vehicle menu is showing.
        s.awaitScreen(MenuActivity.class);
        return s;
    }

    /** From the vehicle menu: More functions, then the item with this caption. */
    static void openMore(DiagSession s, String item) throws Exception {
        MenuActivity menu = s.awaitScreen(MenuActivity.class);
        DiagSession.findText(menu.findViewById(R.id.rv_menu), "More functions").performClick();
        // The wait also needs DiagSession.parked(), so the click lands while the diagnose thread
        // waits for input, not while it is still building the submenu.
        DiagSession.await(() -> {
            s.follow();
            return s.top() instanceof MenuActivity && DiagSession.parked()
                    && DiagSession.findText(s.top().findViewById(R.id.rv_menu), item) != null;
        });
        // The item is looked up again on s.top(), because the top screen is now the submenu, not
        // the menu found at the start.
        DiagSession.findText(s.top().findViewById(R.id.rv_menu), item).performClick();
    }

    static String text(View root, int id) {
        // Assumes the view with this id is a TextView. A missing id ends in a
        // NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity screen, int id) {
        // Searches the whole window through its decor view.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The scan rows' name and value columns, "name=value" each. */
    static String scanRows(ScanSelectActivity scan) {
        ListView list = scan.findViewById(R.id.Quick_Scan_listView01);
        StringBuilder rows = new StringBuilder();
        // Uses the list's child views, so only rows currently laid out are included. The ", "
        // separator goes between rows only, never before the first.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(rows.length() == 0 ? "" : ", ").append(text(row, R.id.Quick_Scan_Content)).append('=')
                    .append(text(row, R.id.Quick_Scan_OKOrNot));
        }
        return rows.toString();
    }

    /** #17: the systems are scanned with progress and a trouble-code count each; pause/resume, show codes and erase reach the engine. */
    @Test
    public void scanSelect() throws Exception {
        DiagSession s = startDemo();
        openMore(s, "Auto scan");
        ScanSelectActivity scan = s.awaitScreen(ScanSelectActivity.class);
        assertEquals("Auto scan", text(scan, R.id.tv_title));
        // Waiting for Engine's count first lets the pause land while the later systems are still
        // unscanned.
        DiagSession.await(() -> scanRows(scan).startsWith("Engine=3 DTC"));
        DiagSession.clickButton(scan, "Pause");
        // The Pause button shows "Continue" once the pause has taken effect.
        DiagSession.await(() -> DiagSession.findText(scan.getWindow().getDecorView(), "Continue") != null);
        String paused = scanRows(scan);
        // After 700 ms of real time the rows must be unchanged.
        Thread.sleep(700);
        assertEquals("the scan stands while paused", paused, scanRows(scan));
        DiagSession.clickButton(scan, "Continue");
        DiagSession.await(() -> {
            s.follow();
            return "100%".equals(text(scan, R.id.Quick_Scan_ProgressText));
        });
        assertEquals("Engine=3 DTC, ABS=OK, Airbag=1 DTC, Transmission=OK", scanRows(scan));

        ListView list = scan.findViewById(R.id.Quick_Scan_listView01);
        // Selects the Airbag row (index 2), which has one code, before Display DTC.
        list.performItemClick(list.getChildAt(2), 2, 2);
        DiagSession.clickButton(scan, "Display DTC");
        TroubleCodeActivity codes = s.awaitScreen(TroubleCodeActivity.class);
        assertEquals("Airbag trouble codes", text(codes, R.id.tv_title));
        DiagSession.clickButton(codes, "Esc");
        // The clicks that follow go to the instance awaitScreen returns here, not to the earlier
        // scan reference.
        ScanSelectActivity again = s.awaitScreen(ScanSelectActivity.class);
        DiagSession.clickButton(again, "Quick erase");
        DiagSession.await(() -> {
            s.follow();
            return "Engine=OK, ABS=OK, Airbag=OK, Transmission=OK".equals(scanRows(again));
        });
        DiagSession.clickButton(again, "Esc");
        s.awaitScreen(MenuActivity.class);
        // "ItemSelect 2" carries the selected row index. "open dtc-srs" is the section that
        // Display DTC opened.
        engineGot("ScanSelect Pause 0", "ScanSelect Resume 0", "ScanSelect ItemSelect 2", "ScanSelect DspDtc 0",
                "open dtc-srs", "ScanSelect Erase 0", "ScanSelect Esc 0");
    }

    /** These clicks (and sections opened) reached the engine, in this order. */
    static void engineGot(String... entries) {
        // Each entry is searched only after the previous match, so the entries must appear in this
        // order, with other entries allowed between them. For example, a log [a, x, b] passes for
        // (a, b) but fails for (b, a).
        java.util.List<String> log = DiagSession.engine().log();
        int at = 0;
        for (String entry : entries) {
            int found = log.subList(at, log.size()).indexOf(entry);
            assertTrue(entry + " in order in " + log, found >= 0);
            at += found + 1;
        }
    }

    /** The first visible view of the screen that shows this text, or null. */
    static View shown(android.app.Activity screen, String text) {
        return DiagSession.findText(screen.getWindow().getDecorView(), text);
    }

    /** A click as a user makes it: the screens ignore a click within a second of the one before (AppUtils.isIntervalElapsed). */
    static void tap(View view) throws InterruptedException {
        // 1050 ms is just over the one-second interval, so back-to-back taps both count. Each tap
        // costs that much real time.
        Thread.sleep(1050);
        view.performClick();
    }

    /** The picture screen's text (the screen indents it). */
    static String pictureText(DiagSession s) {
        // trim removes the indentation the screen adds.
        return text(s.top(), R.id.information).trim();
    }

    /** The window of the dialog shown last (MessageBoxDialogActivity shows the box as a dialog). */
    static View dialog() {
        // Throws a NullPointerException if no dialog has been shown yet.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The message of the note dialog shown last (basewidget MessageDialog), trimmed. */
    static String dialogMessage() {
        // The id comes from the basewidget module's resources, not the app's.
        return ((TextView) dialog().findViewById(com.zalrivo.basewidget.R.id.tv_main_content)).getText().toString().trim();
    }

    /** Follows the screens until this text shows on the top screen. */
    static void awaitText(DiagSession s, String text) throws Exception {
        DiagSession.await(() -> {
            s.follow();
            // The null check covers the moments between activities when no screen is on top.
            return s.top() != null && shown(s.top(), text) != null;
        });
    }

    /** #22 and #23: the actuation test's rows and buttons (a button sets a row's value); the table's columns and a button that opens its section. */
    @Test
    public void actuationTestAndTable() throws Exception {
        DiagSession s = startDemo();
        openMore(s, "Actuation test");
        ActTestActivity test = s.awaitScreen(ActTestActivity.class);
        assertEquals("Fuel pump test", text(test, R.id.tv_title));
        // Before any button, the row shows its name, its unit and the value "Off".
        assertNotNull(shown(test, "Fuel pressure"));
        assertNotNull(shown(test, "kPa"));
        assertNotNull(shown(test, "Off"));
        // Pressing Pump on changes the row's value: "On" appears and "Off" is gone.
        DiagSession.clickButton(test, "Pump on");
        awaitText(s, "On");
        assertNull(shown(s.top(), "Off"));
        DiagSession.clickButton(s.top(), "Esc");
        MenuActivity more = s.awaitScreen(MenuActivity.class);

        // The table is opened from the same More menu that Esc returned to.
        DiagSession.findText(more.findViewById(R.id.rv_menu), "Sensor table").performClick();
        ListActivity table = s.awaitScreen(ListActivity.class);
        assertEquals("Sensor table", text(table, R.id.tv_title));
        // Label, value and unit of two rows are each searched as separate visible texts.
        for (String cell : new String[]{"Brake pad wear", "3.5", "mm", "Tyre pressure FL", "2.3", "bar"}) {
            assertNotNull(cell, shown(table, cell));
        }
        tap(shown(table, "Details"));
        s.awaitScreen(MessageBoxDialogActivity.class);
        assertNotNull(DiagSession.findText(dialog(), "All sensors are within their limits."));
        tap(DiagSession.findText(dialog(), "OK"));
        s.awaitScreen(ListActivity.class);
        DiagSession.clickButton(s.top(), "Esc");
        s.awaitScreen(MenuActivity.class);
        // "List Button 0" followed by "open table-details" shows the table's button opened the
        // details section, and its box answered Ok.
        engineGot("open acttest", "ActTest Button 0", "ActTest Esc 0", "open table", "List Button 0",
                "open table-details", "MessageBox Ok 0", "List Esc 0");
    }

    /** The table's rows keep the list's own colours: dark text on the light row background. */
    @Test
    public void tableRowsReadable() throws Exception {
        DiagSession s = startDemo();
        openMore(s, "Sensor table");
        ListActivity table = s.awaitScreen(ListActivity.class);
        TextView cell = (TextView) shown(table, "Brake pad wear");
        // The cell's background must be a ColorDrawable. Any other drawable fails at the cast,
        // before the colour comparison.
        assertEquals(app.getResources().getColor(R.color.diag_common_list_item_background_color),
                ((android.graphics.drawable.ColorDrawable) cell.getBackground()).getColor());
        assertEquals(app.getResources().getColor(R.color.diag_common_list_item_text_color), cell.getCurrentTextColor());
    }

    /** #26 and #27: several systems picked and confirmed; pictures from the vehicle package with their text, previous and next. */
    @Test
    public void multiSelectAndPictures() throws Exception {
        DiagSession s = startDemo();
        openMore(s, "Select systems");
        MultiSelectActivity pick = s.awaitScreen(MultiSelectActivity.class);
        assertEquals("Select systems", text(pick, R.id.tv_title));
        ListView items = pick.findViewById(R.id.lv_menu);
        assertEquals(4, items.getAdapter().getCount());
        // Only item 2 is clicked, yet the log expects SelItem 0 as well and the value reads
        // "Engine,Airbag". So item 0 is already selected when the screen opens.
        items.getChildAt(2).performClick();
        DiagSession.clickButton(pick, "OK");
        MenuActivity more = s.awaitScreen(MenuActivity.class);
        assertEquals("Engine,Airbag", Engine.get("multiselect.multi"));

        DiagSession.findText(more.findViewById(R.id.rv_menu), "Pictures").performClick();
        PictureActivity picture = s.awaitScreen(PictureActivity.class);
        assertEquals("The diagnostic connector is below the steering column.", pictureText(s));
        assertNotNull(((android.widget.ImageView) picture.findViewById(R.id.carPic)).getDrawable());
        // On the first picture Previous is disabled and Next enabled. On the last picture it is
        // the reverse.
        assertTrue(!shown(picture, "Previous").isEnabled() && shown(picture, "Next").isEnabled());
        DiagSession.clickButton(picture, "Next");
        DiagSession.await(() -> {
            s.follow();
            return "Fuse F12 protects the diagnostic connector.".equals(pictureText(s));
        });
        assertTrue(shown(s.top(), "Previous").isEnabled() && !shown(s.top(), "Next").isEnabled());
        DiagSession.clickButton(s.top(), "Previous");
        DiagSession.await(() -> {
            s.follow();
            return "The diagnostic connector is below the steering column.".equals(pictureText(s));
        });
        DiagSession.clickButton(s.top(), "Esc");
        s.awaitScreen(MenuActivity.class);
        // The Previous click reaches the engine as "Picture Last".
        engineGot("MultiSelect SelItem 0", "MultiSelect SelItem 2", "MultiSelect Ok 0", "open pictures",
                "Picture Next 0", "Picture Last 0", "Picture Esc 0");
    }

    /** #28 and #29: a bar per cylinder with its value; the timed step counts down while its bar fills, then OK ends it. */
    @Test
    public void powerBalanceAndTimedStep() throws Exception {
        DiagSession s = startDemo();
        openMore(s, "Power balance");
        PowerBalanceActivity balance = s.awaitScreen(PowerBalanceActivity.class);
        assertEquals("Cylinder power balance", text(balance, R.id.tv_title));
        // Waits for the third cylinder's label, then expects four bars in the progresses
        // container.
        awaitText(s, "Cylinder 3");
        assertEquals(4, ((android.view.ViewGroup) balance.findViewById(R.id.progresses)).getChildCount());
        DiagSession.clickButton(balance, "Esc");
        MenuActivity more = s.awaitScreen(MenuActivity.class);

        DiagSession.findText(more.findViewById(R.id.rv_menu), "Timed step").performClick();
        TimeProgressActivity step = s.awaitScreen(TimeProgressActivity.class);
        assertEquals("Idle relearn", text(step, R.id.tv_title));
        assertNotNull(shown(step, "Keep the engine idling."));
        android.widget.ProgressBar bar = step.findViewById(R.id.time_progress_bar);
        java.util.List<Integer> seen = new java.util.ArrayList<>();
        java.util.List<String> counted = new java.util.ArrayList<>();
        // Samples the bar and the seconds text on every poll, until OK shows and is enabled, which
        // ends the step.
        DiagSession.await(() -> {
            s.follow();
            seen.add(bar.getProgress());
            counted.add(text(step, R.id.maxText));
            return shown(step, "OK") != null && shown(step, "OK").isEnabled();
        });
        // the bar only climbs, and is full when the step is over
        for (int i = 1; i < seen.size(); i++) {
            assertTrue(seen.toString(), seen.get(i) >= seen.get(i - 1));
        }
        assertEquals(100, bar.getProgress());
        // the seconds left count down from the step's length while the bar fills
        assertEquals("3S", counted.get(0));
        // The "S" suffix is stripped before parsing. At least one later sample must be below 3.
        assertTrue(counted.toString(), counted.stream().anyMatch(left -> Integer.parseInt(left.replace("S", "")) < 3));
        DiagSession.clickButton(step, "OK");
        s.awaitScreen(MenuActivity.class);
        // The step's end reaches the engine as "TimeProgress Ok 0".
        engineGot("open balance", "PowerBalance Esc 0", "open timed", "TimeProgress Ok 0");
    }

    /** The EditTexts of the screen, in order. */
    static java.util.List<android.widget.EditText> edits(View root) {
        // The search is depth-first, so fields come in layout order. isShown also needs every
        // ancestor to be visible, so fields on hidden branches are skipped.
        java.util.List<android.widget.EditText> out = new java.util.ArrayList<>();
        if (root instanceof android.widget.EditText && root.isShown()) {
            out.add((android.widget.EditText) root);
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                out.addAll(edits(((android.view.ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** Touches the field as a finger does (down, up): the screen opens its own keyboard for it. */
    static void touch(View field) {
        long now = android.os.SystemClock.uptimeMillis();
        // Both events share the down time. The up event is 50 ms later, at point (1, 1) inside the
        // field, with no meta state.
        field.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The app's own keyboard shown last (a KeyboardView in a popup window). */
    static android.inputmethodservice.KeyboardView keyboard() {
        // Takes the application's latest popup window and fails unless it is showing.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("the keyboard is up", popup != null && popup.isShowing());
        return popup.getContentView().findViewById(R.id.keyboard_view);
    }

    /** Presses the keys with these labels on the keyboard, as a finger does. */
    static void press(android.inputmethodservice.KeyboardView keyboard, String... labels) throws Exception {
        // KeyboardView has no public getter for its listener, so the protected
        // getOnKeyboardActionListener is called through reflection.
        java.lang.reflect.Method listener = android.inputmethodservice.KeyboardView.class
                .getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        android.inputmethodservice.KeyboardView.OnKeyboardActionListener keys =
                (android.inputmethodservice.KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard);
        for (String label : labels) {
            android.inputmethodservice.Keyboard.Key found = null;
            // Labels are compared by content. If several keys share a label, the last one found is
            // used.
            for (android.inputmethodservice.Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
                if (key.label != null && label.contentEquals(key.label)) {
                    found = key;
                }
            }
            assertNotNull("key " + label, found);
            // Sends the key's first code, together with its full code array, to the listener.
            keys.onKey(found.codes[0], found.codes);
        }
    }

    /** #24: values typed with the app's own keyboard and with the system keyboard; OK hands the texts to the engine, an empty required field is refused. */
    @Test
    public void enterValues() throws Exception {
        DiagSession s = startDemo();
        openMore(s, "Enter values");
        InputActivity input = s.awaitScreen(InputActivity.class);
        assertEquals("Enter values", text(input, R.id.tv_title));
        // The leading space is part of the label text the screen shows.
        assertNotNull(shown(input, " Odometer (km)"));
        java.util.List<android.widget.EditText> fields = edits(input.getWindow().getDecorView());
        assertEquals(2, fields.size());
        touch(fields.get(0));
        // The digits mask drops "A", leaving "12345".
        press(keyboard(), "1", "2", "A", "3", "4", "5");
        assertEquals("the mask takes digits only", "12345", fields.get(0).getText().toString());
        // DEL removes the last digit. OK here is a key on the app's keyboard, not the screen's OK
        // button.
        press(keyboard(), "DEL", "OK");
        assertEquals("1234", fields.get(0).getText().toString());

        tap(shown(input, "OK"));
        assertEquals("the empty code is refused", "Please fill in: 2", dialogMessage());
        DiagSession.findText(dialog(), "OK").performClick();
        // After the note closes, the thread is parked again: the refused OK did not hand the
        // values on.
        assertTrue(DiagSession.parked());
        touch(fields.get(1));
        press(keyboard(), "w", "s", "1", "2");
        assertEquals("WS12", fields.get(1).getText().toString());
        tap(shown(input, "OK"));
        MenuActivity more = s.awaitScreen(MenuActivity.class);
        assertEquals("1234", Engine.get("input.input.0"));
        assertEquals("WS12", Engine.get("input.input.1"));

        DiagSession.findText(more.findViewById(R.id.rv_menu), "Enter a note").performClick();
        InputActivity note = s.awaitScreen(InputActivity.class);
        android.widget.EditText text = edits(note.getWindow().getDecorView()).get(0);
        // setText takes the place of the system keyboard. This field keeps commas, spaces and
        // mixed case as typed.
        text.setText("Brakes squeal, 2x");
        tap(shown(note, "OK"));
        s.awaitScreen(MenuActivity.class);
        assertEquals("Brakes squeal, 2x", Engine.get("input.input-note.0"));
        // Each "Input EditFinish" entry carries the field index and its text. The note's text is
        // checked through Engine.get above instead.
        engineGot("open input", "Input EditFinish 0 1234", "Input EditFinish 1 WS12", "Input Ok 0", "open input-note",
                "Input Ok 0");
    }

    /** The page's script calls ZalrivoJniCall.SetParam(name, value), the object the screen hands to its WebView. */
    static void callPage(Object javascriptInterface, String name, String value) throws Exception {
        // getMethod finds public methods only. The annotation check confirms the method is one a
        // page script can call, because WebView exposes only methods marked @JavascriptInterface.
        java.lang.reflect.Method setParam = javascriptInterface.getClass().getMethod("SetParam", String.class, String.class);
        assertNotNull(setParam.getAnnotation(android.webkit.JavascriptInterface.class));
        // setAccessible lets the call succeed even when the object's class itself is not public.
        setParam.setAccessible(true);
        setParam.invoke(javascriptInterface, name, value);
    }

    /** Opens an item of the Messages submenu (from the More functions menu). */
    static void openMessage(DiagSession s, String item) throws Exception {
        // Works like openMore without the first click. It waits for a parked menu that lists the
        // item, so it also works once a box has closed back to the submenu.
        DiagSession.await(() -> {
            s.follow();
            return s.top() instanceof MenuActivity && DiagSession.parked()
                    && DiagSession.findText(s.top().findViewById(R.id.rv_menu), item) != null;
        });
        DiagSession.findText(s.top().findViewById(R.id.rv_menu), item).performClick();
    }

    /** Waits until the dialog shown last shows this text. */
    static void awaitDialogText(DiagSession s, String text) throws Exception {
        DiagSession.await(() -> {
            // s may be null, as in serviceFunction, where followUntil builds the screens instead.
            if (s != null) {
                s.follow();
            }
            return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                    && DiagSession.findText(dialog(), text) != null;
        });
    }

    /** #25: message boxes in the dialog form: Yes/No then OK/Cancel, a busy box, a progress box, an auto-closing box and the mini box; each answer reaches the engine. */
    @Test
    public void messageBoxes() throws Exception {
        DiagSession s = startDemo();
        openMore(s, "Messages");
        openMessage(s, "Confirm (dialog)");
        s.awaitScreen(MessageBoxDialogActivity.class);
        awaitDialogText(s, "Switch the ignition on. Continue?");
        assertNotNull(DiagSession.findText(dialog(), "Confirm"));
        assertNotNull(DiagSession.findText(dialog(), "No"));
        // Yes opens the next box, which shows OK, but Cancel is tapped there and logged as
        // "MessageBox Cancel 0".
        tap(DiagSession.findText(dialog(), "Yes"));
        awaitDialogText(s, "The ignition is on.");
        assertNotNull(DiagSession.findText(dialog(), "OK"));
        tap(DiagSession.findText(dialog(), "Cancel"));

        // The busy, progress and auto boxes get no answer here. Each following item is opened once
        // openMessage finds the parked menu again.
        openMessage(s, "Please wait");
        awaitDialogText(s, "Reading the control units...");
        View busy = dialog().findViewById(R.id.pb_waiting_progress);
        assertEquals(View.VISIBLE, busy.getVisibility());
        openMessage(s, "Progress");
        awaitDialogText(s, "50%");
        openMessage(s, "Auto close");
        // The auto box closes itself, and the engine logs "MessageBox Timer 0" for it.
        awaitDialogText(s, "This message closes by itself.");
        openMessage(s, "Mini box");
        awaitDialogText(s, "A small message box.");
        tap(DiagSession.findText(dialog(), "OK"));
        s.awaitScreen(MenuActivity.class);
        engineGot("open msg-confirm", "MessageBox Yes 0", "open msg-ok", "MessageBox Cancel 0", "open msg-busy",
                "open msg-progress", "open msg-auto", "MessageBox Timer 0", "open msg-mini", "MessageBox Ok 0");
    }

    /** #30: a page of the vehicle package (file:///) in WebActivity hands a parameter back and a button ends it; WebExActivity's page answers and closes. */
    @Test
    public void webPages() throws Exception {
        DiagSession s = startDemo();
        openMore(s, "Web page");
        WebActivity web = s.awaitScreen(WebActivity.class);
        assertEquals("Wiring guide", text(web, R.id.tv_title));
        android.webkit.WebView view = web.findViewById(R.id.maxi_webview);
        // The page loads asynchronously, so the URL is awaited before it is read.
        DiagSession.await(() -> shadowOf(view).getLastLoadedUrl() != null);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///") && url.endsWith("/DiagApScan/Vehicle/Europe/Demo/guide.html"));
        assertTrue(new File(url.substring("file://".length()).replaceAll("^/+", "/")).isFile());
        // The page's object is looked up under the name the screen registered on the WebView.
        Object page = shadowOf(view).getJavascriptInterface("ZalrivoJniCall");
        callPage(page, "connector", "checked");
        tap(shown(web, "Done"));
        MenuActivity more = s.awaitScreen(MenuActivity.class);
        // The parameter is kept under "web.connector", and the Done button ended the screen.
        assertEquals("checked", Engine.get("web.connector"));

        DiagSession.findText(more.findViewById(R.id.rv_menu), "Web page with answer").performClick();
        WebExActivity webEx = s.awaitScreen(WebExActivity.class);
        android.webkit.WebView exView = webEx.findViewById(R.id.maxi_webview);
        DiagSession.await(() -> shadowOf(exView).getLastLoadedUrl() != null);
        assertTrue(shadowOf(exView).getLastLoadedUrl().endsWith("/DiagApScan/Vehicle/Europe/Demo/choose.html"));
        Object exPage = shadowOf(exView).getJavascriptInterface("ZalrivoJniCall");
        // Setting the parameter alone closes WebExActivity: no button is pressed before the menu
        // returns.
        callPage(exPage, "test", "injector");
        s.awaitScreen(MenuActivity.class);
        assertEquals("injector", Engine.get("webex.test"));
        engineGot("open web", "Web SetParam 0", "Web Button 0", "open webex", "WebEx SetParam 0");
    }

    /** The row of the RecyclerView that shows this text. */
    static View recyclerRow(android.support.v7.widget.RecyclerView list, String text) {
        // Only attached child rows are searched. A missing row fails with an AssertionError rather
        // than returning null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (DiagSession.findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Builds each activity the app started (as the launcher would) until the diagnose thread is
     * parked and a message box shows; intents without a component (system viewers) are kept in others.
     */
    static void followUntil(java.util.List<android.app.Activity> built, java.util.List<android.content.Intent> others,
                                    java.util.concurrent.Callable<Boolean> done) throws Exception {
        DiagSession.await(() -> {
            android.content.Intent next;
            // Every started intent is taken on each poll before done is checked, so activities
            // started in one burst are all built. setup() takes each one through its start-up
            // lifecycle.
            while ((next = AppScreens.nextStarted(RuntimeEnvironment.getApplication())) != null) {
                // An intent without a component names no activity class to build, so it is kept
                // for the caller's checks.
                if (next.getComponent() == null) {
                    others.add(next);
                } else {
                    built.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(android.app.Activity.class), next).setup().get());
                }
            }
            return done.call();
        });
    }

    /** #31: Home, service: the grid lists the functions of the installed service software; a function lists its cars; the session runs with that function's id and is kept on history's Service tab. */
    @Test
    public void serviceFunction() throws Exception {
        MainActivity main = Purchases.signInToHome(backend, "screens@example.com", "secret1");
        DiagSession.await(() -> DiagSession.homeRow(main, "Demo") != null);
        DiagSession.install(main, "Demo");
        main.findViewById(R.id.ib_item_service).performClick();
        // The service button only starts an intent; AppScreens.open builds the activity from it.
        ServiceActivity service = (ServiceActivity) AppScreens.open(AppScreens.nextStarted(app));
        android.support.v7.widget.RecyclerView grid = service.findViewById(R.id.rv_service);
        // The grid is filled asynchronously, with three functions expected.
        DiagSession.await(() -> grid.getChildCount() == 3);
        assertNotNull(recyclerRow(grid, "Oil reset"));
        assertNotNull(recyclerRow(grid, "Battery management"));
        recyclerRow(grid, "Electronic parking brake").performClick();
        ServiceDiagActivity cars = (ServiceDiagActivity) AppScreens.open(AppScreens.nextStarted(app));
        assertEquals("Electronic parking brake", text(cars, R.id.tv_title));
        android.support.v7.widget.RecyclerView carList = cars.findViewById(R.id.rv_service);
        DiagSession.await(() -> carList.getChildCount() == 1);
        recyclerRow(carList, "Demo").performClick();

        java.util.List<android.app.Activity> built = new java.util.ArrayList<>();
        // Waits until the last activity built is the dialog message box and the diagnose thread is
        // parked.
        followUntil(built, new java.util.ArrayList<>(), () -> DiagSession.parked()
                && built.get(built.size() - 1) instanceof MessageBoxDialogActivity);
        // The session ran with function id 1 and the demo's folder under the service tree, not the
        // vehicle tree.
        assertEquals("1", Engine.get("serviceFunctionId"));
        assertTrue(Engine.get("vehicleFolder"), Engine.get("vehicleFolder").endsWith("/DiagApScan/service/Europe/Demo"));
        awaitDialogText(null, "The brake pistons are retracted. Replace the pads, then confirm.");
        tap(DiagSession.findText(dialog(), "OK"));
        // Runs until the engine thread is gone, which ends the session.
        followUntil(built, new java.util.ArrayList<>(), () -> DiagSession.engineThread() == null);
        engineGot("open functions", "open epb", "MessageBox Ok 0");

        // #35: Home → history: the service session's record is listed on the Service tab, not on Diagnose
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        main.findViewById(R.id.ib_item_history).performClick();
        android.app.Activity history = AppScreens.open(AppScreens.nextStarted(app));
        android.widget.ExpandableListView records = history.findViewById(R.id.expandableListView_diag);
        // The Service tab must show the list with exactly one record row. The Diagnose tab must
        // hide it.
        history.findViewById(R.id.tv_serv).performClick();
        DiagSession.await(() -> records.getVisibility() == View.VISIBLE && historyRows(records) == 1);
        history.findViewById(R.id.tv_diag).performClick();
        DiagSession.await(() -> records.getVisibility() == View.GONE);
    }

    /** The file dialog showing this folder, or null. */
    private static android.app.AlertDialog fileDialog(File folder) {
        // The dialog is matched on the folder path it shows, which tells the dialog for one folder
        // apart from the next.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog instanceof android.app.AlertDialog && dialog.isShowing()
                && DiagSession.findText(dialog.getWindow().getDecorView(), folder.getAbsolutePath()) != null
                ? (android.app.AlertDialog) dialog : null;
    }

    private static int historyRows(android.widget.ExpandableListView list) {
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only child rows (id rl_child) are counted; group headers are skipped.
            rows += list.getChildAt(i).getId() == R.id.rl_child ? 1 : 0;
        }
        return rows;
    }

    /** #33: the engine asks network, Wi-Fi and Bluetooth state, unzips and deletes, opens a PDF and a web address, asks the licence status, downloads a file and asks for a file to open and one to save: each answer comes from the app. */
    @Test
    public void engineHelperCalls() throws Exception {
        ((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setWifiEnabled(false);
        // Wi-Fi is turned off and Bluetooth on, so the engine's two answers differ ("false" and
        // "true").
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the device's storage has room for a download (the download screen checks it first)
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 900000, 900000);
        DiagSession s = startDemo();
        openMore(s, "Helper calls");
        java.util.List<android.content.Intent> viewers = new java.util.ArrayList<>();
        // the engine's file dialogs (1003): the user picks the vehicle's PDF, then keeps the proposed name
        File vehicle = new File(Engine.get("vehicleFolder"));
        followUntil(s.screens, viewers, () -> fileDialog(vehicle) != null);
        // Picks the first entry of the vehicle folder's dialog, which the assertion below expects
        // to be manual.pdf.
        shadowOf(fileDialog(vehicle)).clickOnItem(0);
        File temp = new File(Engine.get("scanPath"), "temp");
        followUntil(s.screens, viewers, () -> fileDialog(temp) != null);
        // The positive button accepts the name the save dialog proposes in the temp folder.
        fileDialog(temp).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs until the answers list opens. Viewer intents started on the way are collected in
        // viewers.
        followUntil(s.screens, viewers, () -> s.top() instanceof ListActivity);
        ListActivity answers = s.awaitScreen(ListActivity.class);
        assertEquals(new File(vehicle, "manual.pdf").getPath(), Engine.get("helper.OpenFileWithDialog"));
        assertEquals(new File(temp, "readings.txt").getPath(), Engine.get("helper.SaveFileWithDialog"));
        boolean downloadScreen = false;
        // The download screen is searched among all activities built during the session, not just
        // the top one.
        for (android.app.Activity screen : s.screens) {
            downloadScreen |= screen instanceof DownloadFileActivity;
        }
        assertTrue("the download ran on the download screen", downloadScreen);
        assertEquals("Engine helper calls", text(answers, R.id.tv_title));
        assertEquals("true", Engine.get("helper.IsNetworkAvailable"));
        assertEquals("false", Engine.get("helper.IsWifiEnable"));
        assertEquals("true", Engine.get("helper.IsBlueToothEnable"));
        assertEquals("true", Engine.get("helper.Unzip"));
        assertEquals("the zip's folder was unpacked", "1", Engine.get("helper.unzipped"));
        assertEquals("true", Engine.get("helper.DelFolder"));
        // The folder DelFolder removed must be gone from temp.
        assertTrue(!new File(temp, "help").exists());
        assertEquals("1", Engine.get("helper.GetCurUserLicenceStatus"));
        assertEquals("true", Engine.get("helper.RpcDownLoadFiles"));
        // The downloaded file must exist with content, since length() is 0 for a missing file.
        assertTrue(new File(temp, "demo.png").length() > 0);
        android.content.Intent pdf = null;
        android.content.Intent browser = null;
        // Intents are told apart by PDF type or by a view action on an https address. A later
        // match replaces an earlier one.
        for (android.content.Intent intent : viewers) {
            if ("application/pdf".equals(intent.getType())) {
                pdf = intent;
            } else if (android.content.Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null
                    && intent.getData().toString().startsWith("https:")) {
                browser = intent;
            }
        }
        assertNotNull("a browser was asked for: " + viewers, browser);
        assertEquals("https://www.example.com/demo/manual", browser.getData().toString());
        assertNotNull("a PDF viewer was asked for: " + viewers, pdf);
        // The PDF viewer gets the manual from the demo vehicle's folder.
        assertTrue(pdf.getData().getPath().endsWith("/DiagApScan/Vehicle/Europe/Demo/manual.pdf"));
        assertNotNull(shown(answers, "GetCurUserLicenceStatus"));
        DiagSession.clickButton(answers, "Esc");
        s.awaitScreen(MenuActivity.class);
    }

    /** #25, the full-screen form: a Benz car's message boxes (Entry.isUseMiniMsgBox false) fill the screen; Yes then OK reach the engine. */
    @Test
    public void messageBoxFullScreen() throws Exception {
        // Starts from a paired test VCI device and Home with a serial, instead of the bought demo
        // that startDemo uses.
        VciTestDevice.paired();
        MainActivity main = DiagSession.home(DiagSession.DEMO, "and202001150930000031c20004");
        DiagSession.await(() -> DiagSession.homeRow(main, "Benz") != null);
        DiagSession.install(main, "Benz");
        // Waits for the VCI connection before starting the car.
        DiagSession.await(VciForJni::isVciConnected);
        DiagSession s = DiagSession.start(main, "Benz");
        MenuActivity menu = s.awaitScreen(MenuActivity.class);
        DiagSession.findText(menu.findViewById(R.id.rv_menu), "Key programming").performClick();
        // The box fills the whole screen as MessageBoxActivity, not the dialog form.
        MessageBoxActivity box = s.awaitScreen(MessageBoxActivity.class);
        awaitText(s, "Insert the new key into the ignition lock. Continue?");
        assertEquals("Key programming", text(box, R.id.tv_title));
        assertNotNull(shown(box, "No"));
        tap(shown(box, "Yes"));
        awaitText(s, "The key was programmed.");
        tap(shown(s.top(), "OK"));
        s.awaitScreen(MenuActivity.class);
        // Yes leads to the "key-done" section, whose box answers Ok.
        engineGot("open key", "MessageBox Yes 0", "open key-done", "MessageBox Ok 0");
    }
}
