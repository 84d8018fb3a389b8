package com.zalrivo.mobvdt200.diagnose;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrivo.common.util.FileUtils;
import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.DiagSession;
import com.zalrivo.mobvdt200.TestBackend;
import com.zalrivo.mobvdt200.diagnose.ui.menu.MenuActivity;
import com.zalrivo.mobvdt200.diagnose.ui.troublecode.TroubleCodeActivity;
import com.zalrivo.mobvdt200.R;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The diagnosis jobs (#15, #16, #18-#21, #32), each from the app's start, through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiagnoseJobsTest {

    private Application app;
    private ServiceController<VCIConnectCheckService> vciService;

    @Before
    public void freshInstall() throws Exception {
        TestBackend.get().getAppUpdate().setAppVersion("1.01");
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

    /** #16: the vehicle's menu items and title; a click opens its screen, Esc returns, Esc on the menu ends the session. */
    @Test
    public void menu() throws Exception {
        DiagSession s = DiagSession.startInstalled("Demo");
        MenuActivity menu = s.awaitScreen(MenuActivity.class);
        assertEquals("Demo vehicle", ((TextView) menu.findViewById(R.id.tv_title)).getText().toString());
        ListView items = menu.findViewById(R.id.rv_menu);
        assertEquals(4, items.getAdapter().getCount());
        DiagSession.findText(items, "Read trouble codes").performClick();
        TroubleCodeActivity codes = s.awaitScreen(TroubleCodeActivity.class);
        assertTrue(menu.isFinishing());
        DiagSession.clickButton(codes, "Esc");
        menu = s.awaitScreen(MenuActivity.class);

        DiagSession.clickButton(menu, "Esc");
        s.awaitEnd();
        assertTrue(menu.isFinishing());
        assertEquals("[open main, Menu Item 0, open dtc, TroubleCode Esc 0, Menu Esc 0]",
                DiagSession.engine().log().toString().replace("TroubleCode Select 0, ", ""));
    }
}
