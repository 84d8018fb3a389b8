package com.zalrivo.mobvdt200.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.pdfpreview.util.Constants;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Test helper for the PDF report jobs: the intents the app sends, waiting, and reading PDFs. */
final class PdfReports {

    static final String VIN = "WVWZZZ1JZXW000001";

    private PdfReports() {
    }

    /**
     * An intent as PdfUtil.toCreatePdfActivity builds it for trouble-code rows (save or print), for
     * tests that need a report but no session.
     */
    static Intent troubleCodeIntent(Application app, boolean save) {
        Intent intent = new Intent(app, EntryActivity.class);
        intent.putExtra("Language", "en");
        intent.putExtra("width", new float[]{0.17f, 0.27f, 0.56f});
        intent.putExtra("align", (int[]) null);
        intent.putStringArrayListExtra("colDatas", list("P0301", "Current", "Cylinder 1 misfire",
                "P0171", "History", "System too lean"));
        intent.putStringArrayListExtra("colNames", list("Code", "Status", "Description"));
        intent.putExtra("pdfTitle", "Read trouble codes");
        intent.putExtra("vinCode", VIN);
        intent.putExtra("carName", "Demo");
        intent.putExtra("menuPath", "Demo\\Engine\\Read trouble codes");
        intent.putExtra("actionType", save ? 16 : 18);
        intent.putExtra("createPdfType", 17);
        return intent;
    }

    static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** Starts EntryActivity (when given) and runs it until it starts the next screen; that screen's intent. */
    static Intent makePdf(Application app, Intent entryIntent) throws Exception {
        if (entryIntent != null) {
            AppScreens.open(entryIntent);
        }
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = AppScreens.nextStarted(app)) != null);
        return next[0];
    }

    /** The text of every page, read back with iText. */
    static String pdfText(File pdf) throws IOException {
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        try {
            StringBuilder text = new StringBuilder();
            for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
            }
            return text.toString();
        } finally {
            reader.close();
        }
    }

    static void assertHolds(String text, String... parts) {
        for (String part : parts) {
            assertTrue("no \"" + part + "\" in:\n" + text, text.contains(part));
        }
    }

    /** The texts of the dialog shown last. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * On a device the report list (MobVdtApplication.dataPath, getExternalFilesDir) and the PDF
     * module (Constants.pdfDir) both name <storage>/Android/data/<package>/files/DiagApScan/Data/PDF;
     * Robolectric's getExternalFilesDir leaves out "/files", so the test joins the two folders.
     */
    static void joinReportFolders() throws IOException {
        File written = new File(Constants.pdfDir);
        File listed = new File(MobVdtApplication.dataPath + "/DiagApScan/Data/PDF");
        written.mkdirs();
        if (!listed.exists() && !written.getCanonicalFile().equals(listed.getAbsoluteFile())) {
            listed.getParentFile().mkdirs();
            Files.createSymbolicLink(listed.toPath(), written.toPath());
        }
    }

    /** Runs the main looper until done, for up to 15 s. */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
