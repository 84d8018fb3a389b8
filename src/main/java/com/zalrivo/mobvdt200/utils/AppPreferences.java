/*
 * Stores login, account, device binding, prompt and language settings as single key-value pairs in
 * two private SharedPreferences files: "status" holds most keys, and "server" holds the time span
 * and language keys. Methods that open a file do so through AppUtils.getAppContext(), except
 * setFirmwareVersion, which uses the Context it is given. Each setter ends up writing one key and
 * calling commit(). Getters return a fixed default when the key is absent. The one exception is
 * the saved language position, which getSavedLanguagePos itself writes on first read, seeding it
 * from the system language.
 */
package com.zalrivo.mobvdt200.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.util.log.Logger;

public class AppPreferences {
    public static void setLoginStatus(int status){
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app; methods here fetch
        // it by name on every call rather than keeping a reference.
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("login_status", status);
        // commit() writes to disk synchronously on the calling thread, so a successful write is
        // persisted before the setter returns; its boolean result is not used here.
        editor.commit();
    }

    public static int getLoginStatus(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        // An absent key reads as 0, so a saved status of 0 cannot be told apart from one that was
        // never saved.
        return sp.getInt("login_status", 0);
    }

    public static void setZalrivoUsername(String xdiagusername){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        // The key is "xdiagusername", separate from "auto_xdiagusername" written near the end of
        // the class, so the two usernames are stored independently.
        editor.putString("xdiagusername", xdiagusername);
        editor.commit();
    }

    public static String getZalrivoUsername(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        return sp.getString("xdiagusername", "");
    }

    public static void setPassword(String password){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        // Kept under "password", distinct from the "auto_password" key, so changing one never
        // alters the other.
        editor.putString("password", password);
        editor.commit();
    }

    public static void setAutoPassword(String password){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("auto_password", password);
        editor.commit();
    }

    public static String getPassword(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        return sp.getString("password", "");
    }

    public static String getAutoPassword(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        return sp.getString("auto_password", "");
    }

    public static void setToken(String token){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        // Passing null to putString removes the key, so after setToken(null) getToken returns the
        // default empty string rather than null.
        editor.putString("token", token);
        editor.commit();
    }

    public static String getToken(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        // The string getters in this class default to "", so an unset value comes back as an empty
        // string rather than null.
        return sp.getString("token", "");
    }

    public static String getFirstname(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        return  sp.getString("firstname", "");
    }

    public static void setFirstname(String firstname){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("firstname", firstname);
        editor.commit();
    }

    public static String getLastname(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        return sp.getString("lastname", "");
    }

    public static void setLastname(String lastname){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastname", lastname);
        editor.commit();
    }

    public static String getNickname(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        return sp.getString("nickname", "");
    }

    public static void setNickname(String nickname){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("nickname", nickname);
        editor.commit();
    }

    public static void setMiddlename(String middlename){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("middlename", middlename);
        editor.commit();
    }

    public static String getPhonenum(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        return sp.getString("phonenum", "");
    }

    public static void setPhonenum(String phonenum){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("phonenum", phonenum);
        editor.commit();
    }

    public static void setSerialNum(String strSerial){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("serial_num", strSerial);
        editor.commit();
    }

    public static String getSerialNum(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        return sp.getString("serial_num", "");
    }

    public static void setRegPwd(String pwd){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("reg_pwd", pwd);
        editor.commit();
    }

    public static String getRegPwd(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        return sp.getString("reg_pwd", "");
    }

    public static void setFirmwareVersion(Context context, String version){
        // Opens the file through the given Context instead of the application context; for any
        // Context of this app, the name "status" resolves to the same private file the other
        // methods use.
        SharedPreferences sp = context.getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("firmware_vesion", version);
        editor.commit();
    }

    public static void setBindState(boolean isBind){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        // getBindState defaults to false, so a device that was never bound and one explicitly
        // unbound both read false.
        editor.putBoolean("bind_state", isBind);
        editor.commit();
    }

    public static boolean getBindState(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        return sp.getBoolean("bind_state", false);
    }

    public static void setBindDate(String bindDate){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        // The bind date is stored as the caller's string, with no format check.
        editor.putString("bind_date", bindDate);
        editor.commit();
    }

    public static String getBindDate(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        return sp.getString("bind_date", "");
    }

    public static void setZalrivoCode(String xdiagcode){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("zalrivo_code", xdiagcode);
        editor.commit();
    }

    public static String getZalrivoCode(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        return sp.getString("zalrivo_code", "");
    }

    public static void setPromptVciConnection(boolean isCheck){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        // Each prompt flag in this class defaults to false in its getter, so on a fresh install
        // each reads false until its setter runs.
        editor.putBoolean("prompt_vci_connection", isCheck);
        editor.commit();
    }

    public static boolean getPromptVciConnection(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        return sp.getBoolean("prompt_vci_connection", false);
    }

