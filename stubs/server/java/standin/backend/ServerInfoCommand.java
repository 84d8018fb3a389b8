/*
 * Stand-in for the maker's backend server (not the real one): the server-address map (cmd 2503).
 */
package standin.backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers cmd 2503 with the map of server addresses that remote/serverinfo/ServerManager asks
 * for. Every HTTP-type key points at this same server ("http://127.0.0.1:PORT/"; the MD5 check
 * keys at its /md5/ service), which the
 * app's host:port readers (splitHostPort) accept too. The FTP and chat keys
 * (UploadFTP, DataAlarmFTP, DataLoggingFTP, DataLoggingSlientFTP = "host:port:user:password:dir";
 * DataAlarmChat, DataLoggingChat, DataLoggingSlientChat = "ip,port") name services this stand-in
 * does not run, so they are left out (the app then gets onFail) until a test sets them with
 * {@link BackendServer#setServerInfo(String, String)}.
 */
public class ServerInfoCommand implements CommandHandler {

    /** The keys answered with this server's base URL. */
    static final String[] HTTP_KEYS = {
            "RpcSvr", "RpcFileSvr", "RpcFileSvr_64", "RpcSvr_test", "RpcFileSvr_test",
            "DiagProgramFileSvr", "DiagProgramSvr", "UpdateCheck", "Update", "Support",
            "MaxiCloud", "MsgPush", "RemoteProgram", "TroubleCodeSvr", "TroubleCode",
            "DataAlarmCheck", "DataLoggingFTPCheck", "DataLoggingSlientFTPCheck",
            "AttachServerPath", "AuthSvr", "Auth", "DtcGuideSvr", "CloudData",
    };

    /** The keys of the MD5 check service (Downloads.MD5_PATH under this server). */
    static final String[] MD5_KEYS = {"RpcMd5Check", "RpcMd5Check_64", "RpcMd5Check_test"};

    private final Map<String, String> overrides = new LinkedHashMap<>();

    /** Sets (or, with null, removes) one entry of the map, over the default. */
    public synchronized void set(String key, String value) {
        overrides.put(key, value);
    }

    /** The map as it is answered for a server whose base URL is baseUrl. */
    public synchronized Map<String, String> map(String baseUrl) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String key : HTTP_KEYS) {
            map.put(key, baseUrl);
        }
        for (String key : MD5_KEYS) {
            map.put(key, baseUrl + Downloads.MD5_PATH.substring(1));
        }
        for (Map.Entry<String, String> entry : overrides.entrySet()) {
            if (entry.getValue() == null) {
                map.remove(entry.getKey());
            } else {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    @Override
    public Reply handle(ApiRequest request) {
        return Reply.ok(map(request.getServer().getBaseUrl()));
    }
}
