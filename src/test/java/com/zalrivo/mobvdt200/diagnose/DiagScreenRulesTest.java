/*
 * Drives the demo vehicle's input screen, message box and auto scan screen under Robolectric. It
 * checks their rules against what reaches the Engine's log and values. Before each test,
 * freshInstall refunds earlier purchases, buys the demo for the VCI serial, sets a screen height
 * qualifier and installs the app afresh. After each test, tearDown ends all sessions and destroys
 * the VCI check service. Navigation and view helpers are statically imported from
 * DiagScreensJobsTest, so screens are reached the same way in both classes: startDemo, openMore,
 * then awaitScreen.
 */
package com.zalrivo.mobvdt200.diagnose;

import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.DiagSession;
import com.zalrivo.mobvdt200.Purchases;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.TestBackend;
import com.zalrivo.mobvdt200.diagnose.ui.autoscan.ScanSelectActivity;
import com.zalrivo.mobvdt200.diagnose.ui.input.InputActivity;
import com.zalrivo.mobvdt200.diagnose.ui.menu.MenuActivity;
import com.zalrivo.mobvdt200.diagnose.ui.messagebox.MessageBoxDialogActivity;
import com.zalrivo.mobvdt200.service.VCIConnectCheckService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import standin.backend.BackendServer;
import standin.engine.Engine;

