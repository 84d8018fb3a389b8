package standin.engine;

/**
 * Part of the engine stand-in (see Engine): a [TimeProgress name] section, interface id 16 (a
 * timed step). title=..., seconds=length of the step, up=text above, down=text below. The screen
 * fills its bar (up to 99) and counts the seconds down by itself, from the length and the count
 * given once at the start (each SetCountDownSeconds would restart its timer). The engine does not
 * wait on this screen: it counts the seconds too, and when the step is over sets the position to
 * 100 (SetCurPos takes a percent; 100 ends the step) and enables OK. The screen's own position
 * reports (Pos) do not hold the engine's count back.
 * OK (after the end) or Esc leaves.
 */
public class TimeProgressScreen implements Screen {

    @Override
    public void show(Session s, Content.Section section) throws InterruptedException {
        int seconds = Integer.parseInt(section.value("seconds", "5"));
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
        long next = System.currentTimeMillis() + 1000;
        while (!s.stopped()) {
            Session.Event click = s.await("TimeProgress", next - System.currentTimeMillis());
            if (click != null) {
                if ("Esc".equals(click.what) || ("Ok".equals(click.what) && pos >= seconds)) {
                    break;
                }
                continue;
            }
            next += 1000;
            if (pos < seconds) {
                pos++;
                if (pos == seconds) {
                    s.ui(16, "SetCurPos", "lPos", 100);
                    s.ui(16, "SetOKBtnEnable", "bEnable", true);
                    s.ui(16, "Show");
                }
            }
        }
        s.ui(16, "Uninit");
    }
}
