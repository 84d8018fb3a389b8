package standin.engine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the engine stand-in (see Engine): a [Helpers name] section, the engine's helper calls to
 * the app (interface ids 1003 FileLoadSaveInterface, 1004 DiagUtilsForJni and 1005 NetInterfaceForJni). title=...,
 * unzip=zip file in the vehicle folder (unzipped into the scan folder's temp/&lt;zip name&gt;/ (folders
 * go to the app with their trailing '/', as the engine hands them), which
 * is then deleted again), pdf=PDF file in the vehicle folder (opened), url=web address (opened in
 * the browser), download=file path on the
 * RPC file server (downloaded into temp/ of the scan folder), openfile=filter (a file of the vehicle
 * folder picked in the app's open dialog, id 1003), savefile=name|filter (a file name in temp/ asked
 * in the app's save dialog). The engine asks the network, Wi-Fi and
 * Bluetooth state and the user's licence status, does the steps the section names, keeps each
 * answer as "helper.&lt;method&gt;" (Engine.get: the "data" of the app's answer, "" for a plain
 * success, "null" for none) and shows the answers as a list (interface id 3) until Esc.
 */
public class HelpersScreen implements Screen {

    @Override
    public void show(Session s, Content.Section section) throws InterruptedException {
        List<String[]> answers = new ArrayList<>();
        File vehicle = new File(Engine.get("vehicleFolder"));
        File temp = new File(Engine.get("scanPath"), "temp");
        call(s, answers, 1004, "IsNetworkAvailable");
        call(s, answers, 1004, "IsWifiEnable");
        call(s, answers, 1004, "IsBlueToothEnable");
        String zip = section.value("unzip", "");
        if (!zip.isEmpty()) {
            File folder = new File(temp, zip.replaceAll("\\.zip$", ""));
            call(s, answers, 1004, "Unzip", "strZipFile", new File(vehicle, zip).getPath(),
                    "strUnzipFolder", folder.getPath() + "/");
            Engine.set("helper.unzipped", String.valueOf(folder.list() == null ? 0 : folder.list().length));
            call(s, answers, 1004, "DelFolder", "strFolder", folder.getPath());
        }
        String pdf = section.value("pdf", "");
        if (!pdf.isEmpty()) {
            call(s, answers, 1004, "openPdfFile", "path", new File(vehicle, pdf).getPath());
        }
        String url = section.value("url", "");
        if (!url.isEmpty()) {
            call(s, answers, 1004, "openUrlWithBrower", "url", url);
        }
        call(s, answers, 1005, "GetCurUserLicenceStatus");
        String download = section.value("download", "");
        if (!download.isEmpty()) {
            temp.mkdirs();
            call(s, answers, 1005, "RpcDownLoadFiles", "vctFile", new JSONArray().put(download),
                    "vctSaveFile", new JSONArray().put(new File(temp, new File(download).getName()).getPath()));
        }
        String open = section.value("openfile", "");
        if (!open.isEmpty()) {
            call(s, answers, 1003, "OpenFileWithDialog", "strInitDir", vehicle.getPath(), "strFilter", open);
        }
        List<String[]> save = section.rows("savefile", 2);
        if (!save.isEmpty()) {
            call(s, answers, 1003, "SaveFileWithDialog", "strInitDir", temp.getPath(),
                    "strFileName", save.get(0)[0], "strFilter", save.get(0)[1]);
        }
        while (!s.stopped()) {
            s.ui(3, "Init", "pColWidth", new int[]{50, 50});
            s.ui(3, "SetTitle", "strTitle", section.value("title", section.name));
            for (int r = 0; r < answers.size(); r++) {
                s.ui(3, "AddRow", "nRow", r, "strText", answers.get(r)[0], "clrFore", 0xffffffffL, "clrBack", 0xffffffffL);
                s.ui(3, "ModifyRow", "nRowIndex", r, "nColIndex", 1, "strText", answers.get(r)[1],
                        "clrFore", 0xffffffffL, "clrBack", 0xffffffffL);
            }
            s.ui(3, "Show", "bWait", true);
            Session.Event click = s.await("List", 2000);
            if (click != null && "Esc".equals(click.what)) {
                break;
            }
        }
        s.ui(3, "Uninit");
    }

    /** One helper call; its answer's data (or the plain answer) is kept and listed. */
    private static void call(Session s, List<String[]> answers, int id, String method, Object... keyValues) {
        String answer = s.ui(id, method, keyValues);
        String value = String.valueOf(answer);
        try {
            if (answer != null && answer.startsWith("{")) {
                value = String.valueOf(new JSONObject(answer).get("data"));
            }
        } catch (Exception e) {
            value = answer;
        }
        Engine.set("helper." + method, value);
        answers.add(new String[]{method, value});
    }
}
