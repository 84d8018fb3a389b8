/*
 * Checks under Robolectric the rules that PDF report jobs depend on: the file-name input filter,
 * how PdfManager.generateReport lays out trouble-code rows versus other tables, that Chinese,
 * Korean and Russian text reads back from a report, and the XML record kept beside a saved report.
 * Before each test, storage is marked mounted and the application is booted. The generate helper
 * waits on the manager's result listener and reads the temporary PDF back as text.
 */
package com.zalrivo.mobvdt200.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.text.SpannableString;
import android.widget.EditText;

import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.pdfpreview.model.CompletionListener;
import com.zalrivo.pdfpreview.model.PdfOptions;
import com.zalrivo.pdfpreview.util.Constants;
import com.zalrivo.pdfpreview.util.FileNameInputFilter;
import com.zalrivo.pdfpreview.util.PdfManager;
import com.zalrivo.pdfpreview.util.PdfUtils;
import com.zalrivo.pdfpreview.util.XmlParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.zalrivo.mobvdt200.activity.PdfReports.assertHolds;
import static com.zalrivo.mobvdt200.activity.PdfReports.list;
import static com.zalrivo.mobvdt200.activity.PdfReports.pdfText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules the report jobs rest on: file names, report sections and fonts, the XML remark. */
@RunWith(RobolectricTestRunner.class)
public class PdfReportRulesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Storage is marked mounted before the boot, so the application starts with external
        // storage available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = AppScreens.bootApplication();
    }

    @Test
    public void fileNameFilterRefusesForbiddenCharactersAndMoreThanTwentyCharacters() {
        FileNameInputFilter filter = new FileNameInputFilter();
        final ArrayList<Boolean> told = new ArrayList<>();
        filter.setListener(told::add);
        SpannableString empty = new SpannableString("");
        for (String bad : new String[]{"a\\b", "a/b", "a:b", "a*b", "a?b", "a\"b", "a<b", "a>b", "a|b"}) {
            // An empty string from an InputFilter replaces the typed text with nothing, so each
            // name containing a forbidden character is refused whole.
            assertEquals(bad, "", filter.filter(bad, 0, bad.length(), empty, 0, 0));
        }
        // Null is InputFilter's way of keeping the typed text; a space and a dot are allowed.
        assertNull(filter.filter("report 1.pdf", 0, 12, empty, 0, 0));
        // There is one flag per call so far, nine refusals and one acceptance; the first refusal
        // reported false and the accepted name true.
        assertEquals(10, told.size());
        assertFalse(told.get(0));
        assertTrue(told.get(9));
        // Length rule, worked: the field holds 18 characters. Appending 2 gives 20 and is kept,
        // appending 3 gives 21 and is refused, and 3 that replace the first character give 18 - 1
        // + 3 = 20 and are kept.
        SpannableString eighteen = new SpannableString("123456789012345678");
        assertNull(filter.filter("ab", 0, 2, eighteen, 18, 18));
        assertEquals("", filter.filter("abc", 0, 3, eighteen, 18, 18));
        assertNull(filter.filter("abc", 0, 3, eighteen, 0, 1));
    }

    @Test
    public void troubleRowsGroupIntoSectionsAndOtherColumnsIntoAGrid() throws Exception {
        // Cells ahead of the repeated Code/Status/Description row form a module table. The
        // expected text shows the count-0 module only as a table row, and Engine as section 1 with
        // its count, with its codes numbered 1.1. and 1.2.
        String grouped = generate(list("Code", "Status", "Description"), list(
                "Module", "Count", "System", "ABS", "0", "Anti-lock brakes", "ECM", "2", "Engine",
                "ECM", "2", "Engine", "Code", "Status", "Description",
                "P0301", "Current", "Cylinder 1 misfire", "P0171", "History", "System too lean"));
        // (?s) lets .* cross the line breaks that pdfText and extraction put between rows and
        // pages.
        assertTrue(grouped, grouped.matches("(?s).*Anti-lock brakes 0 ABS.*1\\.\\s+Engine.*\\( 2 \\).*"
                + "1\\.1\\.\\s+P0301.*Cylinder 1 misfire.*1\\.2\\.\\s+P0171.*"));

        // Without module rows, the codes are numbered at the top level, 1. and 2.
        String flat = generate(list("Code", "Status", "Description"), list(
                "P0301", "Current", "Cylinder 1 misfire", "P0171", "History", "System too lean"));
        assertTrue(flat, flat.matches("(?s).*1\\.\\s+P0301.*Cylinder 1 misfire.*2\\.\\s+P0171.*"));

        // Headings other than the trouble-code ones give a plain grid: the heading row, then the
        // cells in order.
        String grid = generate(list("Name", "Value", "Unit"), list("Engine speed", "812", "rpm"));
        assertTrue(grid, grid.matches("(?s).*Name Value Unit.*Engine speed 812 rpm.*"));
    }

    @Test
    public void chineseKoreanAndRussianReportsLoadTheirFonts() throws Exception {
        // Each locale is set before its own report; the check is only that the phrase is extracted
        // back from the PDF.
        PdfUtils.setLocale(app, "cn");
        assertHolds(generate(list("名称", "数值"), list("发动机转速", "812")), "发动机转速");
        PdfUtils.setLocale(app, "kr");
        assertHolds(generate(list("이름", "값"), list("엔진 속도", "812")), "엔진 속도");
        PdfUtils.setLocale(app, "ru");
        assertHolds(generate(list("Имя", "Значение"), list("Обороты двигателя", "812")), "Обороты двигателя");
    }

    @Test
    public void remarkXmlFollowsTheSavedReportAndTakenNamesAreRefused() throws Exception {
        // makePdf runs EntryActivity with the save intent and returns the intent of the screen it
        // starts, which is the save screen opened here.
        Activity save = AppScreens.open(PdfReports.makePdf(app, PdfReports.troubleCodeIntent(app, true)));
        EditText name = save.findViewById(R.id.new_file_name);
        EditText remark = save.findViewById(R.id.new_file_remark);
        // The name is typed with .pdf, yet the record is found as Rule one.xml, so the saved name
        // drops that suffix.
        name.setText("Rule one.pdf");
        // The ampersand has to survive writing and parsing the XML.
        remark.setText("first & only");
        save.findViewById(R.id.save_pdf).performClick();
        assertEquals("first & only", record("Rule one").getWatermark());
        // The record keeps the intent's menu path in the field read by getOwnerPassword.
        assertEquals("Demo\\Engine\\Read trouble codes", record("Rule one").getOwnerPassword());

        // A second save under the same name rewrites the remark in the same record and in the
        // stored value.
        remark.setText("second");
        save.findViewById(R.id.save_pdf).performClick();
        assertEquals("second", record("Rule one").getWatermark());
        assertEquals("second", PdfUtils.readStoredValue());

        // another name renames the saved report
        name.setText("Rule two");
        // The old PDF is gone, and the record moves to the new name with the remark kept and a
        // timestamp set.
        save.findViewById(R.id.save_pdf).performClick();
        assertFalse(new File(Constants.pdfDir, "Rule one.pdf").exists());
        assertEquals("second", record("Rule two").getWatermark());
        assertTrue(record("Rule two").getTimestamp() > 0);

        // A new report saved under a name already taken shows the rename_file_exist dialog and
        // leaves the existing record unchanged.
        Activity again = AppScreens.open(PdfReports.makePdf(app, PdfReports.troubleCodeIntent(app, true)));
        ((EditText) again.findViewById(R.id.new_file_name)).setText("Rule two");
        again.findViewById(R.id.save_pdf).performClick();
        assertHolds(PdfReports.dialogText(), app.getString(R.string.rename_file_exist));
        assertEquals("second", record("Rule two").getWatermark());
    }

    private static PdfOptions record(String name) {
        XmlParser parser = new XmlParser();
        // This is plain concatenation, so pdfDir must end in a separator.
        parser.parse(Constants.pdfDir + name + ".xml");
        return parser.getRecord();
    }

    /** PdfManager.generateReport into the temporary PDF, as EntryActivity calls it; its text. */
    private String generate(ArrayList<String> headings, ArrayList<String> cells) throws Exception {
        // The one-slot array carries the listener's result out of the lambda, and the latch lets
        // the test block until the listener has run.
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] result = new boolean[1];
        PdfManager manager = PdfManager.getInstance(app);
        // PdfManager is a shared instance, so each call replaces the listener set for the previous
        // report.
        manager.setResultListener(state -> {
            result[0] = state;
            done.countDown();
        });
        float[] widths = new float[headings.size()];
        java.util.Arrays.fill(widths, 1f);
        manager.generateReport("Report", headings, widths, cells, null, PdfReports.VIN, "Demo",
                Constants.tempPdfFile, new CompletionListener(0, "2020", "Demo", "Golf", "100", PdfReports.VIN, "Demo"));
        // await returns false after 20 s, so a listener that never runs fails the test instead of
        // hanging it; a false result fails it too.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(result[0]);
        return pdfText(new File(Constants.tempPdfFile));
    }
}
