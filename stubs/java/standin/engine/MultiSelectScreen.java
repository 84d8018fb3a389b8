package standin.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the engine stand-in (see Engine): a [MultiSelect name] section, interface id 11.
 * title=..., item=name|1 when preselected (repeated), max=most items to pick (0: any). Show parks
 * the diagnose thread (MultiSelectActivity's LockAndWait) until OK or Esc; the picked items arrive
 * before OK (SelItem), and the engine keeps their names as "multiselect.<section>" (Engine.get,
 * joined with ','). Then the section is left.
 */
public class MultiSelectScreen implements Screen {

    @Override
    public void show(Session s, Content.Section section) throws InterruptedException {
        List<String[]> items = section.rows("item", 2);
        s.ui(11, "Init", "nMaxSelCount", Integer.parseInt(section.value("max", "0")), "bSelAll", true,
                "bOKEnableAlways", false);
        s.ui(11, "SetTitle", "strTitle", section.value("title", section.name));
        for (String[] item : items) {
            s.ui(11, "AddItem", "strName", item[0], "bSel", "1".equals(item[1]));
        }
        s.ui(11, "Show", "bWait", true, "nFocusItem", 0);
        List<String> picked = new ArrayList<>();
        while (!s.stopped()) {
            Session.Event click = s.await("MultiSelect", 2000);
            if (click == null) {
                continue;
            }
            if ("SelItem".equals(click.what) && click.a >= 0 && click.a < items.size()) {
                picked.add(items.get(click.a)[0]);
            } else if ("Ok".equals(click.what)) {
                Engine.set("multiselect." + section.name, String.join(",", picked));
                break;
            } else if ("Esc".equals(click.what)) {
                break;
            }
        }
        s.ui(11, "Uninit");
    }
}
