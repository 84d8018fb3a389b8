/*
 * Drives the native list screen from Java: every row, cell, button and escape call is forwarded to
 * ListJniInterface through the single instance created when the class loads. A caller sets column
 * widths with Init, adds each row and then fills its cells with ModifyRow, and calls Show. Show
 * returns the inherited returnCode once the native Show comes back. StartTest builds an
 * eight-column table with a locked header row and ten data rows on a background thread, then loops
 * on Show until it gets BTN_CODE_ESC.
 */
package com.zalrivo.mobvdt200.diagnose.testcase;

import android.app.Activity;

import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.list.ListJniInterface;

import java.io.File;

public class TestUI_List extends TestUI_Base{
    private static final String TAG = TestUI_List.class.getSimpleName();
    /**
     * Evaluated once during class initialization, so only a marker file present before first use
     * turns test mode on.
     */
    public static boolean isTestMode = new File("/mnt/sdcard/DiagApScan/TestUI_List").exists();

    public static final String Show_PARA_KEY_bool_bWait = "bWait";

    private static final String Show_ParaKey_int_nNeedVisibleItem = "nNeedVisibleItem";
    private static final int BTN_CODE_ON_ESC_BTN_CLICK = -3;


    private static TestUI_List testInstance = new TestUI_List();

    public static TestUI_List getInstance() {
        return testInstance;
    }

    private int mItemID;

    private TestUI_List() {

    }

    @Override
    public void finish() {

        }

    @Override
    public void Init() {
        // The default layout passes two widths, 70 and 30. StartTest instead passes eight widths
        // and fills cell indices 0 to 7 to match.
        ListJniInterface.Init(new int[]{70,30});

    }

    public void Init(int[] nWidth) {
        ListJniInterface.Init(nWidth);
    }

    @Override
    public void Uninit() {
        ListJniInterface.Uninit();
    }

    @Override
    public void SetTitle(String title) {
        ListJniInterface.SetTitle_inside(title);
    }

    public void AddRow(int nRow, String payload, int textColor, int bgColor) {
        // Takes a single payload for the new row; StartTest then writes each cell with ModifyRow
        // using the same nRow.
        ListJniInterface.AddRow(nRow, payload, textColor, bgColor);
    }

    public void ModifyRow(int nRow, int nColumn, String payload, int textColor, int bgColor) {
        ListJniInterface.ModifyRow(nRow, nColumn, payload, textColor, bgColor);
    }

    public void EnableItemQuickEntrance(int nRow, boolean checked) {
        ListJniInterface.EnableItemQuickEntrance(nRow, checked);
    }

    public void EnableItemSelect(int nRow, boolean checked) {
        ListJniInterface.EnableItemSelect(nRow, checked);
    }

    public void setItemSelectCheckBoxVisible(int nRow, boolean checked) {
        ListJniInterface.setItemSelectCheckBoxVisible(nRow, checked);
    }

    public void SetItemTextCenter(int nRow, boolean checked) {
        ListJniInterface.SetItemTextCenter(nRow, checked);
    }

    public void setItemHeight(int nRow, int height) {
        ListJniInterface.setItemHeight(nRow, height);
    }

    public void DeleteRow(int nRow) {
        ListJniInterface.DeleteRow(nRow);
    }

    public static void DeleteAllRow() {
        ListJniInterface.DeleteAllRow();
    }

    public void LockFirstRow(boolean checked) {
        ListJniInterface.LockFirstRow(checked);
    }

    public void AddButton(String caption, boolean isEnable, boolean isVisible) {
        ListJniInterface.AddButton(caption, isEnable, isVisible);
    }

    public void SetButtonCaption(int buttonIndex, String buttonCaption) {
        ListJniInterface.SetButtonCaption(buttonIndex, buttonCaption);
    }

    public void SetButtonEnable(int buttonIndex, boolean netEnable) {
        ListJniInterface.SetButtonEnable(buttonIndex, netEnable);
    }

    public void SetButtonVisible(int buttonIndex, boolean isVisible) {
        ListJniInterface.SetButtonVisible(buttonIndex, isVisible);
    }

    public void SetEscBtn(String caption, boolean isEnable, boolean isVisible) {
        ListJniInterface.SetEscBtn(caption, isEnable, isVisible);
    }

    public void EnableEsc(boolean checked) {
        ListJniInterface.EnableEsc(checked);
    }

    public int Show(boolean isAddToBackStack) {
        ListJniInterface.Show(isAddToBackStack);
        // Gives back the inherited returnCode as it stands when the native Show returns; nothing
        // in this class assigns it.
        return returnCode;
    }

    public void setFirstVisibleItem(int nRow) {
        ListJniInterface.setFirstVisibleItem(nRow);
    }

    public void setFocusItem(int nRow) {
        ListJniInterface.setFocusItem(nRow);
    }

