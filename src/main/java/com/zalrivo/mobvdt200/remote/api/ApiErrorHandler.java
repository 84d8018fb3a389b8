/*
 * Turns server error codes into user feedback: a toast naming the failure, or, for a failed login
 * check, a full local logout followed by the login screen. handleError reads the code from a
 * ServerCallbackModel in two steps: it first maps the code string to a small errorType number,
 * then switches on that number to pick the message. handleErrorCode switches on the code string
 * directly and also reports whether it recognised the code. Both share logout, which wipes stored
 * account data before broadcasting the log-out action, and both are static, so no instance is
 * needed.
 */
package com.zalrivo.mobvdt200.remote.api;

import android.content.Intent;
import android.text.TextUtils;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.activity.UserLoginActivity;
import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;
import com.zalrivo.mobvdt200.remote.common.callback.ServerCallbackModel;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.ToastManager;
import com.zalrivo.mobvdt200.utils.account.AccountManager;

import java.util.HashMap;

/**
 * The per-language key maps are filled only through the private constructor; neither static
 * handler below reads them.
 */
public class ApiErrorHandler {
    public static final String TAG = ApiErrorHandler.class.getSimpleName();
    private boolean initialized = false;
    /**
     * Keyed by language code, "en" and "zh"; secretKeys uses the same keys, so one language code
     * finds a matching entry in both maps.
     */
    private HashMap<String, String> appKeys = new HashMap();
    private HashMap<String, String> secretKeys = new HashMap();

    private ApiErrorHandler() {
        this.initKeys();
    }

    /**
     * Runs once from the constructor, leaving exactly two entries in each map.
     */
    private void initKeys() {
        this.appKeys.put("en", "YOUR_APP_KEY");
        this.appKeys.put("zh", "YOUR_APP_KEY");

        this.secretKeys.put("en", "YOUR_SECRET_KEY");
        this.secretKeys.put("zh", "YOUR_SECRET_KEY");
    }

