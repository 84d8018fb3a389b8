package standin.engine;

/**
 * Part of the engine stand-in (see Engine): a [Service name] section, the first screen of a
 * service package's session. function=id|section (repeated): the section of the service function
 * the app set before the session (DiagnoseForJni.JniSetServiceFunctionId, the function's index in
 * the app's service list) is opened; any other id gets a message box saying it is not supported.
 */
public class ServiceScreen implements Screen {

    @Override
    public void show(Session s, Content.Section section) throws InterruptedException {
        String id = Engine.get("serviceFunctionId");
        for (String[] function : section.rows("function", 2)) {
            if (function[0].equals(id)) {
                s.open(function[1]);
                return;
            }
        }
        s.ui(12, "Init");
        s.ui(12, "SetTitle", "strTitle", section.value("title", section.name));
        s.ui(12, "SetContext", "strText", "Service function " + id + " is not supported.", "clrText", 0, "uFormat", 0);
        s.ui(12, "SetMsgType", "nType", 4);
        s.ui(12, "Show", "bWait", true);
        while (!s.stopped() && s.await("MessageBox", 2000) == null) {
            // the box stays until it is answered
        }
        s.ui(12, "Uninit");
    }
}
