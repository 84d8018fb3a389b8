package com.zalrivo.mobvdt200.jnilibs.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zalrivo.common.util.log.Logger2;
import com.zalrivo.mobvdt200.diagnose.net.download.DownloadFileActivity;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.jnilibs.IPublicConstant;
import com.zalrivo.mobvdt200.jnilibs.server.ServerForJni;
import com.zalrivo.mobvdt200.remote.serverinfo.ServerAddressCallback;
import com.zalrivo.mobvdt200.remote.serverinfo.ServerInfoQuery;
import com.zalrivo.mobvdt200.remote.serverinfo.ServerManager;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Network helpers the diagnosis engine calls through VdtPublicJniInterface (interface id 1005,
 * JniCallableDispatcher.NetCallDispatcher). Each method takes the JSON parameters and answers
 * as DiagUtilsForJni does: {"type":..,"data":..} for a result, "" for a plain success and
 * "Exception - ..." on failure. The calls block the engine thread until the work is done.
 */
public class NetInterfaceForJni implements IPublicConstant {

    public static final String TAG = NetInterfaceForJni.class.getSimpleName();

    /**
     * JSON key names shared with the native caller.
     */
    private static final String DownLoadFile_PARA_KEY_strUrl = "strUrl";
    private static final String DownLoadFile_PARA_KEY_strSaveFile = "strSaveFile";
    private static final String DownLoadFile_PARA_KEY_strMd5Path = "strMd5Path";
    private static final String DownLoadFiles_PARA_KEY_vctUrl = "vctUrl";
    private static final String DownLoadFiles_PARA_KEY_vctSaveFile = "vctSaveFile";
    private static final String DownLoadFiles_PARA_KEY_vctMd5Path = "vctMd5Path";
    private static final String DownLoadFilesEx_PARA_KEY_vctFileSize = "vctFileSize";
    private static final String RpcDownLoadFiles_PARA_KEY_vctFile = "vctFile";

    /** Longest wait for a server address that is not cached yet. */
    private static final long SERVER_QUERY_TIMEOUT_SECONDS = 30;

    /**
     * {strUrl, strSaveFile, strMd5Path}: downloads one file on the download screen and checks its
     * MD5 against strMd5Path. Returns Boolean.
     */
    public static String DownLoadFile(String parameters) {
        String jsonResult = "";
        try {
            Logger2.log(TAG, "DownLoadFile " + parameters);
            JSONObject jobj = new JSONObject(parameters);
            String[] urls = {jobj.getString(DownLoadFile_PARA_KEY_strUrl)};
            String[] saves = {jobj.getString(DownLoadFile_PARA_KEY_strSaveFile)};
            String[] md5Paths = {jobj.optString(DownLoadFile_PARA_KEY_strMd5Path, "")};
            boolean bSuc = DownloadFileActivity.startDownloadFiles(getUiContext(), urls, saves, md5Paths);
            jsonResult = makeResult(JsonReturnType.Boolean, bSuc);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = EXCEPTION_STR + ex.getMessage();
        }
        return jsonResult;
    }

    /**
     * {vctUrl:[..], vctSaveFile:[..], vctMd5Path:[..]}: the same for several files, one entry per
     * file in each array. Returns Boolean (true when every file arrived and passed its check).
     */
    public static String DownLoadFiles(String parameters) {
        String jsonResult = "";
        try {
            Logger2.log(TAG, "DownLoadFiles " + parameters);
            JSONObject jobj = new JSONObject(parameters);
            String[] urls = toStringArray(jobj.getJSONArray(DownLoadFiles_PARA_KEY_vctUrl));
            String[] saves = toStringArray(jobj.getJSONArray(DownLoadFiles_PARA_KEY_vctSaveFile));
            String[] md5Paths = optMd5Paths(jobj, urls.length);
            boolean bSuc = DownloadFileActivity.startDownloadFiles(getUiContext(), urls, saves, md5Paths);
            jsonResult = makeResult(JsonReturnType.Boolean, bSuc);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = EXCEPTION_STR + ex.getMessage();
        }
        return jsonResult;
    }