    /**
     * Does nothing when the model or its error code is null or empty. Codes starting with "S" take
     * the first path, where any unlisted S code falls to the generic server-communication toast
     * and is logged. Every other code is logged first and then mapped through a separate table.
     * Unlike handleErrorCode, this method returns nothing, so callers cannot tell whether the code
     * was known.
     */
    public static void handleError(ServerCallbackModel serverCallbackModel) {
        if (serverCallbackModel != null) {
            String errcode = serverCallbackModel.getErrcode();
            if (!TextUtils.isEmpty(errcode)) {
                // -1 means no match; it stays for any code missing from the switch below and lands
                // in the default branch of the next switch.
                byte errorType = -1;
                // The two paths reuse the same errorType numbers with different meanings: here 0
                // stands for "S0001", while on the numeric path 0 stands for code "2".
                if (errcode.startsWith("S")) {
                    switch (errcode) {
                        case "S0001":
                            errorType = 0;
                            break;
                        case "S0002":
                            errorType = 1;
                            break;
                        case "S0003":
                            errorType = 2;
                            break;
                        case "S0004":
                            errorType = 3;
                            break;
                        case "S0005":
                            errorType = 4;
                            break;
                        case "S0006":
                            errorType = 5;
                            break;
                        case "S0007":
                            errorType = 6;
                            break;
                        case "S0009":
                            errorType = 7;
                            break;
                        case "S0010":
                            errorType = 8;
                            break;
                        case "S9999":
                            errorType = 9;
                            break;
                        default:
                            break;
                    }

                    // Example: "S0003" maps to 2 and shows the wrong-password toast. "S9999" maps
                    // to 9, which has no case here, so like an unlisted "S0031" it reaches default
                    // and shows the generic failure toast plus a log line.
                    switch (errorType) {
                        case 0:
                            // login check failed: log out and open the login screen
                            logout();
                            Intent loginIntent = new Intent(MobVdtApplication.getAppContext(), UserLoginActivity.class);
                            loginIntent.putExtra("login_from", "LOGIN_FROM_ERROR_CHECK_FAILED");
                            // The application context is not an Activity, so startActivity from it
                            // needs FLAG_ACTIVITY_NEW_TASK.
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            loginIntent.putExtra("key_after_log_in_refresh_right_now", true);
                            MobVdtApplication.getAppContext().startActivity(loginIntent);
                            break;
                        case 1:
                            ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.login_fail_email_err));
                            break;
                        case 2:
                            ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.login_fail_passwd_err));
                            break;
                        case 3:
                            ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.register_fail_account_has_exist));
                            break;
                        case 4:
                            ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.confirm_code_not_match));
                            break;
                        case 5:
                            ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.bind_serial_fail_serial_has_binded));
                            break;
                        case 6:
                            ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.bind_serial_fail_pro_passwd_err));
                            break;
                        case 7:
                            ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.bind_serial_fail_pro_sn_not_exist));
                            break;
                        case 8:
                            ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.language_code_null));
                            break;
                        default:
                            ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.server_communication_failed));
                            Logger.e(TAG, errcode);
                    }
                } else {
                    // Every numeric code is logged here, before it is known whether the table
                    // below matches it.
                    Logger.e(TAG, errcode);
                    // Codes "1" and "4" map to 11 and 12, and any unlisted code maps to -1; none
                    // of these has a case in the next switch, so they produce no toast at all.
                    switch (errcode) {
                        case "1":
                            errorType = 11;
                            break;
                        case "2":
                            errorType = 0;
                            break;
                        case "3":
                            errorType = 1;
                            break;
                        case "4":
                            errorType = 12;
                            break;
                        case "5":
                            errorType = 2;
                            break;
                        case "6":
                            errorType = 3;
                            break;
                        case "7":
                            errorType = 4;
                            break;
                        case "8":
                            errorType = 5;
                            break;
                        case "20":
                            errorType = 6;
                            break;
                        case "21":
                            errorType = 7;
                            break;
                        case "22":
                            errorType = 8;
                            break;
                        case "23":
                            errorType = 9;
                            break;
                        case "24":
                            errorType = 10;
                            break;
                        default:
                            errorType = -1;
                            break;
                    }

                    // Each matched value from 0 through 10 shows the same generic
                    // server-communication toast; the separate cases all make the same call.
                    // Example: "20" maps to 6 and shows that toast, while "1" shows nothing.
                    switch (errorType) {
                        case 0:
                        case 1:
                            ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.server_communication_failed));
                            break;
                        case 2:
                            ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.server_communication_failed));
                            break;
                        case 3:
                            ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.server_communication_failed));
                            break;
                        case 4:
                            ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.server_communication_failed));
                            break;
                        case 5:
                            ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.server_communication_failed));
                            break;
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                            ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.server_communication_failed));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Shows the message for errCode and returns true when the code is in the list below. Null or
     * empty input returns false with no toast or log, and any unlisted code returns false after
     * the generic toast and a log line. Example: "S0034" shows a short fixed English toast and
     * returns true, while "S0035" shows the generic toast and returns false. Besides the codes
     * handleError knows, this also handles "error_data", S0031, S0033 and S0034.
     */
    public static boolean handleErrorCode(String errCode) {
        boolean knownErr = true;
        if (errCode != null && !"".equals(errCode)) {
            switch (errCode) {
                case "S0001":
                    logout();
                    // This is the same login-screen launch as in handleError, with the same
                    // extras, so the login activity gets an identical request from either entry
                    // point.
                    Intent intent = new Intent(MobVdtApplication.getAppContext(), UserLoginActivity.class);
                    intent.putExtra("login_from", "LOGIN_FROM_ERROR_CHECK_FAILED");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("key_after_log_in_refresh_right_now", true);
                    MobVdtApplication.getAppContext().startActivity(intent);
                    break;
                case "error_data":
                    ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.error_data));
                    break;
                case "S0002":
                    ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.login_fail_email_err));
                    break;
                case "S0003":
                    ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.login_fail_passwd_err));
                    break;
                case "S0004":
                    ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.register_fail_account_has_exist));
                    break;
                case "S0005":
                    ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.confirm_code_not_match));
                    break;
                case "S0006":
                    ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.bind_serial_fail_serial_has_binded));
                    break;
                case "S0007":
                    ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.bind_serial_fail_pro_passwd_err));
                    break;
                case "S0009":
                    ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.bind_serial_fail_pro_sn_not_exist));
                    break;
                case "S0010":
                    ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.language_code_null));
                    break;
                case "S0031":
                    ToastManager.getInstance().showShortToast("Order is not exist");
                    break;
                case "S0033":
                    ToastManager.getInstance().showShortToast("Currency unit are inconsistent");
                    break;
                case "S0034":
                    ToastManager.getInstance().showShortToast("The product is off the shelf.");
                    break;
                case "S9999":
                    ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.server_communication_failed));
                    break;
                default:
                    ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.server_communication_failed));
                    Logger.e(TAG, errCode);
                    knownErr = false;
                    break;
            }
        } else {
            knownErr = false;
        }
        return knownErr;
    }

    /**
     * Clears the account record, every stored preference tied to the user and the bound device,
     * the device id and the MinSaleUnitManager cache.
     */
    private static void logout() {
        AccountManager.clearAccount("", "", "");
        AppPreferences.setLoginStatus(0);
        AppPreferences.setSerialNum("");
        AppPreferences.setBindDate("");
        AppPreferences.setRegPwd("");
        AppPreferences.setBindState(false);
        AppPreferences.setZalrivoUsername("");
        AppPreferences.setPassword("");
        AppPreferences.setToken("");
        AppPreferences.setFirstname("");
        AppPreferences.setMiddlename("");
        AppPreferences.setLastname("");
        AppPreferences.setPhonenum("");
        AppPreferences.setZalrivoCode("");
        AppPreferences.setCheckAppDate("");
        AppConfig.clearDeviceId();
        MinSaleUnitManager.getInstance().clear();
        // The log-out broadcast goes out last, after every stored value above has been reset.
        Intent logOutIntent = new Intent("action_log_out");
        AppUtils.sendBroadcast(logOutIntent);
    }

    /**
     * A lighter logout: only the account record and login status are reset before the same
     * broadcast, so the serial number, token and profile fields stay stored.
     */
    private static void logoutQuietly() {
        AccountManager.clearAccount("", "", "");
        AppPreferences.setLoginStatus(0);
        Intent logOutIntent = new Intent("action_log_out");
        AppUtils.sendBroadcast(logOutIntent);
    }
}
