package standin.engine;

import java.util.List;

/**
 * Part of the engine stand-in (see Engine): an [EcuInfo name] section, interface id 4.
 * title=..., row=name|value (repeated; a row without value is a group heading). Shown until Esc
 * or Ok.
 */
public class EcuInfoScreen implements Screen {

    @Override
    public void show(Session s, Content.Section section) throws InterruptedException {
        List<String[]> rows = section.rows("row", 2);
        while (!s.stopped()) {
            s.ui(4, "Init", "pColWidth", new int[]{45, 55}, "bEobd", false);
            s.ui(4, "SetTitle", "strTitle", section.value("title", section.name));
            for (int i = 0; i < rows.size(); i++) {
                boolean group = rows.get(i)[1].isEmpty();
                s.ui(4, "AddRow", "nRow", i, "strText", rows.get(i)[0], "bGroup", group);
                if (!group) {
                    s.ui(4, "ModifyRow", "nRowIndex", i, "nColIndex", 1, "strText", rows.get(i)[1]);
                }
            }
            s.ui(4, "Show", "bWait", true, "nNeedVisibleItem", 0);
            Session.Event click = s.await("EcuInfo", 2000);
            if (click != null && ("Esc".equals(click.what) || "Ok".equals(click.what))) {
                s.ui(4, "Uninit");
                return;
            }
        }
    }
}
