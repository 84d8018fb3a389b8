/*
 * Shows an input form whose title, Read/OK captions, flags and list of input or select items are
 * read from InputJniInterface in onCreate, and are later changed by Message objects passed to
 * sendMessage. onCreate fills the fields first (initJniData) and then builds the views
 * (initDataViews): title, static button list, input window and bottom button bar. initMainWindow
 * chooses among InputWindowSystem, InputWindowCustom and InputSingleEditTextNew from the items and
 * InputJniInterface.inputMode. When the user presses OK, submit validates every item, reports the
 * values through InputJniInterface, and OnOkClick follows. Read, Cancel, Esc and Back close the
 * cover, notify InputJniInterface and call LockAndSingal. arrItems and the s_ flags are shared
 * between the handler messages and the UI callbacks.
 */
package com.zalrivo.mobvdt200.diagnose.ui.input;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.basewidget.dialog.MessageDialog;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BaseButtonInfo;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BtnStateType;
import com.zalrivo.mobvdt200.diagnose.ui.bean.DiagTypeValue;
import com.zalrivo.mobvdt200.diagnose.ui.input.inputwidget.InputSingleEditTextNew;
import com.zalrivo.mobvdt200.diagnose.ui.input.inputwidget.InputWindow;
import com.zalrivo.mobvdt200.diagnose.ui.input.inputwidget.InputWindowCustom;
import com.zalrivo.mobvdt200.diagnose.ui.input.inputwidget.InputWindowSystem;
import com.zalrivo.mobvdt200.diagnose.ui.input.inputwidget.MaskInputFilter;
import com.zalrivo.mobvdt200.diagnose.ui.widget.DynamicButtonBarWidget;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.SoftKeyboardWatcher;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 作用：获取输入界面
 *
 */
