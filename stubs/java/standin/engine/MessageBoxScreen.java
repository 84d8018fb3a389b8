package standin.engine;

import java.util.List;

/**
 * Part of the engine stand-in (see Engine): a [MessageBox name] section, interface id 12 (id=13:
 * the mini message box). title=..., text=..., type=button flags (1 Yes, 2 No, 3 Yes/No, 4 OK,
 * 8 Cancel, 12 OK/Cancel, 16 Start, 32 Back, 48 Start/Back), button=caption (free buttons),
 * autoclose=ms, busy=true, progress=percent;percent;... with period= ms (a box that does not wait:
 * the engine shows each step and goes on), then=what|section (repeated: after the click "what",
 * e.g. Yes, open that section). A box with buttons parks the diagnose thread until a click or the
 * auto-close timer.
 */
public class MessageBoxScreen implements Screen {

    @Override
    public void show(Session s, Content.Section section) throws InterruptedException {
        int id = Integer.parseInt(section.value("id", "12"));
        String progress = section.value("progress", "");
        boolean busy = Boolean.parseBoolean(section.value("busy", "false"));
        boolean wait = progress.isEmpty() && !busy;
        s.ui(id, "Init");
        s.ui(id, "SetTitle", "strTitle", section.value("title", section.name));
        s.ui(id, "SetContext", "strText", section.value("text", ""), "clrText", 0, "uFormat", 0);
        s.ui(id, "SetMsgType", "nType", Integer.parseInt(section.value("type", "0")));
        for (String caption : section.values("button")) {
            s.ui(id, "AddButton", "strText", caption);
        }
        String autoClose = section.value("autoclose", "");
        if (!autoClose.isEmpty()) {
            s.ui(id, "SetAutoClose", "nWaitTime", Integer.parseInt(autoClose));
        }
        if (!wait) {
            long period = Long.parseLong(section.value("period", "300"));
            s.ui(id, "SetBusy", "bBusy", busy);
            String[] steps = progress.isEmpty() ? new String[]{""} : progress.split(";");
            for (String step : steps) {
                if (!step.isEmpty()) {
                    s.ui(id, "SetPercent", "nPercent", Integer.parseInt(step.trim()), "clrProgress", 0);
                }
                s.ui(id, "Show", "bWait", false);
                Engine.set("messagebox.shown", section.name + ":" + step);
                s.await("MessageBox", period);
            }
            s.ui(id, "SetBusy", "bBusy", false);
            s.ui(id, "Uninit");
            return;
        }
        s.ui(id, "Show", "bWait", true);
        Session.Event click = null;
        while (!s.stopped() && click == null) {
            click = s.await("MessageBox", 2000);
        }
        s.ui(id, "Uninit");
        if (click == null) {
            return;
        }
        List<String[]> then = section.rows("then", 2);
        for (String[] next : then) {
            if (next[0].equals(click.what)) {
                s.open(next[1]);
                return;
            }
        }
    }
}
