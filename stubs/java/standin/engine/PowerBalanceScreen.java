package standin.engine;

import org.json.JSONArray;

import java.util.List;

/**
 * Part of the engine stand-in (see Engine): a [PowerBalance name] section, interface id 15 (a bar
 * per cylinder). title=..., cylinder=name|min|max|unit|values (repeated; values separated by ';'),
 * balance=the balance line (default the middle), button=caption (repeated). The engine does not
 * wait on this screen: every period= ms (default 300) it sets each bar to its next value and shows
 * again, until Esc; button clicks are only noted.
 */
public class PowerBalanceScreen implements Screen {

    @Override
    public void show(Session s, Content.Section section) throws InterruptedException {
        List<String[]> cylinders = section.rows("cylinder", 5);
        long period = Long.parseLong(section.value("period", "300"));
        JSONArray names = new JSONArray();
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (String[] cylinder : cylinders) {
            names.put(cylinder[0]);
            min = Math.min(min, Double.parseDouble(cylinder[1]));
            max = Math.max(max, Double.parseDouble(cylinder[2]));
        }
        double balance = Double.parseDouble(section.value("balance", String.valueOf((min + max) / 2)));
        s.ui(15, "Init", "pXPiex", names, "dMinY", min, "dMaxY", max, "dBalanceY", balance,
                "dIntervalY", (max - min) / 10);
        s.ui(15, "SetTitle", "strTitle", section.value("title", section.name));
        for (String[] cylinder : cylinders) {
            s.ui(15, "AddPower", "nMin", Integer.parseInt(cylinder[1]), "nMax", Integer.parseInt(cylinder[2]),
                    "strName", cylinder[0], "strUnit", cylinder[3]);
        }
        for (String caption : section.values("button")) {
            s.ui(15, "AddButton", "strCaption", caption);
        }
        for (int tick = 0; !s.stopped(); tick++) {
            for (int i = 0; i < cylinders.size(); i++) {
                String[] values = cylinders.get(i)[4].split(";");
                s.ui(15, "SetPower", "nID", i, "nCurPower", Integer.parseInt(values[tick % values.length].trim()),
                        "clrPower", 0xff00a000L);
            }
            s.ui(15, "Show");
            Session.Event click = s.await("PowerBalance", period);
            if (click != null && "Esc".equals(click.what)) {
                break;
            }
        }
        s.ui(15, "Uninit");
    }
}
