package standin.engine;

/**
 * Part of the engine stand-in (see Engine): a [FreezeFrame name] section, interface id 6.
 * title=..., item=name|value|unit (repeated). Shown until Esc.
 */
public class FreezeFrameScreen implements Screen {

    @Override
    public void show(Session s, Content.Section section) throws InterruptedException {
        while (!s.stopped()) {
            s.ui(6, "Init", "pColWidth", new int[]{45, 35, 20});
            s.ui(6, "SetTitle", "strTitle", section.value("title", section.name));
            for (String[] item : section.rows("item", 3)) {
                s.ui(6, "AddItem", "strName", item[0], "strEnValue", item[1], "strMeValue", item[1],
                        "strUsValue", item[1], "strEnUnit", item[2], "strMeUnit", item[2], "strUsUnit", item[2]);
            }
            s.ui(6, "Show", "bWait", true);
            Session.Event click = s.await("FreezeFrame", 2000);
            if (click != null && "Esc".equals(click.what)) {
                s.ui(6, "Uninit");
                return;
            }
        }
    }
}
