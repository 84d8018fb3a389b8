package standin.engine;

import java.util.List;

/**
 * Part of the engine stand-in (see Engine): a [List name] section, interface id 3 (a table).
 * title=..., width=percent;percent;... (one per column), row=cell|cell|... (repeated),
 * button=caption|section (repeated; a button with a section opens it). Show parks the diagnose
 * thread (ListActivity's LockAndWait) until Esc, a button or a quick entrance; row selections are
 * only noted. Esc leaves.
 */
public class ListScreen implements Screen {

    /** 0xffffffff: the screen's default colour */
    private static final long DEFAULT_COLOUR = 0xffffffffL;

    @Override
    public void show(Session s, Content.Section section) throws InterruptedException {
        String[] widthFields = section.value("width", "50;50").split(";");
        int[] widths = new int[widthFields.length];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = Integer.parseInt(widthFields[i].trim());
        }
        List<String[]> rows = section.rows("row", widths.length);
        List<String[]> buttons = section.rows("button", 2);
        while (!s.stopped()) {
            s.ui(3, "Init", "pColWidth", widths);
            s.ui(3, "SetTitle", "strTitle", section.value("title", section.name));
            for (int r = 0; r < rows.size(); r++) {
                String[] row = rows.get(r);
                s.ui(3, "AddRow", "nRow", r, "strText", row[0], "clrFore", DEFAULT_COLOUR, "clrBack", DEFAULT_COLOUR);
                for (int c = 1; c < widths.length; c++) {
                    s.ui(3, "ModifyRow", "nRowIndex", r, "nColIndex", c, "strText", row[c],
                            "clrFore", DEFAULT_COLOUR, "clrBack", DEFAULT_COLOUR);
                }
            }
            for (String[] button : buttons) {
                s.ui(3, "AddButton", "strText", button[0], "bEnable", true, "bVisible", true);
            }
            s.ui(3, "Show", "bWait", true);
            Session.Event click = s.await("List", 2000);
            while (click != null && "Select".equals(click.what)) {
                click = s.await("List", 2000);
            }
            if (click == null) {
                continue;
            }
            if ("Esc".equals(click.what)) {
                break;
            }
            if ("Button".equals(click.what) && click.a >= 0 && click.a < buttons.size()
                    && !buttons.get(click.a)[1].isEmpty()) {
                s.open(buttons.get(click.a)[1]);
            }
        }
        s.ui(3, "Uninit");
    }
}
