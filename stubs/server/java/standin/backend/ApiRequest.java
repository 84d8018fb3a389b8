/*
 * Stand-in for the maker's backend server (not the real one): one decoded request.
 */
package standin.backend;

import java.util.Collections;
import java.util.Map;

/**
 * The parameters of one request to zalrivoService.php after the rqbody was decoded and its ck
 * checked.
 */
public class ApiRequest {

    private final int cmd;
    private final Map<String, String> params;
    private final BackendServer server;

    public ApiRequest(int cmd, Map<String, String> params, BackendServer server) {
        this.cmd = cmd;
        this.params = Collections.unmodifiableMap(params);
        this.server = server;
    }

    public int getCmd() {
        return cmd;
    }

    /** Every parameter as sent, including cmd and ck. */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * The value of a parameter, or null when it is missing. The app writes a null value as the
     * text "null", so that reads as null too.
     */
    public String get(String key) {
        String value = params.get(key);
        if (value == null || "null".equals(value)) {
            return null;
        }
        return value;
    }

    /** The value of a parameter, trimmed, or "" when it is missing or empty. */
    public String getOrEmpty(String key) {
        String value = get(key);
        return value == null ? "" : value.trim();
    }

    /** True when the parameter is missing, empty or "null". */
    public boolean isBlank(String key) {
        return getOrEmpty(key).isEmpty();
    }

    /** The server that received the request (for its address and its stores). */
    public BackendServer getServer() {
        return server;
    }
}
