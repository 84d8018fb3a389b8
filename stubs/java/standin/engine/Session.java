package standin.engine;

import com.zalrivo.mobvdt200.jnilibs.VdtPublicJniInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the engine stand-in (see Engine): one diagnosis session, run on the diagnose thread
 * inside DiagnoseForJni.SetOption(0). It opens the content's first section; each section kind is
 * played by its {@link Screen}. At the end it writes the session's history record ({@link History}),
 * as the engine does; a session entered from history starts on the stored vehicle.
 */
public final class Session {

    /** A click (or other native call) that reached the engine. */
    public static final class Event {
        public final String screen;
        public final String what;
        public final int a;
        public final int b;
        /** the text argument (byte[] arguments decoded), or null */
        public final String text;
        /** two string arguments (WebForJni.JniOnSetParam), or null */
        public final String[] strings;

        Event(String screen, String what, int a, int b, String text, String[] strings) {
            this.screen = screen;
            this.what = what;
            this.a = a;
            this.b = b;
            this.text = text;
            this.strings = strings;
        }

        @Override
        public String toString() {
            return screen + " " + what + " " + a + (b != 0 ? " " + b : "") + (text != null ? " " + text : "");
        }
    }

    /**
     * Clicks that only report a state (a selected row, the visible rows, a scan row picked, the
     * focused item, a timed step's position); no screen's wait ends on them, so they do not count as
     * waiting to be handled.
     */
    private static final Set<String> STATE_EVENTS = new HashSet<>(Arrays.asList("Select", "VisibleRange",
            "ItemSelect", "Focus", "Pos"));

    private final Content content;
    private final AtomicInteger unhandled = new AtomicInteger();
    private final LinkedBlockingQueue<Event> events = new LinkedBlockingQueue<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final Set<String> cleared = Collections.synchronizedSet(new HashSet<String>());
    private final List<String[]> dtcs = new ArrayList<>();
    private volatile boolean stopped;
    private volatile boolean ended;
    private volatile int historyId = -1;

    Session(Content content) {
        this.content = content;
    }

    public Content content() {
        return content;
    }

    void play() {
        Engine.set("vehicle.make", content.header("make", content.header("car", "")));
        Engine.set("vehicle.model", content.header("model", ""));
        Engine.set("vehicle.year", content.header("year", ""));
        Engine.set("vehicle.vin", content.header("vin", ""));
        Engine.set("vehicle.engine", content.header("engine", ""));
        Engine.set("vehicle.subModel", content.header("subModel", ""));
        Engine.set("diagnosePath", "");
        try {
            History.replay(this);
            Content.Section start = content.start();
            if (start != null) {
                open(start.name);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            try {
                writeHistory();
            } finally {
                ended = true;
            }
        }
    }

    /** Runs the section of that name with its kind's Screen; returns when the user leaves it. */
    public void open(String name) throws InterruptedException {
        Content.Section section = content.section(name);
        if (section == null || stopped) {
            log.add("no section " + name);
            return;
        }
        Screen screen;
        try {
            screen = (Screen) Class.forName(Screen.class.getPackage().getName() + "." + section.kind + "Screen")
                    .newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            log.add("no screen kind " + section.kind);
            return;
        }
        log.add("open " + name);
        // the menu path the app asks for (JniGetDiagnosePath, a report's "diagnosis path"): the titles so far
        String parent = Engine.get("diagnosePath");
        String title = section.value("title", section.name);
        Engine.set("diagnosePath", parent.isEmpty() ? title : parent + "\\" + title);
        try {
            screen.show(this, section);
        } finally {
            Engine.set("diagnosePath", parent);
        }
    }

    /**
     * Calls the app as the engine does: VdtPublicJniInterface.NativeCallAppReturnJSON(id, method,
     * json), the JSON made of the key/value pairs (int[] and double[] become arrays). Returns the
     * app's answer (null for a plain success).
     */
    public String ui(int id, String method, Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                Object value = keyValues[i + 1];
                if (value instanceof int[]) {
                    JSONArray array = new JSONArray();
                    for (int v : (int[]) value) {
                        array.put(v);
                    }
                    value = array;
                }
                json.put((String) keyValues[i], value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return VdtPublicJniInterface.NativeCallAppReturnJSON(id, method, json.toString());
    }

    /**
     * The next click on that screen, waiting up to ms; null when none came (the caller shows its
     * screen again) or the session was stopped. Clicks on other screens are dropped.
     */
    public Event await(String screen, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!stopped) {
            long left = end - System.currentTimeMillis();
            Event event = left <= 0 ? null : events.poll(left, TimeUnit.MILLISECONDS);
            if (event != null && counts(event)) {
                unhandled.decrementAndGet();
            }
            if (event == null || event.screen.equals(screen)) {
                return event;
            }
        }
        return null;
    }

    /** Every click that reached the engine so far, as "Screen What a [b] [text]", plus "open name". */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** JniStopScanThread came (the user confirmed leaving the diagnosis): every screen returns. */
    public boolean stopped() {
        return stopped;
    }

    public boolean ended() {
        return ended;
    }

    /** The id AddDiagnoseRecord gave the session's history record (-1: none written). */
    public int historyId() {
        return historyId;
    }

    /** Trouble codes of this section were cleared in this session. */
    public boolean isCleared(String section) {
        return cleared.contains(section);
    }

    public void clear(String section) {
        cleared.add(section);
    }

    /** A trouble code the session read (code, description, status, system): it goes into the history record. */
    public void noteDtc(String code, String description, String status, String system) {
        synchronized (dtcs) {
            for (String[] dtc : dtcs) {
                if (dtc[0].equals(code)) {
                    return;
                }
            }
            dtcs.add(new String[]{code, description, status, system});
        }
    }

    String post(Event event) {
        log.add(event.toString());
        if ("Engine".equals(event.screen) && "Stop".equals(event.what)) {
            stopped = true;
        }
        if (counts(event)) {
            unhandled.incrementAndGet();
        }
        events.add(event);
        return null;
    }

    private static boolean counts(Event event) {
        return !"Engine".equals(event.screen) && !STATE_EVENTS.contains(event.what);
    }

    /** Clicks that reached the engine and that it has not taken yet (0: it has seen every click). */
    public int unhandled() {
        return unhandled.get();
    }

    private void writeHistory() {
        synchronized (dtcs) {
            historyId = History.write(this, new ArrayList<>(dtcs));
        }
    }
}
