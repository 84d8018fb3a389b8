/*
 * Drives the data-stream screen for manual testing through one eager singleton that forwards each
 * call to static methods of DataStreamJniInterface. StartTest starts the screen on a worker thread
 * with an empty config list, adds 20 rows and sets display info for each. It then calls Show once
 * a second until Show returns BTN_CODE_ESC. Show returns the returnCode field inherited from
 * TestUI_Base, which no method of this class changes.
 */
package com.zalrivo.mobvdt200.diagnose.testcase;

import android.app.Activity;
import android.os.SystemClock;

import com.zalrivo.mobvdt200.diagnose.ui.datastream.DataStreamJniInterface;

import java.io.File;

public class TestUI_DataStream extends TestUI_Base {
    public static final String Show_PARA_KEY_bool_bWait = "bWait";
    private static final String TAG = TestUI_DataStream.class.getSimpleName();
    private static final int BTN_CODE_ON_ESC_BTN_CLICK = -3;
    private static final String Show_ParaKey_int_nNeedVisibleItem = "nNeedVisibleItem";
    /**
     * The marker path is built from the simple class name, so renaming the class changes which
     * file turns test mode on. It is read once, at class load.
     */
    public static boolean isTestMode = new File("/mnt/sdcard/DiagApScan/" + TAG).exists();
    /**
     * Created eagerly with the class; the private constructor leaves getInstance as the only way
     * to obtain it.
     */
    private static TestUI_DataStream testInstance = new TestUI_DataStream();
    private int mItemID;

    private TestUI_DataStream() {
    }

    public static TestUI_DataStream getInstance() {
        return testInstance;
    }

    @Override
    public void Init() {
    }

    /**
     * The second argument is always false.
     */
    public void Init(int[] nCfgFileCodeArr) {
        DataStreamJniInterface.Init(nCfgFileCodeArr, false);
    }

    @Override
    public void Uninit() {
        DataStreamJniInterface.Uninit();
    }

    @Override
    public void finish() {

    }

    @Override
    public void SetTitle(String szTitle) {
        DataStreamJniInterface.SetTitle_inside(szTitle);
    }

    public int Show(boolean bWait) {
        // The native call gives nothing back here; the result is whatever returnCode holds at that
        // moment.
        DataStreamJniInterface.Show(bWait);
        return returnCode;
    }

    public void AddItem(String szItemName, String szEnValue, String szMetricValue, String szEnUnit, String szMetricUnit, String szEnRef, String szMetricRef) {
        DataStreamJniInterface.AddItem(szItemName, szEnValue, szMetricValue, szEnUnit, szMetricUnit, szEnRef, szMetricRef);
    }

    public void SetItemInfoEx(int nItemIndex, boolean bFormat, double dMiniValue, double dMaxValue,
                              double dAIIStart, double dAIIEnd, int nPrecision, boolean bReduction,
                              int nReductionMethod) {
        DataStreamJniInterface.SetItemInfoEx(nItemIndex, bFormat, dMiniValue, dMaxValue, dAIIStart, dAIIEnd,
                nPrecision, bReduction, nReductionMethod);
    }

    public static void AddButton(java.lang.String szCaption, boolean bSuppressButton, boolean bInCenter) {
        DataStreamJniInterface.AddButton(szCaption, bSuppressButton, bInCenter);
    }

    public void SetValue(int nItemIndex, String szEnValue, String szMeValue, int nARGBColor) {
        DataStreamJniInterface.SetValue(nItemIndex, szEnValue, szMeValue, nARGBColor);
    }

    public void EnableRefCol(boolean bEnable) {
        DataStreamJniInterface.EnableRefCol(bEnable);
    }

    public void SetUnit(int nItemIndex, String szEnUnit, String szMeUnit) {
        DataStreamJniInterface.SetUnit(nItemIndex, szEnUnit, szMeUnit);
    }

    public void SetRef(int nItemIndex, String szEnRef, String szMeRef) {
        DataStreamJniInterface.SetRef(nItemIndex, szEnRef, szMeRef);
    }

    public static void StartTest(final Activity act) {
        // Runs on its own thread so a waiting Show does not block the caller.
        Thread testThread = new Thread("TestUI_Diagnose") {
            @Override
            public void run() {
                boolean bWait = true;

                TestUI_DataStream instance = TestUI_DataStream.getInstance();

                // An empty array, not null, is passed as the config list.
                instance.Init(new int[0]);
                instance.SetTitle("DataStreamActivity");
                int i;
                int iRet = 0;

                for (i = 0; i < 20; ++i) {
                    instance.AddItem("这个名字是数据流的名称" + i, "20", "30", "KM", "km", "0...100", "0...100");
                    // Uses the loop counter as the item index, so it relies on rows being numbered
                    // from 0 in the order AddItem adds them.
                    instance.SetItemInfoEx(i, true, 0, 100, 0, 200, 100, true, 0);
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
    public void JniDataStreamOnEscClick() {
    }

    public void JniDataStreamOnNextChannelClick() {
    }

    public void JniDataStreamOnLastChannelClick() {
    }

    public void JniDataStreamOnOkClick() {
    }

    public void JniDataStreamOnFreeBtnClick(int buttonIndex) {
    }

    public void JniDataStreamOnHelpClick(int index) {
    }
}
