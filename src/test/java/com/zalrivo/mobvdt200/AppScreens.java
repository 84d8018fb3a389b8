package com.zalrivo.mobvdt200;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.zalrivo.common.util.FileUtils;
import com.zalrivo.mobvdt200.data.DatabaseManager;
import com.zalrivo.mobvdt200.data.sqlite.DataBaseManager;
import com.zalrivo.mobvdt200.database.CarDatabase;
import com.zalrivo.mobvdt200.database.MinSaleUnitDao2;
import com.zalrivo.mobvdt200.database.MinSaleUnitDao;
import com.zalrivo.mobvdt200.database.ShopCartDao;
import com.zalrivo.mobvdt200.database.SoftInfoDao;
import com.zalrivo.mobvdt200.database.SoftLanguageInfoDao;
import com.zalrivo.mobvdt200.database.VehicleHistoryDao;
import com.zalrivo.mobvdt200.diagcache.DiagCacheManager;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;
import com.zalrivo.mobvdt200.remote.download.UpdateTaskManager;
import com.zalrivo.mobvdt200.remote.download2.DownloadManager2;
import com.zalrivo.mobvdt200.remote.unzip.UnzipTaskManager;
import com.zalrivo.mobvdt200.service.LoadCarInfoService;
import com.zalrivo.mobvdt200.service.VCIConnectCheckService;
import com.zalrivo.mobvdt200.threadcase.ScanDataChecker;
import com.zalrivo.mobvdt200.utils.UpdateManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper that boots the app as Android would (the Application is created by Robolectric from
 * the manifest), starts the manifest's launcher and follows the activities that each screen starts.
 */
public final class AppScreens {

    private AppScreens() {
    }

    /** Waits for the background part of MobVdtApplication.onCreate (database, preferences). */
    public static Application bootApplication() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && startupThreadRunning()) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return app;
    }

    private static boolean startupThreadRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(MobVdtApplication.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The manifest's launcher intent. */
    public static Intent launcherIntent(Application app) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        return intent;
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        controller.setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** The next activity that the app asked to start, or null. */
    public static Intent nextStarted(Application app) {
        return shadowOf(app).getNextStartedActivity();
    }

    /** A user's tap: only on a view that is shown and enabled. */
    public static void tap(View view) {
        if (view == null || !view.isShown() || !view.isEnabled()) {
            throw new AssertionError("not shown and enabled, so not tapped: " + view);
        }
        view.performClick();
    }

    /** Boots the app from its launcher and follows started activities; returns the screens in order. */
    public static List<Activity> startApp() throws Exception {
        Application app = bootApplication();
        List<Activity> screens = new ArrayList<>();
        Intent next = launcherIntent(app);
        while (next != null && screens.size() < 10) {
            screens.add(open(next));
            next = nextStarted(app);
        }
        return screens;
    }

    /** The singletons of the app that hold its data (database handles, caches, task queues). */
    private static final Class<?>[] SINGLETONS = {ScanDataChecker.class, DiagCacheManager.class,
            CarDatabase.class, DatabaseManager.class, DataBaseManager.class, MinSaleUnitDao.class,
            MinSaleUnitDao2.class, SoftInfoDao.class, SoftLanguageInfoDao.class, ShopCartDao.class,
            MinSaleUnitManager.class, UpdateTaskManager.class, DownloadManager2.class,
            UnzipTaskManager.class, UpdateManager.class, DiagnoseLauncher.class, UiManager.class,
            VehicleHistoryDao.class};

    /**
     * Drops what an earlier test's app left in this JVM, as a new process would (the app relies on
     * that: MainActivity ends the process when it closes): the data check's state and each
     * singleton of {@link #SINGLETONS}, whose database handles point into the earlier test's
     * folders.
     */
    public static void newProcess() throws Exception {
        for (Class<?> cls : SINGLETONS) {
            for (Field field : cls.getDeclaredFields()) {
                if (field.getType() == cls && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field checked = ScanDataChecker.class.getDeclaredField("hasChecked");
        checked.setAccessible(true);
        checked.set(null, false);
        DatabaseManager.getInstance();
    }

    /**
     * A fresh install in a new process ({@link #newProcess()}): external storage mounted, the app's
     * data folder gone, and the VCI monitor service bound as the main screen asks (Robolectric binds
     * a service only to a binder it is given: it gets the real one). Returns the service, for the
     * test to destroy.
     */
    public static ServiceController<VCIConnectCheckService> freshInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        newProcess();
        FileUtils.deleteRecursive(new File(ScanDataChecker.appScanDir));
        ServiceController<VCIConnectCheckService> vciService = Robolectric.buildService(VCIConnectCheckService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VCIConnectCheckService.class), vciService.get().onBind(null));
        return vciService;
    }

    /**
     * The user grants the storage permission the main screen asks for; then the data check runs
     * and starts LoadCarInfoService, which Robolectric only records, so it is run here. Returns
     * when the car cache is loaded and the "init data" overlay is gone.
     */
    public static MainActivity grantStorage(MainActivity main) throws Exception {
        Application app = main.getApplication();
        PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        // a main screen started after the permission was granted asks for none
        if (ask != null) {
            shadowOf(app).grantPermissions(ask.requestedPermissions);
            main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        Intent loader = null;
        long end = System.currentTimeMillis() + 10000;
        while (loader == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                Thread.sleep(50);
            } else if (started.getComponent().getClassName().equals(LoadCarInfoService.class.getName())) {
                loader = started;
            }
        }
        if (loader == null) {
            throw new AssertionError("LoadCarInfoService not started");
        }
        Robolectric.buildService(LoadCarInfoService.class, loader).create().startCommand(0, 1);
        while (!DiagCacheManager.getInstance().isLoaded() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // the "init data" overlay goes half a second after the check ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** One line per visible view that has an id or a text: "id  Class  text". */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finished)" : "") + "\n");
        describe(activity.getWindow().getDecorView(), activity.getResources(), out);
        return out.toString();
    }

    private static void describe(View view, Resources res, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = res.getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = "#" + Integer.toHexString(view.getId());
            }
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (text == null || text.length() == 0) {
            text = view instanceof TextView ? ((TextView) view).getHint() : null;
        }
        boolean own = id.length() > 0 && !id.startsWith("#") && res.getResourcePackageName(view.getId()).equals("com.zalrivo.mobvdt200");
        if (own || (text != null && text.length() > 0)) {
            out.append("  ").append(id.isEmpty() ? "-" : id).append("  ").append(view.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                out.append("  \"").append(text).append('"');
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), res, out);
            }
        }
    }
}
