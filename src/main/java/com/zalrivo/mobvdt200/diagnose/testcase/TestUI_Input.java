/*
 * Drives the pop-up input screen from Java. Each setup call is forwarded to InputJniInterface, and
 * the Jni callbacks at the end record what was chosen or typed into arrSelect and store a negative
 * code in returnCode. Show hands that code to the caller once the native Show returns, so a caller
 * loops on Show and branches on the code. arrSelect must hold one SelectModel per item index
 * before any callback arrives, because the callbacks index it directly. StartTest builds seven
 * sample items and runs that loop on a background thread.
 */
package com.zalrivo.mobvdt200.diagnose.testcase;

import android.app.Activity;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.diagnose.ui.input.InputJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.input.inputwidget.InputWindow;
import com.zalrivo.mobvdt200.utils.ToastManager;

import java.io.File;

/**
*用户交互界面输入控件(弹窗型)的Java层接口
 */
        public class TestUI_Input extends TestUI_Base{
        private static final String TAG = "TestUI_Input";
/**
 * Evaluated once when the class initializes, so the marker file has to exist before first use to
 * turn test mode on.
 */
public static boolean isTestMode = new File("/mnt/sdcard/DiagApScan/TestUI_Input").exists();

public static final String Show_PARA_KEY_bool_bWait = "bWait";

private static final String Show_ParaKey_int_nNeedVisibleItem = "nNeedVisibleItem";
/**
 * Codes -3 to -8 are the values the callbacks below store in returnCode, one per kind of event,
 * and Show passes them back unchanged.
 */
private static final int BTN_CODE_ON_CLICK_ITEM_SELECTED = -3;
private static final int BTN_CODE_ON_CLICK_ITEM_SELECTED_ON_POP = -4;
private static final int BTN_CODE_ON_EDIT_FINISH = -5;
private static final int BTN_CODE_ON_OK_BTN_CLICK = -6;
private static final int BTN_CODE_ON_READ_BTN_CLICK = -7;
private static final int BTN_CODE_ON_CANCEL_BTN_CLICK = -8;
private static final int BTN_CODE_ON_ESC_BTN_CLICK = -9;

    private static TestUI_Input testInstance = new TestUI_Input();
    public static TestUI_Input getInstance() {
        return testInstance;
    }

    private int mItemID;

    private TestUI_Input(){
        }

    @Override
    public void Init() {

        }
    public void Init(int x_returnWhenSelOneItem, int y_canInputNull) {
        // Both flags are passed on as ints; StartTest passes 0 for each.
        InputJniInterface.Init(x_returnWhenSelOneItem, y_canInputNull);
        }

    @Override
    public void Uninit() {
        InputJniInterface.Uninit();
        }

    @Override
    public void SetTitle(String title) {
        InputJniInterface.SetTitle_inside(title);
        }

    public void AddItem(String caption, String value,String data, String help,String[] tips, boolean canmodify,int isShowVisibleItem) {
        InputJniInterface.AddItem(caption,value,data,help,tips,canmodify,isShowVisibleItem);
        }

    public void SetCanInputNull(boolean canInputNull) {
        InputJniInterface.SetCanInputNull(canInputNull);
        }


    public void SetReturnWhenSelOneItem(boolean returnWhenSelOneItem) {
        InputJniInterface.SetReturnWhenSelOneItem(returnWhenSelOneItem);
        }

    public void DrawUserText(int top, int nTextHeight,int left,int nTextWidth,String cText,int nColor) {
        // Parameters arrive as top, height, left, width but are passed on as left, top, width,
        // height. For example, DrawUserText(10, 20, 30, 40, ...) reaches the native call as (30,
        // 10, 40, 20).
        InputJniInterface.DrawUserText(left,top,nTextWidth,nTextHeight,cText,nColor);
        }


    public void SetReadButton(boolean enable, String caption) {
        InputJniInterface.SetReadButton(enable, caption);
        }
    public void SetCancelButton(String caption, boolean accessFlag, boolean visibleFlag) {
        InputJniInterface.SetCancelButton(caption, accessFlag, visibleFlag);
        }

    public void SetCancleBtnCaption(String caption) {
        InputJniInterface.SetCancleBtnCaption_inside(caption);
        }

    public void SetOkBtnCaption(String caption) {
        InputJniInterface.SetOkBtnCaption_inside(caption);
        }
    public void SetReadBtnCaption(String caption) {
        InputJniInterface.SetReadBtnCaption_inside(caption);
        }

    public int Show(boolean isAddToBackStack) {
        InputJniInterface.Show(isAddToBackStack);
        // The result comes from whichever callback ran last before the native Show returned, e.g.
        // -6 after JniInputOnOkClick. Nothing here clears it between calls.
        return returnCode;
    }

    @Override
    public void finish() {

        }


    public static void StartTest(final Activity activity){

        // Runs the setup and the Show loop on a separate thread, so the repeated blocking Show
        // calls stay off the caller's thread.
        new Thread("TestUI_Diagnose"){
            @Override
            public void run() {
                TestUI_Input testUI=getInstance();

                testUI.Init(0, 0);
                testUI.SetTitle("InputActivity");
                testUI.AddItem("第一条","999999999","0","ZZZZZZZZZZZZZZZZZ",new String[] {"999999999","111111111","222222222","222222222","222222222"},false,0);
                testUI.AddItem("第二条","AAAAAAAAAAAAAAAAAAA","0","ZZZZZZZZZZZZZZZZZ",new String[] {"WDDAAA1234567894545", "BBBBBBBB", "AAAAAAAAAAAAAAAAA", "BBBBBBBBBBBBBBBBBB", "BBBBBBBBBBBBBBBBBBB"},true,0);
                testUI.AddItem("第三条","AAAAAAAAAAAAAAAAAAA","0","ZZZZZZZZZZZZZZZZZ",new String[] {"WDDAAA1234567894545", "BBBBBBBB", "AAAAAAAAAAAAAAAAA", "BBBBBBBBBBBBBBBBBB", "BBBBBBBBBBBBBBBBBBB"},false,0);
                testUI.AddItem("第四条","AAAAAAAAAAAAAAAAAAA","0","ZZZZZZZZZZZZZZZZZ",new String[] {"WDDAAA1234567894545", "BBBBBBBB", "AAAAAAAAAAAAAAAAA", "BBBBBBBBBBBBBBBBBB", "BBBBBBBBBBBBBBBBBBB"},true,0);
                testUI.AddItem("第五条","AAAAAAAAAAAAAAAAAAA","0","ZZZZZZZZZZZZZZZZZ",new String[] {"WDDAAA1234567894545", "BBBBBBBB", "AAAAAAAAAAAAAAAAA", "BBBBBBBBBBBBBBBBBB", "BBBBBBBBBBBBBBBBBBB"},false,0);
                testUI.AddItem("第6条","AAAAA","0","ZZZZZZZZZZZZZZZZZ",new String[] {"WDDAA", "BBBBG", "AAAAA", "BBBBB", "CCCCC"},false,0);
                testUI.AddItem("第7条","AAAAAAAA","0","ZZZZZZZZZZZZZZZZZ",new String[] {"WDDAA", "BBBBG", "AAAAA", "BBBBB", "CCCCC"},false,0);

                testUI.DrawUserText(0,0,0,0,"这是More信息",0);
                testUI.SetReadButton(true, null);
                // Creates eight slots, one more than the seven items added above. Each slot stores
                // its own position as item index and starts with select index -1. The array must
                // exist before the first Show, because the callbacks write into it by item number.
                testUI.arrSelect = new InputWindow.SelectModel[8];
                for(int i = 0;i<testUI.arrSelect.length;i++) {
                    testUI.arrSelect[i] = new InputWindow.SelectModel();
                    testUI.arrSelect[i].setItemIndex(i);
                    testUI.arrSelect[i].setSelectIndex(-1);
                }
                // Loops until Show returns BTN_CODE_ESC. Codes -3 and -5 do nothing, each other
                // listed code only changes the title, and there is no pause between rounds.
                while (true) {
                    int result = testUI.Show(true);
                    if (BTN_CODE_ESC == result) {
                        System.out.println("while over");
                        break;
                    }
                    switch (result) {
                        case BTN_CODE_ON_CLICK_ITEM_SELECTED:
                            break;
                        case BTN_CODE_ON_CLICK_ITEM_SELECTED_ON_POP:
                            testUI.SetTitle("OnItemSelectedOnPop Click");
                            break;
                        case BTN_CODE_ON_EDIT_FINISH:
                            break;
                        case BTN_CODE_ON_OK_BTN_CLICK:
                            testUI.SetTitle("OnOkBtnClick");
                            break;
                        case BTN_CODE_ON_READ_BTN_CLICK:
                            testUI.SetTitle("OnReadBtnClick");
                            break;
                        case BTN_CODE_ON_CANCEL_BTN_CLICK:
                            testUI.SetTitle("OnCancelBtnClick");
                            break;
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

    //// Native回调函数
    // *********************************************************************************************
    private InputWindow.SelectModel arrSelect[];

    /**选择ITEM时调用
     * @param [in]	item		选中的item的index
     * @param [in]	selIndex	选中的选项index
     */
    public void JniInputOnItemSelected(int item, int selIndex) {
        // Stores the chosen option in the item's slot. An item index at or beyond arrSelect's
        // length throws ArrayIndexOutOfBoundsException, and a null arrSelect throws
        // NullPointerException.
        Logger.info(TAG, "JniInput  OnItemSelected  item["+item+"] selIndex["+selIndex+"]");
        arrSelect[item].setSelectIndex(selIndex);
        returnCode = BTN_CODE_ON_CLICK_ITEM_SELECTED;
        }

    /**编辑ITEM结束时调用
     * @param [in]	item		选中的item的index
     * @param [in]	inputContent	编辑的输入内容
     */
    public void JniInputOnEditFinish(int item, String inputContent) {
        Logger.info(TAG, "JniInput  OnEditFinish  item["+item+"] inputContent["+inputContent+"]");
        // Only the typed text is stored here; the slot's select index keeps whatever the last
        // selection, or the initial -1, left there.
        arrSelect[item].setInputContent(inputContent);
        returnCode = BTN_CODE_ON_EDIT_FINISH;
        }

    /**从弹出菜单选择ITEM时调用
     * @param [in]	item		选中的item的index
     * @param [in]	selIndex	选中的选项index
     */
    public void JniInputOnItemSelectedOnPop(int item, int selIndex) {
        Logger.info(TAG, "JniInput OnItemSelectedOnPop  item["+item+"] nSelIndex["+selIndex+"]");
        // Unlike JniInputOnItemSelected, this writes nothing into arrSelect; the choice is only
        // logged and shown as a short toast.
        ToastManager.getInstance().showShortToast("OnItemSelectedOnPop  item["+item+"] nSelIndex["+selIndex+"]");
        returnCode = BTN_CODE_ON_CLICK_ITEM_SELECTED_ON_POP;
        }

    /**确定按钮被点击时调用
     */
    public void JniInputOnOkClick() {
        Logger.info(TAG, "JniInput OnOkClick  ");
        // Logs every slot, including ones no callback has touched, which in the test still report
        // a select index of -1.
        for(int i=0;i<arrSelect.length;i++){
            Logger.info(TAG, "JniInput Data:index="+i+
                    "  content="+arrSelect[i].getInputContent()+
                    "  selectIndex="+arrSelect[i].getSelectIndex());
        }
        returnCode = BTN_CODE_ON_OK_BTN_CLICK;
        }

    /**读取按钮被点击时调用
     */
    public void JniInputOnReadClick() {
        Logger.info(TAG, "JniInput OnReadClick");
        // Read and cancel only record their code; no item data in arrSelect changes.
        returnCode = BTN_CODE_ON_READ_BTN_CLICK;
        }

    /**取消按钮被点击时调用
     */
    public void JniInputOnCancelClick() {
        Logger.info(TAG, "JniInput OnCancelClick");
        returnCode = BTN_CODE_ON_CANCEL_BTN_CLICK;
        }



}
