package standin.engine;

import com.zalrivo.mobvdt200.jnilibs.VdtPublicJniInterface;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's native diagnosis engine (not rebuilt here): the Java side that
 * stubs/native/engine.c hands everything to. DiagnoseForJni.SetOption(0) runs {@link #run} on the
 * diagnose thread, which plays the installed vehicle's content file (libDiag.so, plain text, see
 * {@link Content}) as a {@link Session}; the JniSet* natives store their values through
 * {@link #set}, the getters read {@link #get}, and each screen's click natives arrive at
 * {@link #event}.
 */
public final class Engine {

    private static final Map<String, String> SETTINGS = new ConcurrentHashMap<>();
    private static volatile Session current;
    private static volatile Session last;

    private Engine() {
    }

    /** A value the app handed over (JniSetCurVehicleFolder, ...), or one the session found out. */
    public static void set(String key, String value) {
        if (value == null) {
            SETTINGS.remove(key);
        } else {
            SETTINGS.put(key, value);
        }
    }

    /** The value under key; "" when there is none (VCI version getters: "V1.00"). */
    public static String get(String key) {
        String value = SETTINGS.get(key);
        if (value == null && key.startsWith("vci.info")) {
            return "V1.00";
        }
        return value == null ? "" : value;
    }

    /** DiagnoseForJni.SetOption: plays one session on the calling thread; returns when it ends. */
    public static int run(int option) {
        if (option != 0) {
            return 0;
        }
        Session session = new Session(Content.load(get("soRunningPath") + "libDiag.so"));
        current = session;
        last = session;
        try {
            session.play();
        } finally {
            current = null;
        }
        return 0;
    }

    /**
     * A native of the app reached the engine: a click on a screen (screen "Menu", what "Item",
     * a = the item), Engine/Stop (JniStopScanThread), Engine/ClearVehicleInfo, History/... (the
     * replayed record's fields). data is null, a String, a String[] or a byte[] (text in the
     * language's charset). The answer goes back to the native's caller where it has one.
     */
    public static String event(String screen, String what, int a, int b, Object data) {
        String text = text(data);
        if ("Engine".equals(screen) && "ClearVehicleInfo".equals(what)) {
            SETTINGS.keySet().removeIf(key -> key.startsWith("vehicle."));
            return null;
        }
        if ("History".equals(screen)) {
            set("history." + what + "." + a, text);
            return null;
        }
        Session session = current;
        if (session == null) {
            return null;
        }
        return session.post(new Session.Event(screen, what, a, b, text,
                data instanceof String[] ? (String[]) data : null));
    }

    /** The running session, or null. */
    public static Session current() {
        return current;
    }

    /** The session that ran last (running or ended), or null. */
    public static Session last() {
        return last;
    }

    private static String text(Object data) {
        if (data instanceof String) {
            return (String) data;
        }
        if (data instanceof byte[]) {
            try {
                return VdtPublicJniInterface.AscToUnicode((byte[]) data);
            } catch (RuntimeException e) {
                return new String((byte[]) data, StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
