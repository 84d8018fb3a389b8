/*
 * Exercises the PDF report flow two ways: through a Demo diagnosis session whose screens' PDF
 * button leads to the save screen, and by sending EntryActivity intents with report extras
 * directly. setUp gives each test a fresh install, and tearDown ends the diagnosis sessions and
 * destroys the VCI check service. Screens are followed with DiagSession.follow and polled until
 * the wanted one is on top. Saved reports are checked by extracting the text of the files under
 * Constants.pdfDir, unsaved ones from Constants.tempPdfFile.
 */
package com.zalrivo.mobvdt200.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.DiagSession;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.TestBackend;
import com.zalrivo.mobvdt200.diagnose.ui.acttest.ActTestActivity;
import com.zalrivo.mobvdt200.diagnose.ui.autoscan.ScanSelectActivity;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.DataStreamActivity;
import com.zalrivo.mobvdt200.diagnose.ui.ecuinfo.EcuInfoActivity;
import com.zalrivo.mobvdt200.diagnose.ui.freezeframe.FreezeFrameActivity;
import com.zalrivo.mobvdt200.diagnose.ui.list.ListActivity;
import com.zalrivo.mobvdt200.diagnose.ui.menu.MenuActivity;
import com.zalrivo.mobvdt200.diagnose.ui.troublecode.TroubleCodeActivity;
import com.zalrivo.mobvdt200.service.VCIConnectCheckService;
import com.zalrivo.pdfpreview.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.zalrivo.mobvdt200.activity.PdfReports.assertHolds;
import static com.zalrivo.mobvdt200.activity.PdfReports.list;
import static com.zalrivo.mobvdt200.activity.PdfReports.pdfText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PDF repair reports (jobs 43, 44, 46): a diagnosis screen's PDF button (through PdfUtil) or
 * another sender's intent makes EntryActivity write the PDF with iText; SaveFileActivity keeps it
 * under a name with its XML remark; the tests read the PDFs' text back with iText.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfReportJobsTest {

    private Application app;
    /**
     * Created by freshInstall in setUp and destroyed in tearDown, so each test gets its own
     * service.
     */
    private ServiceController<VCIConnectCheckService> vciService;

    @Before
    public void setUp() throws Exception {
        // The backend's app version is set before the application boots.
        TestBackend.get().getAppUpdate().setAppVersion("1.01");
        app = AppScreens.bootApplication();
        RuntimeEnvironment.setQualifiers("h1600dp");
        vciService = AppScreens.freshInstall();
    }

    @After
    public void tearDown() throws Exception {
        // Sessions are ended before the service they may use is destroyed.
        DiagSession.endAll();
        vciService.destroy();
    }

    @Test
    public void makeReportFromTroubleCodeScreen() throws Exception {
        DiagSession s = troubleCodes();
        Activity save = pressPdf(s);
        EditText name = save.findViewById(R.id.new_file_name);
        name.setText("");
        save.findViewById(R.id.save_pdf).performClick();
        // An empty file name is refused with a dialog holding the file_name_null text.
        assertHolds(PdfReports.dialogText(), app.getString(R.string.file_name_null));
        name.setText("bad/name");
        // Setting "bad/name" leaves the field empty, so the field drops the whole text rather than
        // only the slash.
        assertEquals("", name.getText().toString());

        name.setText("Demo codes");
        ((EditText) save.findViewById(R.id.new_file_remark)).setText("Front <left> misfire");
        save.findViewById(R.id.save_pdf).performClick();
        File pdf = new File(Constants.pdfDir, "Demo codes.pdf");
        assertHolds(pdfText(pdf), "Engine trouble codes", "P0300", "Random/multiple cylinder misfire detected",
                "Current", "P0171", "System too lean (bank 1)", "U0100", "Demo", "DEMO0000000000001", "Diagnosis path   Demo vehicle > Engine");
        // The remark's angle brackets are escaped in the XML beside the PDF, while the list below
        // shows them as typed.
        assertHolds(new String(Files.readAllBytes(new File(Constants.pdfDir, "Demo codes.xml").toPath()),
                StandardCharsets.UTF_8), "<Name>Demo</Name>", "<Remark>Front &lt;left&gt; misfire</Remark>");

        save.findViewById(R.id.flyt_toolbar_right).performClick();
        // The toolbar's right button leads to the report list, which shows the saved vehicle and
        // remark.
        Activity reports = await(s, RepairReportActivity.class);
        assertHolds(AppScreens.describe(reports), "Demo", "Front <left> misfire");
    }

    /** A report picked for deleting stays checked when the list scrolls it away and back. */
    @Test
    public void aSelectedReportStaysCheckedAfterScrollingAway() throws Exception {
        DiagSession s = troubleCodes();
        Activity save = pressPdf(s);
        ((EditText) save.findViewById(R.id.new_file_name)).setText("Report00");
        save.findViewById(R.id.save_pdf).performClick();
        // Copies Report00's PDF and XML 39 times, so the list holds 40 reports; "%02d" makes i = 7
        // into "Report07".
        for (int i = 1; i < 40; i++) {
            String name = String.format("Report%02d", i);
            Files.copy(new File(Constants.pdfDir, "Report00.pdf").toPath(), new File(Constants.pdfDir, name + ".pdf").toPath());
            Files.copy(new File(Constants.pdfDir, "Report00.xml").toPath(), new File(Constants.pdfDir, name + ".xml").toPath());
        }
        save.findViewById(R.id.flyt_toolbar_right).performClick();
        Activity reports = await(s, RepairReportActivity.class);
        ListView rows = reports.findViewById(R.id.list_view_record);
        // Fewer child views than items proves the list scrolls, so rows off screen are recycled.
        assertTrue(rows.getChildCount() < rows.getCount());

        AppScreens.tap(reports.findViewById(R.id.flyt_toolbar_right));
        AppScreens.tap(rows.getChildAt(0));
        // After the toolbar tap and a tap on the first row, that row's checkbox must be checked.
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.tv_checkbox)).isChecked());
        rows.setSelection(rows.getCount() - 1);
        ShadowLooper.idleMainLooper();
        // Scrolling to the last row and back forces row 0's view to be rebuilt, maybe from a
        // recycled one.
        rows.setSelection(0);
        ShadowLooper.idleMainLooper();
        assertEquals(0, rows.getFirstVisiblePosition());
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.tv_checkbox)).isChecked());
        // The check must follow the report and not the recycled view: row 0 stays checked, row 1
        // does not.
        assertFalse(((CheckBox) rows.getChildAt(1).findViewById(R.id.tv_checkbox)).isChecked());
    }

    /** #43 on the other screens with a PDF button, in one session. */
    @Test
    public void eachOtherScreenMakesItsReport() throws Exception {
        DiagSession s = DiagSession.startInstalled("Demo");
        PdfReports.joinReportFolders();
        choose(s, "ECU information");
        s.awaitScreen(EcuInfoActivity.class);
        saveReport(s, "Demo ecu", "Part number", "DM-0300-ECM");
        // Esc returns to the menu, which choose waits for before the next item.
        DiagSession.clickButton(s.top(), "Esc");

        choose(s, "Read trouble codes");
        TroubleCodeActivity codes = s.awaitScreen(TroubleCodeActivity.class);
        // The freeze-frame icon on the P0300 row opens that code's freeze frame.
        DiagSession.row((ListView) codes.findViewById(R.id.listView), R.id.tv_trouble_code, "P0300")
                .findViewById(R.id.iv_freezeframe).performClick();
        s.awaitScreen(FreezeFrameActivity.class);
        saveReport(s, "Demo frame", "Engine speed", "1840", "rpm");
        DiagSession.clickButton(s.top(), "Esc");
        DiagSession.clickButton(s.awaitScreen(TroubleCodeActivity.class), "Esc");

        choose(s, "Live data");
        DataStreamActivity live = s.awaitScreen(DataStreamActivity.class);
        RecyclerView rows = live.findViewById(R.id.rv_datastream);
        // Waits until the live-data list shows its four rows before saving, so the PDF holds their
        // values.
        DiagSession.await(() -> { s.follow(); return rows.getChildCount() == 4; });
        saveReport(s, "Demo live", "Coolant temperature", "Battery voltage");
        DiagSession.clickButton(s.top(), "Esc");

        choose(s, "More functions");
        choose(s, "Actuation test");
        s.awaitScreen(ActTestActivity.class);
        saveReport(s, "Demo pump", "Fuel pressure", "kPa");
        DiagSession.clickButton(s.top(), "Esc");

        choose(s, "Sensor table");
        s.awaitScreen(ListActivity.class);
        saveReport(s, "Demo table", "Brake pad wear", "3.5");
        DiagSession.clickButton(s.top(), "Esc");

        choose(s, "Auto scan");
        ScanSelectActivity scan = s.awaitScreen(ScanSelectActivity.class);
        TextView progress = scan.findViewById(R.id.Quick_Scan_ProgressText);
        // Auto scan is saved only once its progress reads "100%".
        DiagSession.await(() -> { s.follow(); return "100%".equals(progress.getText().toString()); });
        saveReport(s, "Demo scan", "Airbag", "Transmission");
    }

    /** #44: the PDF button's extras in print mode (0x12), as README "PDF reports" says. */
    @Test
    public void printReport() throws Exception {
        Activity entry = AppScreens.open(PdfReports.troubleCodeIntent(app, false));
        Intent next = PdfReports.makePdf(app, null);
        PdfPreViewActivity preview = (PdfPreViewActivity) AppScreens.open(next);
        final PDFView view = preview.findViewById(R.id.pdf_view);
        // The preview is ready once the PDF viewer has loaded at least one page.
        PdfReports.await(() -> view.getPageCount() > 0);
        // The preview intent's "filepath" extra names the written PDF.
        assertHolds(pdfText(new File(next.getStringExtra("filepath"))), "P0301", "System too lean", PdfReports.VIN);
        // the preview comes back under request 137, which closes the print screen
        shadowOf(entry).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertTrue(entry.isFinishing());

        // a report that can't be written (its folder is taken by a file) opens neither the preview
        // nor the save screen: the screen closes
        File folder = new File(Constants.tempPdfFile).getParentFile();
        Files.delete(new File(Constants.tempPdfFile).toPath());
        // The temp PDF and its folder are removed and a plain file takes the folder's name, so
        // writing the report must fail.
        Files.delete(folder.toPath());
        Files.createFile(folder.toPath());
        try {
            // Tried once for printing and once for saving; each time the screen closes and no
            // further screen is started.
            for (boolean save : new boolean[]{false, true}) {
                Activity failed = AppScreens.open(PdfReports.troubleCodeIntent(app, save));
                PdfReports.await(failed::isFinishing);
                assertNull(AppScreens.nextStarted(app));
            }
        } finally {
            // Removes the blocking file even if an assertion failed.
            Files.delete(folder.toPath());
        }
    }

    /** Presses the PDF button of the top diagnosis screen; the save screen it leads to. */
    private Activity pressPdf(DiagSession s) throws Exception {
        // Finds the PDF button by its label text, so the check follows the current string
        // resource.
        DiagSession.clickButton(s.top(), app.getString(R.string.pdf));
        return await(s, SaveFileActivity.class);
    }

    /** Saves the top screen's report under name and closes the save screen; the PDF holds the rows and the vehicle. */
    private void saveReport(DiagSession s, String name, String... rows) throws Exception {
        Activity save = pressPdf(s);
        ((EditText) save.findViewById(R.id.new_file_name)).setText(name);
        save.findViewById(R.id.save_pdf).performClick();
        // Back closes the save screen after saving, leaving the diagnosis screen on top for the
        // next step.
        save.onBackPressed();
        String text = pdfText(new File(Constants.pdfDir, name + ".pdf"));
        assertHolds(text, rows);
        // Every report also carries the vehicle name and the Demo VIN.
        assertHolds(text, "Demo", "DEMO0000000000001");
    }

    /** Clicks a menu item once the top screen is the menu that shows it. */
    private static void choose(DiagSession s, String item) throws Exception {
        DiagSession.await(() -> {
            s.follow();
            // Clicks only once the menu is on top, DiagSession reports parked, and the item is
            // found, so a click never lands on a screen still loading.
            return s.top() instanceof MenuActivity && DiagSession.parked()
                    && DiagSession.findText(s.top().findViewById(R.id.rv_menu), item) != null;
        });
        DiagSession.findText(s.top().findViewById(R.id.rv_menu), item).performClick();
    }

    /** A session of the Demo unit on its trouble-code screen. */
    private static DiagSession troubleCodes() throws Exception {
        DiagSession s = DiagSession.startInstalled("Demo");
        MenuActivity menu = s.awaitScreen(MenuActivity.class);
        DiagSession.findText(menu.findViewById(R.id.rv_menu), "Read trouble codes").performClick();
        s.awaitScreen(TroubleCodeActivity.class);
        // Called after the trouble-code screen is up and before any report is made.
        PdfReports.joinReportFolders();
        return s;
    }

    /** Follows the screens the app starts until one is a cls. */
    private static <T extends Activity> T await(DiagSession s, Class<T> cls) throws Exception {
        PdfReports.await(() -> {
            s.follow();
            // Polls the last of the session's screens; follow adds the ones the app started since
            // the last pass.
            return cls.isInstance(s.screens.get(s.screens.size() - 1));
        });
        return cls.cast(s.screens.get(s.screens.size() - 1));
    }

    @Test
    public void makeTemplateTpmsAndTableReports() throws Exception {
        // These extras are read by EntryActivity; two column names with four data values fill two
        // rows.
        Intent template = new Intent(app, EntryActivity.class).putExtra("actionType", 0x17)
                .putExtra("reportTitle", "Inspection").putExtra("statusTitle", "After repair")
                .putStringArrayListExtra("colNames", list("Item", "Result"))
                .putStringArrayListExtra("colDatas", list("Brakes", "OK", "Lights", "Replaced"));
        // report() also sets saveScreen, which the TPMS save below depends on.
        assertHolds(report(template), "Inspection", "After repair", "Item", "Result", "Brakes", "Replaced", "Page 1");

        // the extras README "PDF reports" lists for the TPMS report
        Intent tpms = new Intent(app, EntryActivity.class).putExtra("actionType", 0x10).putExtra("createPdfType", 20)
                .putExtra("Language", "en").putExtra("carName", "Demo").putExtra("menuPath", "Demo\\TPMS")
                .putExtra("pdfTitle", "TPMS report")
                .putExtra("leftTopInfos", new String[]{"Make:Demo", "VIN:" + PdfReports.VIN})
                .putExtra("rightTopInfos", new String[]{"Odometer:12000 km"})
                .putExtra("customerEditName", "Customer").putExtra("customerEdit", "Slow leak")
                .putExtra("initialName", "Before").putExtra("finalName", "After").putExtra("dtcNoName", "DTCs")
                .putExtra("initDtcNo", "1:2").putExtra("finalDtcNo", "2:0")
                .putExtra("customerWeight", new float[]{1, 1, 1})
                .putStringArrayListExtra("initialList", list("Wheel,Pressure,Sensor", "FL,1:150 kPa,0:OK"))
                .putStringArrayListExtra("finalList", list("Wheel,Pressure,Sensor", "FL,2:230 kPa,0:OK"));
        assertHolds(report(tpms), "TPMS report", "Make:", "Demo", "12000 km", "Customer", "Slow leak",
                "Before", "150 kPa", "After", "230 kPa", "DTCs", "Page 1");
        // saved, it is listed with its vehicle and path
        PdfReports.joinReportFolders();
        // Opens the save screen from the TPMS report, so this block must stay after report(tpms)
        // and before report(tables).
        Activity save = AppScreens.open(saveScreen);
        ((EditText) save.findViewById(R.id.new_file_name)).setText("Demo tyres");
        AppScreens.tap(save.findViewById(R.id.save_pdf));
        AppScreens.tap(save.findViewById(R.id.flyt_toolbar_right));
        // The next started screen is the report list, which shows the vehicle and the menu path.
        assertHolds(AppScreens.describe(AppScreens.open(AppScreens.nextStarted(app))), "Demo", "Demo\\TPMS");

        // The list sizes line up: two head names, two help texts and two column counts summing to
        // the four subtitle entries and four width percents.
        Intent tables = new Intent(app, EntryActivity.class).putExtra("actionType", 0x10).putExtra("createPdfType", 19)
                .putExtra("pdfTitle", "Axles")
                .putStringArrayListExtra("tablesHeadNameList", list("Front axle", "Rear axle"))
                .putStringArrayListExtra("tableHeadHelpList", list("Both wheels", "Both wheels"))
                .putIntegerArrayListExtra("tableColsList", new java.util.ArrayList<>(java.util.Arrays.asList(2, 2)))
                .putStringArrayListExtra("subTableTitle", list("Wheel", "Pressure", "Wheel", "Pressure"))
                .putExtra("subTableWidthPercents", new float[]{1, 1, 1, 1})
                .putStringArrayListExtra("subTablesContents", list("FL", "230", "FR", "231", "RL", "220", "RR", "221"))
                .putIntegerArrayListExtra("subTablesContentSize", new java.util.ArrayList<>(java.util.Arrays.asList(2, 2)))
                .putIntegerArrayListExtra("everyRowCount", new java.util.ArrayList<>(java.util.Arrays.asList(2, 2, 2, 2)));
        assertHolds(report(tables), "Axles", "Front axle", "Rear axle", "Pressure", "FR", "231", "RR", "221", "Page 1");
    }

    /** The save screen's intent that the last report() led to. */
    private Intent saveScreen;

    /** Starts EntryActivity with the intent; it hands the made PDF to SaveFileActivity. The PDF's text. */
    private String report(Intent intent) throws Exception {
        AppScreens.open(intent);
        saveScreen = PdfReports.makePdf(app, null);
        // The made PDF must lead to the save screen; its intent is kept in saveScreen.
        assertEquals(SaveFileActivity.class.getName(), saveScreen.getComponent().getClassName());
        // Until saved, the report sits at Constants.tempPdfFile, so its text is read from there.
        return pdfText(new File(Constants.tempPdfFile));
    }
}