    /**
     * As DownLoadFiles, plus vctFileSize:[..] with the size of each file, so the screen does not
     * ask the server for it. Returns Boolean.
     */
    public static String DownLoadFilesEx(String parameters) {
        String jsonResult = "";
        try {
            Logger2.log(TAG, "DownLoadFilesEx " + parameters);
            JSONObject jobj = new JSONObject(parameters);
            String[] urls = toStringArray(jobj.getJSONArray(DownLoadFiles_PARA_KEY_vctUrl));
            String[] saves = toStringArray(jobj.getJSONArray(DownLoadFiles_PARA_KEY_vctSaveFile));
            String[] md5Paths = optMd5Paths(jobj, urls.length);
            JSONArray sizeArray = jobj.getJSONArray(DownLoadFilesEx_PARA_KEY_vctFileSize);
            long[] sizes = new long[sizeArray.length()];
            for (int i = 0; i < sizes.length; i++) {
                sizes[i] = sizeArray.getLong(i);
            }
            boolean bSuc = DownloadFileActivity.startDownloadFiles(getUiContext(), urls, saves, md5Paths, sizes);
            jsonResult = makeResult(JsonReturnType.Boolean, bSuc);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = EXCEPTION_STR + ex.getMessage();
        }
        return jsonResult;
    }