public class InputActivity extends DiagBaseActivity implements InputJavaInterface,
        InputWindow.OnPopItemSelectedListener, DynamicButtonBarWidget.OnButtonClickListener {
    public static final String TAG = InputActivity.class.getSimpleName();
    /**
     * 标题
     */
    private DiagTypeValue<String> mTitle = new DiagTypeValue<>("");
    /**
     * 是否居中显示
     */
    private boolean isCenterShow = false;
    /**
     * 窗口视图
     */
    private InputWindow inputWindow;

    /**
     * 行最大长度
     */
    private static final int LINE_MAX_LENGHT = 34;
    /**
     * 读按钮状态
     */
    private BtnStateType readBtnType;
    /**
     * OK按钮状态
     */
    private BtnStateType okBtnType;

    /**
     * Looked up on the first setBottomButtonBar call and cleared on later ones. Hidden while the
     * soft keyboard is open.
     */
    private LinearLayout layoutBottomButtonContainer;

    /**
     * Holds the container that initMainWindow clears and refills each time the input window is
     * rebuilt.
     */
    private LinearLayout mainLinearLayout;

    /**
     * setBottomButtonBar rebuilds the bar only when one of these is true. postResetBottomBtnBar
     * sets the static flag.
     */
    private boolean isNeedUpdateFreeList, isNeedUpdateStaticList;

    private Vector<BaseButtonInfo> rightBtnList;
    /**
     * 读的 ID
     */
    private static final int BUTTON_ID_READ = -101;
    /**
     * OK id
     */
    private static final int BUTTON_ID_OK = -102;
    /**
     * Static button ids are negative because onLeftDynamicButtonClick forwards only ids below zero
     * to OnStaticBtnClick.
     */
    private static final int BUTTON_ID_CANCEL = -103;

    /**
     * 款目List
     */
    private ArrayList<InputListItem> arrItems;

    /**
     * 选择一项后是否自动返回
     */
    private boolean s_bReturnAftOneSel = false;
    /**
     * 是否可以为空
     */
    private boolean s_bCanInputNull = false;
    /**
     * 是否显示更多信息
     */
    private boolean showMoreInfomation = false;
    /**
     * 顶部文字
     */
    private String s_topString;
    /**
     * 显示更多信息文字
     */
    private String s_sUserText;
    /**
     * true则为spinner,edittext样式，否则为单个输入框样式
     */
    private boolean isSpinnerEdittext = true;

    /**
     * The message is queued before LockAndWait is called, so it is already pending on myHandler
     * when the caller starts waiting. Only what == 1011 triggers the wait.
     */
    @Override
    public void sendMessage(Message msg) {
        int what = msg.what;
        myHandler.sendMessage(msg);
        if (what == 1011) {
            LockAndWait();
        }
    }

    /**
     * A Handler built with the no-argument constructor binds to the Looper of the thread that
     * constructs the activity. All view changes driven by messages therefore run on that thread.
     * Unknown codes fall through to default and are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1002:
                    // Resets the items and flags but does not rebuild the window. A later 1007 or
                    // help message redraws it.
                    Uninit();
                    break;

                case 1001:
                    // Init only delegates to Uninit.
                    Init();
                    break;

                case InputJniInterface.MSG_SET_READ_BUTTON:
                    // For the boolean messages, arg1 == 1 means true and any other value means
                    // false.
                    SetReadButton(msg.arg1 == 1, (String) msg.obj);
                    break;

                case InputJniInterface.MSG_SET_SEL_RETURN:
                    SetReturnWhenSelOneItem(msg.arg1 == 1);
                    break;
                case InputJniInterface.MSG_CAN_INPUT_NULL:
                    SetCanInputNull(msg.arg1 == 1);
                    break;

                case 1003:
                    // A non-null obj is used as the title without querying InputJniInterface. A
                    // null obj makes getTitleJniData fetch it. setTitle redraws only if the value
                    // changed.
                    getTitleJniData((String) msg.obj);
                    setTitle();
                    break;

                case 1007: {
                    InputJniInterface.ItemInfo itemInfo = (InputJniInterface.ItemInfo) msg.obj;
                    // Copies the defaults into an array so the String[] AddItem overload is used,
                    // which trims every field. Each 1007 appends one item and rebuilds the whole
                    // window.
                    String[] defaultItems = new String[itemInfo.getDefaultItemCount()];
                    for (int i = 0; i < itemInfo.getDefaultItemCount(); i++) {
                        defaultItems[i] = itemInfo.getDefaultItem(i);
                    }
                    AddItem(itemInfo.getName(), itemInfo.getMask(), itemInfo.getMin(), itemInfo.getMax(),
                            defaultItems, itemInfo.isOnlySel(), itemInfo.getDefaultSelIndex());
                    initMainWindow();

                    break;
                }
                case InputJniInterface.MSG_SET_HELP:
                    // DrawUserText ignores an empty text, so an empty help message changes
                    // nothing.
                    DrawUserText((String) msg.obj, 0);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initDataViews, because every view is built from the fields this call
        // fills.
        initJniData();
        initDataViews();

        // The keyboard watcher hides the bottom button bar while the keyboard is open and tells
        // the input window, through onSoftKeyBoardOpenOrClosed.
        new SoftKeyboardWatcher(rootView, this).addListener(new SoftKeyboardWatcher.OnSoftKeyboardListener() {

            @Override
            public void onSoftKeyboardOpened(int keyboardHeight) {
                onSoftKeyBoardOpenOrClosed(true);

            }

            @Override
            public void onSoftKeyboardClosed() {
                onSoftKeyBoardOpenOrClosed(false);

            }
        });
        // Registers this activity with UiManager only after the views exist.
        UiManager.getInstance().reset(this, this);
        Logger.info(TAG, "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.mainLinearLayout != null && this.mainLinearLayout.getFocusedChild() != null) {

        }

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.diag_layout_input_activity;
    }

    @Override
    protected void initViewAndEvents() {

    }

    /**
     * 通过jni初始化界面数据
     */
    private void initJniData() {
        // Passing null forces the title to be read from InputJniInterface.getTitle.
        getTitleJniData(null);
        getStaticButtonJniData();
        getInputJniData();
    }

    private void initDataViews() {
        setTitle();
        setStaticButtonBar(true);
        setInputItemView();
        setBottomButtonBar();
    }

    /**
     * 通过jni获取标题数据
     *
     * @param inputTitle
     */
    private void getTitleJniData(String inputTitle) {
        String title = inputTitle;
        if (title == null) {
            title = InputJniInterface.getTitle();
        }

        // The title is marked for redraw only when nothing is stored yet or a non-null title
        // differs. For example, stored "A" and incoming "A" leave the flag clear, while incoming
        // "B" sets it.
        if (mTitle.isNullValue() || (title != null && !mTitle.value().equals(title))) {
            mTitle.setValue(title);
            mTitle.needUpdate();
        }
    }

    private void setTitle() {
        // Clearing the flag after drawing makes repeated setTitle calls cheap until the title
        // changes again.
        if (mTitle.isValueNeedUpdate()) {
            setToolTitleTvText(mTitle.value());
            mTitle.noNeedUpdate();
        }
    }

    private void getStaticButtonJniData() {
        // The captions are queried on every call, but the button info objects are built only on
        // the first call. Later calls do not change existing captions.
        boolean isReadBtnEnable = InputJniInterface.isReadBtnEnable(); // 读按钮是否显示

        String readBtnCaption = InputJniInterface.getReadBtnCaption();
        if (readBtnType == null) {
            BaseButtonInfo baseBtnInfo = new BaseButtonInfo();
            baseBtnInfo.setID(BUTTON_ID_READ);
            // An empty or null caption falls back to the localized default string.
            baseBtnInfo.setCaption(TextUtils.isEmpty(readBtnCaption) ? getString(R.string.read) : readBtnCaption);
            baseBtnInfo.setVisisble(isReadBtnEnable);
            readBtnType = new BtnStateType(baseBtnInfo);
        }

        String okBtnCaption = InputJniInterface.getOkBtnCaption();
        if (okBtnType == null) {
            BaseButtonInfo baseBtnInfo = new BaseButtonInfo();
            baseBtnInfo.setID(BUTTON_ID_OK);
            // Unlike Read, OK gets no visibility from InputJniInterface.
            baseBtnInfo.setCaption(TextUtils.isEmpty(okBtnCaption) ? getString(R.string.ok) : okBtnCaption);
            okBtnType = new BtnStateType(baseBtnInfo);
        }


    }

    private void setStaticButtonBar(boolean isInit) {
        // With isInit true the static list is rebuilt. Otherwise only pending state changes are
        // pushed to the existing button views.
        if (isInit) {
            postResetBottomBtnBar();
        } else {
            updateStaticBtnState();
        }
    }

    private void postResetBottomBtnBar() {
        // Reuses the vector if one exists so the list never holds stale entries.
        if (this.staticBtnList != null) {
            if (!this.staticBtnList.isEmpty()) {
                this.staticBtnList.clear();
            }
        } else {
            this.staticBtnList = new Vector<>();
        }

        // The order Read, OK, then Esc from addEscBtn fixes the left-to-right order of the static
        // buttons.
        if (readBtnType != null && readBtnType.isHasBaseBtnInfo()) {
            this.staticBtnList.add(readBtnType.getBBi());
        }

        if (okBtnType != null && okBtnType.isHasBaseBtnInfo()) {
            this.staticBtnList.add(okBtnType.getBBi());
        }
        addEscBtn(null);
        // Makes the next setBottomButtonBar call rebuild the bar.
        this.isNeedUpdateStaticList = true;
    }

    private void updateStaticBtnState() {
        // Needs readBtnType and okBtnType from getStaticButtonJniData and an existing container.
        // Each button is found by id in staticBtnList, then its view is updated and its flag
        // cleared.
        if (readBtnType.isValueNeedUpdate()) {
            DiagUtils.updateStaticButtonState(layoutBottomButtonContainer,
                    DiagUtils.findStaticButtonInfoWithId(this.staticBtnList, BUTTON_ID_READ));
            if (readBtnType.isValueNeedUpdate()) {
                readBtnType.noNeedUpdate();
            }
        }

        if (okBtnType.isValueNeedUpdate()) {
            DiagUtils.updateStaticButtonState(layoutBottomButtonContainer,
                    DiagUtils.findStaticButtonInfoWithId(this.staticBtnList, BUTTON_ID_OK));
            if (okBtnType.isValueNeedUpdate()) {
                okBtnType.noNeedUpdate();
            }
        }
    }

    private void setBottomButtonBar() {
        if (this.isNeedUpdateFreeList || this.isNeedUpdateStaticList) {
            if (this.layoutBottomButtonContainer == null) {
                this.layoutBottomButtonContainer = (LinearLayout) findViewById(R.id.layout_bottom_button_container);
            } else {
                this.layoutBottomButtonContainer.removeAllViews();
            }

            // mLeftBtnList is rebuilt as freeBtnList followed by staticBtnList, so free buttons
            // come first. For example, 2 free buttons plus Read, OK and Esc give 5 buttons in that
            // order.
            if (this.mLeftBtnList != null) {
                if (this.mLeftBtnList.size() > 0) {
                    this.mLeftBtnList.clear();
                }
            } else {
                this.mLeftBtnList = new Vector<>();
            }
            if (freeBtnList != null) {
                this.mLeftBtnList.addAll(freeBtnList);
            }
            if (staticBtnList != null) {
                this.mLeftBtnList.addAll(staticBtnList);
            }
            // When both lists are empty no widget is added and the container stays empty.
            if (this.mLeftBtnList != null && !this.mLeftBtnList.isEmpty()) {
                DynamicButtonBarWidget buttonWidget = new DynamicButtonBarWidget(this, this.mLeftBtnList, null);
                buttonWidget.setOnButtonClickListener(this);
                this.layoutBottomButtonContainer.addView(buttonWidget);
            }
        }

    }

    /**
     * 通过Jni获取input数据
     */
    private void getInputJniData() {

        // Flags and texts are cached here because submit, OnPopItemSelected and initMainWindow
        // read them later.
        s_bCanInputNull = InputJniInterface.canIpputNull();
        s_bReturnAftOneSel = InputJniInterface.isReturnWhenSelOneItem();

        showMoreInfomation = InputJniInterface.isShowMoreInfomation();
        s_topString = InputJniInterface.getTopText();
        // Help text is fetched only when more information is enabled. Otherwise s_sUserText keeps
        // its previous value, which is null on first creation.
        if (showMoreInfomation) {
            s_sUserText = InputJniInterface.getHelp();
        }

        // Clearing first keeps a repeated read from duplicating items.
        if (arrItems == null) {
            arrItems = new ArrayList<>();
        } else {
            arrItems.clear();
        }
        InputJniInterface.ItemInfo itemInfo;
        int count = InputJniInterface.getItemCount();
        for (int i = 0; i < count; i++) {

            // A null ItemInfo is skipped, so an arrItems index can be lower than the interface
            // index. Unlike the 1007 path, this ArrayList overload stores the strings untrimmed.
            itemInfo = InputJniInterface.getItemInfo(i);
            if (itemInfo != null) {
                ArrayList<String> list = itemInfo.cloneDefaultItemList();

                AddItem(itemInfo.getName(), itemInfo.getMask(), itemInfo.getMin(), itemInfo.getMax(), list,
                        itemInfo.isOnlySel(), itemInfo.getDefaultSelIndex());
            }
        }
    }

    /**
     * 配置输入界面视图
     */
    private void setInputItemView() {
        initMainWindow();
    }

    /**
     * 初始化主窗口
     */
    private void initMainWindow() {

        // Clears earlier content so a rebuild from a message never stacks two windows.
        mainLinearLayout = (LinearLayout) findViewById(R.id.input_LinearLayout);
        if (mainLinearLayout != null && mainLinearLayout.getChildCount() > 0) {
            mainLinearLayout.removeAllViews();
        }

        // Only item 0 decides the style. An editable first item switches to a single edit box when
        // its mask is longer than 34 characters or equals "Edit" ignoring case. It also switches
        // when any of its defaults is longer than 34. For example, a 40-character mask gives the
        // single edit box.
        int nItemCount = arrItems == null ? 0 : arrItems.size();
        isSpinnerEdittext = true;
        String defaultEdittextValue = "";// edittext的初始值
        if (nItemCount > 0) {
            InputListItem item = arrItems.get(0);
            if (!item.isOnlySelect()) {
                String mask = item.getMask();
                if (mask.length() > LINE_MAX_LENGHT || mask.equalsIgnoreCase("Edit")) {
                    isSpinnerEdittext = false;
                }
                if (!item.getArrDefault().isEmpty()) {
                    // The first default becomes the initial text of the single edit box.
                    defaultEdittextValue = item.getArrDefault().get(0);
                    for (int i = 0; i < item.getArrDefault().size(); i++) {
                        if (item.getArrDefault().get(i).length() > LINE_MAX_LENGHT) {
                            isSpinnerEdittext = false;
                            break;
                        }
                    }
                }
            }
        }
        // 输入模式：1 为spinner,edittext样式，2 为单个输入框样式
        if (InputJniInterface.inputMode == 1) {
            isSpinnerEdittext = true;
        } else if (InputJniInterface.inputMode == 2) {
            isSpinnerEdittext = false;
        }

        if (isSpinnerEdittext) {
            if (arrItems != null) {
                boolean isSystemKeyboard = false;
                // One item whose mask maps to KEY_BOARD_TYPE_SYSTEM is enough to use the
                // system-keyboard window for all items.
                for (int i = 0; i < arrItems.size(); i++) {
                    if (MaskInputFilter.getKeyBoardType(arrItems.get(i).getMask().toCharArray()) == MaskInputFilter.KEY_BOARD_TYPE_SYSTEM) {
                        isSystemKeyboard = true;
                        break;
                    }
                }
                if (isSystemKeyboard) {
                    inputWindow = new InputWindowSystem(this, arrItems, s_topString, s_sUserText, isCenterShow);
                } else {
                    inputWindow = new InputWindowCustom(this, arrItems, s_topString, s_sUserText, isCenterShow);// 主要的窗口属性
                }
            }
        } else {
            // This branch reads item 0, so it needs a non-empty item list.
            inputWindow = new InputSingleEditTextNew(this, this, arrItems, arrItems.get(0).getStrPrompt(),
                    defaultEdittextValue);
        }

        // Looks up the same container again, clears it, and adds the new window's view.
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.input_LinearLayout);
        if (mainLayout != null && mainLayout.getChildCount() > 0) {
            mainLayout.removeAllViews();
        }
        if (inputWindow != null) {
            mainLayout.addView(inputWindow.getWindows());
        }
        if (inputWindow != null) {
            if (mainLayout != null) {
                // Drops focus from the new content so no field starts out focused.
                View focusChild = mainLayout.getFocusedChild();
                if (focusChild != null) {
                    focusChild.clearFocus();
                }
            }
        }
    }

    /**
     * 往款目list中添加款目
     *
     * @param strPrompt
     * @param strMask
     * @param strMin
     * @param strMax
     * @param arrDefault
     * @param bOnlySel
     */
    public void AddItem(String strPrompt, String strMask, String strMin, String strMax, ArrayList<String> arrDefault,
                        boolean bOnlySel, int defaultIndex) {

        // Appends at the end, so item positions follow call order. Error messages number items by
        // position plus one.
        InputListItem item = new InputListItem(strPrompt, strMask, strMin, strMax, arrDefault, bOnlySel, defaultIndex);
        if (arrItems == null) {
            arrItems = new ArrayList<>();
        }
        arrItems.add(item);
    }

    /**
     * 软键盘的显示与隐藏。
     *
     * @param isShow
     */
    private void onSoftKeyBoardOpenOrClosed(boolean isShow) {
        if (layoutBottomButtonContainer != null) {
            if (isShow) {
                // Hiding happens at once. Showing is delayed 200 ms on the main handler. The
                // window is notified in both cases.
                layoutBottomButtonContainer.setVisibility(View.GONE);
            } else {
                AppUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layoutBottomButtonContainer.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        }

        if (null != inputWindow) {
            inputWindow.OnSoftKeyboardOpenOrClose(isShow);
        }
    }

    /**
     * @param showErrorDialog 校验失败时是否弹出错误提示
     * @return true 表示submit成功，false表示submit失败
     */
    private boolean submit(boolean notNull, boolean showErrorDialog) {
        // With no window there is nothing to validate and the call succeeds. A null selection
        // array fails without a dialog.
        if (null == inputWindow) {
            return true;
        }
        InputWindow.SelectModel[] sm = inputWindow.getSelectOrInput();
        if (sm == null) {
            return false;
        }
        /** 输入有问题的款目索引 */
        ArrayList<Integer> errorInputItems = new ArrayList<>();
        /** 无选择项的选择框索引 */
        ArrayList<Integer> errorSelItems = new ArrayList<>();
        /** 输入小于最小界限值的款目索引 */
        ArrayList<Integer> errorInputMinItems = new ArrayList<>();
        ArrayList<Integer> errorInputMaxItems = new ArrayList<>();
        boolean canSubmit = true;
        for (int i = 0; i < sm.length; i++) {
            // Selection entries beyond arrItems are skipped, so only entries with a matching item
            // are checked.
            if (i >= arrItems.size()) {
                continue;
            }
            if (arrItems.get(i).isOnlySelect()) {
                // 单选，只有不可为空时才阻止提交
                if (sm[i].getSelectIndex() == -1) {
                    if (notNull) {
                        canSubmit = false;
                    }
                    errorSelItems.add(i + 1);
                }
            } else {
                // 输入
                String s = sm[i].getInputContent();
                // Non-empty input is checked against both bounds, so one item can appear in both
                // the min and max lists. Empty input blocks only when notNull is true.
                if (!TextUtils.isEmpty(s)) {
                    boolean min = checkMinValue(arrItems.get(i), s);
                    if (min == false) {
                        canSubmit = false;
                        errorInputMinItems.add(i + 1);
                    }

                    boolean max = checkMaxValue(arrItems.get(i), s);
                    if (max == false) {
                        canSubmit = false;
                        errorInputMaxItems.add(i + 1);
                    }
                } else if (notNull) {
                    canSubmit = false;
                    errorInputItems.add(i + 1);
                }
            }
        }

        StringBuilder errorSelMsg = new StringBuilder();
        StringBuilder errorInputMsg = new StringBuilder();
        // Empty-select and empty-input numbers are turned into text only when notNull is true. Min
        // and max numbers always are. Items are joined with commas and no trailing comma, so [1,
        // 3] becomes "1,3".
        if (notNull) {
            if (errorSelItems.size() == 0) {
                ;
            } else {
                for (int i = 0, size = errorSelItems.size(); i < size; i++) {
                    errorSelMsg.append(errorSelItems.get(i));
                    if (i != size - 1) {
                        errorSelMsg.append(",");
                    }
                }
            }

            if (errorInputItems.size() == 0) {
                ;
            } else {
                for (int i = 0, size = errorInputItems.size(); i < size; i++) {
                    errorInputMsg.append(errorInputItems.get(i));
                    if (i != size - 1) {
                        errorInputMsg.append(",");
                    }
                }
            }
        }

        StringBuilder errorMinInputMsg = new StringBuilder();
        if (errorInputMinItems.size() == 0) {
            ;// do nothing
        } else {
            for (int i = 0, size = errorInputMinItems.size(); i < size; i++) {
                errorMinInputMsg.append(errorInputMinItems.get(i));
                if (i != size - 1) {
                    errorMinInputMsg.append(",");
                }
            }
        }

        StringBuilder errorMaxInputMsg = new StringBuilder();
        if (errorInputMaxItems.size() == 0) {
            ;// do nothing
        } else {
            for (int i = 0, size = errorInputMaxItems.size(); i < size; i++) {
                errorMaxInputMsg.append(errorInputMaxItems.get(i));
                if (i != size - 1) {
                    errorMaxInputMsg.append(",");
                }
            }
        }

        StringBuilder errorAllMsg = new StringBuilder();

        // Message order is: no selection, empty input, max, then min. Each resource template has
        // "{~~}" replaced by its number list. Every part but the min part ends with a newline.
        if (!canSubmit) {
            // 首先弹出选择为空的用户提示
            if (errorSelMsg.length() != 0) { // 不空
                String temp = getString(R.string.input_error_no_select);
                String strSelted = "{~~}";
                try {
                    temp = temp.replace(strSelted, errorSelMsg.toString());
                    errorAllMsg.append(temp);
                    errorAllMsg.append("\n");
                } catch (Exception e) {

                }
            }

            // 然后弹出输入为空的用户提示
            if (errorInputMsg.length() != 0) { // 不空
                String strTheStringByResource = getString(R.string.input_error_content);
                String strSelted = "{~~}";
                try {
                    strTheStringByResource = strTheStringByResource.replace(strSelted, errorInputMsg.toString());
                    errorAllMsg.append(strTheStringByResource);
                    errorAllMsg.append("\n");
                } catch (Exception e) {
                }
            }

            // 弹出最大值错误提示
            if (errorMaxInputMsg.length() != 0) {
                String str = getString(R.string.input_max_check_content);
                String strSelted = "{~~}";
                try {
                    str = str.replace(strSelted, errorMaxInputMsg.toString());
                    errorAllMsg.append(str);
                    errorAllMsg.append("\n");
                } catch (Exception e) {
                }
            }

            // 弹出最小值错误提示
            if (errorMinInputMsg.length() != 0) { // 不空
                String str = getString(R.string.input_min_check_content);
                String strSelted = "{~~}";
                try {
                    str = str.replace(strSelted, errorMinInputMsg.toString());
                    errorAllMsg.append(str);
                } catch (Exception e) {
                    System.out.println("替换字符串错误");
                }
            }
            // The Read path passes false, so its validation failures stay silent.
            if (showErrorDialog) {
                showMinCheckError(errorAllMsg.toString());
            }
        } else {
            // On success, each item is reported by the window's own item index. Selects go through
            // OnItemSelected, which may also close the cover. Inputs go through OnEditFinish.
            for (int i = 0; i < sm.length; i++) {
                if (i >= arrItems.size()) {
                    continue;
                }
                if (arrItems.get(i).isOnlySelect()) {
                    // 单选
                    OnItemSelected(sm[i].getItemIndex(), sm[i].getSelectIndex());
                } else {
                    OnEditFinish(sm[i].getItemIndex(), sm[i].getInputContent());
                }
            }
        }

        return canSubmit;
    }

    /**
     * 检查输入是否满足最小值
     */
    private boolean checkMinValue(InputListItem inputItem, String inputContent) {
        // In digit mode the input is parsed as a double. In letter mode the strings are compared
        // lexicographically, so min "B" rejects input "A". A parse failure is caught and leaves
        // ret true, so input that cannot be parsed passes.
        boolean ret = true;
        try {
            if (inputItem.isCheckByDigit()) {
                Double d = Double.valueOf(inputContent);
                if (d < inputItem.getDoubleMin()) {
                    ret = false;
                }
            } else if (inputItem.isCheckByLetter()) {
                int res = inputItem.getStrMin().compareTo(inputContent); // min > inputContent 时 res > 0
                if (res > 0) {
                    ret = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 检查输入是否不大于最大值
     */
    private boolean checkMaxValue(InputListItem inputItem, String inputContent) {
        // Only digit mode has an upper bound. With max 100, input "150" returns false. A parse
        // failure returns true.
        try {
            if (inputItem.isCheckByDigit()) {
                Double d = Double.valueOf(inputContent);
                if (d > inputItem.getDoubleMax()) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 弹出输入校验失败的提示说明
     */
    private void showMinCheckError(String message) {
        // The dialog has a single right button, captioned with the OK string, that dismisses it.
        MessageDialog noteDialog = DialogFactory.createTwoButtonDialog(this, getResources().getString(R.string.alert), message, false, null, getString(R.string.ok), null, null);
        noteDialog.setContentGravity(0);
        noteDialog.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteDialog.dismiss();
            }
        });
        noteDialog.displayDialog(this);
    }

    @Override
    public void OnPopItemSelected(int itemIndex, int optionIndex) {
        // Acts only in auto-return mode. itemIndex indexes both arrItems and the selection array
        // directly, so it must be valid for both.
        if (s_bReturnAftOneSel) {
            InputWindow.SelectModel[] sm = inputWindow.getSelectOrInput();
            if (arrItems.get(itemIndex).isOnlySelect()) {
                // 单选
                InputJniInterface.OnItemSelectedOnPop(sm[itemIndex].getItemIndex(), sm[itemIndex].getSelectIndex());
            } else {
                // 输入
                InputListItem curitem = arrItems.get(itemIndex);
                String inputContent = sm[itemIndex].getInputContent();

                try {
                    // When a min is set, both the min and the input are parsed as integers. For
                    // example, min "10", input "5" and itemIndex 2 show a dialog naming item 3 and
                    // return without OK. A parse failure such as "1.5" is caught and the value is
                    // still reported.
                    if (!TextUtils.isEmpty(curitem.getStrMin())) {
                        int min = Integer.valueOf(curitem.getStrMin());
                        if (Integer.valueOf(inputContent) < min) {
                            String strTitle = getResources().getString(R.string.alert);
                            getResources().getString(R.string.input_error_label);
                            String strMin = getResources().getString(R.string.input_min_check_content);
                            try {
                                strMin = strMin.replace("{~~}", Integer.toString(itemIndex + 1));
                            } catch (Exception e) {
                                System.out.println("替换字符串错误");
                            }
                            MessageDialog noteDialog = DialogFactory.createTwoButtonDialog(this, strTitle, strMin, false, null, getString(R.string.ok), null, null);
                            noteDialog.setContentGravity(0);
                            noteDialog.setRightButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    noteDialog.dismiss();
                                }
                            });
                            noteDialog.displayDialog(this);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                OnEditFinish(sm[itemIndex].getItemIndex(), inputContent);
            }
            // Runs after either branch, so a popup choice in auto-return mode submits the whole
            // form.
            OnOkClick();
        }
    }

    public void closeCover(boolean isAnim) {
        // A no-op until a window has been created.
        if (inputWindow != null) {
            inputWindow.closeWindow(isAnim);
        }
    }

    /**
     * 款目选择回调
     */
    @Override
    public void OnItemSelected(int itemIndex, int optionIndex) {
        // Reports first, then closes the cover in auto-return mode. It does not call
        // LockAndSingal.
        InputJniInterface.OnItemSelected(itemIndex, optionIndex);
        if (s_bReturnAftOneSel) {
            closeCover(true);
        }
    }

    /**
     * 输入框编辑结束回调
     */
    @Override
    public void OnEditFinish(int itemIndex, String content) {
        InputJniInterface.OnEditFinish(itemIndex, content);
    }

    @Override
    public void OnOkClick() {
        // The cover is closed before InputJniInterface is notified, and LockAndSingal runs last.
        closeCover(true);
        InputJniInterface.OnOkClick();
        LockAndSingal();
    }

    /**
     * 取消按键触发
     */
    @Override
    public void OnCancelClick() {
        closeCover(true);
        InputJniInterface.OnCancelClick();
        LockAndSingal();
    }

    @Override
    public void OnReadClick() {
        closeCover(true);
        // The result is ignored. Valid values are reported before the read, invalid ones are not,
        // and the read goes ahead either way.
        submit(!s_bCanInputNull, false);
        InputJniInterface.OnReadClick();
        LockAndSingal();
    }

    @Override
    public void OnItemSelectedOnPop(int itemIndex, int optionIndex) {
        // LockAndSingal runs only in auto-return mode, together with closing the cover.
        InputJniInterface.OnItemSelectedOnPop(itemIndex, optionIndex);
        if (s_bReturnAftOneSel) {
            closeCover(true);
            LockAndSingal();
        }
    }

    /**
     * sensorIndex is not used. Any click just closes the cover.
     */
    public void onClick(int sensorIndex) {
        closeCover(true);
    }

    /**
     * 初始化
     */
    private void Init() {
        Uninit();

    }

    /**
     * 销毁 清空数据 恢复到初始状态
     */
    private void Uninit() {
        // Needs readBtnType, which getStaticButtonJniData sets in onCreate. The top text and title
        // are kept.
        if (arrItems != null) {
            arrItems.clear();
        } else {
            arrItems = new ArrayList<InputListItem>();
        }
        s_bReturnAftOneSel = false;
        s_bCanInputNull = false;
        readBtnType.setVisableState(false);
        showMoreInfomation = false;
        s_sUserText = null;
    }

    /**
     * 往款目list中添加款目
     *
     * @param strPrompt
     * @param strMask
     * @param strMin
     * @param strMax
     * @param arrDefault
     * @param bOnlySel
     */
    public void AddItem(String strPrompt, String strMask, String strMin, String strMax, String[] arrDefault,
                        boolean bOnlySel, int defaultIndex) {
        // Trims every default and field, so the 34-character mask test in initMainWindow sees
        // trimmed lengths.
        ArrayList<String> arrList = new ArrayList<String>();
        for (String temp : arrDefault) {
            arrList.add(temp.trim());
        }

        InputListItem item = new InputListItem(strPrompt.trim(), strMask.trim(), strMin.trim(), strMax.trim(), arrList, bOnlySel,
                defaultIndex);
        if (arrItems == null) {
            arrItems = new ArrayList<InputListItem>();
        }
        arrItems.add(item);
    }

    /**
     * 设置款目是否可以为NULL
     *
     * @param isCan
     */
    public void SetCanInputNull(boolean isCan) {
        s_bCanInputNull = isCan;
    }

    /**
     * 设置选择一项时是否自动返回
     *
     * @param bAuto
     */
    public void SetReturnWhenSelOneItem(boolean bAuto) {
        s_bReturnAftOneSel = bAuto;
    }

    /**
     * 设置是否显示READ按钮，以及READ按键的文字
     *
     * @param isShow
     * @param content
     */
    public void SetReadButton(boolean isShow, String content) {
        // setStaticButtonBar(false) pushes the new visibility and caption to the existing Read
        // view without rebuilding the bar.
        readBtnType.setVisableState(isShow);
        readBtnType.setCaptionState(content);
        setStaticButtonBar(false);
    }

    /**
     * 显示更多信息文字，并重新初始化主界面
     *
     * @param text
     * @param itemNum
     */
    public void DrawUserText(String text, int itemNum) {
        // itemNum is not used. A non-empty text enables more information and rebuilds the window
        // so the text appears.
        if (!TextUtils.isEmpty(text)) {
            s_sUserText = text;
            showMoreInfomation = true;
            initMainWindow();// 重新初始化主界面
        }
    }

    @Override
    public void OnEscClick() {
        OnCancelClick();
    }

    @Override
    protected void OnBack() {
        OnEscClick();
    }

    @Override
    public void onLeftDynamicButtonClick(int buttonId) {
        // Only negative ids, the static buttons, are handled.
        if (buttonId < 0) {
            OnStaticBtnClick(buttonId);
        }
    }

    private void OnStaticBtnClick(int buttonId) {
        switch (buttonId) {
            case BUTTON_ID_READ:
                OnReadClick();
                break;
            case BUTTON_ID_OK:
                // OK validates with an error dialog and continues only when every item passes.
                boolean succ = submit(!s_bCanInputNull, true);
                if (succ) {
                    OnOkClick();
                }
                break;
            case BUTTON_ID_ESC:
                // 退出按钮
                OnEscClick();
                break;
            default:
                break;
        }
    }

    /**
     * Right-side buttons have no action.
     */
    @Override
    public void onRightDynamicButtonClick(int buttonId) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Expects initMainWindow to have created inputWindow before the activity pauses.
        inputWindow.hideSoftKeyBoard();
        closeCover(true);
    }
}
