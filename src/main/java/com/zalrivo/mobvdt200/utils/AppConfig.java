/*
 * Holds app-wide static settings and helpers: the measurement unit preference, flags read from a
 * test properties file under the data path, network mode derived from login status, a lazily
 * cached device id and server URL, and an HTTP MD5 check for downloaded files, plus several input
 * validators. loadTestProperties sets isRelease, which getServerUrl and hasInitXml later read, so
 * it has to run before them for the file to take effect. The device id and server URL stay cached
 * in static fields until clearDeviceId or clearServerUrl resets them.
 */
package com.zalrivo.mobvdt200.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.zalrivo.common.util.NumberUtils;
import com.zalrivo.common.util.PreferencesHelper;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.diagnose.utils.Unit;
import com.zalrivo.mobvdt200.utils.account.AccountManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AppConfig {
    public static boolean isRelease = true;//是否是在线测试版本,线上该为true,其它测试条件下请将其改为false,避免不必要的问题
    public static String testVersion = "";//测试版版本号
    public static String buildDate = "";//测试版打包日期
    public static boolean useInitEnabled = false; //配置项 isUseInitE


    private static String cachedDeviceId = null; //cached device id for network mode
    /**
     * Built once by getServerUrl and returned as is after that. It stays null when no config could
     * be loaded, so the next call tries again.
     */
    private static String serverUrl = null;

    public static Unit getUnit() {
        // Falls back to Metric when no unit has been stored yet. The stored number is mapped back
        // through Unit.getUnit.
        int n = PreferencesHelper.getInstance().getInt(
                "Setup_Unit_Key", Unit.Metric.getNumber());
        return Unit.getUnit(n);
    }

    public static void setUnit(Unit unit) {
        PreferencesHelper.getInstance().putInt("Setup_Unit_Key",
                unit.getNumber());
    }
    public static boolean isPinSet(){
        String setpinPath = MobVdtApplication.dataPath + "/DiagApScan/setpin";
        File setPinFile = new File(setpinPath);
        // Only the presence of the marker file counts; its content is never read.
        return setPinFile.exists();
    }
    public static void loadTestProperties(){
        Properties properties = new Properties();
        try {

            File file = new File(MobVdtApplication.dataPath + "/DiagApScan/DiagAPPTest.properties");
            // With no file, every flag keeps its current value, so isRelease stays at its default
            // of true.
            if (file.exists()){
                FileInputStream propertiesInputStream = new FileInputStream(file);
                try {
                    properties.load(propertiesInputStream);
                } finally {
                    propertiesInputStream.close();
                }
                String isTest = properties.getProperty("isReleaseVersion", "").trim();
                String isLogPrint = properties.getProperty("logprint");
                // Logging is turned on only by the exact, untrimmed, case-sensitive value "true";
                // a missing key or any other value turns it off.
                if(isLogPrint != null  && "true".equals(isLogPrint)){
                    Logger.enabled = true;
                }else {
                    Logger.enabled = false;
                }
                // The value is trimmed, and only "false" switches to the test build; a missing or
                // different value keeps isRelease true.
                if(isTest != null  && "false".equals(isTest)){
                    isRelease = false;
                }else {
                    isRelease = true;
                }
                String isUseInitE = properties.getProperty("isUseInitE");
                if (isUseInitE != null && "true".equals(isUseInitE)) {
                    useInitEnabled = true;
                } else {
                    useInitEnabled = false;
                }
                properties.clear();
            }

        }catch (Exception exception){
            // A read failure is only logged, and any flags already set before the failure keep
            // their new values.
            Log.e("CheckTest", "CheckTest="+ exception.getMessage());
        }
        // These run on every call, whether or not the properties file exists, and set the version
        // and build date from fixed literals.
        if(!TextUtils.isEmpty("0.00.49")){
            testVersion = "0.00.49";
            Log.i("TestVersion", "TestVersion:" + "0.00.49" + ",buildDate:" + "2018-06-21__15~48~30");
        }
        if(!TextUtils.isEmpty("2018-06-21__15~48~30")){
            // The tildes in the literal become colons, so the stored date reads as a time of day.
            buildDate = "2018-06-21__15~48~30".replaceAll("~", ":");
        }
    }

    /**
     * network mode or offline mode
     *
     * @return true for network, false for offline
     */
    public static boolean isNetworkMode() {

        // Network mode means a login status of exactly 1; any other status counts as offline.
        if (AppPreferences.getLoginStatus() == 1) {
            return true;
        }

        return false;
    }

    public static boolean isFlagSet() {
        return AppPreferences.getBindState();
    }

    public static String getDeviceId() {

        String deviceId = "Default";

        // Offline callers always get "Default". In network mode the value from AccountManager is
        // cached on first use; if it returns null, the lookup is repeated on the next call.
        if (isNetworkMode()) {
            if (cachedDeviceId == null) {
                cachedDeviceId = AccountManager.getDeviceId();
            }

            deviceId = cachedDeviceId;
        }

        return deviceId;
    }

    /**
     * 清除deviceId
     */
    public static void clearDeviceId() {
        cachedDeviceId = null;
    }

    public static String getDeviceModel() {
        String type = "";

        if (isNetworkMode()) {
            // Offline mode yields an empty string, not null.
            type = AppPreferences.getSerialNum();
        }

        return type;
    }

    public static String getDefaultModel() {
        String type = "";

        if (isNetworkMode()) {
            type = AppPreferences.getSerialNum();
        }

        // An empty serial, which includes offline mode, is replaced by the fixed fallback model
        // string.
        return TextUtils.isEmpty(type) ? "V18A00180018" : type;
    }

    public static boolean isValidLicense(String license) {
        // A null license is rejected; otherwise it must equal one of the two fixed IDs, ignoring
        // case.
        return (license != null) &&
                (license.equalsIgnoreCase("YOUR_APP_ID_1") || license.equalsIgnoreCase("YOUR_APP_ID_2")
                );
    }

    public static void showMessage(Context c, String msg) {

    }

    public static String getShootTempPath() {
        return MobVdtApplication.dataPath + "/DiagSysData/Shoot/.~tmp~/";
    }

    /**
     * 首字母大写
     */
    public static String capitalizeFirst(String name) {
        String result = null;

        // A null or empty name returns null instead of a string.
        if (!TextUtils.isEmpty(name) && name.length() >= 1) {
            String first = name.substring(0, 1);

            // When NameSplitUtil can split the first character, the second element of the split is
            // upper-cased in its place.
            if (NameSplitUtil.canSplit(first)) {
                String[] names = NameSplitUtil.split(first);
                result = names[1].toUpperCase();
            } else {
                result = first.toUpperCase();
            }
        }

        return result;
    }


    /**
     * Each run raises the shared count, sleeps three seconds, then resets it to 0, so count is
     * positive for a while after a run starts.
     */
    public static class CounterThread extends Thread {
        public static volatile int count = 0;

        @Override
        public void run() {
            count++;

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (count > 0) {
                count = 0;
            }
        }
    }

    /**
     * 清除serverUrl 缓存
     */
    public static void clearServerUrl() {
        serverUrl = null;
    }

    /**
     * @return url in format: http://server/
     */
    public static String getServerUrl() {
        if (serverUrl != null) {
            return serverUrl;
        }
        ServerConfig config = null;

        // Only a test build tries ServerConfigLoader.loadServerConfig first; release builds and a
        // failed load both use the config bundled in the app resources.
        if (!isRelease) {
            config = ServerConfigLoader.loadServerConfig();
        }
        if (config == null) {
            config = ServerConfigLoader.loadServerConfigFromResources(AppUtils.getAppContext());
        }
        if (config != null) {
            // Resetting the index first makes nextServer return the first configured server, so
            // the cached URL is always built from the same entry.
            config.resetServerIndex();
            serverUrl = "http://" + config.nextServer() + "/";
        }

        return serverUrl;
    }
    /**
     * 读取 initOnline.xml 中的服务器地址, 没有时使用 getServerUrl()
     */
    public static String getOnlineServerUrl(){
        String onlineUrl = null;
        ServerConfig config = null;
        String path = MobVdtApplication.dataPath + "/DiagApScan/initOnline.xml";

        // The file is read on every call and nothing is cached, so changes to it take effect on
        // the next call.
        if (new File(path).exists()){
            config = new ServerConfig();
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();
                // 不解析外部实体
                reader.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        // Every external entity resolves to an empty input, so the parser never
                        // fetches or reads anything outside this file.
                        return new InputSource(new StringReader(""));
                    }
                });
                ServerConfigHandler configHandler = new ServerConfigHandler(config);
                reader.setContentHandler(configHandler);
                FileInputStream inStream = new FileInputStream(path);
                try {
                    InputSource is = new InputSource(inStream);
                    reader.parse(is);
                } finally {
                    inStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure discards the partly filled config, which makes the method fall
                // back to getServerUrl.
                config = null;
            }
        }

        if (config != null){
            config.resetServerIndex();
            onlineUrl = "http://" + config.nextServer() +  "/";
        }


        return TextUtils.isEmpty(onlineUrl) ? getServerUrl() : onlineUrl;
    }

    public static boolean isValidName(String name) {
        // Needs at least two word characters with at most one hyphen between them, for example
        // "ab-c" passes and "a" or "a-" fail. The name must not be null.
        String pattern = "^\\w+[-]?\\w+$";
        return Pattern.compile(pattern).matcher(name).matches();
    }

    public static String formatSize(long size) {
        String result = null;

        // Integer division truncates, so 1023 bytes becomes 0KB, and 500000 bytes becomes 488KB.
        int k = (int) (size / 1024);

        // From 1000 KB upward, for example 1024000 bytes, the platform formatter chooses the unit.
        if (k >= 1000) {
            result = Formatter.formatFileSize(AppUtils.getAppContext(), size);
        } else {
            result = k + "KB";
        }

        return result;
    }

    public static boolean hasInitXml(){
        boolean flag = false;
        // A release build never reports the init file, even when it exists.
        if (isRelease){
            return flag;
        }else{
            String initPath = MobVdtApplication.dataPath+"/DiagApScan/init.xml";
            File initFile = new File(initPath);
            if(initFile.exists()){
                flag = true;
            }
            return flag;
        }
    }
    public static String getVersion(){
        String version = "1.01";
        // The test version string is reported only when hasInitXml is true, which needs both a
        // test build and the init file.
        if (hasInitXml()){
            version = "0.00.49";
        }
        return version;
    }


    /**
     * 校验MD5
     */
    public static boolean checkMd5(String requestUrl, String filePath) {
        String serverMd5 = fetchMd5(requestUrl);
        String fileMd5 = FileMd5Util.hashFileStream(new File(filePath));

        // An empty local hash is rejected outright. An empty server value from a failed fetch also
        // fails, because it cannot equal a non-empty hash.
        if (TextUtils.isEmpty(fileMd5)) {
            return false;
        }
        if (fileMd5.equalsIgnoreCase(serverMd5)) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取JSON格式的Md5字符串
     */
    public static String fetchMd5(String requestUrl) {
        HttpURLConnection urlConnection = null;
        byte[] bytes;
        String md5 = "";
        try {
            urlConnection = (HttpURLConnection) new URL(requestUrl)
                    .openConnection();
            // The 30 second limit applies both to connecting and to each read.
            int connectTimeout = 30 * 1000;
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(connectTimeout);
            InputStream inputStream = urlConnection.getInputStream();
            bytes = readAll(inputStream);
            String strJson = new String(bytes, "UTF-8");
            md5 = parseMd5(strJson);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return md5;
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buff = new byte[8192];
        int len;
        // Copies in 8 KB chunks until the stream reports end of data, then returns the whole body
        // at once.
        while ((len = is.read(buff)) != -1) {
            result.write(buff, 0, len);
        }
        return result.toByteArray();
    }

    private static String parseMd5(String json) {
        String md5 = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing "md5" key or unparseable JSON both give the empty string.
            md5 = jsonObject.optString("md5", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return md5;
    }
    /**
     * 校验IP地址的有效性
     */
    public static boolean isValidIpAddress(String ip){
        boolean isValid = false;
        if (ip != null){
            String[] str = ip.split("\\.");
            // The address needs exactly four dot-separated parts, so "10.0.0" is rejected.
            if (str != null && 4 == str.length){
                int num = 0;
                for (int i = 0; i < str.length; i++){
                    num = NumberUtils.parseInt(str[i], -1);
                    if (num > 255 || num < 0){
                        return isValid;
                    }
                }
                isValid = true;
            }
        }
        return isValid;
    }
}
