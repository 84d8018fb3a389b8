/*
 * Answers requests from a caller that passes and expects strings. Most operations come as a pair.
 * A wrapper parses a JSON parameter object, calls the typed overload or _Inside helper, and
 * replies with a JSON object holding "type" and "data", where type is the text of a JsonReturnType
 * constant. The typed method does the work through Android services, intents and files. A wrapper
 * turns any exception into the text "Exception - " plus its message, and a wrapper with no result
 * replies with an empty string when nothing throws. @Keep stops code shrinking from removing or
 * renaming these members.
 */
package com.zalrivo.mobvdt200.jnilibs.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.common.util.FileUtils;
import com.zalrivo.mobvdt200.diagnose.net.unzip.Extracter;
import com.zalrivo.mobvdt200.jnilibs.IPublicConstant;
import com.zalrivo.mobvdt200.jnilibs.bluetooth.BluetoothUtil;
import com.zalrivo.mobvdt200.jnilibs.vci.VciForJni;
import com.zalrivo.mobvdt200.utils.ComponentUtils;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * Has no instance state: every field and method is static, and the constructor has nothing to set
 * up.
 */
public class DiagUtilsForJni implements IPublicConstant {

    public static final int CPU_ARCH_TYPE_32 = 1;
    public static final int CPU_ARCH_TYPE_64 = 2;
    /**
     * JSON key names shared with the native caller. Changing a value breaks parsing on that side.
     */
    private static final String PlaySound_PARA_KEY_nLength = "nMilliSec";
    private static final String PlaySound_PARA_KEY_strSoundPath = "soundPath";
    private static final String PlaySound_PARA_KEY_nType = "nType";
    /**
     * The Wi-Fi and Bluetooth setters read the same key, so one object such as {"bEnable": true}
     * drives either of them.
     */
    private static final String SetBlueToothEnableStatus_PARA_KEY_bEnable = "bEnable";
    private static final String SetWifiEnableStatus_PARA_KEY_bEnable = "bEnable";
    /**
     * Public and not final, so any code can replace the tag that every Logger2 call here uses.
     */
    public static String TAG = DiagUtilsForJni.class.getSimpleName();
    /**
     * The delete-file and both video keys share the name strFile, while the PDF and third-party
     * keys share path.
     */
    private static final String delFile_PARA_KEY_fileName = "strFile";
    private static final String delFolder_PARA_KEY_folderName = "strFolder";
    private static final String getExtraAPPInfo_PARA_KEY_keyId = "nId";
    private static final String openPdfFile_PARA_KEY_path = "path";
    private static final String openUrlWithBrower_PARA_KEY_url = "url";
    private static final String openWithThirdParty_PARA_KEY_path = "path";
    private static final String openWithThirdParty_PARA_KEY_type = "type";
    private static final String toPlayVideoWithDefaultPlayer_PARA_KEY_videoFile = "strFile";
    private static final String toPlayVideo_PARA_KEY_videoFile = "strFile";
    private static final String unzip_PARA_KEY_unzipFolder = "strUnzipFolder";
    private static final String unzip_PARA_KEY_zipFile = "strZipFile";

    public DiagUtilsForJni() {
    }

    @Keep
    public static String IsWifiEnable(String parameters) {
        // Ignores parameters. On success the reply is the JSON text that Logger2 has just logged,
        // for example a Boolean-typed object whose data is true when Wi-Fi is on.
        String jsonResult = "";
        try {
            boolean bWifiEnable = IsWifiEnable();
            JSONObject retJsonObj = new JSONObject();
            retJsonObj.put("type", JsonReturnType.Boolean.toString());
            retJsonObj.put("data", bWifiEnable);
            Logger2.log(TAG, retJsonObj.toString());

            jsonResult = retJsonObj.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            // getMessage can be null, which yields the reply text "Exception - null"; this reply
            // is plain text, not JSON.
            jsonResult = "Exception - " + ex.getMessage();
        }
        return jsonResult;
    }

    @Keep
    public static boolean IsWifiEnable() {
        boolean bSuc = false;
        // getSystemService can return null; the answer then stays false rather than throwing.
        WifiManager wifiManager = (WifiManager) AppUtils.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (null != wifiManager) {
            bSuc = wifiManager.isWifiEnabled();
        }
        return bSuc;
    }

