package standin.engine;

import com.zalrivo.mobvdt200.jnilibs.historyrecord.HistoryRecordForJni;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the engine stand-in (see Engine): the engine's diagnosis history.
 * <p>
 * At a session's end the record goes to HistoryRecordForJni with each value where the app reads it
 * (VehicleHistoryDao.insertHistory / updateHistory): name, year, make, model, sub-model, engine,
 * reuse values, flag, codes, statuses, descriptions, systems, active flags, DTC function name and
 * status, separator, count. The engine gives the make only once it has talked to the vehicle (the
 * session opened a screen beyond its first one); without a make the app writes no record.
 * <p>
 * A session entered from history (enter type 2) starts on the record's vehicle, which the app hands
 * over through HistoryRecordForJni.JniSetHistory* and JniSetVinCode (engine.c keeps them under
 * "history.*"): it shows the record's trouble codes first, then the vehicle's first screen, and at
 * its end updates that record.
 */
final class History {

    /** The separator of the record's lists. */
    static final String SEP = ",";

    private History() {
    }

    static boolean replaying() {
        return "2".equals(Engine.get("enterType"));
    }

    /** Enter type 2: the stored vehicle, and its stored trouble codes as the first screen. */
    static void replay(Session s) throws InterruptedException {
        if (!replaying()) {
            return;
        }
        // DiagnoseThread hands the vehicle over as make, model, year, engine, VIN
        Engine.set("vehicle.make", Engine.get("history.VehicleInfo.0"));
        Engine.set("vehicle.model", Engine.get("history.VehicleInfo.1"));
        Engine.set("vehicle.year", Engine.get("history.VehicleInfo.2"));
        Engine.set("vehicle.engine", Engine.get("history.VehicleInfo.3"));
        Engine.set("vehicle.vin", Engine.get("vinCode"));
        // and the codes as systems, codes, names, statuses, descriptions, freeze frames
        String[] systems = split("history.Dtc.0");
        String[] codes = split("history.Dtc.1");
        String[] statuses = split("history.Dtc.3");
        String[] descriptions = split("history.Dtc.4");
        StringBuilder section = new StringBuilder("[TroubleCode history]\ntitle=")
                .append(Engine.get("vehicle.make")).append(' ').append(Engine.get("vehicle.model")).append('\n');
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].isEmpty()) {
                continue;
            }
            s.noteDtc(codes[i], at(descriptions, i), at(statuses, i), at(systems, i));
            section.append("code=").append(codes[i]).append('|').append(at(descriptions, i)).append('|')
                    .append(at(statuses, i)).append("||\n");
        }
        new TroubleCodeScreen().show(s, Content.parse(section.toString()).section("history"));
    }

    /** Writes (or, for a session entered from history, updates) the session's record; its id or -1. */
    static int write(Session s, List<String[]> dtcs) {
        List<String> codes = new ArrayList<>();
        List<String> statuses = new ArrayList<>();
        List<String> descriptions = new ArrayList<>();
        List<String> systems = new ArrayList<>();
        List<String> actives = new ArrayList<>();
        for (String[] dtc : dtcs) {
            codes.add(dtc[0]);
            descriptions.add(dtc[1]);
            statuses.add(dtc[2]);
            systems.add(dtc[3]);
            actives.add("1");
        }
        int opened = 0;
        for (String line : s.log()) {
            if (line.startsWith("open ")) {
                opened++;
            }
        }
        String make = replaying() || opened > 1 ? Engine.get("vehicle.make") : null;
        String name = s.content().header("name", s.content().header("car", ""));
        String reuse = Engine.get("vehicle");
        String id = Engine.get("history.id");
        if (replaying() && !id.isEmpty()) {
            HistoryRecordForJni.UpdateDiagnoseRecord(Integer.parseInt(id), name, Engine.get("vehicle.year"), make,
                    Engine.get("vehicle.model"), Engine.get("vehicle.subModel"), Engine.get("vehicle.engine"), reuse, 0,
                    String.join(SEP, codes), String.join(SEP, statuses), String.join(SEP, descriptions),
                    String.join(SEP, systems), String.join(SEP, actives), "", "", SEP, codes.size());
            return Integer.parseInt(id);
        }
        return HistoryRecordForJni.AddDiagnoseRecord(name, Engine.get("vehicle.year"), make,
                Engine.get("vehicle.model"), Engine.get("vehicle.subModel"), Engine.get("vehicle.engine"), reuse, 0,
                String.join(SEP, codes), String.join(SEP, statuses), String.join(SEP, descriptions),
                String.join(SEP, systems), String.join(SEP, actives), "", "", SEP, codes.size());
    }

    private static String[] split(String key) {
        return Engine.get(key).split(SEP, -1);
    }

    private static String at(String[] values, int i) {
        return i < values.length ? values[i] : "";
    }
}
