package standin.engine;

import java.util.List;

/**
 * Part of the engine stand-in (see Engine): a [Menu name] section, interface id 1.
 * title=..., item=caption|section|description (repeated), special=caption|section (optional).
 * Show parks the diagnose thread (MenuActivity's LockAndWait) until a click: an item opens its
 * section, the special button opens its section, Esc leaves the menu (the first menu: the session).
 */
public class MenuScreen implements Screen {

    @Override
    public void show(Session s, Content.Section section) throws InterruptedException {
        List<String[]> items = section.rows("item", 3);
        String[] special = Content.Section.fields(section.value("special", ""), 2);
        int focus = 0;
        while (!s.stopped()) {
            s.ui(1, "Init", "bShowIndex", false, "bIconMenu", false);
            s.ui(1, "SetTitle", "strTitle", section.value("title", section.name));
            for (String[] item : items) {
                s.ui(1, "AddItem", "strItem", item[0], "strItemIcon", "", "strDescription", item[2],
                        "bBeenSelected", false);
            }
            if (!special[0].isEmpty()) {
                s.ui(1, "SetSpecialBtn", "bShow", true, "strBtnText", special[0]);
            }
            s.ui(1, "Show", "bWait", true, "nFocusItem", focus);
            Session.Event click = s.await("Menu", 2000);
            if (click == null) {
                continue;
            }
            if ("Esc".equals(click.what)) {
                return;
            } else if ("Item".equals(click.what) && click.a >= 0 && click.a < items.size()) {
                focus = click.a;
                s.open(items.get(click.a)[1]);
            } else if ("Special".equals(click.what)) {
                s.open(special[1]);
            }
        }
    }
}
