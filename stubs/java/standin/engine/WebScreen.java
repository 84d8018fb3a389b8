package standin.engine;

import java.io.File;

/**
 * Part of the engine stand-in (see Engine): a [Web name] section, interface id 17 (an HTML page).
 * title=..., page=file in the vehicle folder of the package, button=caption (repeated). Show parks
 * the diagnose thread (WebActivity's LockAndWait) until a button, Esc (button -1) or a result; the
 * page's SetParam calls are kept as "web.<parameter>" (Engine.get) without ending the wait.
 */
public class WebScreen implements Screen {

    @Override
    public void show(Session s, Content.Section section) throws InterruptedException {
        s.ui(17, "Init", "strFile", new File(Engine.get("vehicleFolder"), section.value("page", "index.html")).getPath());
        s.ui(17, "SetTitle", "strTitle", section.value("title", section.name));
        for (String caption : section.values("button")) {
            s.ui(17, "AddButton", "strText", caption);
        }
        s.ui(17, "Show");
        while (!s.stopped()) {
            Session.Event click = s.await("Web", 2000);
            if (click == null) {
                continue;
            }
            if ("SetParam".equals(click.what) && click.strings != null) {
                Engine.set("web." + click.strings[0], click.strings[1]);
            } else {
                break;
            }
        }
        s.ui(17, "UnInit");
    }
}