    /**
     * {vctFile:[..], vctSaveFile:[..]}: vctFile holds paths on the RPC file server (server key
     * RpcFileSvr); each MD5 is checked against the RpcMd5Check server. Returns Boolean.
     */
    public static String RpcDownLoadFiles(String parameters) {
        String jsonResult = "";
        try {
            Logger2.log(TAG, "RpcDownLoadFiles " + parameters);
            JSONObject jobj = new JSONObject(parameters);
            String[] files = toStringArray(jobj.getJSONArray(RpcDownLoadFiles_PARA_KEY_vctFile));
            String[] saves = toStringArray(jobj.getJSONArray(DownLoadFiles_PARA_KEY_vctSaveFile));
            String fileSvr = queryServer(ServerManager.SERVER_TYPE_DOWNLOAD_FROM_FTP);
            if (TextUtils.isEmpty(fileSvr)) {
                return makeResult(JsonReturnType.Boolean, false);
            }
            String md5Svr = queryServer(ServerManager.SERVER_TYPE_MD5_CHECK);
            String[] urls = new String[files.length];
            String[] md5Paths = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                urls[i] = joinUrl(fileSvr, files[i]);
                md5Paths[i] = TextUtils.isEmpty(md5Svr) ? "" : joinUrl(md5Svr, files[i]);
            }
            boolean bSuc = DownloadFileActivity.startDownloadFiles(getUiContext(), urls, saves, md5Paths);
            jsonResult = makeResult(JsonReturnType.Boolean, bSuc);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = EXCEPTION_STR + ex.getMessage();
        }
        return jsonResult;
    }

    /**
     * Host of the RPC server (server key RpcSvr). Returns String, "" when unknown.
     */
    public static String GetRpcServerAddress(String parameters) {
        String jsonResult = "";
        try {
            String[] hostPort = splitHostPort(queryServer(ServerManager.SERVER_TYPE_RPCFUCTION));
            jsonResult = makeResult(JsonReturnType.String, hostPort == null ? "" : hostPort[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = EXCEPTION_STR + ex.getMessage();
        }
        return jsonResult;
    }

    /**
     * Port of the RPC server (server key RpcSvr). Returns Integer, 0 when unknown.
     */
    public static String GetRpcServerPort(String parameters) {
        String jsonResult = "";
        try {
            String[] hostPort = splitHostPort(queryServer(ServerManager.SERVER_TYPE_RPCFUCTION));
            jsonResult = makeResult(JsonReturnType.Integer, hostPort == null ? 0 : parsePort(hostPort[1]));
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = EXCEPTION_STR + ex.getMessage();
        }
        return jsonResult;
    }

    /**
     * Licence status of the signed-in user: 1 when a user is signed in and the VCI is bound to
     * that account, 0 otherwise. Returns Integer.
     */
    public static String GetCurUserLicenceStatus(String parameters) {
        String jsonResult = "";
        try {
            int status = (AppPreferences.getLoginStatus() == 1 && AppPreferences.getBindState()) ? 1 : 0;
            jsonResult = makeResult(JsonReturnType.Integer, status);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = EXCEPTION_STR + ex.getMessage();
        }
        return jsonResult;
    }

    /**
     * Looks up the diagnosis program server (server key DiagProgramSvr), hands it to the engine
     * through ServerForJni.JniSetDiagProgramSvr and returns Boolean (found or not).
     */
    public static String 改名GetDiagRemoteProgramSvrInfo(String parameters) {
        String jsonResult = "";
        try {
            ServerInfoQuery query = ServerInfoQuery.getInstance();
            query.queryDiagProgramSvr();
            String[] hostPort = splitHostPort(query.diagProgramSvrName);
            boolean bSuc = hostPort != null;
            if (bSuc) {
                ServerForJni.JniSetDiagProgramSvr(hostPort[0], parsePort(hostPort[1]));
            }
            jsonResult = makeResult(JsonReturnType.Boolean, bSuc);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = EXCEPTION_STR + ex.getMessage();
        }
        return jsonResult;
    }

    /**
     * Looks up the authorisation server (server key AuthSvr), hands its address and port to the
     * engine through ServerForJni and returns Boolean (found or not).
     */
    public static String getAuthoriseSvrAddressAndSvrPort(String parameters) {
        String jsonResult = "";
        try {
            String[] hostPort = splitHostPort(queryServer(ServerManager.SERVER_TYPE_AUTHORIZATION));
            boolean bSuc = hostPort != null;
            if (bSuc) {
                ServerForJni.JniSetAuthoriseSvrAddress(hostPort[0]);
                ServerForJni.JniSetAuthoriseSvrPort(parsePort(hostPort[1]));
            }
            jsonResult = makeResult(JsonReturnType.Boolean, bSuc);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonResult = EXCEPTION_STR + ex.getMessage();
        }
        return jsonResult;
    }

    private static String makeResult(JsonReturnType type, Object data) throws Exception {
        JSONObject retJsonObj = new JSONObject();
        retJsonObj.put(KEY_TYPE, type.toString());
        retJsonObj.put(KEY_DATA, data);
        Logger2.log(TAG, retJsonObj.toString());
        return retJsonObj.toString();
    }

    /**
     * The download screen is started from the diagnosis screen on top, or from the application
     * when none is open.
     */
    private static Context getUiContext() {
        Context context = UiManager.getInstance().mCurrentActivity;
        return context != null ? context : AppUtils.getAppContext();
    }

    private static String[] toStringArray(JSONArray array) throws Exception {
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.getString(i);
        }
        return result;
    }

    /**
     * vctMd5Path is optional; without it every file gets "" (no check).
     */
    private static String[] optMd5Paths(JSONObject jobj, int count) throws Exception {
        JSONArray array = jobj.optJSONArray(DownLoadFiles_PARA_KEY_vctMd5Path);
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            result[i] = (array != null && i < array.length()) ? array.getString(i) : "";
        }
        return result;
    }

    /**
     * Waits for the address of a server named in the server map, at most
     * SERVER_QUERY_TIMEOUT_SECONDS. Returns null when it is unknown.
     */
    private static String queryServer(String serverName) throws InterruptedException {
        final String[] address = new String[1];
        final CountDownLatch latch = new CountDownLatch(1);
        ServerInfoQuery.getInstance().querySvrServer(serverName, new ServerAddressCallback() {
            @Override
            public void onSuccess(String url) {
                address[0] = url;
                latch.countDown();
            }

            @Override
            public void onFail() {
                latch.countDown();
            }
        });
        latch.await(SERVER_QUERY_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        return address[0];
    }

    /**
     * Splits "host:port", "host,port" or "scheme://host:port/path" into {host, port}. Returns
     * null for an empty address; the port is "" when the address has none.
     */
    private static String[] splitHostPort(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        String rest = address.trim();
        int scheme = rest.indexOf("://");
        if (scheme >= 0) {
            rest = rest.substring(scheme + 3);
        }
        int slash = rest.indexOf('/');
        if (slash >= 0) {
            rest = rest.substring(0, slash);
        }
        int sep = rest.lastIndexOf(':');
        if (sep < 0) {
            sep = rest.indexOf(',');
        }
        if (sep < 0) {
            return new String[]{rest, ""};
        }
        return new String[]{rest.substring(0, sep).trim(), rest.substring(sep + 1).trim()};
    }

    private static int parsePort(String port) {
        try {
            return Integer.parseInt(port);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String joinUrl(String server, String path) {
        if (server.endsWith("/") && path.startsWith("/")) {
            return server + path.substring(1);
        }
        if (!server.endsWith("/") && !path.startsWith("/")) {
            return server + "/" + path;
        }
        return server + path;
    }
}
