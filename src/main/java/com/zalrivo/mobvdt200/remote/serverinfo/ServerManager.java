/*
 * Resolves server addresses by type name from a cache filled by one signed, encoded HTTP request
 * to the online server URL. The query wrappers pick a type key and call queryServer or
 * queryNomalServer, which answer from serverInfoMap when it holds a non-empty value and otherwise
 * call tryQuery. tryQuery parks the listener in mServerQueryListeners and starts queryServerInfos
 * only when no fetch is in flight, so concurrent misses share one request. When it ends,
 * onQueryFinish clears the list and the flag, and each parked listener gets its own address or
 * onFail; a failed fetch fails them all and leaves the cache as it was.
 */
package com.zalrivo.mobvdt200.remote.serverinfo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.jady.retrofitclient.a.a_2;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.remote.common.ApiSigner;
import com.zalrivo.mobvdt200.remote.common.callback.CommonHttpRequestCallback;
import com.zalrivo.mobvdt200.remote.common.callback.ServerCallbackModel;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.account.Encoder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerManager {
    private static final String TAG = ServerManager.class.getSimpleName();
    public static final String SERVER_TYPE_DOWNLOAD_FROM_FTP = "RpcFileSvr";
    public static final String SERVER_TYPE_DOWNLOAD_FROM_FTP_64 = "RpcFileSvr_64";
    public static final String SERVER_TYPE_RPC_FILE_TEST = "RpcFileSvr_test";
    public static final String SERVER_TYPE_MD5_CHECK = "RpcMd5Check";
    public static final String SERVER_TYPE_MD5_CHECK_64 = "RpcMd5Check_64";
    public static final String SERVER_TYPE_RPC_MD5_TEST = "RpcMd5Check_test";
    public static final String SERVER_TYPE_RPC_TEST = "RpcSvr_test";
    public static final String SERVER_TYPE_RPCFUCTION = "RpcSvr";
    private static final String KEY_ERROR = "success";
    private static final String SERVER_TYPE_UPLOADFTP = "UploadFTP";
    public static final String SERVER_TYPE_AUTH = "Auth";
    public static final String SERVER_TYPE_AUTHORIZATION = "AuthSvr";
    private static final String SERVER_TYPE_DIAGPROGRAMFILESVR = "DiagProgramFileSvr";
    private static final String SERVER_TYPE_DIAGPROGRAMSVR = "DiagProgramSvr";
    private static final String SERVER_TYPE_UPDATECHECK = "UpdateCheck";
    public static final String SERVER_TYPE_UPDATE_SERVER = "Update";
    private static final String SERVER_TYPE_SUPPORT = "Support";
    private static final String SERVER_TYPE_TROUBLECODESVR = "TroubleCodeSvr";
    public static final String SERVER_TYPE_DTC_GUIDE = "DtcGuideSvr";
    private static final String SERVER_TYPE_TROUBLECODE = "TroubleCode";
    public static final String SERVER_TYPE_CLOUDDATA = "CloudData";
    private static final String SERVER_TYPE_ATTACH_SERVERPATH = "AttachServerPath";
    private static final String SERVER_TYPE_SLIENT_DATALOG = "DataLoggingSlientChat";
    private static final String SERVER_TYPE_DATALOGGING_SLIENTFTP = "DataLoggingSlientFTP";
    private static final String SERVER_TYPE_DATALOGGING_SLIENTFTP_CHECK = "DataLoggingSlientFTPCheck";
    private static final String SERVER_TYPE_DATALOGGINGFTP = "DataLoggingFTP";
    private static final String SERVER_TYPE_DATALOGGINGFTP_CHECK = "DataLoggingFTPCheck";
    private static final String SERVER_TYPE_LOG = "DataAlarmChat";
    private static final String SERVER_TYPE_LOGTOFTP = "DataAlarmFTP";
    private static final String SERVER_TYPE_DATAALARM_CHECK = "DataAlarmCheck";
    private static final String SERVER_TYPE_DATALOG = "DataLoggingChat";
    private static final String SERVER_TYPE_MESSAGE_PUSH = "MsgPush";
    private static final String SERVER_TYPE_MAXIFIX = "MaxiCloud";
    private static final String SERVER_TYPE_REMOTE_PROGRAM = "RemoteProgram";



    private String[] serverInfoKeys = {
            SERVER_TYPE_RPCFUCTION,
            SERVER_TYPE_DOWNLOAD_FROM_FTP,
            SERVER_TYPE_MD5_CHECK,
            SERVER_TYPE_DOWNLOAD_FROM_FTP_64,
            SERVER_TYPE_MD5_CHECK_64,
            SERVER_TYPE_RPC_TEST,
            SERVER_TYPE_RPC_MD5_TEST,
            SERVER_TYPE_RPC_FILE_TEST,
            SERVER_TYPE_UPLOADFTP,
            SERVER_TYPE_DIAGPROGRAMFILESVR,
            SERVER_TYPE_DIAGPROGRAMSVR,
            SERVER_TYPE_UPDATECHECK,
            SERVER_TYPE_SUPPORT,
            SERVER_TYPE_MAXIFIX,
            SERVER_TYPE_MESSAGE_PUSH,
            SERVER_TYPE_UPDATE_SERVER,
            SERVER_TYPE_REMOTE_PROGRAM,
            SERVER_TYPE_TROUBLECODESVR,
            SERVER_TYPE_TROUBLECODE,
            SERVER_TYPE_LOG,
            SERVER_TYPE_LOGTOFTP,
            SERVER_TYPE_DATAALARM_CHECK,
            SERVER_TYPE_DATALOG,
            SERVER_TYPE_DATALOGGINGFTP,
            SERVER_TYPE_DATALOGGINGFTP_CHECK,
            SERVER_TYPE_ATTACH_SERVERPATH,
            SERVER_TYPE_SLIENT_DATALOG,
            SERVER_TYPE_DATALOGGING_SLIENTFTP,
            SERVER_TYPE_DATALOGGING_SLIENTFTP_CHECK,
            SERVER_TYPE_AUTHORIZATION,
            SERVER_TYPE_DTC_GUIDE,
            SERVER_TYPE_CLOUDDATA,
            SERVER_TYPE_AUTH,
    };

    private static ServerManager instance = null;
    private Context mContext = null;
    /**
     * Server type to address, as returned by the last successful fetch; guarded by its own monitor
     * and replaced as a whole, so a type missing from a newer response drops out. Entries never
     * expire, and a new fetch happens only when some lookup misses.
     */
    private Map<String, String> serverInfoMap = new HashMap<String, String>();
    /**
     * Listeners waiting on the fetch in flight, each paired with the server name it asked for;
     * guarded by the instance monitor and emptied by onQueryFinish when a round ends.
     */
    private List<Pair<String, ServerQueryListener>> mServerQueryListeners = new ArrayList<>();

    /**
     * Set by tryQuery when it starts a fetch and cleared by onQueryFinish; while set, further
     * misses only join mServerQueryListeners.
     */
    private volatile boolean mIsQuering = false;
    private volatile boolean mGotAddress = false;

    private ServerManager() {
    }

    /**
     * The context argument is ignored: the instance takes the application context from AppUtils
     * when first created, which is why callers can pass null.
     */
    public static synchronized ServerManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServerManager();
            instance.mContext = AppUtils.getAppContext();
            if (instance.mContext != null) {
            }
        }
        return instance;
    }

    /**
     * 查询更新服务器地址
     *
     * @param listener
     */
    public synchronized void queryUpdateServer(ServerQueryListener listener) {
        // Each typed wrapper below only chooses the server-type key; cache lookup, batching of
        // misses and callback delivery all happen in queryServer.
        queryServer(SERVER_TYPE_UPDATE_SERVER, listener);
    }

    /**
     * 查询Support服务器地址
     *
     * @param listener
     */
    public synchronized void querySupportServer(ServerQueryListener listener) {
        queryServer(SERVER_TYPE_SUPPORT, listener);
    }

    /**
     * 查询MaxiCloud服务器地址
     *
     * @param listener
     */
    public synchronized void queryMaxiFixServer(ServerQueryListener listener) {
        queryServer(SERVER_TYPE_MAXIFIX, listener);
    }

    /**
     * 查询消息推送服务器地址
     *
     * @param listener
     */
    public synchronized void queryMsgPushServer(ServerQueryListener listener) {
        queryServer(SERVER_TYPE_MESSAGE_PUSH, listener);
    }

    /**
     * 查询DataAlarmChat服务器地址
     *
     * @param listener
     */
    public synchronized void queryLogServer(final ServerQueryListener listener) {
        queryServer(SERVER_TYPE_LOG, listener);
    }


    public synchronized void queryDataLogServer(final ServerQueryListener listener) {
        queryServer(SERVER_TYPE_DATALOG, listener);
    }


    /**
     * DataLogging静默log的Chat服务器
     *
     * @param listener
     */
    public synchronized void queryDataLogSlientServer(final ServerQueryListener listener) {
        queryServer(ServerManager.SERVER_TYPE_SLIENT_DATALOG, listener);
    }

    public synchronized void queryRemoteProgramServer(final ServerQueryListener listener) {
        queryServer(ServerManager.SERVER_TYPE_REMOTE_PROGRAM, listener);
    }

    /**
     * 数据日志上传FTP服务器地址
     *
     * @param listener
     */
    public synchronized void queryLogFTPServer(ServerQueryListener listener) {
        queryServer(SERVER_TYPE_LOGTOFTP, listener);
    }

    /**
     * 数据日志上传FTP服务器地址
     *
     * @param listener
     */
    public synchronized void queryDataLogFTPServer(ServerQueryListener listener) {
        queryServer(SERVER_TYPE_DATALOGGINGFTP, listener);
    }

    /**
     * md5验证服务器地址
     *
     * @param listener
     */
    public synchronized void queryLogMD5Server(ServerQueryListener listener) {
        queryServer(SERVER_TYPE_DATAALARM_CHECK, listener);
    }

    /**
     * md5验证服务器地址
     *
     * @param listener
     */
    public synchronized void queryDataLogMD5Server(ServerQueryListener listener) {
        queryServer(SERVER_TYPE_DATALOGGINGFTP_CHECK, listener);
    }

    /**
     * DataLogging静默Log的FTP服务器地址
     *
     * @param listener
     */
    public synchronized void queryDataLogSlientFTPServer(ServerQueryListener listener) {

        queryServer(ServerManager.SERVER_TYPE_DATALOGGING_SLIENTFTP, listener);
    }

    /**
     * DataLogging静默Log的MD5验证服务器地址
     *
     * @param listener
     */
    public synchronized void queryDataLogSlientMD5Server(ServerQueryListener listener) {
        queryServer(ServerManager.SERVER_TYPE_DATALOGGING_SLIENTFTP_CHECK, listener);
    }

    /**
     * 查询datalog上传到FTP的附加文件的文件夹目录
     *
     * @param listener
     */
    public synchronized void queryDataLogAttachServer(ServerQueryListener listener) {
        queryServer(ServerManager.SERVER_TYPE_ATTACH_SERVERPATH, listener);
    }

    /**
     * 故障码服务器地址
     *
     * @param listener
     */
    public synchronized void queryTroubleCodeServer(ServerQueryListener listener) {
        queryServer(ServerManager.SERVER_TYPE_TROUBLECODESVR, listener);
    }

    /**
     * 查询诊断程序文件服务器地址
     */
    public synchronized void queryDiagProgramFileSvrServer(ServerQueryListener listener) {
        queryServer(SERVER_TYPE_DIAGPROGRAMFILESVR, listener);
    }

    /**
     * 按名称查询服务器地址
     */
    public synchronized void querySvrServerInfo(String serverName, ServerQueryListener listener) {
        // Takes any server name rather than a fixed key and goes through queryNomalServer, so a
        // cached address reaches the listener on the calling thread before this returns.
        queryNomalServer(serverName, listener);
    }

    /**
     * 查询诊断服务器地址
     *
     * @param listener
     */
    public synchronized void queryDiagProgramSvrServer(ServerQueryListener listener) {

        queryServer(SERVER_TYPE_DIAGPROGRAMSVR, listener);
    }

    /**
     * 查询更新通知服务器
     *
     * @param listener
     */
    public synchronized void queryUpdateCheckSvrServer(ServerQueryListener listener) {
        queryServer(SERVER_TYPE_UPDATECHECK, listener);
    }

    /**
     * 查询上传FTP服务器
     *
     * @param listener
     */
    public synchronized void queryUploadFTPServer(ServerQueryListener listener) {
        queryServer(SERVER_TYPE_UPLOADFTP, listener);
    }

    /**
     * 查询云端信息服务器
     *
     * @param listener
     */
    public synchronized void queryCloudDataServer(ServerQueryListener listener) {
        queryServer(SERVER_TYPE_CLOUDDATA, listener);
    }

    /**
     * 查询授权服务器
     *
     * @param listener
     */
    public synchronized void queryAuthServer(ServerQueryListener listener) {
        queryServer(SERVER_TYPE_AUTH, listener);
    }


    /**
     * Scans every key and compares ignoring case, so a lookup of "diagprogramsvr" finds a value
     * stored under "DiagProgramSvr"; if two keys differ only in case, the one the HashMap yields
     * last wins. Returns null when nothing matches, and the scan runs under the map's monitor so
     * it never sees a refill half done.
     */
    public String getServerInfo(String serverNameStr) {
        String result = null;
        synchronized (serverInfoMap) {
            Set<String> keys = serverInfoMap.keySet();
            if (keys != null) {
                for (String serverName : keys) {
                    if (serverName != null && serverName.equalsIgnoreCase(serverNameStr)) {
                        result = serverInfoMap.get(serverName);
                    }
                }
            }
        }
        Logger.debug(TAG, "roy123 getServerInfo serverName=" + serverNameStr + " serverInfo=" + result);
        return result;
    }



    /**
     * Same cache-or-fetch flow as queryServer, but a hit calls the listener directly on the
     * caller's thread while this monitor is held, so listener must be non-null. An empty cached
     * value counts as a miss and triggers a fetch.
     */
    private synchronized void queryNomalServer(String serverName, final ServerQueryListener listener) {
        Logger.info(TAG, "1-> queryNomalServer serverName:" + serverName);
        String serverInfo = getServerInfo(serverName);
        Logger.info(TAG, "1-> queryNomalServer serverInfo:" + serverInfo);
        if (TextUtils.isEmpty(serverInfo)) {
            tryQuery(serverName, listener);
        } else {
            listener.onSuccess(serverInfo );
        }
        Logger.info(TAG, "queryNomalServer end");
    }

    /**
     * A non-empty cached value answers at once; an empty or missing one goes to tryQuery, which
     * registers the listener for the next fetch result. A null listener is tolerated on both
     * paths.
     */
    private synchronized void queryServer(final String serverNameStr, final ServerQueryListener serverQueryListener) {
        Logger.warn(TAG, "roy123 1-> queryServer serverName:" + serverNameStr);
        final String serverInfo = getServerInfo(serverNameStr);
        Logger.warn(TAG, "roy123 1-> queryServer serverInfo:" + serverInfo);
        if (TextUtils.isEmpty(serverInfo)) {
            tryQuery(serverNameStr, serverQueryListener);
        } else {
            // The hit is delivered from a new thread after a 50 ms sleep, never on the caller's
            // thread, so a caller that blocks until its listener fires, as ServerInfoQuery does,
            // is released by this thread. An interrupted sleep still delivers the result.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Logger.info(TAG, "roy123 1-> onQueryServerSuccess begin");

                    if (serverQueryListener != null) {
                        serverQueryListener.onSuccess(serverInfo);
                    }
                    Logger.info(TAG, "roy123 1-> onQueryServerSuccess end");
                }
            }).start();
        }
        Logger.info(TAG, "roy123 queryServer end");
    }


    /**
     * Returns true only when this call started the network fetch; false means the listener, if
     * any, was queued behind a fetch already in flight. Registration and the start decision happen
     * under one monitor, so two misses cannot both start a request.
     */
    private boolean tryQuery(String serverNameStr, ServerQueryListener serverQueryListener) {
        boolean started = false;
        // instance is this singleton, so this is the same monitor the synchronized
        // query methods already hold. All listener-list changes go through it.
        synchronized (instance) {
            boolean hasContained = false;
            // Duplicate check matches the same listener by equals and the server name ignoring
            // case: registering L for "Update" then "update" keeps one entry, while L for
            // "Support" adds a second, so L is called twice when the round ends.
            for (Pair<String, ServerQueryListener> pair : mServerQueryListeners) {
                if (pair != null && serverQueryListener != null && serverQueryListener.equals(pair.second) && serverNameStr != null && serverNameStr.equalsIgnoreCase(pair.first)) {
                    hasContained = true;
                }
            }
            // A null listener is never stored, but the fetch below may still start and refresh the
            // cache; every stored pair therefore has a non-null listener.
            if (serverQueryListener != null && !hasContained) {
                Logger.debug(TAG, "roy123 1-> add listener serverName=" + serverNameStr + " serverQueryListener=" + serverQueryListener);
                mServerQueryListeners.add(new Pair<>(serverNameStr, serverQueryListener));
            }
            // A fetch already running will deliver to the listener just added, since its success
            // and failure paths read the list only when they finish.
            if (mIsQuering) {
                Logger.info(TAG, "roy123 1-> query process in going on!");
                started = false;
            } else {
                started = true;
                mIsQuering = true;
                queryServerInfos(new CommonHttpRequestCallback<ServerCallbackModel<Map<String, String>>, Map<String, String>>() {


                    @Override
                    public void onSuccess(ServerCallbackModel<Map<String, String>> response) {
                        Logger.info("HttpCallback", "roy123 1-> onSuccess:" + response);

                        Map<String, String> temp = null;
                        Map<String, String> serverInfosMap = null;
                        // Counts as success only when the response reports success and carries a
                        // non-empty map; a null or empty result falls through to onConnectFailed
                        // like a transport error, leaving the old cache untouched.
                        if (response.isSuccess()) {
                            temp = response.getResult();
                            if (temp != null && !temp.isEmpty()) {
                                serverInfosMap = new HashMap<>();
                                serverInfosMap.putAll(temp);
                                // Cleared and refilled in one block on the map's monitor, so
                                // getServerInfo sees either the whole old map or the whole new
                                // one.
                                synchronized (serverInfoMap) {
                                    serverInfoMap.clear();
                                    serverInfoMap.putAll(serverInfosMap);
                                }
                            }
                        }
                        if (serverInfosMap == null) {
                            Logger.info("HttpCallback", "roy123 1-> onSuccess serverInfosMap is null");
                            onConnectFailed();
                            return;
                        } else {
                            // 防止对serverQueryListeners操作时，修改导致出错，先复制一下
                            List<Pair<String, ServerQueryListener>> tmpServerQueryListeners = new ArrayList<>();
                            // Snapshot the pending listeners, then reset the flag and list before
                            // calling anyone, so a listener that queries again finds the fresh
                            // cache or starts a new round instead of joining this finished one.
                            // Listeners are invoked after this monitor is released.
                            synchronized (instance) {
                                mGotAddress = true;
                                tmpServerQueryListeners.addAll(mServerQueryListeners);
                                onQueryFinish();
                            }

                            // Each listener gets the address for its own name: with a new cache of
                            // {Update=u1}, a pending (Update, A) gets A.onSuccess("u1") and a
                            // pending (Support, B) gets B.onFail(). Only null counts as missing
                            // here, so an empty stored value is passed to onSuccess.
                            for (Pair<String, ServerQueryListener> pair : tmpServerQueryListeners) {
                                String serverInfo = getServerInfo(pair.first);
                                if (serverInfo != null) {
                                    Logger.info("HttpCallback", "roy123 1-> onSuccess serverInfo=" + serverInfo);
                                    pair.second.onSuccess(serverInfo);
                                } else {
                                    Logger.info("HttpCallback", "roy123 1-> onSuccess serverInfo is null");
                                    pair.second.onFail();
                                }
                            }
                            tmpServerQueryListeners.clear();
                            Logger.info("HttpCallback", "roy123 1-> onSuccess end");


                        }
                    }

                    @Override
                    public void onFail(String error_message) {
                        Logger.warn("HttpCallback", "roy123 1-> onFail error_message=" + error_message);
                        // Failure handling runs on a new thread, so the listeners' onFail calls
                        // happen off the thread that delivered the HTTP error; the cache is not
                        // touched.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                onConnectFailed();
                            }
                        }).start();
                    }

                });
            }
        }
        return started;
    }


    /**
     * Copies one key's value from temp into serverInfoMap, skipping a key that is absent or whose
     * value is null or empty; the parameter shadows the field of the same name.
     */
    private void parseServerInfo(Map<String, String> serverInfoMap, Map<String, String> temp, String key) {
        if (temp != null && temp.containsKey(key)) {
            String value = temp.get(key);
            if (!TextUtils.isEmpty(value)) {
                serverInfoMap.put(key, value);
            }
        }
    }

    /**
     * Fails every listener waiting on the current round and ends that round, without touching the
     * cache. The snapshot and reset happen under the instance monitor and onFail is called outside
     * it; being public, it can also end a round from outside this class.
     */
    public void onConnectFailed() {
        Logger.info(TAG, "roy123 onConnectFailed begin");
        List<Pair<String, ServerQueryListener>> tmpServerQueryListeners = new ArrayList<>();
        synchronized (instance) {
            tmpServerQueryListeners.addAll(mServerQueryListeners);
            onQueryFinish();
        }

        for (Pair<String, ServerQueryListener> pair : tmpServerQueryListeners) {
            if (pair != null && pair.second != null) {
                pair.second.onFail();
            }
        }
        tmpServerQueryListeners.clear();
        Logger.info(TAG, "roy123 onConnectFailed end");
    }

    /**
     * Ends the current round: clears the in-flight flag and drops every waiting listener. Both
     * callers already hold the instance monitor, and re-entering it here is allowed because Java
     * monitors are reentrant.
     */
    private void onQueryFinish() {
        synchronized (instance) {
            mIsQuering = false;
            mServerQueryListeners.clear();
        }
    }
    /**
     * Builds the single request that fetches all server addresses: a parameter map with the fixed
     * cmd value is signed by ApiSigner, the signature is added as ck so it covers only cmd, and
     * the map becomes a query string. That string is encoded by Encoder and sent as the only form
     * value, rqbody. Being static, it touches no instance state; results arrive only through
     * callback.
     */
    public static void queryServerInfos(final a_2 callback) {
        // 获取参数
        Map<String, String> tmpParas = new HashMap<>();
        tmpParas.put("cmd", "2503");
        String sign = ApiSigner.sign(tmpParas);
        tmpParas.put("ck", sign);

        Logger.debug(TAG, "----------tmpParas=" + tmpParas);

        Map<String, Object> paras = new HashMap<>();
        String strParas = ApiSigner.toQueryString(tmpParas);
        String strParasEncrypt = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run; if it did, rqbody would be sent as null.
            strParasEncrypt = Encoder.encode(strParas.getBytes("UTF-8"), strParas.length());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        paras.put("rqbody", strParasEncrypt);

        String tempBaseUrl = AppConfig.getOnlineServerUrl();
        Logger.debug(TAG, "queryServerInfos tempBaseUrl=" + tempBaseUrl);
        // The base URL from AppConfig is handed to a_2.b first, then a_2.a gets the endpoint path,
        // the parameters and the callback.
        com.jady.retrofitclient.a_2.b(tempBaseUrl);
        com.jady.retrofitclient.a_2.a("zalrivoService.php", paras, callback);



    }

}
