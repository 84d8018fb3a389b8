/*
 * Stand-in for the maker's native diagnosis engine (not rebuilt here): its datalog writer, which
 * stubs/native/datalog.c hands the DatalogForJni natives to. A datalog records what the running
 * session (standin.engine) does between the record button's start and stop: the vehicle and each
 * screen opened and each click, one line each, in <scan folder>/DataLog/<vehicle>_<time>.txt.
 */
package standin.datalog;

import com.zalrivo.mobvdt200.jnilibs.VdtPublicJniInterface;
import com.zalrivo.mobvdt200.jnilibs.datalog.DatalogForJni;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.engine.Engine;
import standin.engine.Session;

public final class DatalogRecorder {

    private static Session session;
    private static int from;
    private static Date started;
    private static File last;

    private DatalogRecorder() {
    }

    /** JniStartDataLogging: starts recording the running session; false without one. */
    public static synchronized boolean start() {
        Session current = Engine.current();
        if (current == null || session != null) {
            return false;
        }
        session = current;
        from = current.log().size();
        started = new Date();
        return true;
    }

    /**
     * JniStopDataLogging: writes the datalog and reports it to the app
     * (DatalogForJni.onDataLoggingFinish), which opens the new-datalog form.
     */
    public static boolean stop() {
        File file;
        synchronized (DatalogRecorder.class) {
            file = write();
        }
        if (file == null) {
            return false;
        }
        DatalogForJni.onDataLoggingFinish(file.getAbsolutePath());
        return true;
    }

    /** JniStopAllDataLog (the session ended): writes a running datalog without reporting it. */
    public static synchronized void stopAll() {
        write();
    }

    /**
     * JniAddDataLoggingInfo: the app's line of VCI and software versions, added to the last
     * datalog once.
     */
    public static synchronized boolean addInfo(byte[] text) {
        if (last == null || !last.isFile()) {
            return false;
        }
        String line = VdtPublicJniInterface.AscToUnicode(text);
        try {
            List<String> lines = Files.readAllLines(last.toPath(), StandardCharsets.UTF_8);
            if (!lines.isEmpty() && lines.get(lines.size() - 1).equals(line)) {
                return true;
            }
            try (Writer out = new OutputStreamWriter(new FileOutputStream(last, true), StandardCharsets.UTF_8)) {
                out.write(line + "\n");
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static File write() {
        if (session == null) {
            return null;
        }
        List<String> log = session.log();
        String vehicle = Engine.get("vehicle.make");
        File file = new File(Engine.get("scanPath") + "DataLog/" + (vehicle.isEmpty() ? "DATALOG" : vehicle) + "_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(started) + ".txt");
        file.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write("vehicle=" + vehicle + "|" + Engine.get("vehicle.model") + "|" + Engine.get("vehicle.year")
                    + "|" + Engine.get("vehicle.vin") + "|" + Engine.get("vehicle.engine") + "\n");
            out.write("start=" + started + "\n");
            for (String line : log.subList(Math.min(from, log.size()), log.size())) {
                out.write(line + "\n");
            }
            out.write("stop=" + new Date() + "\n");
        } catch (IOException e) {
            file = null;
        }
        session = null;
        last = file;
        return file;
    }
}
