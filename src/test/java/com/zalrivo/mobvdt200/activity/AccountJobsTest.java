/*
 * Drives each account job through the real screens from a cold app start, against the backend
 * server shared by the whole JVM, and checks both what the screens show and what the backend
 * stored. A screen is reached by taking the next intent the app started (next), checking its class
 * and opening it with AppScreens. Results of finished screens are handed back by hand with
 * receiveResult. HTTP replies arrive on the main looper, so every wait goes through await, which
 * idles that looper while polling. startAtLogin must run first in a test because it sets app, and
 * openMeTab must run before returnToMain because it sets main.
 */
package com.zalrivo.mobvdt200.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.MainActivity;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.TestBackend;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.BitmapUtils;
import com.zalrivo.mobvdt200.utils.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;
import standin.backend.RqbodyCodec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs, each from the app's start as a new user would do them, against the backend
 * stand-in; the profile, password and log-out jobs go on from the main screen's Me tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Shared by every test in the JVM, so accounts seeded by one test stay for the next; each test
     * here uses its own email, so seeds never collide.
     */
    private BackendServer backend;
    /**
     * Set by startAtLogin from the first started screen and null until then; next, wasSent and
     * awaitToast all read it.
     */
    private Application app;
    /**
     * Set only by openMeTab; returnToMain hands results to it, so logOut and returnToMain need the
     * Me tab opened first in the test.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.get();
    }

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        seed("job2@example.com", "secret2");
        UserLoginActivity login = startAtLogin();
        type(login, R.id.name_input, "job2@example.com");
        // With only the email typed the sign-in button stays disabled, so both fields are needed
        // before it can be pressed.
        assertFalse(login.findViewById(R.id.sign_in).isEnabled());
        type(login, R.id.password_input, "wrong22");
        click(login, R.id.sign_in);
        // A wrong password must raise the password-error toast and leave the login screen open.
        awaitToast(R.string.login_fail_passwd_err);
        assertFalse(login.isFinishing());

        signIn(login, "job2@example.com", "secret2");
        next(MainActivity.class);
        assertEquals(1, AppPreferences.getLoginStatus());
        // The token the app now holds must map, on the backend, to the account that signed in.
        assertEquals("job2@example.com", backend.getAccounts().findByToken(AccountManager.getToken()).getZalrivoId());
        // wasSent scans every broadcast recorded since the app booted, so the log-in broadcast is
        // found whenever it was sent.
        assertTrue(wasSent("broadcast_action_log_in_out"));
    }

    @Test
    public void logInLater() throws Exception {
        UserLoginActivity login = startAtLogin();
        // Skipping login still opens the main screen, but leaves login status 0 and an empty
        // token.
        login.findViewById(R.id.login_later).performClick();
        next(MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(0, AppPreferences.getLoginStatus());
        assertEquals("", AccountManager.getToken());
    }

    @Test
    public void registerWithEmailCode() throws Exception {
        final UserLoginActivity login = startAtLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.flyt_toolbar_right).getVisibility());
        login.findViewById(R.id.flyt_toolbar_right).performClick();
        // The register intent is kept so that the register screen's result can be fed back to the
        // login screen later.
        Intent registerIntent = next(UserRegisterActivity.class);
        final Activity register = AppScreens.open(registerIntent);
        type(register, R.id.register_email, "job4@example.com");
        register.findViewById(R.id.timecoutdown).performClick();
        // The code is mailed through the backend asynchronously; polling lastCode waits until the
        // backend has recorded one.
        await(() -> backend.lastCode("job4@example.com") != null);
        String code = backend.lastCode("job4@example.com");
        type(register, R.id.register_password, "secret4");
        type(register, R.id.ensure_password, "secret4");
        // Always types a code that differs from the sent one: if the backend sent "000000" the
        // test types "111111", otherwise "000000", so the mismatch toast must appear.
        type(register, R.id.register_code, code.equals("000000") ? "111111" : "000000");
        click(register, R.id.register);
        awaitToast(R.string.confirm_code_not_match);

        type(register, R.id.register_code, code);
        click(register, R.id.register);
        await(() -> register.isFinishing());
        assertNotNull(backend.getAccounts().find("job4@example.com"));
        // Register's result goes to the login screen, which then finishes and opens the main
        // screen with the new account signed in.
        shadowOf(login).receiveResult(registerIntent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        await(() -> login.isFinishing());
        next(MainActivity.class);
        assertEquals("job4@example.com", AccountManager.getUsername());
        assertEquals(1, AppPreferences.getLoginStatus());
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        seed("job5@example.com", "oldpass5");
        UserLoginActivity login = startAtLogin();
        type(login, R.id.name_input, "job5@example.com");
        login.findViewById(R.id.forget_password).performClick();
        final Activity forget = AppScreens.open(next(ForgetPasswordActivity.class));
        // The reset screen is prefilled with the email typed on the login screen.
        assertEquals("job5@example.com", text(forget, R.id.user_email));
        forget.findViewById(R.id.time_count).performClick();
        await(() -> backend.lastCode("job5@example.com") != null);
        type(forget, R.id.forget_password_code, backend.lastCode("job5@example.com"));
        type(forget, R.id.password_reset, "newpass5");
        click(forget, R.id.identify);
        await(() -> forget.isFinishing());

        // The login screen stays open under the reset screen; the old password must now be
        // refused.
        type(login, R.id.password_input, "oldpass5");
        click(login, R.id.sign_in);
        awaitToast(R.string.login_fail_passwd_err);
        signIn(login, "job5@example.com", "newpass5");
        assertEquals(1, AppPreferences.getLoginStatus());
    }

    @Test
    public void editProfileAndAvatar() throws Exception {
        seed("job6@example.com", "secret6");
        signIn(startAtLogin(), "job6@example.com", "secret6");
        Fragment me = openMeTab();
        Activity info = openProfile(me);
        info.findViewById(R.id.item_firstName).performClick();
        Intent editIntent = next(EditUserInfoActivity.class);
        final Activity edit = AppScreens.open(editIntent);
        type(edit, R.id.editText, "Ann");
        edit.findViewById(R.id.flyt_toolbar_right).performClick();
        await(() -> edit.isFinishing());
        // The edit screen's result is given to the profile screen; the backend must already hold
        // the new first name.
        shadowOf(info).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Ann", backend.getAccounts().find("job6@example.com").getFirstName());

        // The avatar: the picker and the crop screen are other apps; the test answers for both.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        info.findViewById(R.id.user_header).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_img).performClick();
        // Choosing an image starts a picker intent, which the test answers instead of another app.
        Intent pick = AppScreens.nextStarted(app);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the picker with a file URI to a 64×64 PNG written just above.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = AppScreens.nextStarted(app);
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Playing the crop app, the test writes the picked image to the path the crop intent named
        // in EXTRA_OUTPUT, then reports success.
        Files.copy(picked.toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The avatar is kept in BitmapUtils.imageDir under the account email plus ".png".
        assertTrue(new File(BitmapUtils.imageDir, "job6@example.com.png").isFile());
        info.findViewById(R.id.flyt_toolbar_left).performClick();
        returnToMain(info);
        // A header bitmap 64 wide shows that the Me tab now displays the picked image.
        assertEquals(64, header(me.getView().findViewById(R.id.iv_header)).getWidth());

        // The next login from Me (after logging out) brings the profile back from the server.
        logOut(me);
        // Logging out clears the cached first name, so the "Ann" checked below can only come back
        // from the server on the next login.
        assertEquals("", AppPreferences.getFirstname());
        me.getView().findViewById(R.id.bt_sign_in).performClick();
        UserLoginActivity login = (UserLoginActivity) AppScreens.open(next(UserLoginActivity.class));
        signIn(login, "job6@example.com", "secret6");
        returnToMain(login);
        assertEquals("job6@example.com", shownName(me));
        info = openProfile(me);
        assertEquals("Ann", text(info.findViewById(R.id.item_firstName), R.id.textView2));
        // The avatar comes back as well, again 64 pixels wide.
        assertEquals(64, header(info.findViewById(R.id.user_header)).getWidth());
    }

    @Test
    public void changePassword() throws Exception {
        seed("job7@example.com", "secret7");
        signIn(startAtLogin(), "job7@example.com", "secret7");
        Activity info = openProfile(openMeTab());
        info.findViewById(R.id.item_change_password).performClick();
        final Activity edit = AppScreens.open(next(EditUserInfoActivity.class));
        type(edit, R.id.et_old_password, "secret7");
        type(edit, R.id.et_new_password, "better7");
        edit.findViewById(R.id.btn_submit).performClick();
        await(() -> edit.isFinishing());
        // The backend keeps the md5 hex of the new password, while the app keeps the password
        // itself.
        assertEquals(RqbodyCodec.md5Hex("better7"), backend.getAccounts().find("job7@example.com").getPwd());
        assertEquals("better7", AccountManager.getPassword());
    }

    @Test
    public void logOutFromSettings() throws Exception {
        seed("job8@example.com", "secret8");
        signIn(startAtLogin(), "job8@example.com", "secret8");
        Fragment me = openMeTab();
        assertEquals("job8@example.com", shownName(me));
        // While signed in, Me shows the account name and hides the sign-in button.
        assertFalse(me.getView().findViewById(R.id.bt_sign_in).isShown());

        logOut(me);
        assertTrue(wasSent("action_log_out"));
        assertEquals(0, AppPreferences.getLoginStatus());
        assertEquals("", AccountManager.getUsername());
        assertEquals("", AccountManager.getToken());
        assertTrue(me.getView().findViewById(R.id.bt_sign_in).isShown());
        // After logging out, Me hides the name and shows the sign-in button again.
        assertNull(shownName(me));
    }

    private UserLoginActivity startAtLogin() throws Exception {
        List<Activity> screens = AppScreens.startApp();
        // Every started screen shares one application; the first is used to read started intents
        // and broadcasts.
        app = screens.get(0).getApplication();
        // The last screen the start produced must be the login screen, or the cast fails.
        return (UserLoginActivity) screens.get(screens.size() - 1);
    }

    /** An account registered earlier (the stand-in keeps md5 of the password). */
    private void seed(String email, String password) {
        // Stored as md5 hex, the form the backend compares at sign-in.
        backend.getAccounts().create(email, RqbodyCodec.md5Hex(password));
    }

    private void signIn(final UserLoginActivity login, String email, String password) throws Exception {
        type(login, R.id.name_input, email);
        type(login, R.id.password_input, password);
        click(login, R.id.sign_in);
        // The login screen finishing is the sign of success; a refused password leaves it open and
        // await fails after 10 s.
        await(() -> login.isFinishing());
    }

    /** The main screen that the login opened, on its Me tab. */
    private Fragment openMeTab() throws Exception {
        main = (MainActivity) AppScreens.open(next(MainActivity.class));
        main.findViewById(R.id.navigation_me).performClick();
        // Idling lets the tab switch's fragment transaction run; the fragment is then found under
        // the nav item's id as a decimal string.
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentByTag(Integer.toString(R.id.navigation_me));
    }

    /** Me's avatar → the profile screen. */
    private Activity openProfile(Fragment me) throws Exception {
        me.getView().findViewById(R.id.iv_header).performClick();
        return AppScreens.open(next(UserInfoActivity.class));
    }

    /** Me → Settings → exit icon → confirm; Settings closes with its result. */
    private void logOut(Fragment me) throws Exception {
        me.getView().findViewById(R.id.rlyt_set_up).performClick();
        Activity settings = AppScreens.open(next(SettingsActivity.class));
        assertTrue(settings.findViewById(R.id.iv_exit).isShown());
        settings.findViewById(R.id.iv_exit).performClick();
        // The latest dialog is the exit confirmation; its right button confirms the log-out.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        returnToMain(settings);
    }

    /** Hands a finished screen's result back to the main screen (and so to the Me tab). */
    private void returnToMain(Activity finished) {
        assertTrue(finished.isFinishing());
        // The finished screen's own intent serves as the request intent when its result is
        // delivered to the main screen.
        shadowOf(main).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private Intent next(Class<?> cls) {
        Intent intent = AppScreens.nextStarted(app);
        // A null intent means the app started nothing; the message names the screen that was
        // expected.
        assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private boolean wasSent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private void awaitToast(final int message) throws Exception {
        // Compares the resource string with the latest toast's text, so an earlier toast with the
        // same text would satisfy it at once.
        await(() -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper until done (the HTTP replies arrive on it), for up to 10 s. */
    private static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked before each idle, so a condition already true returns without
        // idling; at 20 ms per pass the 10 s limit allows about 500 passes.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        // Looks the id up from the window's decor view and reads it through the View overload.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The account name that the Me tab shows, or null when it shows none. */
    private static String shownName(Fragment me) {
        View name = me.getView().findViewById(R.id.user_nickname);
        // isShown is also false when a parent is hidden, which returns null as well.
        return name.isShown() ? ((TextView) name).getText().toString() : null;
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Bitmap header(View image) {
        // Throws ClassCastException if the view does not hold a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }

    /** Clicks a button that ignores a click within 900 ms of the one before. */
    private static void click(Activity screen, int id) throws InterruptedException {
        // Waiting 950 ms, just over the 900 ms guard, means every click counts, even two in a row;
        // each click costs about a second.
        Thread.sleep(950);
        screen.findViewById(id).performClick();
    }
}