    public static void setPromptDiagnoseHistory(boolean isCheck){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("prompt_diagnose_history", isCheck);
        editor.commit();
    }

    public static boolean getPromptDiagnoseHistory(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        return sp.getBoolean("prompt_diagnose_history", false);
    }

    public static void setPromptDiagnoseTroubleCode(boolean isCheck){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("prompt_diagnose_trouble_code", isCheck);
        editor.commit();
    }

    public static boolean getPromptDiagnoseTroubleCode(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        return sp.getBoolean("prompt_diagnose_trouble_code", false);
    }

    /** Same value as {@link #getPromptDiagnoseTroubleCode()}: the trouble code tip was shown. */
    public static boolean isTroubleCodeTipShown(){
        return getPromptDiagnoseTroubleCode();
    }

    /** Same value as {@link #setPromptDiagnoseTroubleCode(boolean)}. */
    public static void setTroubleCodeTipShown(boolean shown){
        setPromptDiagnoseTroubleCode(shown);
    }

    public static void setPromptDiagnoseLiveData(boolean isCheck){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("prompt_diagnose_live_data", isCheck);
        editor.commit();
    }

    public static boolean getPromptDiagnoseLiveData(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        return sp.getBoolean("prompt_diagnose_live_data", false);
    }

    public static void setLoginDate(long loginDate){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        // Stored as a long; getLoginDate returns 0 when nothing was saved, so 0 doubles as the
        // unset marker.
        editor.putLong("login_date", loginDate);
        editor.commit();
    }

    public static long getLoginDate(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        return sp.getLong("login_date", 0);
    }

    public static void setCheckAppDate(String updateDate){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("check_app_date", updateDate);
        editor.commit();
    }

    public static String getNewAppVersion(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        return sp.getString("new_app_version", "");
    }

    public static void setNewAppVersion(String version){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("new_app_version", version);
        editor.commit();
    }

    public static void setTimeSpaceKey(long spaceTime){
        // This key and the two language keys live in the "server" file, not "status", so clearing
        // one file leaves the other's keys in place.
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("server", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("Time_Space_Key", spaceTime);
        editor.commit();
    }

    public static void setSetupLanguageApp(int lanPos){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("server", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("Setup_Language_App_Key", lanPos);
        // The commit result is kept only for the log line.
        boolean isSaved = editor.commit();
        Logger.log("LanguageManager", "saved success=" + isSaved + " language=" +
                lanPos);
    }

    public static String getLanguageName(){
        // Goes through getSavedLanguagePos, so the first call may also write the system language
        // position before LanguageManager maps it to a country code.
        return LanguageManager.getCountryCode(getSavedLanguagePos());
    }

    public static int getSavedLanguagePos(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("server", 0);
        int savedSpLanPos;
        // Computed on every call because it is both the value to seed on first use and the getInt
        // fallback.
        int lanPosOfSysLan = LanguageManager.getSystemLanguagePosition();
        // contains() tells "never saved" apart from any saved position, so a stored value is
        // returned even when the system language has changed since.
        if (sp.contains("Setup_Language_App_Key")){
            Logger.log("LanguageManager", "contains SETUP_LANGUAGE_KEY");
            // The fallback applies only if the key disappears between contains() and getInt();
            // otherwise the stored int is returned as is.
            savedSpLanPos = sp.getInt("Setup_Language_App_Key", lanPosOfSysLan);
        }else{
            // First read only: the current system position is written and returned, fixing it as
            // the app language. For example, system position 2 is saved and later calls return 2
            // even after the system language changes, until setSetupLanguageApp(5) makes them
            // return 5.
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("Setup_Language_App_Key", lanPosOfSysLan);
            editor.commit();
            Logger.log("LanguageManager", "save SETUP_LANGUAGE_KEY");
            savedSpLanPos = lanPosOfSysLan;
        }
        Logger.log("LanguageManager", "lanPosOfSysLan=" + lanPosOfSysLan + " savedSpLanPos=" +
                savedSpLanPos);
        return savedSpLanPos;
    }

    public static void setSystemLanguagePos(int sysLanPos){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("server", 0);
        SharedPreferences.Editor editor = sp.edit();
        // This uses a key separate from the app language one, so this call never changes what
        // getSavedLanguagePos returns.
        editor.putInt("Setup_Language_System_Key", sysLanPos);
        boolean isSaved = editor.commit();
        Logger.log("LanguageManager", "setSystemLanguagePos success=" + isSaved + " sysLanPos=" +
                    sysLanPos);
    }

    public static void setAutoZalrivoUsername(String xdiagusername){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("auto_xdiagusername", xdiagusername);
        editor.commit();
    }

    public static String getAutoZalrivoUsername(){
        SharedPreferences sp = AppUtils.getAppContext().getSharedPreferences("status", 0);
        return sp.getString("auto_xdiagusername", "");
    }
}
