package com.zalrivo.mobvdt200;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the backend stand-in, puts the VCI box stand-in in Bluetooth
 * range (VciTestDevice), boots the app under Robolectric from its manifest launcher, follows
 * each activity it starts and prints each screen. Not part of the test run (pom.xml excludes it);
 * run it with `mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestBackend.get();
        // the VCI box in Bluetooth range, not yet paired; the scanner pointed at its label
        VciTestDevice.inRange(true);
        for (Activity screen : AppScreens.startApp()) {
            System.out.println(AppScreens.describe(screen));
        }
    }
}
