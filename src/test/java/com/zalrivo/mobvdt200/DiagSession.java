package com.zalrivo.mobvdt200;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrivo.mobvdt200.diagnose.Entry;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;
import standin.engine.Engine;
import standin.engine.Session;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for diagnosis sessions, beside {@link AppScreens}: from the app's start to Home, a
 * unit installed, a session started from its Home row; then it follows the screens the engine
 * stand-in (standin.engine.Engine) opens, building each activity the app asks to start (Robolectric
 * only records startActivity), and waits until the diagnose thread is parked (in a screen's
 * LockAndWait, or polling live data) before the test clicks.
 */
public final class DiagSession {

    /** The demo unit's soft code: DiagnoseLauncher starts it without the VCI check. */
    public static final String DEMO = "and201803280537510663794b95";

    public final Application app;
    public final MainActivity main;
    /** Every activity built since the session started, in order (Entry first). */
    public final List<Activity> screens = new ArrayList<>();

    public DiagSession(MainActivity main) {
        this.main = main;
        this.app = main.getApplication();
    }

    /** The EOBD unit's soft code (its sessions need the VCI connected and bound). */
    public static final String EOBD = "and201711100711000028b41118";

    /**
     * From a fresh install: the units bought (default Demo and EOBD, the two with full content),
     * signed in with an account bound to the VCI (src/test Purchases), storage granted, Home listing them.
     */
    public static MainActivity home(String... softCodes) throws Exception {
        BackendServer backend = TestBackend.get();
        Purchases.refundAll(backend);
        for (String code : softCodes.length == 0 ? new String[]{DEMO, EOBD} : softCodes) {
            Purchases.buy(backend, Purchases.VCI_SERIAL, code);
        }
        MainActivity main = Purchases.signInToHome(backend, "diagnosis@example.com", "secret9");
        await(() -> homeRow(main, "Demo") != null || homeRow(main, "EOBD") != null);
        return main;
    }

    /** Taps the Home row's install button and waits until the row says installed. */
    public static void install(MainActivity main, String name) throws Exception {
        homeRow(main, name).findViewById(R.id.btn_action).performClick();
        String done = main.getString(R.string.install_complete);
        await(() -> done.equals(((TextView) homeRow(main, name).findViewById(R.id.btn_status)).getText().toString()));
    }

    /** Taps the (installed) unit's Home row; returns once Entry is created (the diagnose thread runs). */
    public static DiagSession start(MainActivity main, String name) throws Exception {
        DiagSession session = new DiagSession(main);
        ListView list = homeList(main);
        View row = homeRow(main, name);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        await(() -> {
            session.follow();
            return session.entry() != null;
        });
        return session;
    }

    /** Home, the unit installed, a session started, its first screen shown and the engine parked. */
    public static DiagSession startInstalled(String name) throws Exception {
        MainActivity main = home();
        install(main, name);
        DiagSession session = start(main, name);
        session.awaitParked();
        return session;
    }

    /** The Entry activity of this session, or null. */
    public Entry entry() {
        for (Activity activity : screens) {
            if (activity instanceof Entry) {
                return (Entry) activity;
            }
        }
        return null;
    }

