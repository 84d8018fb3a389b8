/*
 * Drives the settings jobs from a freshly installed app: units reaching live data, resetting guide
 * tips, update checks with and without storage permission, About and its hidden database delete,
 * language changes across a process restart and a system locale change, the user manual, feedback,
 * the debug database copy and the agreement link. Two more tests check the language list parser
 * and the language codes directly. Before each test, the backend's app version is set, the screen
 * made tall and a fresh install prepared; afterwards sessions end, the VCI check service is
 * destroyed and the default locale restored. The main screen field is filled by meTab on first use
 * unless a test set it through DiagSession.
 */
package com.zalrivo.mobvdt200.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.util.DeviceInfo;
import com.zalrivo.common.util.PreferencesHelper;
import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.DiagSession;
import com.zalrivo.mobvdt200.MainActivity;
import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.TestBackend;
import com.zalrivo.mobvdt200.adapter.LanguageAdapter;
import com.zalrivo.mobvdt200.bean.LanguageBean;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.DataStreamActivity;
import com.zalrivo.mobvdt200.diagnose.ui.menu.MenuActivity;
import com.zalrivo.mobvdt200.jnilibs.LibInfoTool;
import com.zalrivo.mobvdt200.service.VCIConnectCheckService;
import com.zalrivo.mobvdt200.threadcase.ScanDataChecker;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.LanguageParser;
import com.zalrivo.mobvdt200.vcimanage.VciConnectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.engine.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings jobs (#54-#61: units, guide tips, software update, about, language, user manual,
 * feedback, the debug copy of the database), each from the app's start as a new user would do
 * them, and the language rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private Application app;
    /**
     * This is set by startMain or by a test itself; meTab starts the app only while it is null.
     */
    private MainActivity main;
    /**
     * It is returned by freshInstall and destroyed after each test.
     */
    private ServiceController<VCIConnectCheckService> vciService;
    /**
     * This is read when the test object is built, before any test changes it, so tearDown can
     * restore it after changeLanguage sets France.
     */
    private final Locale systemLocale = Locale.getDefault();

    @Before
    public void freshInstall() throws Exception {
        // The backend reports this app version; both update-check tests expect the no-update toast
        // against it.
        TestBackend.get().getAppUpdate().setAppVersion("1.01");
        app = RuntimeEnvironment.getApplication();
        // This is a 1600dp-high screen; the list tests reach rows through ListView.getChildAt,
        // which returns only rows that are laid out.
        RuntimeEnvironment.setQualifiers("h1600dp");
        vciService = AppScreens.freshInstall();
    }

    @After
    public void tearDown() throws Exception {
        // Tests that start a diagnosis leave sessions open; they are ended here.
        DiagSession.endAll();
        vciService.destroy();
        Locale.setDefault(systemLocale);
    }

    @Test
    public void chooseUnits() throws Exception {
        // This gives a home ready for diagnosis with the Demo vehicle installed, so the unit
        // choice can be seen in live data later.
        main = DiagSession.home(DiagSession.DEMO);
        DiagSession.install(main, "Demo");
        Activity settings = openSettings(meTab());
        // Metric is the default on a fresh install.
        assertTrue(settings.findViewById(R.id.iv_me_unit_checked).isShown());
        assertFalse(settings.findViewById(R.id.iv_en_unit_checked).isShown());
        settings.findViewById(R.id.rlyt_en_unit).performClick();
        assertTrue(settings.findViewById(R.id.iv_en_unit_checked).isShown());
        assertFalse(settings.findViewById(R.id.iv_me_unit_checked).isShown());
        // A newly opened settings screen reads the stored choice back.
        assertTrue(openSettings(meTab()).findViewById(R.id.iv_en_unit_checked).isShown());

        main.findViewById(R.id.navigation_home).performClick();
        DiagSession session = DiagSession.start(main, "Demo");
        MenuActivity menu = session.awaitScreen(MenuActivity.class);
        DiagSession.findText(menu.findViewById(R.id.rv_menu), "Live data").performClick();
        DataStreamActivity live = session.awaitScreen(DataStreamActivity.class);
        // The choice reaches the diagnosis engine as unitType English.
        assertEquals("English", Engine.get("unitType"));
        // Live values arrive over time; they must show in Fahrenheit and miles per hour, and none
        // in Celsius.
        await(() -> shows(live, " °F") && shows(live, " mph"));
        assertFalse(shows(live, " °C"));
    }

    @Test
    public void resetGuideTips() throws Exception {
        Fragment me = meTab();
        Activity vci = openVciConnect(me);
        // findViewById gives null when the tip is absent, which is how its absence is checked
        // below.
        assertNotNull("the tip shows on the first visit", vci.findViewById(R.id.button_prompt_done));
        // Ticking the remind checkbox before done keeps the tip from showing on the next visit.
        vci.findViewById(R.id.checkbox_remind).performClick();
        vci.findViewById(R.id.button_prompt_done).performClick();
        assertNull("not again", openVciConnect(me).findViewById(R.id.button_prompt_done));

        // Resetting the guidelines confirms with a toast and brings the tip back on the next
        // visit.
        openSettings(me).findViewById(R.id.rlyt_guidelines).performClick();
        assertEquals(app.getString(R.string.reset_new_guidelines), ShadowToast.getTextOfLatestToast());
        assertNotNull("the tip shows again", openVciConnect(me).findViewById(R.id.button_prompt_done));
    }

    @Test
    public void softwareUpdateRowChecksTheAppOnTheAboutScreen() throws Exception {
        Activity settings = openSettings(meTab());
        settings.findViewById(R.id.rlyt_soft_update).performClick();
        Activity about = AppScreens.open(next(AboutAppInfoActivity.class));
        ListView list = about.findViewById(R.id.about_list);
        // Row 2 of the About list is the update check.
        assertEquals(app.getString(R.string.check_for_updates), rowName(list, 2));
        // performItemClick goes through the list's item click listener as a tap would.
        list.performItemClick(list.getChildAt(2), 2, 2);
        // The check runs asynchronously, and against the backend version set above it ends in the
        // no-update toast.
        await(() -> app.getString(R.string.app_version_no_update).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void updateCheckWithoutStorageAsksForItWithoutBlockingTheScreen() throws Exception {
        // the user declines storage on the main screen, then checks for updates from About
        List<Activity> screens = AppScreens.startApp();
        screens.get(screens.size() - 1).findViewById(R.id.login_later).performClick();
        main = (MainActivity) AppScreens.open(next(MainActivity.class));
        PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        // Robolectric shows no system permission dialog, so the test answers the recorded request
        // itself, as a refusal.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        openSettings(meTab()).findViewById(R.id.rlyt_soft_update).performClick();
        Activity about = AppScreens.open(next(AboutAppInfoActivity.class));
        ListView list = about.findViewById(R.id.about_list);
        list.performItemClick(list.getChildAt(2), 2, 2);
        // Tapping the update row without storage permission asks for write access.
        ask = shadowOf(about).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        // The request must not leave a dialog blocking the About screen.
        assertNoDialogShown();

        // granted, the next tap checks, and no dialog is left over the screen
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        // The shadow application grants the permission so later checks pass, and the callback is
        // delivered as the system would deliver it after a grant.
        about.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        list.performItemClick(list.getChildAt(2), 2, 2);
        await(() -> app.getString(R.string.app_version_no_update).equals(ShadowToast.getTextOfLatestToast()));
        assertNoDialogShown();
    }

    @Test
    public void aboutShowsVersionsAndHiddenTapsDeleteTheDatabase() throws Exception {
        Activity settings = openSettings(meTab());
        settings.findViewById(R.id.rlyt_about).performClick();
        Activity about = AppScreens.open(next(AboutAppInfoActivity.class));
        ListView list = about.findViewById(R.id.about_list);
        // Row 0 holds the app's version name and row 1 a fixed build ID.
        assertEquals(app.getString(R.string.current_version), rowName(list, 0));
        assertEquals(DeviceInfo.getVersionName(app), rowValue(list, 0));
        assertEquals(app.getString(R.string.buildID), rowName(list, 1));
        assertEquals("2018-06-21__15:48:30-0.00.49", rowValue(list, 1));

        View icon = about.findViewById(R.id.iv_about_icon);
        // A long press toasts the native library versions, the DiagDas entry among them.
        icon.performLongClick();
        assertEquals(LibInfoTool.currentLibVersions, ShadowToast.getTextOfLatestToast());
        assertTrue(LibInfoTool.currentLibVersions, LibInfoTool.currentLibVersions.contains("DiagDas[stub-1.0]"));

        File db = app.getDatabasePath(MobVdtApplication.DB_NAME);
        assertTrue(db.isFile());
        // each tap counts for three seconds on its own thread; the fifth or the sixth sees five
        int taps = 0;
        // The loop stops once the file is gone and after six taps at most; five taps 100 ms apart
        // span about 0.4 s.
        while (db.exists() && taps < 6) {
            icon.performClick();
            taps++;
            Thread.sleep(100);
        }
        assertTrue("after " + taps + " taps", taps >= 5 && !db.exists());
        // A fixed Chinese message confirms the deletion.
        assertEquals("数据库删除成功，请重新启动程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeLanguage() throws Exception {
        main = DiagSession.home(DiagSession.DEMO);
        DiagSession.install(main, "Demo");
        ListView list = openLanguages(meTab());
        // Fifteen languages are listed, and a fresh install starts on position 0.
        assertEquals(15, list.getAdapter().getCount());
        assertEquals(0, ((LanguageAdapter) list.getAdapter()).getSelectedPosition());
        int german = position(list, "Deutsch");
        // Picking German restarts the main screen in a new, cleared task, with German applied to
        // the resources.
        list.performItemClick(list.getChildAt(german), german, german);

        Intent restart = next(MainActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertEquals("de", LanguageManager.getCurrentLanguage());
        assertEquals(Locale.GERMANY, app.getResources().getConfiguration().getLocales().get(0));

        // closing the old main screen ends the process (MainActivity.onDestroy); a new one starts
        // in the system's language and the restarted main screen runs in it
        LanguageManager.initLanguage(app);
        // With the language initialised as at start, a new process is simulated and the
        // application created and booted again; German still applying shows the choice was stored.
        AppScreens.newProcess();
        app.onCreate();
        AppScreens.bootApplication();
        assertEquals("de", LanguageManager.getCurrentLanguage());
        assertEquals(Locale.GERMANY, app.getResources().getConfiguration().getLocales().get(0));
        // The restart intent from the old screen opens the new main screen, and the list still has
        // German selected.
        main = AppScreens.grantStorage((MainActivity) AppScreens.open(restart));
        list = openLanguages(meTab());
        assertEquals(german, ((LanguageAdapter) list.getAdapter()).getSelectedPosition());

        // the next diagnosis runs in that language
        main.findViewById(R.id.navigation_home).performClick();
        // The home list fills asynchronously before the Demo row can be started.
        await(() -> DiagSession.homeRow(main, "Demo") != null);
        DiagSession.start(main, "Demo").awaitScreen(MenuActivity.class);
        // The engine receives the language code de.
        assertEquals("de", Engine.get("language"));

        // the system's language changes while the app runs: its choice follows
        Locale.setDefault(Locale.FRANCE);
        // With the default locale now France, the locale-changed broadcast makes the app's choice
        // follow it; 4 is the saved position.
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals("fr", LanguageManager.getCurrentLanguage());
        assertEquals(4, AppPreferences.getSavedLanguagePos());
    }

    @Test
    public void readTheUserManual() throws Exception {
        meTab().getView().findViewById(R.id.rlyt_user_manual).performClick();
        Activity manual = AppScreens.open(next(UserManualActivity.class));
        PDFView pdf = manual.findViewById(R.id.pdfView);
        // The bundled English manual has one page and opens at page 0.
        await(() -> pdf.getPageCount() == 1);
        assertEquals(0, pdf.getCurrentPage());
        // The page read is stored under the manual's file name; the -1 default tells a stored 0
        // from no entry.
        assertEquals("the page read is kept", 0, PreferencesHelper.getInstance().getInt("UserManual_en.pdf", -1));
    }

    @Test
    public void feedbackAsksALoggedOutUserToLogIn() throws Exception {
        meTab().getView().findViewById(R.id.rlyt_customer_feedback).performClick();
        // next asserts that the login screen is started; nothing else is checked.
        next(UserLoginActivity.class);
    }

    @Test
    public void longPressOnTheHomeLogoCopiesTheDatabase() throws Exception {
        startMain();
        // A long press on the home logo copies the database into the debug folder at the same byte
        // length and toasts success.
        main.findViewById(R.id.iv_logo).performLongClick();
        File copy = new File(ScanDataChecker.dbDebugDir, MobVdtApplication.DB_NAME);
        assertTrue(copy.isFile());
        assertEquals(app.getDatabasePath(MobVdtApplication.DB_NAME).length(), copy.length());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" success"));
    }

    @Test
    public void registerScreenShowsTheUserAgreement() throws Exception {
        List<Activity> screens = AppScreens.startApp();
        // The toolbar's right button on the login screen opens registration.
        screens.get(screens.size() - 1).findViewById(R.id.flyt_toolbar_right).performClick();
        Activity register = AppScreens.open(next(UserRegisterActivity.class));
        TextView agreement = register.findViewById(R.id.agreement);
        Spanned text = (Spanned) agreement.getText();
        // This clicks the first clickable span in the agreement text, which opens the web view.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agreement);
        Activity web = AppScreens.open(next(WebViewActivity.class));
        assertFalse(web.isFinishing());
        assertEquals("file:///android_asset/UserAgreement_en.html",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // Opening the asset shows that the URL's file ships with the app; the stream is closed
        // straight away.
        asset("UserAgreement_en.html").close();
    }

    @Test
    public void languageListParsing() {
        List<LanguageBean> shipped = LanguageParser.parseLanguages(asset("language.xml"));
        // The shipped list must match LanguageManager row by row: position i carries the country
        // and language code that position applies.
        assertEquals(LanguageManager.languageCodes.length, shipped.size());
        for (int i = 0; i < shipped.size(); i++) {
            assertEquals("the row's position is the language it applies",
                    LanguageManager.getCountryCode(i), shipped.get(i).getCountry());
            assertEquals(LanguageManager.languageCodes[i], shipped.get(i).getLanguage());
        }

        // Null input gives null, an empty root an empty list, a document cut off inside a row an
        // empty list, and a mismatched end tag null.
        assertNull(LanguageParser.parseLanguages(null));
        assertEquals(0, LanguageParser.parseLanguages(xml("<languages/>")).size());
        assertEquals("unterminated", 0, LanguageParser.parseLanguages(xml("<languages><languageBean>")).size());
        assertNull("malformed", LanguageParser.parseLanguages(xml("<languages></languageBean>")));
        // An upper-case COUNTRY tag inside a languageBean is read, an empty languageDisplay gives
        // null, and a country under another element adds no row.
        List<LanguageBean> some = LanguageParser.parseLanguages(xml("<languages>"
                + "<languageBean><COUNTRY>FR</COUNTRY><languageDisplay/></languageBean>"
                + "<other><country>XX</country></other></languages>"));
        assertEquals(1, some.size());
        assertEquals("FR", some.get(0).getCountry());
        assertNull(some.get(0).getLanguageDisplay());
    }

    @Test
    public void normalizedLanguageCode() {
        // Positions 1 and 2 both normalise to zh, 3 to es, 5 to de, and every other position to
        // en.
        String[] expected = {"en", "zh", "zh", "es", "en", "de", "en", "en", "en", "en", "en", "en", "en", "en", "en"};
        for (int pos = 0; pos < expected.length; pos++) {
            LanguageManager.applyLanguage(app, pos);
            assertEquals(LanguageManager.languageCodes[pos], expected[pos], LanguageManager.getNormalizedLanguage());
        }
        // Position 99 is past the list and falls back to English.
        LanguageManager.applyLanguage(app, 99);
        assertEquals("unknown positions are English", "en", LanguageManager.getCurrentLanguage());
        // Positions 1 and 2 share zh as the normalised code but differ in resource language, zh
        // versus hk.
        LanguageManager.applyLanguage(app, 1);
        assertEquals("zh", LanguageManager.getResourceLanguage());
        LanguageManager.applyLanguage(app, 2);
        assertEquals("hk", LanguageManager.getResourceLanguage());
    }

    /** From the launcher: "log in later", the main screen, storage granted, the data check done. */
    private void startMain() throws Exception {
        List<Activity> screens = AppScreens.startApp();
        screens.get(screens.size() - 1).findViewById(R.id.login_later).performClick();
        main = AppScreens.grantStorage((MainActivity) AppScreens.open(next(MainActivity.class)));
    }

    private Fragment meTab() throws Exception {
        if (main == null) {
            startMain();
        }
        main.findViewById(R.id.navigation_me).performClick();
        ShadowLooper.idleMainLooper();
        // Idling lets the tab switch commit; the fragment is tagged with its navigation id as a
        // string.
        return main.getSupportFragmentManager().findFragmentByTag(Integer.toString(R.id.navigation_me));
    }

    private Activity openSettings(Fragment me) throws Exception {
        me.getView().findViewById(R.id.rlyt_set_up).performClick();
        return AppScreens.open(next(SettingsActivity.class));
    }

    private Activity openVciConnect(Fragment me) throws Exception {
        me.getView().findViewById(R.id.rlyt_vci_connect).performClick();
        return AppScreens.open(next(VciConnectActivity.class));
    }

    private ListView openLanguages(Fragment me) throws Exception {
        me.getView().findViewById(R.id.rlyt_user_language).performClick();
        return AppScreens.open(next(UserLanguageActivity.class)).findViewById(R.id.setup_language_list_id);
    }

    /**
     * Takes the next started intent and asserts that it names the expected screen, so a wrong or
     * missing screen fails here.
     */
    private Intent next(Class<?> cls) {
        Intent intent = AppScreens.nextStarted(app);
        assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Whether a visible text of the screen ends with this. */
    private static boolean shows(Activity screen, String end) {
        return shows(screen.getWindow().getDecorView(), end);
    }

    /**
     * Hidden views and their children are skipped; a match is any visible TextView whose text ends
     * with the suffix, searched depth first.
     */
    private static boolean shows(View view, String end) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().endsWith(end)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), end)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds a language row by display name and fails if none matches.
     */
    private static int position(ListView list, String shown) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (shown.equals(((LanguageBean) list.getAdapter().getItem(i)).getLanguageDisplay())) {
                return i;
            }
        }
        throw new AssertionError("no row " + shown);
    }

    /**
     * Checks every dialog shown so far; none may still be showing.
     */
    private static void assertNoDialogShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("a dialog stays over the screen", dialog.isShowing());
        }
    }

    /**
     * Both helpers read the row's child views, so the row must be laid out.
     */
    private static String rowName(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.textView)).getText().toString();
    }

    private static String rowValue(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.textView2)).getText().toString();
    }

    private java.io.InputStream asset(String name) {
        try {
            return app.getAssets().open(name);
        } catch (java.io.IOException e) {
            // A missing asset fails the test rather than throwing a checked exception.
            throw new AssertionError(e);
        }
    }

    private static java.io.InputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until done, for up to 15 s. */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Unlike PdfReports.await, this advances the main looper's clock by 100 ms each round,
            // so delayed messages on the main looper come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
