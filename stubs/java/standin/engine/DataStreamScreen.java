package standin.engine;

import java.util.List;

/**
 * Part of the engine stand-in (see Engine): a [DataStream name] section, interface id 5 (live data).
 * title=..., item=name|metric unit|metric values|english unit|english values|min|max (repeated;
 * values separated by ';', the English ones default to the metric ones). The first Show opens the
 * screen; the engine does not wait for a click but polls: every period= ms (default 200) it sets
 * each item's next value and shows again, until Esc.
 */
public class DataStreamScreen implements Screen {

    @Override
    public void show(Session s, Content.Section section) throws InterruptedException {
        List<String[]> items = section.rows("item", 7);
        long period = Long.parseLong(section.value("period", "200"));
        s.ui(5, "Init", "bVM", false);
        s.ui(5, "SetTitle", "strTitle", section.value("title", section.name));
        for (int i = 0; i < items.size(); i++) {
            String[] item = items.get(i);
            s.ui(5, "AddItem", "strName", item[0], "strEnValue", value(item, 4, 0), "strMeValue", value(item, 2, 0),
                    "strEnUnit", item[3].isEmpty() ? item[1] : item[3], "strMeUnit", item[1],
                    "strEnRef", "", "strMeRef", "");
            if (!item[5].isEmpty() && !item[6].isEmpty()) {
                double min = Double.parseDouble(item[5]);
                double max = Double.parseDouble(item[6]);
                s.ui(5, "SetItemInfoEx", "nItem", i, "bDigit", true, "dEnMin", min, "dMeMin", min, "dEnMax", max,
                        "dMeMax", max, "nBase", 0, "bHelp", false, "nUnitType", 0);
            }
        }
        s.ui(5, "Show", "bWait", false);
        for (int tick = 1; !s.stopped(); tick++) {
            Session.Event click = s.await("DataStream", period);
            if (click != null && "Esc".equals(click.what)) {
                break;
            }
            for (int i = 0; i < items.size(); i++) {
                s.ui(5, "SetValue", "nItem", i, "strEnValue", value(items.get(i), 4, tick),
                        "strMeValue", value(items.get(i), 2, tick), "nUnitType", 0);
            }
            s.ui(5, "Show", "bWait", false);
        }
        s.ui(5, "Uninit");
    }

    /** The tick-th of the ';'-separated values in field (cycling); the metric ones when empty. */
    static String value(String[] item, int field, int tick) {
        String values = item[field].isEmpty() ? item[2] : item[field];
        String[] list = values.split(";");
        return list[tick % list.length].trim();
    }
}