    public static void StartTest(final Activity contextActivity) {
        new Thread("TestUI_Diagnose") {
            @Override
            public void run() {
                // Set first, before Init, so UiManager already points at the starting activity
                // when the list calls begin on this thread.
                UiManager.getInstance().mCurrentActivity = contextActivity;
                TestUI_List testUI = getInstance();
                // Eight widths, matching the eight cells (0 to 7) that every row below fills.
                testUI.Init(new int[]{20, 30, 20, 30, 20, 30, 20, 30});
                testUI.SetTitle("ListActivity");
                // Row 0 becomes the header: it is added with a placeholder payload, then all eight
                // cells are overwritten, and it is locked with LockFirstRow and centred.
                testUI.AddRow(0, "这是第一列", -1, -1);
                testUI.ModifyRow(0, 0, "编号", -1, -1);
                testUI.ModifyRow(0, 1, "我是模块名称", -1, -1);
                testUI.ModifyRow(0, 2, "状态", -1, -1);
                testUI.ModifyRow(0, 3, "备注", -1, -1);
                testUI.ModifyRow(0, 4, "MMID如果很长会怎样呢？MMID如果很长会怎样呢", -1, -1);
                testUI.ModifyRow(0, 5, "MIN", -1, -1);
                testUI.ModifyRow(0, 6, "MAX", -1, -1);
                testUI.ModifyRow(0, 7, "单位", -1, -1);
                testUI.LockFirstRow(true);
                testUI.SetItemTextCenter(0, true);

                // Rows 1 to 5 get quick entrance and centred text, set before AddRow for each row.
                // Row 3 gets neither setting, and only its cells 1 and 2 hold text while the rest
                // are set to empty strings.
                for (int i = 1; i < 6; i++) {
                    if(i==3){
                        testUI.AddRow(i, "值" + i, -1, -1);
                        testUI.ModifyRow(i, 0, "", -1, -1);
                        testUI.ModifyRow(i, 1, "B实际值B实际值B实际值B实际值B实际值B实际值B实际值B实际值B实际值B实际值B实际值B实际值B实际值B实际值" + i, -1, -1);
                        // Column 2 is the only cell given explicit colours, text 0xff00ff and
                        // background 0xaabbcc; every other call passes -1 for both.
                        testUI.ModifyRow(i, 2, "C实际值" + i, 0xff00ff, 0xaabbcc);
                        testUI.ModifyRow(i, 3, "", -1, -1);
                        testUI.ModifyRow(i, 4, "", -1, -1);
                        testUI.ModifyRow(i, 5, "", -1, -1);
                        testUI.ModifyRow(i, 6, "", -1, -1);
                        testUI.ModifyRow(i, 7, "", -1, -1);
                    }else{
                        testUI.EnableItemQuickEntrance(i, true);
                        testUI.SetItemTextCenter(i, true);
                        testUI.AddRow(i, "值" + i, -1, -1);
                        testUI.ModifyRow(i, 0, "A实际值" + i, -1, -1);
                        testUI.ModifyRow(i, 1, "B实际值B实际值B实际值B实际值B实际值B实际值B实际值B实际值B实际值B实际值B实际值B实际值B实际值B实际值" + i, -1, -1);
                        testUI.ModifyRow(i, 2, "C实际值" + i, 0xff00ff, 0xaabbcc);
                        testUI.ModifyRow(i, 3, "D实际值" + i, -1, -1);
                        testUI.ModifyRow(i, 4, "E实际值" + i, -1, -1);
                        testUI.ModifyRow(i, 5, "F实际值F实际值F实际值F实=" + i, -1, -1);
                        testUI.ModifyRow(i, 6, "G实际值" + i, -1, -1);
                        testUI.ModifyRow(i, 7, "H实际值" + i, -1, -1);
                    }
                }

                // Rows 6 to 10 switch quick entrance off and row selection on, applied after the
                // cells are filled. Row 8 leaves every cell except 1 and 2 empty.
                for (int i = 6; i < 11; i++) {
                    if(i==8){
                        testUI.AddRow(i, "值" + i, -1, -1);
                        testUI.ModifyRow(i, 0, "", -1, -1);
                        testUI.ModifyRow(i, 1, "B实际值" + i, -1, -1);
                        testUI.ModifyRow(i, 2, "C实际值" + i, -1, -1);
                        testUI.ModifyRow(i, 3, "", -1, -1);
                        testUI.ModifyRow(i, 4, "", -1, -1);
                        testUI.ModifyRow(i, 5, "", -1, -1);
                        testUI.ModifyRow(i, 6, "", -1, -1);
                        testUI.ModifyRow(i, 7, "", -1, -1);
                        testUI.EnableItemQuickEntrance(i, false);
                        testUI.EnableItemSelect(i, true);
                        testUI.SetItemTextCenter(i, true);
                    }else{
                        testUI.AddRow(i, "值" + i, -1, -1);
                        testUI.ModifyRow(i, 0, "A实际值" + i, -1, -1);
                        testUI.ModifyRow(i, 1, "B实际值" + i, -1, -1);
                        testUI.ModifyRow(i, 2, "C实际值" + i, -1, -1);
                        testUI.ModifyRow(i, 3, "D实际值" + i, -1, -1);
                        testUI.ModifyRow(i, 4, "E实际值" + i, -1, -1);
                        testUI.ModifyRow(i, 5, "F实际值" + i, -1, -1);
                        testUI.ModifyRow(i, 6, "G实际值" + i, -1, -1);
                        testUI.ModifyRow(i, 7, "H实际值" + i, -1, -1);
                        testUI.EnableItemQuickEntrance(i, false);
                        testUI.EnableItemSelect(i, true);
                        testUI.SetItemTextCenter(i, true);

                    }
                }

                // Repeats Show until BTN_CODE_ESC comes back. Code -3 only changes the title, and
                // with no pause the next Show starts immediately.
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
                }

                testUI.finish();
            }
        }.start();
    }

    // *********************************************************************************************
    // Native回调函数
    // *********************************************************************************************

    /**列表项目被点击后调用此方法
     *
     * @param [in]		nRow	被点击的行号
     */
    public void JniOnItemSelected(int nRow) {

    }

    /**列表按钮被点击后调用此方法
     *
     * @param [in]		nButton	被点击的按钮
     */
    public void JniOnBtnClick(int nButton) {

    }

    /**点击退出条目时调用此方法
     *
     */
    public void JniOnEscClick() {

    }

    /**点击快捷按钮时调用此方法
     *
     * @param [in]		nRow	被点击的行
     */
    public void JniOnQuickEntranceClick(int nRow) {

    }

}
