package com.zalrivo.mobvdt200.utils.account;

import com.zalrivo.mobvdt200.utils.AppPreferences;

/**
 * Static store of the signed-in account, kept in {@link AppPreferences}.
 * <p>
 * The account name (the user's sign-in name, which the server API calls "email") is the key of
 * everything the account owns, so it is answered under each name the callers use: username,
 * user name, current account, user id, device id, app key and email. The password is also the
 * secret key of the order requests. Besides the current account, the last signed-in (or just
 * registered) name and password are remembered to prefill the sign-in screen.
 */
public class AccountManager {

    private AccountManager() {
    }

    /**
     * Saves the account after a sign-in or a registration. A null argument keeps the stored value.
     * The name and password are also remembered for the sign-in screen.
     */
    public static synchronized void saveAccount(String username, String password, String token) {
        if (username != null) {
            AppPreferences.setZalrivoUsername(username);
            AppPreferences.setAutoZalrivoUsername(username);
        }
        if (password != null) {
            AppPreferences.setPassword(password);
            AppPreferences.setAutoPassword(password);
        }
        if (token != null) {
            AppPreferences.setToken(token);
        }
    }

    /** Sets the current account (name, password, token); the remembered sign-in stays. */
    public static synchronized void setAccountInfo(String username, String password, String token) {
        AppPreferences.setZalrivoUsername(username == null ? "" : username);
        AppPreferences.setPassword(password == null ? "" : password);
        AppPreferences.setToken(token == null ? "" : token);
    }

    /** Same as {@link #setAccountInfo(String, String, String)}: used on sign-out with blanks. */
    public static void clearAccount(String username, String password, String token) {
        setAccountInfo(username, password, token);
    }

    public static String getUsername() {
        return AppPreferences.getZalrivoUsername();
    }

    public static String getUserName() {
        return getUsername();
    }

    public static String getCurrentAccount() {
        return getUsername();
    }

    public static String getUserId() {
        return getUsername();
    }

    public static String getDeviceId() {
        return getUsername();
    }

    public static String getEmail() {
        return getUsername();
    }

    public static String getAppKey() {
        return getUsername();
    }

    public static String getPassword() {
        return AppPreferences.getPassword();
    }

    public static void setPassword(String password) {
        AppPreferences.setPassword(password == null ? "" : password);
    }

    public static String getSecretKey() {
        return getPassword();
    }

    public static String getToken() {
        return AppPreferences.getToken();
    }

    /** The name last signed in with or registered, "" when none. */
    public static String getSavedUsername() {
        return AppPreferences.getAutoZalrivoUsername();
    }

    public static String getLastUsername() {
        return getSavedUsername();
    }

    /** The password last signed in with or registered, "" when none. */
    public static String getSavedPassword() {
        return AppPreferences.getAutoPassword();
    }
}
