/*
 * Drives the ECU-information screen for manual testing through one eager singleton that forwards
 * calls to static methods of EcuInfoJniInterface. The Jni*Click methods at the end receive screen
 * events and record each one as a negative action code in the inherited returnCode. An item click
 * also stores the row index in mItemID. StartTest's worker thread builds 20 rows, then calls Show
 * once a second, reads the stored code and acts on it until the code equals BTN_CODE_ESC.
 */
package com.zalrivo.mobvdt200.diagnose.testcase;

import android.app.Activity;
import android.os.SystemClock;

import com.zalrivo.mobvdt200.diagnose.ui.ecuinfo.EcuInfoJniInterface;

import java.io.File;

public class TestUI_Ecuinfo extends TestUI_Base {
    public static final String Show_PARA_KEY_bool_bWait = "bWait";
    /**
     * Action codes written by the callbacks. Each differs from BTN_CODE_DEFAULT (-2) and
     * BTN_CODE_ESC (-1), so none of them ends the StartTest loop.
     */
    private static final int BTN_CODE_ON_ITEM_CLICK = -3;
    private static final int BTN_CODE_ON_CLEAR_BTN_CLICK = -4;
    private static final int BTN_CODE_ON_OK_BTN_CLICK = -5;
    private static final int BTN_CODE_ON_PRINT_BTN_CLICK = -6;
    private static final int BTN_CODE_ON_SAVE_BTN_CLICK = -7;
    private static final int BTN_CODE_ON_ESC_BTN_CLICK = -8;
    private static final String Show_ParaKey_int_nNeedVisibleItem = "nNeedVisibleItem";
    /**
     * Checked once, when the class loads: true if the marker file exists on external storage.
     */
    public static boolean isTestMode = new File("/mnt/sdcard/DiagApScan/TestUI_Ecuinfo").exists();
    private static TestUI_Ecuinfo testInstance = new TestUI_Ecuinfo();
    private int mItemID;

    private TestUI_Ecuinfo() {
    }

    public static TestUI_Ecuinfo getInstance() {
        return testInstance;
    }

    @Override
    public void Init() {
    }

    public void Init(int[] arrCfgCodeFile, boolean bOldInfoType) {
        EcuInfoJniInterface.Init(arrCfgCodeFile, bOldInfoType);
    }

    @Override
    public void Uninit() {
        EcuInfoJniInterface.Uninit();
    }

    @Override
    public void finish() {

    }

    @Override
    public void SetTitle(String szTitle) {
        EcuInfoJniInterface.SetTitle_inside(szTitle);
    }

    public void AddRow(int nLine, String szDesc, boolean bState) {
        EcuInfoJniInterface.AddRow(nLine, szDesc, bState);
    }

    public void ModifyRow(int nLine, int nCol, String szValue) {
        EcuInfoJniInterface.ModifyRow(nLine, nCol, szValue);
    }

    public void EnableMenu(boolean bSave, boolean bPrint, boolean bClear, boolean bParse, boolean bShowItem) {
        EcuInfoJniInterface.EnableMenu(bSave, bPrint, bClear, bParse, bShowItem);
    }

    public void SetButtonCaption(int nButton, String strBtnName) {
        EcuInfoJniInterface.SetButtonCaption(nButton, strBtnName);
    }

    /**
     * nNeedVisibleItem is passed on unchanged. The result is returnCode as last written by a Jni
     * callback, starting from BTN_CODE_DEFAULT.
     */
    public int Show(boolean bWait, int nNeedVisibleItem) {
        EcuInfoJniInterface.Show(bWait, nNeedVisibleItem);
        return returnCode;
    }

