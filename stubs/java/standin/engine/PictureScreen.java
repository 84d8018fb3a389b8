package standin.engine;

import java.io.File;
import java.util.List;

/**
 * Part of the engine stand-in (see Engine): a [Picture name] section, interface id 14 (pictures
 * with text). title=..., picture=file|text (repeated; the file lies in the vehicle folder of the
 * package). Show parks the diagnose thread (PictureActivity's LockAndWait) until Previous, Next,
 * a free button or Esc; previous/next move through the pictures (each button is enabled only
 * where there is one to go to). Esc leaves.
 */
public class PictureScreen implements Screen {

    @Override
    public void show(Session s, Content.Section section) throws InterruptedException {
        List<String[]> pictures = section.rows("picture", 2);
        int index = 0;
        while (!s.stopped() && !pictures.isEmpty()) {
            String[] picture = pictures.get(index);
            s.ui(14, "Init");
            s.ui(14, "SetTitle", "strTitle", section.value("title", section.name));
            s.ui(14, "SetPicture", "strPicPath", new File(Engine.get("vehicleFolder"), picture[0]).getPath(),
                    "nPicShowModule", 0);
            s.ui(14, "AddData", "strText", picture[1], "clrText", 0xffffffffL);
            s.ui(14, "SetButtonEnable", "nBtnType", 0, "bEnable", index > 0);
            s.ui(14, "SetButtonEnable", "nBtnType", 1, "bEnable", index < pictures.size() - 1);
            s.ui(14, "Show");
            Session.Event click = s.await("Picture", 2000);
            if (click == null) {
                continue;
            }
            if ("Esc".equals(click.what)) {
                break;
            } else if ("Next".equals(click.what) && index < pictures.size() - 1) {
                index++;
            } else if ("Last".equals(click.what) && index > 0) {
                index--;
            }
        }
        s.ui(14, "Uninit");
    }
}