    @Keep
    public static String SetWifiEnableStatus(String parameters) {
        String jsonResult = "";
        try {
            Logger2.log(TAG, parameters);

            JSONObject jobj = new JSONObject(parameters);
            // getBoolean throws when bEnable is missing or is neither a boolean nor the text true
            // or false, and that exception becomes the reply; success replies with an empty
            // string.
            boolean bEnableWifi = jobj.getBoolean(SetWifiEnableStatus_PARA_KEY_bEnable);
            SetWifiEnableStatus(bEnableWifi);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = "Exception - " + ex.getMessage();
        }
        return jsonResult;
    }

    @Keep
    public static void SetWifiEnableStatus(boolean bEnable) {
        WifiManager wifiManager = (WifiManager) AppUtils.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (null != wifiManager) {
            // The boolean that setWifiEnabled returns is not passed on, so neither this method nor
            // its wrapper reports whether the state changed.
            wifiManager.setWifiEnabled(bEnable);
        }
    }

    @Keep
    public static String IsBlueToothEnable(String parameters) {
        String jsonResult = "";
        try {
            boolean bBlueToothEnable = IsBlueToothEnable();
            JSONObject retJsonObj = new JSONObject();
            retJsonObj.put("type", JsonReturnType.Boolean.toString());
            retJsonObj.put("data", bBlueToothEnable);
            Logger2.log(TAG, retJsonObj.toString());

            jsonResult = retJsonObj.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = "Exception - " + ex.getMessage();
        }
        return jsonResult;
    }

    @Keep
    public static boolean IsBlueToothEnable() {
        // Delegates to the BluetoothUtil singleton; the wrapper above packs this value the same
        // way as the Wi-Fi query.
        return BluetoothUtil.getInstance().isBluetoothEnable();
    }

    @Keep
    public static String SetBlueToothEnableStatus(String parameters) {
        String jsonResult = "";
        try {
            Logger2.log(TAG, parameters);

            JSONObject jobj = new JSONObject(parameters);
            boolean bEnableBlueTooth = jobj.getBoolean(SetBlueToothEnableStatus_PARA_KEY_bEnable);
            SetBlueToothEnableStatus(bEnableBlueTooth);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = "Exception - " + ex.getMessage();
        }
        return jsonResult;
    }

    @Keep
    public static void SetBlueToothEnableStatus(boolean bEnable) {
        BluetoothUtil.getInstance().setBluetoothEnabled(bEnable);
    }

    @Keep
    public static String IsEthernetConfigured(String parameters) {
        String jsonResult = "";
        try {
            // IsEthernetConfigured() returns the constant false, so data in this reply is always
            // false.
            boolean bEthernetConfigured = IsEthernetConfigured();
            JSONObject retJsonObj = new JSONObject();
            retJsonObj.put("type", JsonReturnType.Boolean.toString());
            retJsonObj.put("data", bEthernetConfigured);
            Logger2.log(TAG, retJsonObj.toString());

            jsonResult = retJsonObj.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = "Exception - " + ex.getMessage();
        }
        return jsonResult;
    }

    @Keep
    public static boolean IsEthernetConfigured() {
        return false;
    }

    @Keep
    public static String Unzip(String parameters) {
        String jsonResult = "";
        try {
            Logger2.log(TAG, parameters);

            JSONObject jobj = new JSONObject(parameters);
            // getString throws when a key is missing, so both paths must be present before any
            // extraction starts.
            String strZipFile = jobj.getString(unzip_PARA_KEY_zipFile);
            String strUnzipFolder = jobj.getString(unzip_PARA_KEY_unzipFolder);
            // Extraction failures come back as data false, while a missing strZipFile or
            // strUnzipFolder key gives the Exception text instead.
            boolean bSuc = unzip(strZipFile, strUnzipFolder);

            JSONObject retJsonObj = new JSONObject();
            retJsonObj.put("type", JsonReturnType.Boolean.toString());
            retJsonObj.put("data", bSuc);
            Logger2.log(TAG, retJsonObj.toString());

            jsonResult = retJsonObj.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = "Exception - " + ex.getMessage();
        }
        return jsonResult;
    }

