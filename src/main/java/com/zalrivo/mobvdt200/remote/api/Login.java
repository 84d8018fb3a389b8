/*
 * Logs in with the credentials stored by AccountManager and records the server's answer. A
 * successful response with a result sets Api.token and saves the account when that token is
 * non-empty. It also copies the serial and profile fields into AppPreferences and then sets the
 * login status to 1, which getToken checks.
 */
package com.zalrivo.mobvdt200.remote.api;

import android.text.TextUtils;

import com.zalrivo.mobvdt200.bean.LoginInResponse;
import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;
import com.zalrivo.mobvdt200.remote.common.callback.CommonHttpCallback;
import com.zalrivo.mobvdt200.remote.common.callback.ServerCallbackModel;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.account.AccountManager;

public class Login {

    /**
     * Builds a local callback, passes it to Api.login and returns the callback's success flag.
     */
    public int login() {
        final String username = AccountManager.getUsername();
        final String password = AccountManager.getPassword();
        class ResultCallback extends CommonHttpCallback<ServerCallbackModel<LoginInResponse>, LoginInResponse> {

            /**
             * An int field, so it starts at 0. It becomes 1 only after every preference write
             * below has run.
             */
            int success;

            @Override
            public void onSuccess(ServerCallbackModel<LoginInResponse> response) {
                handleLoginResponse(response);
            }

            public void handleLoginResponse(ServerCallbackModel<LoginInResponse> returnBean) {
                // Reset first, so a failed response or a null result leaves 0.
                success = 0;
                if (returnBean != null && returnBean.isSuccess()) {
                    LoginInResponse loginInResponse = returnBean.getResult();
                    if (loginInResponse != null) {
                        // Overwritten even when the response token is empty; getToken then treats
                        // the cache as unloaded and asks AccountManager again.
                        Api.token = loginInResponse.getToken_diagap();
                        if (!TextUtils.isEmpty(Api.token)) {
                            AccountManager.saveAccount(username, password, Api.token);
                        }
                        // The bind state follows whether a serial number came back, and the serial
                        // is stored even when it is empty.
                        AppPreferences.setBindState(!TextUtils.isEmpty(loginInResponse.getSerialNo()));
                        AppPreferences.setSerialNum(loginInResponse.getSerialNo());
                        AppPreferences.setFirstname(loginInResponse.getFirstName());
                        AppPreferences.setLastname(loginInResponse.getLastName());
                        AppPreferences.setMiddlename(loginInResponse.getMiddleName());
                        AppPreferences.setNickname(loginInResponse.getMiddleName());
                        AppPreferences.setPhonenum(loginInResponse.getMobilePhone());
                        AppPreferences.setZalrivoCode(loginInResponse.getCode());
                        AppPreferences.setLoginDate(System.currentTimeMillis());
                        MinSaleUnitManager.getInstance().clear();
                        success = 1;
                        // The login status is set last, after the token and profile fields are
                        // stored.
                        AppPreferences.setLoginStatus(1);
                    }
                }
            }

            @Override
            public void onFail(String message) {
                // Failure and parse errors both leave the flag at 0, so the caller cannot tell
                // them apart.
                success = 0;
            }

            @Override
            public void onGsonParseException(String broken, String cause) {
                success = 0;
            }
        }
        ResultCallback resultCallback = new ResultCallback();
        Api.login(username, password, resultCallback);
        // Returns success as it stands when Api.login returns; the value is 1 only if onSuccess
        // has already run with a successful result by then.
        return (resultCallback.success);
    }
}