    /** Builds each activity the app asked to start and runs the main looper a little. */
    public void follow() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent next;
        while ((next = AppScreens.nextStarted(app)) != null) {
            if (next.getComponent() == null) {
                System.out.println("DiagSession: not followed: " + next);
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screens.add(Robolectric.buildActivity(cls, next).setup().get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The diagnose thread, or null when no session runs. */
    public static Thread engineThread() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("ZalrivoDiagnose".equals(thread.getName()) && thread.isAlive()) {
                return thread;
            }
        }
        return null;
    }

    /**
     * The diagnose thread waits for the user: in a screen's LockAndWait or polling live data, with
     * every click so far taken (a click on a screen the engine has not shown again yet is lost).
     */
    public static boolean parked() {
        Thread thread = engineThread();
        if (Engine.current() == null || Engine.current().unhandled() > 0) {
            return false;
        }
        if (thread == null || (thread.getState() != Thread.State.WAITING && thread.getState() != Thread.State.TIMED_WAITING)) {
            return false;
        }
        for (StackTraceElement frame : thread.getStackTrace()) {
            if ((frame.getClassName().equals(DiagBaseActivity.class.getName()) && frame.getMethodName().equals("LockAndWait"))
                    || (frame.getClassName().equals(Session.class.getName()) && frame.getMethodName().equals("await"))) {
                return true;
            }
        }
        return false;
    }

    /** Runs the looper once more; true when the engine is still parked and nothing new was started. */
    private boolean settled() throws Exception {
        int built = screens.size();
        follow();
        return parked() && screens.size() == built;
    }

    /** Follows the screens until the engine is parked and the looper has nothing left to start. */
    public void awaitParked() throws Exception {
        await(() -> {
            follow();
            return parked() && settled();
        });
    }

    /** Follows the screens until the top one (the last built, not finishing) is a cls and the engine is parked. */
    public <T extends Activity> T awaitScreen(Class<T> cls) throws Exception {
        await(() -> {
            follow();
            return parked() && settled() && cls.isInstance(top());
        });
        return cls.cast(top());
    }

    /** Follows the screens until one of cls was built (a screen the app starts itself, not the engine); returns it. */
    public <T extends Activity> T awaitStarted(Class<T> cls) throws Exception {
        await(() -> {
            follow();
            return cls.isInstance(screens.get(screens.size() - 1));
        });
        return cls.cast(screens.get(screens.size() - 1));
    }

    /** Hands the finished child's result to the parent that started it for a result (Robolectric does not). */
    public static void deliverResult(Activity child, Activity parent) {
        assertTrue(child + " not finished", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest diagnosis screen that is not finishing, or null. */
    public DiagBaseActivity top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i) instanceof DiagBaseActivity && !screens.get(i).isFinishing()) {
                return (DiagBaseActivity) screens.get(i);
            }
        }
        return null;
    }

    /** Follows until the session has ended: the diagnose thread is gone and Entry finished. */
    public void awaitEnd() throws Exception {
        await(() -> {
            follow();
            return engineThread() == null && entry().isFinishing();
        });
    }

    /**
     * Ends a session a test left running (call it in @After): the engine is told to stop, as
     * JniStopScanThread does, and its thread is woken until it is gone.
     */
    public static void endAll() throws Exception {
        Thread thread;
        long end = System.currentTimeMillis() + 10000;
        while ((thread = engineThread()) != null && System.currentTimeMillis() < end) {
            Engine.event("Engine", "Stop", 0, 0, null);
            thread.interrupt();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            thread.join(100);
        }
    }

    /** Clicks the button of the screen's button bar that shows this caption. */
    public static void clickButton(Activity screen, String caption) {
        View button = findText(screen.getWindow().getDecorView(), caption);
        if (button == null) {
            throw new AssertionError("no button " + caption + " on " + AppScreens.describe(screen));
        }
        button.performClick();
    }

    /** A finger's press and release on the view (for views that act on touches rather than clicks). */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The first visible view under root that shows this text, or null. */
    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The engine's session (running or ended). */
    public static Session engine() {
        return Engine.last();
    }

    /** The Home list. */
    public static ListView homeList(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag(Integer.toString(R.id.navigation_home))
                .getView().findViewById(R.id.swipe_target);
    }

    /** The Home row showing this name, or null. */
    public static View homeRow(MainActivity main, String name) {
        return row(homeList(main), R.id.tv_software_name, name);
    }

    /** The child of list whose view nameId shows name, or null. */
    public static View row(ViewGroup list, int nameId, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View label = list.getChildAt(i).findViewById(nameId);
            if (label instanceof TextView && name.equals(((TextView) label).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Runs the main looper (its clock too) until done, for up to 15 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                Thread engine = engineThread();
                StringBuilder where = new StringBuilder("timed out; diagnose thread: ");
                if (engine != null) {
                    where.append(engine.getState());
                    for (StackTraceElement frame : engine.getStackTrace()) {
                        where.append("\n    at ").append(frame);
                    }
                }
                throw new AssertionError(where.toString());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
