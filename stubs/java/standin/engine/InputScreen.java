package standin.engine;

import org.json.JSONArray;

import java.util.List;

/**
 * Part of the engine stand-in (see Engine): an [Input name] section, interface id 8 (id=9: the
 * mini input). title=..., item=prompt|mask|min|max|default (repeated), required=true (an empty
 * field is refused). Show parks the diagnose thread (InputActivity's LockAndWait) until OK or
 * Cancel; the texts arrive before OK through EditFinish, and the engine keeps them as
 * "input.<section>.<item>" (Engine.get). Then the section is left.
 */
public class InputScreen implements Screen {

    @Override
    public void show(Session s, Content.Section section) throws InterruptedException {
        int id = Integer.parseInt(section.value("id", "8"));
        List<String[]> items = section.rows("item", 5);
        s.ui(id, "Init", "nShowType", 0, "nFocusItem", 0);
        s.ui(id, "SetTitle", "strTitle", section.value("title", section.name));
        s.ui(id, "SetCanInputNull", "bCanIpputNull", !Boolean.parseBoolean(section.value("required", "false")));
        for (String[] item : items) {
            JSONArray defaults = new JSONArray();
            if (!item[4].isEmpty()) {
                defaults.put(item[4]);
            }
            s.ui(id, "AddItem", "strPrompt", item[0], "strMask", item[1], "strMin", item[2], "strMax", item[3],
                    "pstrDefault", defaults, "bOnlySel", false, "nDefaultSelect", 0);
        }
        s.ui(id, "Show", "bWait", true);
        while (!s.stopped()) {
            Session.Event click = s.await("Input", 2000);
            if (click == null) {
                continue;
            }
            if ("EditFinish".equals(click.what)) {
                Engine.set("input." + section.name + "." + click.a, click.text);
            } else if ("Ok".equals(click.what) || "Cancel".equals(click.what)) {
                break;
            }
        }
        s.ui(id, "Uninit");
    }
}