import static com.zalrivo.mobvdt200.diagnose.DiagScreensJobsTest.dialog;
import static com.zalrivo.mobvdt200.diagnose.DiagScreensJobsTest.dialogMessage;
import static com.zalrivo.mobvdt200.diagnose.DiagScreensJobsTest.edits;
import static com.zalrivo.mobvdt200.diagnose.DiagScreensJobsTest.keyboard;
import static com.zalrivo.mobvdt200.diagnose.DiagScreensJobsTest.press;
import static com.zalrivo.mobvdt200.diagnose.DiagScreensJobsTest.shown;
import static com.zalrivo.mobvdt200.diagnose.DiagScreensJobsTest.tap;
import static com.zalrivo.mobvdt200.diagnose.DiagScreensJobsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules the engine screens rest on, in sessions of the engine stand-in: the input screen's masks,
 * minimum, maximum and required fields; the message box's button flags (nType) and the answer each
 * button gives; the scan screen's progress, trouble-code marking and when its buttons work.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagScreenRulesTest {

    private Application app;
    private BackendServer backend;
    /**
     * Held so tearDown can destroy the service that freshInstall started.
     */
    private ServiceController<VCIConnectCheckService> vciService;

    @Before
    public void freshInstall() throws Exception {
        backend = TestBackend.get();
        backend.getAppUpdate().setAppVersion("1.01");
        // Refunding before buying means each test starts with the demo as its purchase, whatever
        // an earlier test bought.
        Purchases.refundAll(backend);
        Purchases.buy(backend, Purchases.VCI_SERIAL, DiagSession.DEMO);
        app = RuntimeEnvironment.getApplication();
        // Sets a 1600dp screen height qualifier before any screen is built.
        RuntimeEnvironment.setQualifiers("h1600dp");
        vciService = AppScreens.freshInstall();
    }

    @After
    public void tearDown() throws Exception {
        DiagSession.endAll();
        vciService.destroy();
    }

    /** Presses OK; the screen refuses with this message (the engine gets nothing) or, with null, hands the values on. */
    private static void ok(InputActivity input, String refusal) throws Exception {
        tap(shown(input, "OK"));
        // After a refusal the note's own OK is clicked. The log check looks for "Input Ok 0"
        // anywhere in the session's log, so it only proves something while no OK has been accepted
        // earlier in that session.
        if (refusal != null) {
            assertEquals(refusal, dialogMessage());
            DiagSession.findText(dialog(), "OK").performClick();
            assertFalse(DiagSession.engine().log().contains("Input Ok 0"));
        }
    }

    /** Odometer: mask 000000 (digits, at most six), 100 to 500000; workshop code: mask AAAAAA (letters and digits, upper case), required. */
    @Test
    public void inputMasksAndRanges() throws Exception {
        DiagSession s = DiagScreensJobsTest.startDemo(backend);
        DiagScreensJobsTest.openMore(s, "Enter values");
        InputActivity input = s.awaitScreen(InputActivity.class);
        List<EditText> fields = edits(input.getWindow().getDecorView());
        // The fields come in layout order: odometer first, workshop code second.
        EditText odometer = fields.get(0);
        EditText code = fields.get(1);

        touch(odometer);
        // The digits mask drops B, so the keys 4, B, 2 leave "42".
        press(keyboard(), "4", "B", "2");
        assertEquals("42", odometer.getText().toString());
        touch(code);
        // Lower-case letters are upper-cased and digits are kept, so a, 1, b becomes "A1B".
        press(keyboard(), "a", "1", "b");
        assertEquals("A1B", code.getText().toString());
        // 42 is below the minimum of 100, so field 1 is named. The refusal numbers fields from
        // one.
        ok(input, "Value below the minimum: 1");

        odometer.setText("");
        touch(odometer);
        // The seventh key is refused once six digits are present, leaving 600000. That is above
        // the maximum of 500000.
        press(keyboard(), "6", "0", "0", "0", "0", "0", "1");
        assertEquals("at most six digits", "600000", odometer.getText().toString());
        ok(input, "Value above the maximum: 1");

        // 500000 passes because the maximum is inclusive. Only the emptied code is reported, as
        // field 2.
        odometer.setText("500000");
        code.setText("");
        ok(input, "Please fill in: 2");
        odometer.setText("1x2");
        assertEquals("a typed text outside the mask is refused whole", "", odometer.getText().toString());
        // With both fields empty, both are listed, joined by a comma.
        ok(input, "Please fill in: 1,2");

        // 100 is accepted as the inclusive minimum.
        odometer.setText("100");
        // The hyphen is outside the mask, so the whole text is refused. "ws1" is then accepted and
        // upper-cased.
        code.setText("ws-1");
        assertEquals("", code.getText().toString());
        code.setText("ws1");
        assertEquals("WS1", code.getText().toString());
        // Once accepted, the screen returns to the menu and the engine holds both texts under
        // "input.input.0" and "input.input.1".
        ok(input, null);
        s.awaitScreen(MenuActivity.class);
        assertEquals("100", Engine.get("input.input.0"));
        assertEquals("WS1", Engine.get("input.input.1"));
    }

    /** nType selects the static buttons (flags 1 Yes, 2 No, 4 OK, 8 Cancel, 16 Start, 32 Esc; 0x200 is ignored); each answers with its own click. */
    @Test
    public void messageBoxButtonCodes() throws Exception {
        // Each row gives the nType, the captions expected to show and the button to tap. Combined
        // types are sums of the flags: 3 = 1 + 2 shows Yes and No, 12 = 4 + 8, 48 = 16 + 32. 516 =
        // 512 + 4 shows only OK.
        Object[][] cases = {
                {1, "Yes", "Yes"}, {2, "No", "No"}, {3, "Yes,No", "No"}, {4, "OK", "Ok"}, {8, "Cancel", "Cancel"},
                {12, "OK,Cancel", "Ok"}, {16, "Start", "Start"}, {32, "Esc", "Esc"}, {48, "Start,Esc", "Start"},
                {516, "OK", "Ok"},
        };
        // Every box is searched for all six captions, so any button that shows but is not expected
        // makes the set comparison fail.
        List<String> captions = Arrays.asList("Yes", "No", "OK", "Cancel", "Start", "Esc");
        DiagSession s = DiagScreensJobsTest.startDemo(backend);
        DiagScreensJobsTest.openMore(s, "Messages");
        DiagScreensJobsTest.openMessage(s, "Button types");
        List<String> answers = new ArrayList<>();
        for (Object[] c : cases) {
            // Each case opens its own "Type n" item. Waiting for the "nType=n" text makes sure the
            // new box is the one checked, not the one before it.
            DiagScreensJobsTest.openMessage(s, "Type " + c[0]);
            s.awaitScreen(MessageBoxDialogActivity.class);
            DiagScreensJobsTest.awaitDialogText(s, "nType=" + c[0]);
            Set<String> shownCaptions = new LinkedHashSet<>();
            for (String caption : captions) {
                View button = DiagSession.findText(dialog(), caption);
                if (button != null) {
                    shownCaptions.add(caption);
                }
            }
            // Set equality ignores the order in which the captions were found.
            assertEquals("nType " + c[0], new LinkedHashSet<>(Arrays.asList(((String) c[1]).split(","))), shownCaptions);
            String click = (String) c[2];
            // The log spells the answer "Ok" while the button reads "OK", so the caption is mapped
            // back before the search.
            tap(DiagSession.findText(dialog(), "Ok".equals(click) ? "OK" : click));
            // The wait ends once this case's section has opened and the newest log entry is a
            // MessageBox answer. That way the answer recorded belongs to this box.
            DiagSession.await(() -> {
                s.follow();
                return DiagSession.engine().log().contains("open type-" + c[0])
                        && DiagSession.engine().log().get(DiagSession.engine().log().size() - 1).startsWith("MessageBox");
            });
            List<String> log = DiagSession.engine().log();
            answers.add(c[0] + "=" + log.get(log.size() - 1));
        }
        // For combined types the tapped button decides the answer: 3 answers No, 12 answers Ok and
        // 48 answers Start.
        assertEquals("[1=MessageBox Yes 0, 2=MessageBox No 0, 3=MessageBox No 0, 4=MessageBox Ok 0, 8=MessageBox Cancel 0, "
                + "12=MessageBox Ok 0, 16=MessageBox Start 0, 32=MessageBox Esc 0, 48=MessageBox Start 0, "
                + "516=MessageBox Ok 0]", answers.toString());
    }

    /** Progress is the scanned share of the systems in whole percent; rows with codes are red; Display DTC and erase work only once the scan stands, for a row with codes. */
    @Test
    public void scanCountsAndButtons() throws Exception {
        DiagSession s = DiagScreensJobsTest.startDemo(backend);
        DiagScreensJobsTest.openMore(s, "Auto scan");
        ScanSelectActivity scan = s.awaitScreen(ScanSelectActivity.class);
        TextView progress = scan.findViewById(R.id.Quick_Scan_ProgressText);
        Set<String> seen = new LinkedHashSet<>();
        // Every poll records the percentage shown. Until it reads 100%, both buttons must stay
        // disabled.
        DiagSession.await(() -> {
            s.follow();
            seen.add(progress.getText().toString());
            if (!"100%".equals(progress.getText().toString())) {
                assertFalse("no codes to show while scanning", shown(scan, "Display DTC").isEnabled());
                assertFalse("nothing to erase while scanning", shown(scan, "Quick erase").isEnabled());
            }
            return "100%".equals(progress.getText().toString());
        });
        // Four systems give steps of 25%, so any other text fails. At least three distinct values
        // must have been seen, so the progress showed a step between 0% and 100%.
        assertTrue(seen.toString(), Arrays.asList("0%", "25%", "50%", "75%", "100%").containsAll(seen));
        assertTrue(seen.toString(), seen.size() >= 3);

        ListView list = scan.findViewById(R.id.Quick_Scan_listView01);
        // Rows 0 and 2 (Engine and Airbag, the rows with codes in scanSelect's result) must be
        // red. Rows 1 and 3 must not be.
        int[] colours = new int[4];
        for (int i = 0; i < 4; i++) {
            colours[i] = ((TextView) list.getChildAt(i).findViewById(R.id.Quick_Scan_OKOrNot)).getCurrentTextColor();
        }
        assertEquals(Color.RED, colours[0]);
        assertTrue(colours[1] != Color.RED);
        assertEquals(Color.RED, colours[2]);
        assertTrue(colours[3] != Color.RED);
        // Erase is enabled once the scan stands with codes in some row, before any row is
        // selected.
        assertTrue(shown(scan, "Quick erase").isEnabled());

        // Selecting ABS, a row without codes, disables Display DTC. Selecting Engine, which has
        // codes, enables it again.
        list.performItemClick(list.getChildAt(1), 1, 1);
        DiagSession.await(() -> {
            s.follow();
            return !shown(scan, "Display DTC").isEnabled();
        });
        list.performItemClick(list.getChildAt(0), 0, 0);
        DiagSession.await(() -> {
            s.follow();
            return shown(scan, "Display DTC").isEnabled();
        });
        DiagSession.clickButton(scan, "Quick erase");
        DiagSession.await(() -> {
            s.follow();
            return "Engine=OK, ABS=OK, Airbag=OK, Transmission=OK".equals(DiagScreensJobsTest.scanRows(scan));
        });
        // With no codes left after the erase, both buttons end disabled.
        DiagSession.await(() -> {
            s.follow();
            return !shown(scan, "Quick erase").isEnabled() && !shown(scan, "Display DTC").isEnabled();
        });
    }
}
