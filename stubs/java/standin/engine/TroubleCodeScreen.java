package standin.engine;

import java.util.List;

/**
 * Part of the engine stand-in (see Engine): a [TroubleCode name] section, interface id 7.
 * title=..., code=code|description|status|freeze-frame section|help section (repeated).
 * Show parks the diagnose thread (TroubleCodeActivity's LockAndWait) until Esc, Help(i),
 * FreezeFrame(i), ClearDtc or a free button: freeze frame opens the code's section, help opens its
 * help section when the content has one of that name (a help field sets the row's help icon), the
 * clear-codes button (shown while there are codes) clears this section's codes for the rest
 * of the session; then the codes are shown again. Esc leaves.
 */
public class TroubleCodeScreen implements Screen {

    @Override
    public void show(Session s, Content.Section section) throws InterruptedException {
        List<String[]> codes = section.rows("code", 5);
        while (!s.stopped()) {
            List<String[]> shown = s.isCleared(section.name) ? codes.subList(0, 0) : codes;
            s.ui(7, "Init", "pColWidth", new int[]{20, 55, 25});
            s.ui(7, "SetTitle", "strTitle", section.value("title", section.name));
            for (int i = 0; i < shown.size(); i++) {
                String[] code = shown.get(i);
                s.ui(7, "AddRow", "nRow", i, "strText", code[0], "strContent", code[1], "strStatus", code[2],
                        "bTitle", false);
                if (!code[3].isEmpty()) {
                    s.ui(7, "SetItemFreezeFrame", "nRow", i, "bFreezeFrame", true);
                }
                if (!code[4].isEmpty()) {
                    s.ui(7, "SetItemHelp", "nRow", i, "bHelp", true);
                }
                s.noteDtc(code[0], code[1], code[2]);
            }
            s.ui(7, "SetButtonEnable", "nBtnID", 3, "bEnable", !shown.isEmpty());
            s.ui(7, "Show", "bWait", true);
            Session.Event click = s.await("TroubleCode", 2000);
            while (click != null && "Select".equals(click.what)) {
                click = s.await("TroubleCode", 2000);
            }
            if (click == null) {
                continue;
            }
            switch (click.what) {
                case "Esc":
                    s.ui(7, "Uninit");
                    return;
                case "FreezeFrame":
                    if (click.a >= 0 && click.a < shown.size()) {
                        s.open(shown.get(click.a)[3]);
                    }
                    break;
                case "Help":
                    if (click.a >= 0 && click.a < shown.size() && s.content().section(shown.get(click.a)[4]) != null) {
                        s.open(shown.get(click.a)[4]);
                    }
                    break;
                case "ClearDtc":
                    s.clear(section.name);
                    break;
                default:
                    break;
            }
        }
    }
}
