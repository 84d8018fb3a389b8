package standin.engine;

import org.json.JSONObject;

import java.io.File;

/**
 * Part of the engine stand-in (see Engine): a [WebEx name] section, interface id 20 (an HTML page
 * that answers). title=..., page=file in the vehicle folder of the package, button=caption
 * (repeated). The engine asks for a window key (GetKeyId) and shows the page under it; Show parks
 * the diagnose thread (WebExActivity's LockAndWait) until the page hands a parameter back
 * (SetParam, kept as "webex.<parameter>", Engine.get), a button or Esc. Then the section is left.
 */
public class WebExScreen implements Screen {

    @Override
    public void show(Session s, Content.Section section) throws InterruptedException {
        int key = 0;
        try {
            key = new JSONObject(s.ui(20, "GetKeyId")).getInt("data");
        } catch (Exception e) {
            key = 0;
        }
        s.ui(20, "Init", "strFile", new File(Engine.get("vehicleFolder"), section.value("page", "index.html")).getPath());
        s.ui(20, "SetTitle", "strTitle", section.value("title", section.name));
        for (String caption : section.values("button")) {
            s.ui(20, "AddButton", "strText", caption);
        }
        s.ui(20, "Show", "key", key);
        while (!s.stopped()) {
            Session.Event click = s.await("WebEx", 2000);
            if (click == null) {
                continue;
            }
            if ("SetParam".equals(click.what) && click.strings != null) {
                Engine.set("webex." + click.strings[0], click.strings[1]);
            }
            break;
        }
        s.ui(20, "UnInit");
    }
}
