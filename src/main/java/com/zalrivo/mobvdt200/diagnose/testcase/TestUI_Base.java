/*
 * Shared base of the test-UI singletons: Show returns returnCode, which starts at BTN_CODE_DEFAULT
 * (-2), and BTN_CODE_ESC (-1) ends their StartTest loops.
 */
package com.zalrivo.mobvdt200.diagnose.testcase;

public abstract class TestUI_Base {
    public final static int BTN_CODE_DEFAULT = -2;
    public final static int BTN_CODE_ESC = -1;
    public static boolean Global_TestMode = false;
    protected int returnCode = BTN_CODE_DEFAULT;

    public abstract void Init();

    public abstract void SetTitle(String szTitle);

    public abstract void Uninit();

    public abstract void finish();
}
