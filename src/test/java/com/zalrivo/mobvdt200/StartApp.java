package com.zalrivo.mobvdt200;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the backend stand-in, boots the app under Robolectric from its manifest launcher, follows
 * each activity it starts and prints each screen. Not part of the test run (pom.xml excludes it);
 * run it with `mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestBackend.get();
        TestDatalogServers.start();
        for (Activity screen : AppScreens.startApp()) {
            System.out.println(AppScreens.describe(screen));
        }
    }
}
