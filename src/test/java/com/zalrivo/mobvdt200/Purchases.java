package com.zalrivo.mobvdt200;

import android.app.Activity;
import android.widget.EditText;


import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import standin.backend.Account;
import standin.backend.BackendServer;
import standin.backend.CatalogueCommand;
import standin.backend.RqbodyCodec;

/**
 * The only place where a vehicle software unit is bought. The backend stand-in marks no unit
 * bought and grants nothing by price, and the app's licence check (AppConfig.isValidLicense) passes
 * none, so a unit reaches Home and installs as the app's own code has it: the catalogue answers it
 * with a payDate and a validDate to the VCI serial it was bought for, and it is listed for that
 * serial on a bound account.
 */
public final class Purchases {

    /** The serial number of the VCI stand-in, which the test accounts are bound to. */
    public static final String VCI_SERIAL = VciTestDevice.SERIAL;

    private Purchases() {
    }

    /**
     * Buys the unit whose first soft has this code for the VCI serial: paid today, valid for a
     * year. Only requests for that serial see it bought and may download it. Returns the valid date.
     */
    public static String buy(BackendServer backend, String serial, String softCode) {
        CatalogueCommand.Unit unit = backend.getCatalogue().findBySoftCode(softCode);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar date = Calendar.getInstance();
        String payDate = day.format(date.getTime());
        date.add(Calendar.YEAR, 1);
        String validDate = day.format(date.getTime());
        backend.getCatalogue().buy(serial, unit.code, payDate, validDate);
        return validDate;
    }

    /** Takes back every purchase (the stand-in lives as long as the test JVM). */
    public static void refundAll(BackendServer backend) {
        backend.getCatalogue().refundAll();
    }

    /** A registered account bound to {@link #VCI_SERIAL}. */
    public static Account boundAccount(BackendServer backend, String email, String password) {
        Account account = backend.getAccounts().find(email);
        if (account == null) {
            account = backend.getAccounts().create(email, RqbodyCodec.md5Hex(password));
        }
        account.bindDevice(VCI_SERIAL, VciTestDevice.REGISTER_PWD, "2026-01-01 08:00:00");
        return account;
    }

    /**
     * From a fresh install: signs in on the login screen with a bound account, grants the storage
     * permission and returns the main screen, whose Home list then loads the bought units.
     */
    public static MainActivity signInToHome(BackendServer backend, String email, String password) throws Exception {
        boundAccount(backend, email, password);
        return signIn(email, password);
    }

    /** From a fresh install: signs in on the login screen and returns the main screen, storage granted. */
    public static MainActivity signIn(String email, String password) throws Exception {
        List<Activity> screens = AppScreens.startApp();
        Activity login = screens.get(screens.size() - 1);
        ((EditText) login.findViewById(R.id.name_input)).setText(email);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        Thread.sleep(950); // the sign-in button ignores a click within 900 ms of the one before
        login.findViewById(R.id.sign_in).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!login.isFinishing()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("sign-in did not finish");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return AppScreens.grantStorage((MainActivity) AppScreens.open(AppScreens.nextStarted(login.getApplication())));
    }
}
