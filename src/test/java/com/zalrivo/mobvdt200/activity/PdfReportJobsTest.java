package com.zalrivo.mobvdt200.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.pdfpreview.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.zalrivo.mobvdt200.activity.PdfReports.assertHolds;
import static com.zalrivo.mobvdt200.activity.PdfReports.await;
import static com.zalrivo.mobvdt200.activity.PdfReports.list;
import static com.zalrivo.mobvdt200.activity.PdfReports.pdfText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PDF repair reports (jobs 43, 44, 46): EntryActivity makes the PDF with iText from the intent
 * that PdfUtil (or another sender) builds; SaveFileActivity keeps it under a name with its XML
 * remark; the tests read the PDFs' text back with iText.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfReportJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = AppScreens.bootApplication();
        PdfReports.joinReportFolders();
    }

    @Test
    public void makeReportFromTroubleCodeScreen() throws Exception {
        Activity save = AppScreens.open(PdfReports.makePdf(app, PdfReports.troubleCodeIntent(app, true)));
        EditText name = save.findViewById(R.id.new_file_name);
        name.setText("");
        save.findViewById(R.id.save_pdf).performClick();
        assertHolds(PdfReports.dialogText(), app.getString(R.string.file_name_null));
        name.setText("bad/name");
        assertEquals("", name.getText().toString());

        name.setText("Demo codes");
        ((EditText) save.findViewById(R.id.new_file_remark)).setText("Front <left> misfire");
        save.findViewById(R.id.save_pdf).performClick();
        File pdf = new File(Constants.pdfDir, "Demo codes.pdf");
        assertHolds(pdfText(pdf), "Read trouble codes", "P0301", "Current", "Cylinder 1 misfire",
                "P0171", "System too lean", "Demo", PdfReports.VIN, "Demo > Engine > Read trouble codes");
        assertHolds(new String(Files.readAllBytes(new File(Constants.pdfDir, "Demo codes.xml").toPath()),
                StandardCharsets.UTF_8), "<Name>Demo</Name>", "<Remark>Front &lt;left&gt; misfire</Remark>");

        save.findViewById(R.id.flyt_toolbar_right).performClick();
        Activity reports = AppScreens.open(AppScreens.nextStarted(app));
        assertHolds(AppScreens.describe(reports), "Demo", "Front <left> misfire");
    }

    @Test
    public void printReport() throws Exception {
        Activity entry = AppScreens.open(PdfReports.troubleCodeIntent(app, false));
        Intent preview = PdfReports.makePdf(app, null);
        assertEquals(PdfPreViewActivity.class.getName(), preview.getComponent().getClassName());
        final PDFView view = AppScreens.open(preview).findViewById(R.id.pdf_view);
        await(() -> view.getPageCount() > 0);
        assertHolds(pdfText(new File(preview.getStringExtra("filepath"))), "P0301", "Cylinder 1 misfire", PdfReports.VIN);
        // the preview comes back under request 137, which closes the print screen
        shadowOf(entry).receiveResult(preview, Activity.RESULT_CANCELED, null);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void makeTemplateTpmsAndTableReports() throws Exception {
        Intent template = new Intent(app, EntryActivity.class).putExtra("actionType", 0x17)
                .putExtra("reportTitle", "Inspection").putExtra("statusTitle", "After repair")
                .putStringArrayListExtra("colNames", list("Item", "Result"))
                .putStringArrayListExtra("colDatas", list("Brakes", "OK", "Lights", "Replaced"));
        assertHolds(report(template), "Inspection", "After repair", "Item", "Result", "Brakes", "Replaced");

        Intent tpms = new Intent(app, EntryActivity.class).putExtra("actionType", 0x10).putExtra("createPdfType", 20)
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
        assertHolds(report(tables), "Axles", "Front axle", "Rear axle", "Pressure", "FR", "231", "RR", "221");
    }

    /** Starts EntryActivity with the intent; it hands the made PDF to SaveFileActivity. */
    private String report(Intent intent) throws Exception {
        AppScreens.open(intent);
        Intent next = PdfReports.makePdf(app, null);
        assertEquals(SaveFileActivity.class.getName(), next.getComponent().getClassName());
        return pdfText(new File(Constants.tempPdfFile));
    }
}
