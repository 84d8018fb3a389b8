/*
 * Runs one report-browsing job end to end under Robolectric. Two trouble-code reports are saved
 * first, with the list and PDF folders joined so both name the same place. The app is then started
 * from the launcher, and Me opens the maintenance report list. The newest row is opened in the
 * viewer and shared through the FileProvider, then the older report is selected and deleted, and
 * the test checks that its PDF and XML both go.
 */
package com.zalrivo.mobvdt200.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.ListView;

import com.github.barteksc.pdfviewer.PDFView;
import com.itextpdf.text.pdf.PdfReader;
import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.MainActivity;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.pdfpreview.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

import static com.zalrivo.mobvdt200.activity.PdfReports.assertHolds;
import static com.zalrivo.mobvdt200.activity.PdfReports.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 45 (its own test JVM: the share's FileProvider root is this test's storage, where the PDF
 * module's folders are fixed when its classes load): Me → maintenance reports lists the saved
 * reports; one opens in the viewer and is shared; the other is selected and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class RepairReportJobsTest {

    @Test
    public void browseViewShareAndDeleteReports() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = AppScreens.bootApplication();
        // The list reads under MobVdtApplication.dataPath while reports are written to
        // Constants.pdfDir; joining them lets the saved reports appear.
        PdfReports.joinReportFolders();
        save(app, "First", "older");
        // The pause gives the two saves different times, so the list order is fixed, with the
        // newer first.
        Thread.sleep(20);
        save(app, "Second", "newer");

        List<Activity> screens = AppScreens.startApp();
        // The last screen started from the launcher carries login_later.
        AppScreens.tap(screens.get(screens.size() - 1).findViewById(R.id.login_later));
        MainActivity main = (MainActivity) AppScreens.open(AppScreens.nextStarted(app));
        AppScreens.tap(main.findViewById(R.id.navigation_me));
        // This lets the Me fragment attach before its row is looked up.
        ShadowLooper.idleMainLooper();
        AppScreens.tap(main.findViewById(R.id.rlyt_mainteance_report));
        final Activity reports = AppScreens.open(AppScreens.nextStarted(app));
        final ListView rows = reports.findViewById(R.id.list_view_record);
        assertEquals(2, rows.getCount());
        assertHolds(AppScreens.describe(reports), "newer", "older");

        // Row 0 is the newer report, Second.
        AppScreens.tap(rows.getChildAt(0));
        Intent open = AppScreens.nextStarted(app);
        File pdf = new File(open.getStringExtra("filepath"));
        assertEquals("Second.pdf", pdf.getName());
        Activity viewer = AppScreens.open(open);
        final PDFView view = viewer.findViewById(R.id.pdf_view);
        // The viewer loads pages asynchronously; once loaded, its count must match the one iText
        // reads.
        await(() -> view.getPageCount() > 0);
        assertEquals(new PdfReader(pdf.getAbsolutePath()).getNumberOfPages(), view.getPageCount());

        AppScreens.tap(viewer.findViewById(R.id.flyt_toolbar_right));
        // The share button starts a chooser; the send intent is wrapped in its EXTRA_INTENT.
        Intent send = AppScreens.nextStarted(app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zalrivo.mobvdt200.fileprovider", shared.getAuthority());
        // Querying the URI through the content resolver shows it resolves to the same file, with
        // the same name and byte size.
        try (Cursor file = app.getContentResolver().query(shared, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("Second.pdf", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(pdf.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }

        // a selection left with back is dropped: only the row selected after it is deleted
        AppScreens.tap(reports.findViewById(R.id.flyt_toolbar_right));
        // Row 0 is selected, then back leaves selection mode.
        AppScreens.tap(rows.getChildAt(0));
        reports.onBackPressed();
        AppScreens.tap(reports.findViewById(R.id.flyt_toolbar_right));
        // In the fresh selection, only row 1, the older First, is chosen before delete.
        AppScreens.tap(rows.getChildAt(1));
        AppScreens.tap(reports.findViewById(R.id.bt_delete));
        // Deletion completes asynchronously; the XML record goes with the PDF, the other report
        // stays, and the list drops to one row.
        await(() -> !new File(Constants.pdfDir, "First.pdf").exists());
        assertFalse(new File(Constants.pdfDir, "First.xml").exists());
        assertTrue(new File(Constants.pdfDir, "Second.pdf").exists());
        await(() -> rows.getCount() == 1);
    }

    /** Makes the trouble-code report and saves it under the name with the remark. */
    private static void save(Application app, String name, String remark) throws Exception {
        // The file is checked right after the tap, so saving must have written it by the time the
        // click returns.
        Activity save = AppScreens.open(PdfReports.makePdf(app, PdfReports.troubleCodeIntent(app, true)));
        ((EditText) save.findViewById(R.id.new_file_name)).setText(name);
        ((EditText) save.findViewById(R.id.new_file_remark)).setText(remark);
        AppScreens.tap(save.findViewById(R.id.save_pdf));
        assertTrue(new File(Constants.pdfDir, name + ".pdf").exists());
    }
}
