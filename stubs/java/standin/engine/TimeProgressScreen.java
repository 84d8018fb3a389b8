package standin.engine;

/**
 * Part of the engine stand-in (see Engine): a [TimeProgress name] section, interface id 16 (a
 * timed step). title=..., seconds=length of the step, up=text above, down=text below,
 * tick= ms per second of the step (default 1000). The engine does not wait on this screen: each
 * tick it moves the step on by a second, sets the position to the percent of the step done
 * (SetCurPos takes a percent; 100 ends the step) and shows the remaining seconds; the screen's
 * own position reports (Pos) do not hold the ticks back. OK is enabled once the step is over.
 * OK (after the end) or Esc leaves.
 */
public class TimeProgressScreen implements Screen {

    @Override
    public void show(Session s, Content.Section section) throws InterruptedException {
        int seconds = Integer.parseInt(section.value("seconds", "5"));
        long tick = Long.parseLong(section.value("tick", "1000"));
        s.ui(16, "Init", "uTotalSeconds", seconds);
        s.ui(16, "SetTitle", "strTitle", section.value("title", section.name));
        s.ui(16, "SetUpText", "sText", section.value("up", ""), "uFormat", 0);
        s.ui(16, "SetDownText", "sText", section.value("down", ""), "uFormat", 0);
        s.ui(16, "SetCountDownFlag", "bFlag", true);
        s.ui(16, "SetOKBtnEnable", "bEnable", false);
        s.ui(16, "SetESCBtnEnable", "bEnable", true);
        int pos = 0;
        s.ui(16, "SetCurPos", "lPos", pos);
        s.ui(16, "SetCountDownSeconds", "nSeconds", seconds);
        s.ui(16, "Show");
        long next = System.currentTimeMillis() + tick;
        while (!s.stopped()) {
            Session.Event click = s.await("TimeProgress", next - System.currentTimeMillis());
            if (click != null) {
                if ("Esc".equals(click.what) || ("Ok".equals(click.what) && pos >= seconds)) {
                    break;
                }
                continue;
            }
            next += tick;
            if (pos < seconds) {
                pos++;
                s.ui(16, "SetCurPos", "lPos", pos * 100 / seconds);
                s.ui(16, "SetCountDownSeconds", "nSeconds", seconds - pos);
                if (pos == seconds) {
                    s.ui(16, "SetOKBtnEnable", "bEnable", true);
                }
                s.ui(16, "Show");
            }
        }
        s.ui(16, "Uninit");
    }
}
