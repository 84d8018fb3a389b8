package com.zalrivo.mobvdt200.diagnose;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrivo.common.util.FileUtils;
import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.DiagSession;
import com.zalrivo.mobvdt200.MainActivity;
import com.zalrivo.mobvdt200.Purchases;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.TestBackend;
import com.zalrivo.mobvdt200.diagnose.ui.autoscan.ScanSelectActivity;
import com.zalrivo.mobvdt200.diagnose.ui.menu.MenuActivity;
import com.zalrivo.mobvdt200.diagnose.ui.troublecode.TroubleCodeActivity;
import com.zalrivo.mobvdt200.service.VCIConnectCheckService;
import com.zalrivo.mobvdt200.threadcase.ScanDataChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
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
        Purchases.buy(backend, DiagSession.DEMO);
        app = RuntimeEnvironment.getApplication();
        RuntimeEnvironment.setQualifiers("h1600dp");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppScreens.newProcess();
        FileUtils.deleteRecursive(new File(ScanDataChecker.appScanDir));
        vciService = Robolectric.buildService(VCIConnectCheckService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VCIConnectCheckService.class), vciService.get().onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        DiagSession.endAll();
        vciService.destroy();
    }

    /** Signed in, Demo installed from Home and started; the vehicle menu is shown. */
    private DiagSession startDemo() throws Exception {
        MainActivity main = Purchases.signInToHome(backend, "screens@example.com", "secret1");
        DiagSession.await(() -> DiagSession.homeRow(main, "Demo") != null);
        DiagSession.install(main, "Demo");
        DiagSession s = DiagSession.start(main, "Demo");
        s.awaitScreen(MenuActivity.class);
        return s;
    }

    /** From the vehicle menu: More functions, then the item with this caption. */
    private static void openMore(DiagSession s, String item) throws Exception {
        MenuActivity menu = s.awaitScreen(MenuActivity.class);
        DiagSession.findText(menu.findViewById(R.id.rv_menu), "More functions").performClick();
        DiagSession.await(() -> {
            s.follow();
            return s.top() instanceof MenuActivity && DiagSession.parked()
                    && DiagSession.findText(s.top().findViewById(R.id.rv_menu), item) != null;
        });
        DiagSession.findText(s.top().findViewById(R.id.rv_menu), item).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The scan rows' name and value columns, "name=value" each. */
    private static String scanRows(ScanSelectActivity scan) {
        ListView list = scan.findViewById(R.id.Quick_Scan_listView01);
        StringBuilder rows = new StringBuilder();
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
        DiagSession.await(() -> scanRows(scan).startsWith("Engine=3 DTC"));
        DiagSession.clickButton(scan, "Pause");
        DiagSession.await(() -> DiagSession.findText(scan.getWindow().getDecorView(), "Continue") != null);
        String paused = scanRows(scan);
        Thread.sleep(700);
        assertEquals("the scan stands while paused", paused, scanRows(scan));
        DiagSession.clickButton(scan, "Continue");
        DiagSession.await(() -> {
            s.follow();
            return "100%".equals(text(scan, R.id.Quick_Scan_ProgressText));
        });
        assertEquals("Engine=3 DTC, ABS=OK, Airbag=1 DTC, Transmission=OK", scanRows(scan));

        ListView list = scan.findViewById(R.id.Quick_Scan_listView01);
        list.performItemClick(list.getChildAt(2), 2, 2);
        DiagSession.clickButton(scan, "Display DTC");
        TroubleCodeActivity codes = s.awaitScreen(TroubleCodeActivity.class);
        assertEquals("Airbag trouble codes", text(codes, R.id.tv_title));
        DiagSession.clickButton(codes, "Esc");
        ScanSelectActivity again = s.awaitScreen(ScanSelectActivity.class);
        DiagSession.clickButton(again, "Quick erase");
        DiagSession.await(() -> {
            s.follow();
            return "Engine=OK, ABS=OK, Airbag=OK, Transmission=OK".equals(scanRows(again));
        });
        DiagSession.clickButton(again, "Esc");
        s.awaitScreen(MenuActivity.class);
        String log = DiagSession.engine().log().toString();
        assertTrue(log, log.contains("ScanSelect Pause 0, ScanSelect Resume 0"));
        assertTrue(log, log.contains("ScanSelect DspDtc 0, open dtc-srs"));
        assertTrue(log, log.contains("ScanSelect Erase 0"));
    }
}
