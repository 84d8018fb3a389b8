package standin.engine;

import java.util.List;

/**
 * Part of the engine stand-in (see Engine): a [ScanSelect name] section, interface id 10 (choose
 * systems / auto-scan). title=..., system=name|trouble-code section (repeated; a system without a
 * section has no codes), period= ms per scanned system (default 300). The engine does not wait on
 * this screen: it scans one system per period, writing each system's trouble-code count into its
 * row ("OK" when none), and between steps takes the clicks: Pause stops the scan until Resume
 * (either rewrites the last scanned row, so that the screen redraws its buttons),
 * Erase clears the codes of every system, DspDtc opens the selected system's codes, Esc leaves.
 */
public class ScanSelectScreen implements Screen {

    @Override
    public void show(Session s, Content.Section section) throws InterruptedException {
        List<String[]> systems = section.rows("system", 2);
        long period = Long.parseLong(section.value("period", "300"));
        s.ui(10, "Init", "pColWidthPercent", new int[]{10, 60, 30}, "bDspAllDTC", false,
                "bShowMsgWhenOpr", false, "nTotalScanItemCount", systems.size());
        s.ui(10, "SetTitle", "strTitle", section.value("title", section.name));
        for (String[] system : systems) {
            s.ui(10, "AddItem", "strName", system[0], "strValue", "", "bSelected", false, "bDTC", false);
        }
        s.ui(10, "Show", "bWait", false);
        int scanned = 0;
        int selected = 0;
        boolean paused = false;
        while (!s.stopped()) {
            Session.Event click = s.await("ScanSelect", period);
            if (click != null) {
                switch (click.what) {
                    case "Esc":
                        s.ui(10, "Uninit");
                        return;
                    case "Pause":
                    case "Resume":
                        paused = "Pause".equals(click.what);
                        s.ui(10, "SetScanPause", "bPause", paused);
                        if (scanned > 0) {
                            report(s, systems, scanned - 1);
                        }
                        break;
                    case "ItemSelect":
                    case "SelItem":
                        selected = click.a;
                        continue;
                    case "Erase":
                        s.ui(10, "SetErasing", "bErasing", true);
                        for (int i = 0; i < scanned; i++) {
                            if (!systems.get(i)[1].isEmpty()) {
                                s.clear(systems.get(i)[1]);
                            }
                            report(s, systems, i);
                        }
                        s.ui(10, "SetErasing", "bErasing", false);
                        break;
                    case "DspDtc":
                        if (selected >= 0 && selected < scanned && !systems.get(selected)[1].isEmpty()) {
                            s.open(systems.get(selected)[1]);
                        }
                        break;
                    default:
                        break;
                }
                s.ui(10, "Show", "bWait", false);
                continue;
            }
            if (!paused && scanned < systems.size()) {
                s.ui(10, "SetScanCurItem", "nItem", scanned);
                report(s, systems, scanned);
                scanned++;
                if (scanned == systems.size()) {
                    s.ui(10, "SetScanCurItem", "nItem", scanned);
                    s.ui(10, "SetScanFinish");
                }
                s.ui(10, "Show", "bWait", false);
            }
        }
    }

    /** Writes the system's trouble-code count into its row and marks the row when it has codes. */
    private static void report(Session s, List<String[]> systems, int i) {
        String codesSection = systems.get(i)[1];
        int count = 0;
        if (!codesSection.isEmpty() && !s.isCleared(codesSection)) {
            Content.Section codes = s.content().section(codesSection);
            count = codes == null ? 0 : codes.values("code").size();
        }
        s.ui(10, "ModifyItem", "nRowIndex", i, "nColIndex", 1, "strText", count == 0 ? "OK" : count + " DTC",
                "bSelected", false);
        s.ui(10, "SetItemDTC", "nItem", i, "bDTC", count > 0);
    }
}
