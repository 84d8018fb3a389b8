/*
 * Checks under Robolectric that a first start of the app creates its data directory and database
 * and leaves a login status of 0. It also checks that the splash screen, which finishes, hands
 * over to the login screen, where the sign-in fields and buttons are visible.
 */
package com.zalrivo.mobvdt200;

import android.app.Activity;
import android.view.View;

import com.zalrivo.mobvdt200.activity.SplashActivity;
import com.zalrivo.mobvdt200.activity.UserLoginActivity;
import com.zalrivo.mobvdt200.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void freshInstallStartsAtTheLoginScreen() throws Exception {
        List<Activity> screens = AppScreens.startApp();

        // Both the data path and the database file must exist after start-up alone, before the
        // test touches any screen.
        assertTrue(new File(MobVdtApplication.dataPath).isDirectory());
        assertTrue(MobVdtApplication.getAppContext().getDatabasePath(MobVdtApplication.DB_NAME).exists());
        assertEquals(0, AppPreferences.getLoginStatus());
        assertEquals(2, screens.size());
        assertTrue(screens.get(0) instanceof SplashActivity);
        assertTrue(screens.get(0).isFinishing());
        Activity login = screens.get(1);
        assertTrue(login instanceof UserLoginActivity);
        // The login screen must be told that the splash screen opened it, through the login_from
        // extra.
        assertEquals("from_splash", login.getIntent().getStringExtra("login_from"));
        for (int id : new int[]{R.id.name_input, R.id.password_input, R.id.sign_in, R.id.login_later}) {
            View view = login.findViewById(id);
            // The resource entry name is the failure message, so a missing view is reported by its
            // id name rather than by a number.
            assertNotNull(login.getResources().getResourceEntryName(id), view);
            assertEquals(View.VISIBLE, view.getVisibility());
        }
    }
}