    public static void StartTest(final Activity act) {
        Thread testThread = new Thread("TestUI_Diagnose") {
            @Override
            public void run() {
                boolean bWait = true;

                TestUI_Ecuinfo instance = TestUI_Ecuinfo.getInstance();

                // Passes two config codes of 200 with bOldInfoType false.
                instance.Init(new int[]{200, 200}, false);
                instance.SetTitle("EcuinfoActivity");
                // Save and print are on and the other three are off; row 4's action later switches
                // this to clear only.
                instance.EnableMenu(true, true, false, false, false);
                instance.SetButtonCaption(4, "CLEAR-CLEAR");
                instance.SetButtonCaption(1, "OK-OK");
                int i;
                int iRet = 0;

                // Rows 0 and 5 get only a description with bState true; every other row also gets
                // a value in column 1.
                instance.AddRow(0, "这是第0行", true);
                instance.AddRow(1, "Settitle", false);
                instance.ModifyRow(1, 1, "这是值值值值值值值值值值值值值值" + 1);
                instance.AddRow(2, "这是第" + 2 + "行,AddRow", false);
                instance.ModifyRow(2, 1, "这是值值值值值值值值值值值值值值" + 2);
                instance.AddRow(3, "这是第" + 3 + "行,ModifyRow", false);
                instance.ModifyRow(3, 1, "这是值值值值值值值值值值值值值值" + 3);
                instance.AddRow(4, "这是第" + 4 + "行,EnableMenu", false);
                instance.ModifyRow(4, 1, "这是值值值值值值值值值值值值值值" + 4);
                instance.AddRow(5, "这是第5行", true);
                instance.AddRow(6, "这是第" + 6 + "行,SetButtonCaption", false);
                instance.ModifyRow(6, 1, "这是值值值值值值值值值值值值值值" + 6);

                // Fills rows 7 to 19 the same way, so the screen starts with 20 rows, indexed 0 to
                // 19.
                for (i = 7; i < 20; ++i) {
                    instance.AddRow(i, "这是第" + i + "行,SetButtonCaption", false);
                    instance.ModifyRow(i, 1, "这是值值值值值值值值值值值值值值" + i);
                }

                // Only -1 ends the loop. returnCode is not cleared after handling, so the same
                // action repeats on every pass until another callback changes it; only the row 2
                // action, which adds a row, is done once.
                do {
                    // Asks for 7 visible items on every pass.
                    iRet = instance.Show(bWait, 7);
                    if (BTN_CODE_ESC == iRet) {
                        break;
                    }
                    switch (iRet) {
                        case BTN_CODE_ON_ESC_BTN_CLICK:
                            instance.SetTitle("Esc Btn Click");
                            break;
                        case BTN_CODE_ON_OK_BTN_CLICK:
                            instance.SetTitle("OK Btn Click");
                            break;
                        case BTN_CODE_ON_CLEAR_BTN_CLICK:
                            instance.SetTitle("Clear Btn Click");
                            break;
                        case BTN_CODE_ON_ITEM_CLICK:
                            // mItemID holds the row index from the last item click, or 0 once a
                            // row 2 click has been handled.
                            switch (instance.mItemID) {
                                case 1:
                                    instance.SetTitle("updateTitle");
                                    break;

                                case 2:
                                    instance.SetTitle("AddRow");
                                    // Row 20 exists only after this step. The row 3 action
                                    // modifies row 20, so clicking row 3 first targets a row not
                                    // yet added.
                                    instance.AddRow(20, "这是第" + 20 + "行,这是新加的", false);
                                    // Resetting mItemID stops the repeating pass from adding row
                                    // 20 again while returnCode still holds the item-click code.
                                    instance.mItemID = 0;
                                    break;

                                case 3:
                                    instance.SetTitle("ModifyRow");
                                    instance.ModifyRow(20, 1, "新的值值值值值值值" + 20);
                                    break;
                                case 4:
                                    instance.SetTitle("EnableMenu");
                                    // Turns save and print off and clear on.
                                    instance.EnableMenu(false, false, true, false, false);
                                break;

                                case 5:
                                    instance.SetTitle("SetButtonCaption");
                                    break;
                                case 6:
                                    instance.SetTitle("SetButtonCaption");
                                    // Replaces the caption given to button 4 before the loop
                                    // started.
                                    instance.SetButtonCaption(4, "新的clear名称");
                                    break;
                            }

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
    public void JniEcuInfoOnItemClick(int index) {
        // Records which row was clicked; the loop's item-click case switches on this value.
        mItemID = index;
        returnCode = BTN_CODE_ON_ITEM_CLICK;
    }

    public void JniEcuInfoOnClearClick() {
        returnCode = BTN_CODE_ON_CLEAR_BTN_CLICK;
    }

    public void JniEcuInfoOnOkClick() {
        returnCode = BTN_CODE_ON_OK_BTN_CLICK;
    }

    /**
     * No case in StartTest handles the print or save codes, so the loop only sleeps on them.
     */
    public void JniEcuInfoOnPrintClick() {
        returnCode = BTN_CODE_ON_PRINT_BTN_CLICK;
    }

    public void JniEcuInfoOnSaveClick() {
        returnCode = BTN_CODE_ON_SAVE_BTN_CLICK;
    }

    public void JniEcuInfoOnEscClick() {
        returnCode = BTN_CODE_ON_ESC_BTN_CLICK;
    }

}
