package standin.engine;

import java.util.List;

/**
 * Part of the engine stand-in (see Engine): an [ActTest name] section, interface id 2 (actuation
 * test). title=..., item=name|value|unit (repeated), button=caption|row|value (repeated): a click
 * on the button sets that row's value. The engine does not wait on this screen; it polls the
 * clicks and shows the screen again after each one, until Esc.
 */
public class ActTestScreen implements Screen {

    @Override
    public void show(Session s, Content.Section section) throws InterruptedException {
        List<String[]> items = section.rows("item", 3);
        List<String[]> buttons = section.rows("button", 3);
        s.ui(2, "Init", "pColWidth", new int[]{50, 30, 20}, "bVM", false, "bShowUnitAllways", true);
        s.ui(2, "SetTitle", "strTitle", section.value("title", section.name));
        for (String[] item : items) {
            s.ui(2, "AddItem", "strName", item[0], "strEnValue", item[1], "strMeValue", item[1], "strUsValue", item[1],
                    "strEnUnit", item[2], "strMeUnit", item[2], "strUsUnit", item[2], "bTitle", false);
        }
        for (String[] button : buttons) {
            s.ui(2, "AddButton", "strText", button[0], "bEnable", true);
        }
        s.ui(2, "Show", "bWait", false);
        while (!s.stopped()) {
            Session.Event click = s.await("ActTest", 500);
            if (click == null) {
                continue;
            }
            if ("Esc".equals(click.what)) {
                break;
            }
            if ("Button".equals(click.what) && click.a >= 0 && click.a < buttons.size()) {
                String[] button = buttons.get(click.a);
                String value = button[2];
                s.ui(2, "ModifyItem", "nRowIndex", Integer.parseInt(button[1]), "nColIndex", 1,
                        "strEnValue", value, "strMeValue", value, "strUsValue", value);
            }
            s.ui(2, "Show", "bWait", false);
        }
        s.ui(2, "Uninit");
    }
}
