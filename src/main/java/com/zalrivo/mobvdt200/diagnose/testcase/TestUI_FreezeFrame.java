/*
 * Drives the freeze-frame screen from Java by forwarding each call to ActTestJniInterface, through
 * one shared instance created when the class loads. A caller runs Init, sets the title and
 * content, then calls Show repeatedly. Show hands back the inherited returnCode as it stands once
 * the native Show returns. StartTest runs that sequence on its own thread as a manual check.
 * isTestMode records whether the marker file under /mnt/sdcard/DiagApScan existed at class load.
 */
package com.zalrivo.mobvdt200.diagnose.testcase;

import android.app.Activity;
import android.os.SystemClock;

import com.zalrivo.mobvdt200.diagnose.ui.acttest.ActTestJniInterface;

import java.io.File;

public class TestUI_FreezeFrame extends TestUI_Base{
    private static final String TAG = TestUI_FreezeFrame.class.getSimpleName();
    /**
     * Checked once during class initialization, so creating or deleting the marker file later has
     * no effect until the process restarts.
     */
    public static boolean isTestMode = new File("/mnt/sdcard/DiagApScan/TestUI_FreezeFrame").exists();

    public static final String Show_PARA_KEY_bool_bWait = "bWait";

    private static final String Show_ParaKey_int_nNeedVisibleItem = "nNeedVisibleItem";
    private static final int BTN_CODE_ON_ESC_BTN_CLICK = -3;

    private static TestUI_FreezeFrame testInstance = new TestUI_FreezeFrame();

    public static TestUI_FreezeFrame getInstance(){
        return testInstance;
    }

    private int mItemID;

    private TestUI_FreezeFrame(){

    }

    @Override
    public void finish() {

    }

    @Override
    public void Init() {
        // Passes a null width array and hides both the pin and edit parts; use the three-argument
        // overload to supply real values.
        Init(null, false, false);
    }

    public void Init(int[] nWidth, boolean isShowPin,  boolean isShowEdit) {
        ActTestJniInterface.Init(nWidth, isShowPin,  isShowEdit);
    }

    @Override
    public void Uninit() {
        ActTestJniInterface.Uninit();
    }

    @Override
    public void SetTitle(String title) {
        ActTestJniInterface.SetTitle_inside(title);
    }

    public int Show(boolean isAddToBackStack) {
        ActTestJniInterface.Show(isAddToBackStack);
        // Read only after the native Show call has returned, and nothing here resets it, so the
        // caller sees whatever value was last stored in returnCode.
        return returnCode;
    }

    public void AddItem(String cImage, String cName, String cEnValue, String cCnValue, String cUnit, boolean bFreeze) {

    }

    public void ModifyItem(int nItem, int nCol, String cText, String cImage) {
    }

    public void SetCurSelItem(int item) {
        ActTestJniInterface.SetCurSelItem(item);
    }

    public void EnableItemClick(boolean checked) {
        ActTestJniInterface.EnableItemClick(checked);
    }

    public static void DelItem(int item) {
        ActTestJniInterface.DelItem(item);
    }

    public static void SetLockFirstItem(boolean checked) {
        ActTestJniInterface.SetLockFirstItem(checked);
    }

    public static void ShowEnd() {
        ActTestJniInterface.ShowEnd();
    }

    public static void AddButton(String buttonCaptionChs, boolean isEnable) {
        ActTestJniInterface.AddButton(buttonCaptionChs, isEnable);
    }

    public static void AddButtonEx(String buttonCaptionChs, boolean isEnable,  boolean isVisible) {
        ActTestJniInterface.AddButton(buttonCaptionChs, isEnable, isVisible);
    }

    public static void StartTest(final Activity activity) {
        // The whole sequence runs off the caller's thread, so the blocking Show calls and the
        // one-second sleeps never hold up the activity that started it.
        new Thread("TestUI_Diagnose") {
            @Override
            public void run() {
                TestUI_FreezeFrame testUI = getInstance();
                testUI.Init();
                testUI.SetTitle("ActTestActivity");
                for (int i = 0; i < 10; i++) {
                    testUI.AddItem("这是个名字"+i,  "EnValue", "MeValue",  "A", "安培", false);
                }

                // Repeats Show until it returns BTN_CODE_ESC. Code -3 only retitles the screen,
                // and every other code goes straight to the one-second pause before the next Show.
                while (true) {
                    int result = testUI.Show(true);
                    if (BTN_CODE_ESC == result) {
                        System.out.println("while over");
                        break;
                    }
                    switch (result) {
                        case BTN_CODE_ON_ESC_BTN_CLICK:
                            testUI.SetTitle("Esc Btn Click");
                            break;
                        default:
                            break;
                    }
                    SystemClock.sleep(1000);
                }

                testUI.finish();
            }
        }.start();
    }

    // *********************************************************************************************
    // Native回调函数
    // *********************************************************************************************

    public void JniFreezeFrameOnEscClick() {

    }


}