    @Keep
    public static boolean unzip(String strZipFile, String strUnzipFolder) {
        boolean bSuc = false;
        Extracter extracter = new Extracter(null, strZipFile, strUnzipFolder, null);
        try {
            // Any exception from Extract is printed and leaves the result at false.
            bSuc = extracter.Extract();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bSuc;
    }

    @Keep
    public static String DelFolder(String parameters) {
        String jsonResult = "";
        try {
            Logger2.log(TAG, parameters);
            JSONObject jobj = new JSONObject(parameters);
            String strFolder = jobj.getString(delFolder_PARA_KEY_folderName);
            // delFolder_Inside returns true whenever it returns normally, so data is true here
            // unless something throws, in which case the Exception text is returned.
            boolean bSuc = delFolder_Inside(strFolder);

            JSONObject retJsonObj = new JSONObject();
            retJsonObj.put("type", JsonReturnType.Boolean.toString());
            retJsonObj.put("data", bSuc);
            Logger2.log(TAG, retJsonObj.toString());

            jsonResult = retJsonObj.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = "Exception - " + ex.getMessage();
        }
        return jsonResult;
    }

    @Keep
    public static boolean delFolder_Inside(String strFolder) {
        File folderFile = new File(strFolder);
        // A folder that does not exist counts as deleted; whatever FileUtils.deleteDirectory
        // reports is not used for the result.
        if (folderFile.exists()) {
            FileUtils.deleteDirectory(strFolder);
        }
        return true;
    }

    @Keep
    public static String DelFile(String parameters) {
        String jsonResult = "";
        try {
            Logger2.log(TAG, parameters);
            JSONObject jobj = new JSONObject(parameters);
            String strFile = jobj.getString(delFile_PARA_KEY_fileName);
            boolean bSuc = delFile_Inside(strFile);

            JSONObject retJsonObj = new JSONObject();
            retJsonObj.put("type", JsonReturnType.Boolean.toString());
            retJsonObj.put("data", bSuc);
            Logger2.log(TAG, retJsonObj.toString());

            jsonResult = retJsonObj.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = "Exception - " + ex.getMessage();
        }
        return jsonResult;
    }

    @Keep
    public static boolean delFile_Inside(String strFile) {
        File file = new File(strFile);
        // A missing path counts as success; otherwise the result is that of File.delete, which is
        // false for a directory that still has entries.
        if (file.exists()) {
            return file.delete();
        } else {
            return true;
        }
    }

    @Keep
    public static String openSwap(String parameters) {
        String jsonResult = "";
        try {
            // openSwap() returns the constant false, so data is always false; closeSwap below
            // follows the same shape.
            boolean bSuc = openSwap();

            JSONObject retJsonObj = new JSONObject();
            retJsonObj.put("type", JsonReturnType.Boolean.toString());
            retJsonObj.put("data", bSuc);
            Logger2.log(TAG, retJsonObj.toString());

            jsonResult = retJsonObj.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = "Exception - " + ex.getMessage();
        }
        return jsonResult;
    }

    @Keep
    public static boolean openSwap() {
        return false;
    }

    @Keep
    public static String closeSwap(String parameters) {
        String jsonResult = "";
        try {
            boolean bSuc = closeSwap();

            JSONObject retJsonObj = new JSONObject();
            retJsonObj.put("type", JsonReturnType.Boolean.toString());
            retJsonObj.put("data", bSuc);
            Logger2.log(TAG, retJsonObj.toString());

            jsonResult = retJsonObj.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = "Exception - " + ex.getMessage();
        }
        return jsonResult;
    }

    @Keep
    public static boolean closeSwap() {
        return false;
    }

    @Keep
    public static String openWithThirdParty(String parameters) {
        String jsonResult = "";
        try {
            // Neither path nor type is read, so openWithThirdParty(String, int) is not called from
            // here; a parse that succeeds replies with an empty string.
            Logger2.log(TAG, parameters);

            // 只校验参数格式
            JSONObject jobj = new JSONObject(parameters);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = "Exception - " + ex.getMessage();
        }
        return jsonResult;
    }

    @Keep
    public static void openWithThirdParty(String path, int type) {
        // Type 1 treats the path as a PDF and type 2 as a URL or local page; any other type, or an
        // empty or null path, does nothing.
        switch (type) {
            case 1:
                if (!TextUtils.isEmpty(path)) {
                    openPdfFile_Inside(path);
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(path)) {
                    openUrlWithBrower_Inside(path);
                }
                break;
        }
    }

    @Keep
    public static String openPdfFile(String parameters) {
        String jsonResult = "";
        try {
            Logger2.log(TAG, parameters);

            JSONObject jobj = new JSONObject(parameters);
            // A missing path key is reported as Exception text, but openPdfFile_Inside catches its
            // own failures, such as no app for PDFs, so those still reply with an empty string.
            openPdfFile_Inside(jobj.getString(openPdfFile_PARA_KEY_path));
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = "Exception - " + ex.getMessage();
        }
        return jsonResult;
    }

    @Keep
    public static void openPdfFile_Inside(String path) {
        // Any failure while building or starting the intent is printed and swallowed, so callers
        // get no result either way.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The path becomes a file URI typed as application/pdf, so only activities that accept
            // that MIME type can handle it.
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
            AppUtils.getAppContext().startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Keep
    public static String openUrlWithBrower(String parameters) {
        String jsonResult = "";
        try {
            Logger2.log(TAG, parameters);

            JSONObject jobj = new JSONObject(parameters);
            // A missing url key yields the Exception text; failures inside
            // openUrlWithBrower_Inside are swallowed there, so they still reply with an empty
            // string.
            openUrlWithBrower_Inside(jobj.getString(openUrlWithBrower_PARA_KEY_url));
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = "Exception - " + ex.getMessage();
        }
        return jsonResult;
    }

    @Keep
    public static void openUrlWithBrower_Inside(String url) {
        try {
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri source = Uri.parse(url);
                intent.setData(source);
                AppUtils.getAppContext().startActivity(intent);
            } else if (!TextUtils.isEmpty(url)) {
                // 本地文件用系统浏览器打开
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri source = Uri.parse("file://" + url);
                intent.setData(source);
                // An explicit component: if no such activity is installed, startActivity throws
                // and the catch below swallows it, so nothing opens and nothing is reported.
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                AppUtils.getAppContext().startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Keep
    public static String IsNetworkAvailable(String parameters) {
        String jsonResult = "";
        try {
            // Ignores parameters and replies with Boolean-typed data from isNetworkAvailable().
            boolean bNetworkAvailable = isNetworkAvailable();
            JSONObject retJsonObj = new JSONObject();
            retJsonObj.put("type", JsonReturnType.Boolean.toString());
            retJsonObj.put("data", bNetworkAvailable);
            Logger2.log(TAG, retJsonObj.toString());

            jsonResult = retJsonObj.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = "Exception - " + ex.getMessage();
        }
        return jsonResult;
    }

    @Keep
    public static boolean isNetworkAvailable() {
        return com.jady.retrofitclient.b_2.a(AppUtils.getAppContext());
    }

    @Keep
    public static String getLicenceStatus(String parameters) {
        String jsonResult = "";
        try {
            // getLicenceStatus() returns the constant 1, so the reply carries Integer-typed data
            // of 1.
            int licenceStatus = getLicenceStatus();
            JSONObject retJsonObj = new JSONObject();
            retJsonObj.put("type", JsonReturnType.Integer.toString());
            retJsonObj.put("data", licenceStatus);
            Logger2.log(TAG, retJsonObj.toString());

            jsonResult = retJsonObj.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = "Exception - " + ex.getMessage();
        }
        return jsonResult;
    }

    @Keep
    public static int getLicenceStatus() {
        return 1;
    }

    @Keep
    public static String toPlayVideo(String parameters) {
        String jsonResult = "";
        try {
            Logger2.log(TAG, parameters);

            // 只校验参数
            JSONObject jobj = new JSONObject(parameters);
            jobj.getString(toPlayVideo_PARA_KEY_videoFile);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = "Exception - " + ex.getMessage();
        }
        return jsonResult;
    }

    @Keep
    public static void toPlayVideo_Inside(String videoFile) {
        // Does nothing for an empty or null path; unlike the PDF and URL helpers, startActivity
        // here has no try around it, so a missing video player throws to the caller.
        if (!TextUtils.isEmpty(videoFile)) {
            File file = new File(videoFile);
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // CLEAR_TASK together with NEW_TASK clears any existing task of the started
                // activity before it starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setDataAndType(Uri.fromFile(file), "video/*");
                AppUtils.getAppContext().startActivity(intent);
            } else {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

    @Keep
    public static String PlayVideo(String parameters) {
        String jsonResult = "";
        try {
            Logger2.log(TAG, parameters);

            // 只校验参数
            JSONObject jobj = new JSONObject(parameters);
            jobj.getString(toPlayVideoWithDefaultPlayer_PARA_KEY_videoFile);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = "Exception - " + ex.getMessage();
        }
        return jsonResult;
    }

    @Keep
    public static void toPlayVideoWithDefaultPlayer_Inside(String videoFile) {
        if (!TextUtils.isEmpty(videoFile)) {
            File file = new File(videoFile);
            if (file.exists()) {
                boolean bIsGallerPackage = ComponentUtils.isPackageInstalled(AppUtils.getAppContext(), "com.android.gallery3d");
                if (bIsGallerPackage) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.gallery3d", "com.android.gallery3d.app.MovieActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setDataAndType(Uri.fromFile(file), "video/*");
                    AppUtils.getAppContext().startActivity(intent);
                } else {
                    toPlayVideo_Inside(videoFile);
                }
            } else {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

    @Keep
    public static String PlaySoundEx(String parameters) {
        String jsonResult = "";
        try {
            Logger2.log(TAG, parameters);
            JSONObject jobj = new JSONObject(parameters);
            // All three keys are required, and nLength is read from the key nMilliSec; a missing
            // or non-integer nType or nMilliSec, or a missing soundPath, throws before PlaySound
            // is called.
            int nType = jobj.getInt(PlaySound_PARA_KEY_nType);
            int nLength = jobj.getInt(PlaySound_PARA_KEY_nLength);
            String strSoundPath = jobj.getString(PlaySound_PARA_KEY_strSoundPath);
            PlaySound(nType, nLength, strSoundPath);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = "Exception - " + ex.getMessage();
        }
        return jsonResult;
    }

    @Keep
    public static void PlaySound(int nType, int nLength, String strSoundPath) {
    }

    @Keep
    public native static void setCurrentCpuArchType(int type);

    @Keep
    public static String PlaySoundStop(String parameters) {
        String jsonResult = "";
        try {
            Logger2.log(TAG, parameters);
            stopSpeaker();
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = "Exception - " + ex.getMessage();
        }
        return jsonResult;
    }

    @Keep
    public static void stopSpeaker() {
    }

    @Keep
    public static String getExtraAPPInfo(String parameters) {
        String jsonResult = "";
        try {
            Logger2.log(TAG, parameters);
            JSONObject jobj = new JSONObject(parameters);
            // nId is read as an int; the typed overload returns an empty string for every id, so
            // data is an empty String-typed value.
            int iKeyId = jobj.getInt(getExtraAPPInfo_PARA_KEY_keyId);
            String strExtraInfo = getExtraAPPInfo(iKeyId);

            JSONObject retJsonObj = new JSONObject();
            retJsonObj.put("type", JsonReturnType.String.toString());
            retJsonObj.put("data", strExtraInfo);
            Logger2.log(TAG, retJsonObj.toString());

            jsonResult = retJsonObj.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = "Exception - " + ex.getMessage();
        }
        return jsonResult;
    }

    @Keep
    public static String getExtraAPPInfo(int iKeyId) {
        return "";
    }

    @Keep
    public static String setMileage(String parameters) {
        // Replies with an empty string without parsing parameters, the same text other wrappers
        // give for success.
        return "";
    }

    @Keep
    public static void setMileage(String vin, String beforeDate, String afterDate, String oneYearAfterDate, String oneYearBeforeDate, String model) {
    }

    @Keep
    public static String SetHelpUrls(String parameters) {
        return "";
    }

    @Keep
    private static void SetHelpUrls(String[] hkMsgArray, String[] showMsgArray) {
    }

    @Keep
    private static boolean StartDiagnose(String strValue1, String strValue2, String strValue3, String strValue4) {
        return false;
    }

    @Keep
    public static String GetMachineSerialNumber(String parameters) {
        String jsonResult = "";
        try {
            Logger2.log(TAG, parameters);
            JSONObject retJsonObj = new JSONObject();
            retJsonObj.put("type", JsonReturnType.String.toString());
            // parameters are logged but not read; the serial comes from VciForJni, unlike
            // getSerialNumber below, which returns an empty string.
            retJsonObj.put("data", VciForJni.getVciSerial());
            Logger2.log(TAG, retJsonObj.toString());

            jsonResult = retJsonObj.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = "Exception - " + ex.getMessage();
        }
        return jsonResult;
    }

    @Keep
    public static String getSerialNumber(){
        return "";
    }

    @Keep
    public static String GetVehicleCode(String parameters) {
        return "";
    }

    @Keep
    public static String GetVehicleCode_Inside(String parameters) {
        return "";
    }

}
