/*
 * Stand-in for the maker's backend server (not the real one): the reply envelope.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The JSON every command answers with:
 * {"success":true|false,"errcode":"...","result":X,"data":{"result":X}}.
 * <p>
 * "data" is left out when the result is a plain string (or there is none): the app reads the
 * replies of 12104/12105 as ServerDataCallback&lt;String&gt;, whose "data" is a string, and the
 * others as ServerCallbackModel&lt;String&gt;, whose "data" is an object; only an absent "data"
 * suits both.
 */
public class Reply {

    /** Error codes the app knows (remote/api/ApiErrorHandler). */
    public static final String LOGIN_CHECK_FAILED = "S0001";
    public static final String EMAIL_ERROR = "S0002";
    public static final String PASSWORD_ERROR = "S0003";
    public static final String ACCOUNT_EXISTS = "S0004";
    public static final String CODE_MISMATCH = "S0005";
    public static final String SERIAL_ALREADY_BOUND = "S0006";
    public static final String PRODUCT_PASSWORD_ERROR = "S0007";
    public static final String SERIAL_NOT_FOUND = "S0009";
    public static final String LANGUAGE_NULL = "S0010";
    public static final String ORDER_NOT_EXIST = "S0031";
    public static final String CURRENCY_INCONSISTENT = "S0033";
    public static final String PRODUCT_OFF_SHELF = "S0034";
    public static final String GENERIC_ERROR = "S9999";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final boolean success;
    private final String errcode;
    private final Object result;
    private final boolean withData;

    public Reply(boolean success, String errcode, Object result, boolean withData) {
        this.success = success;
        this.errcode = errcode == null ? "" : errcode;
        this.result = result;
        this.withData = withData;
    }

    /** A success carrying result, with "data":{"result":..} unless result is a string or null. */
    public static Reply ok(Object result) {
        return new Reply(true, "", result, result != null && !(result instanceof CharSequence));
    }

    /** A success carrying result in both "result" and "data.result", whatever its type. */
    public static Reply okWithData(Object result) {
        return new Reply(true, "", result, true);
    }

    /** A success with an errcode (cmd 2502 answers "24" for "already current"). */
    public static Reply ok(String errcode, Object result) {
        return new Reply(true, errcode, result, result != null && !(result instanceof CharSequence));
    }

    /** A failure with one of the error codes. */
    public static Reply error(String errcode) {
        return new Reply(false, errcode, null, false);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrcode() {
        return errcode;
    }

    public Object getResult() {
        return result;
    }

    /** The JSON text sent to the app. */
    public String toJson() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("success", success);
        json.put("errcode", errcode);
        if (result != null) {
            json.put("result", result);
        }
        if (withData) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("result", result);
            json.put("data", data);
        }
        return GSON.toJson(json);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
