/*
 * Checks the request envelope end to end: parameters are signed with ApiSigner, joined into a
 * query, encoded with Encoder, and decoded again with RqbodyCodec to compare both the values and
 * the signature. It also checks that ApiErrorHandler turns server error codes into toast messages.
 * Finally, it checks that a session refused during a profile edit clears the stored login and
 * opens the sign-in screen, found by polling the main looper while the app talks to TestBackend.
 */
package com.zalrivo.mobvdt200.remote;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.TestBackend;
import com.zalrivo.mobvdt200.activity.EditUserInfoActivity;
import com.zalrivo.mobvdt200.activity.UserLoginActivity;
import com.zalrivo.mobvdt200.remote.api.Api;
import com.zalrivo.mobvdt200.remote.api.ApiErrorHandler;
import com.zalrivo.mobvdt200.remote.api.ApiSigner;
import com.zalrivo.mobvdt200.remote.common.callback.ServerCallbackModel;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.account.AccountManager;
import com.zalrivo.mobvdt200.utils.account.Encoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import standin.backend.RqbodyCodec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The request envelope the backend decodes and checks, and how the app answers its error codes. */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {

    @Test
    public void rqbodyAndCkRoundTripThroughTheServerDecoder() throws Exception {
        // The three tails give the three padding cases of the encoding.
        for (String tail : new String[]{"", "a", "ab"}) {
            // A HashMap has no fixed order. That does not matter, because the expected signature
            // concatenates values sorted by key.
            Map<String, String> params = new HashMap<>();
            params.put("cmd", "12103");
            params.put("zalrivoId", "ann@example.com" + tail);
            params.put("lag", "zh");
            // A non-ASCII value checks that the UTF-8 bytes survive encoding and decoding.
            params.put("firstName", "张三");
            // A null value is left out of the signature, yet it arrives in the query as the text
            // "null", as asserted below.
            params.put("pwd", null);
            // The signature is computed before ck is put into the map, so ck is not part of its
            // own input.
            params.put("ck", ApiSigner.sign(params));
            byte[] query = ApiSigner.buildQuery(params).getBytes("UTF-8");
            // The encoder works on bytes and takes the length separately, which is why the query
            // is turned into UTF-8 bytes first.
            String rqbody = Encoder.encode(query, query.length);

            Map<String, String> decoded = RqbodyCodec.parseQuery(RqbodyCodec.decodeToString(rqbody));
            assertEquals("ann@example.com" + tail, decoded.get("zalrivoId"));
            assertEquals("张三", decoded.get("firstName"));
            assertEquals("null", decoded.get("pwd"));
            // ck = md5(values in key order, nulls left out, + "ZalrivoMall")
            assertEquals(RqbodyCodec.md5Hex("12103张三zhann@example.com" + tail + "ZalrivoMall"), decoded.get("ck"));
        }
    }

    @Test
    public void errorCodesShowTheirMessages() {
        Application app = RuntimeEnvironment.getApplication();
        // S0003 is a known code: handleErrorCode returns true and shows the password error.
        assertTrue(ApiErrorHandler.handleErrorCode("S0003"));
        assertEquals(app.getString(R.string.login_fail_passwd_err), ShadowToast.getTextOfLatestToast());
        ServerCallbackModel<String> reply = new ServerCallbackModel<>();
        reply.setErrcode("S0005");
        // handleError takes the code from the reply model and shows its message the same way.
        ApiErrorHandler.handleError(reply);
        assertEquals(app.getString(R.string.confirm_code_not_match), ShadowToast.getTextOfLatestToast());
        // An unknown code returns false but still shows the generic communication failure message.
        assertFalse(ApiErrorHandler.handleErrorCode("S4242"));
        assertEquals(app.getString(R.string.server_communication_failed), ShadowToast.getTextOfLatestToast());
    }

    /** S0001 (the server no longer knows the session) signs out and opens the sign-in screen. */
    @Test
    public void sessionRefusedByTheServerLogsOutAndOpensSignIn() throws Exception {
        TestBackend.get();
        Application app = AppScreens.bootApplication();
        // The saved token is one the backend does not accept, so the next authenticated request is
        // refused.
        AccountManager.saveAccount("rules@example.com", "secret1", "stale-token");
        AppPreferences.setLoginStatus(1);
        // The in-memory token is set as well, so the request carries the same token that is
        // stored.
        Api.token = "stale-token";
        Activity edit = AppScreens.open(new Intent(app, EditUserInfoActivity.class)
                .putExtra("edit_from", "firstName").putExtra("value", ""));
        ((EditText) edit.findViewById(R.id.editText)).setText("Bob");
        // The toolbar's right button submits the new first name, which sends the request that gets
        // refused.
        edit.findViewById(R.id.flyt_toolbar_right).performClick();

        Intent login = null;
        // The answer arrives asynchronously, so this polls for up to 10 s in 20 ms steps and runs
        // the main looper each time until a started screen appears.
        for (long end = System.currentTimeMillis() + 10000; login == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            login = AppScreens.nextStarted(app);
        }
        assertNotNull("the sign-in screen was not opened", login);
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login status, token and saved first name are all cleared, not only the screen
        // switched.
        assertEquals(0, AppPreferences.getLoginStatus());
        assertEquals("", AccountManager.getToken());
        assertEquals("", AppPreferences.getFirstname());
        // The edit screen stays open; the sign-in screen is started on top of it.
        assertFalse(edit.isFinishing());
        AppScreens.open(login);
        // Opening the started sign-in screen shows a dialog explaining that the account is in use
        // elsewhere.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.account_occupy), message.getText().toString());
    }
}
