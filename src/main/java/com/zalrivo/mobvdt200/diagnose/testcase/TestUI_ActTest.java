/*
 * Drives the action-test screen for manual testing through one eager singleton that forwards
 * title, selection, button and display calls to static methods of ActTestJniInterface. StartTest
 * runs a worker thread that sets up the screen, then calls Show once a second and reacts to the
 * code it returns. Show hands back the returnCode inherited from TestUI_Base. The loop ends only
 * when that code equals BTN_CODE_ESC, and the screen callbacks at the end of the class do not
 * change it.
 */
package com.zalrivo.mobvdt200.diagnose.testcase;

import android.app.Activity;
import android.os.SystemClock;

import com.zalrivo.mobvdt200.diagnose.ui.acttest.ActTestJniInterface;

import java.io.File;

public class TestUI_ActTest extends TestUI_Base {
    public static final String Show_PARA_KEY_bool_bWait = "bWait";
    private static final String TAG = TestUI_ActTest.class.getSimpleName();
    private static final int BTN_CODE_ON_ESC_BTN_CLICK = -3;

    private static final String Show_ParaKey_int_nNeedVisibleItem = "nNeedVisibleItem";
    /**
     * Checked once, when the class loads: true if the marker file exists on external storage.
     */
    public static boolean isTestMode = new File("/mnt/sdcard/DiagApScan/TestUI_ActTest").exists();
    /**
     * Created eagerly with the class; the private constructor leaves getInstance as the only way
     * to obtain it.
     */
    private static TestUI_ActTest testInstance = new TestUI_ActTest();
    private int mItemID;

    private TestUI_ActTest() {
    }

    public static TestUI_ActTest getInstance() {
        return testInstance;
    }

    @Override
    public void Init() {
        // Starts the screen with no config codes and both flags off.
        ActTestJniInterface.Init(null, false, false);
    }

    public void Init(int[] nCfgFileCodeArr, boolean bRunning, boolean bTwoSide) {
        ActTestJniInterface.Init(nCfgFileCodeArr, bRunning, bTwoSide);
    }

    @Override
    public void Uninit() {
        ActTestJniInterface.Uninit();
    }

    @Override
    public void finish() {

    }

    @Override
    public void SetTitle(String szTitle) {
        ActTestJniInterface.SetTitle_inside(szTitle);
    }

    /**
     * The native call gives nothing back here; the result is whatever returnCode holds at that
     * moment.
     */
    public int Show(boolean bWait) {
        ActTestJniInterface.Show(bWait);
        return returnCode;
    }

    public void AddItem(String strName, String strENValue, String strMetricValue, String strGearLevel, String strMybe, boolean bAct) {
    }

    public void ModifyItem(int nItemIndex, int nCol, String szValue, String szColor) {
    }

    public void SetCurSelItem(int nItemIndex) {
        ActTestJniInterface.SetCurSelItem(nItemIndex);
    }

    public void EnableItemClick(boolean bEnable) {
        ActTestJniInterface.EnableItemClick(bEnable);
    }

    public static void DelItem(int nItemIndex) {
        ActTestJniInterface.DelItem(nItemIndex);
    }

    public static void SetLockFirstItem(boolean bLock) {
        ActTestJniInterface.SetLockFirstItem(bLock);
    }

    public static void ShowEnd() {
        ActTestJniInterface.ShowEnd();
    }

    public static void AddButton(java.lang.String szCaption, boolean bSupressButton) {
        ActTestJniInterface.AddButton(szCaption, bSupressButton);
    }

    /**
     * Forwards to the three-argument AddButton overload, so the centring flag is passed on.
     */
    public static void AddButtonEx(java.lang.String szCaption, boolean bSupressButton, boolean bInCenter) {
        ActTestJniInterface.AddButton(szCaption, bSupressButton, bInCenter);
    }

    public static void StartTest(final Activity act) {
        // Runs on its own thread so a waiting Show does not block the caller.
        Thread testThread = new Thread("TestUI_Diagnose") {
            @Override
            public void run() {
                boolean bWait = true;

                TestUI_ActTest instance = TestUI_ActTest.getInstance();

                instance.Init();
                instance.SetTitle("ActTestActivity");

                int i;
                int iRet = 0;

                for (i = 0; i < 10; ++i) {
                    instance.AddItem("这是个名字" + i, "EnValue", "MeValue", "A", "安培", false);
                }

                // Each pass shows the screen, stops on BTN_CODE_ESC, retitles on -3 and then waits
                // one second.
                do {
                    iRet = instance.Show(bWait);
                    if (BTN_CODE_ESC == iRet) {
                        break;
                    }
                    switch (iRet) {
                        case BTN_CODE_ON_ESC_BTN_CLICK:

                            instance.SetTitle("Esc Btn Click");
                            break;
                        default:

                            break;
                    }
                    SystemClock.sleep(1000);
                } while (true);

                System.out.println("while over");
                instance.finish();
            }
        };

        testThread.start();
    }

    // 接收脚本上报消息
    public void JniActTestOnEscClick() {
    }

    public void JniActTestOnBtnClick(int index) {
    }

    public void JniActTestOnItemSelected(int index) {
    }

    public void JniActTestOnVisibleRangeChange(int firvisible, int lastvisible) {
    }
}
