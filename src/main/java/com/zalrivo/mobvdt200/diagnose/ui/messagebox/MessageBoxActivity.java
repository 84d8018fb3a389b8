/*
 * Shows a message box driven from outside the UI. A caller hands Message objects to sendMessage,
 * whose codes are applied at once by myHandler on the caller's thread: it stores title, content,
 * colour, buttons, busy, progress and timeout state in fields and raises dirty flags. When a show
 * message arrives, toShow turns those flags into private codes posted to mHandler, a
 * MessageHandler built in onCreate, so the views are updated inside its handleMessage rather than
 * on the caller's thread. A modal show then calls LockAndWait; each click handler reports to
 * MessageBoxJniInterface and calls LockAndSingal when the box is modal. A Timer can post a back
 * message after a timeout, so a modal box can also return with no click.
 */
package com.zalrivo.mobvdt200.diagnose.ui.messagebox;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BaseButtonInfo;
import com.zalrivo.mobvdt200.diagnose.ui.bean.DiagTypeValue;
import com.zalrivo.mobvdt200.diagnose.ui.widget.DynamicButtonBarWidget;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.ToastManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Registers itself as the drawer listener, the help-button click listener and the bottom bar's
 * button listener, and implements MessageBoxJavaInterface so the message sender can reach
 * sendMessage.
 */
public class MessageBoxActivity extends DiagBaseActivity
        implements DrawerLayout.DrawerListener, View.OnClickListener, MessageBoxJavaInterface, DynamicButtonBarWidget.OnButtonClickListener {
    public static final String TAG = MessageBoxActivity.class.getSimpleName();

    private LinearLayout layout_bottom_button_container;

    private TextView contentTextView;
    private ProgressBar busyProgressBarRing;
    private DrawerLayout drawerLayout;
    private Button helper_button;

    /**
     * Buttons added by the native side. Each ID is the list size at the moment it was added, so
     * IDs run 0, 1, 2 and match list indexes. onLeftDynamicButtonClick treats any non-negative ID
     * as a free-button index.
     */
    private Vector<BaseButtonInfo> freeBtnList = new Vector<>();
    /**
     * Holds zero, one or two static buttons that initStaticButton rebuilds from the message type.
     * Their IDs are the MessageBoxJniInterface ID_BUTTON constants, which keep them apart from
     * free buttons in the click handler.
     */
    private Vector<BaseButtonInfo> staticBtnList = new Vector<>();

    private String s_sTitle;

    /**
     * Cached toolbar title with its own needs-update mark, so setTitle touches the toolbar only
     * when getTitleJniData has seen a new value.
     */
    private DiagTypeValue<String> mTitle = new DiagTypeValue<String>("");

    /**
     * Created in onCreate and nulled in onDestroy. While it is null, sendMessage ignores every
     * message and sendEmptyMessage posts nothing.
     */
    public Handler mHandler = null;
    /**
     * Private codes posted to mHandler by toShow, the timer task and SetBusy. They share one
     * switch with MessageBoxJniInterface.MSG_MODIFY_BUTTON, so a clashing value would be rejected
     * at compile time as a duplicate case.
     */
    private static final int MESSAGE_UPDATE_TITLE = 100;
    private static final int MESSAGE_UPDATE_CONTENT = 101;
    private static final int MESSAGE_UPDATE_BUTTON = 102;
    private static final int MESSAGE_UPDATE_STATIC_BTN_TYPE = 103;
    private static final int MESSAGE_BACK = 104;
    private static final int MESSAGE_BUSY_ON = 105;
    private static final int MESSAGE_BUSY_OFF = 106;
    private static final int MESSAGE_UPDATE_DYNAMIC_BUTTON = 107;
    private static final int MESSAGE_SHOW_PROGRESS = 108;
    private static final int MESSAGE_HIDE_PROGRESS = 109;
    private static final int MESSAGE_CHANGE_BTNTEXT = 110;
    private static final int MESSAGE_START_TIMER = 111;
    private static final int MESSAGE_CLOSE_PROGRESS = 112;
    private static final int MESSAGE_CLEAR_DYNAMIC_BUTTON = 113;
    private static final int MESSAGE_ALIGN_FONT_WIDTH = 114;
    private static final int MESSAGE_CHANG_CONTEXT_COLOR = 115;
    private static final int MESSAGE_INIT = 116;

    /**
     * Raw message type, of which only the low byte (message_type & 0xff) is read. A low byte of 0
     * means no static buttons and forces the busy ring on.
     */
    private int message_type = 0;
    private boolean isModalMsgBox = false;

    private String s_sContext = "";
    private int s_ContextColor = 0;
    private int s_nContextFormat = 0;

    /**
     * Dirty flags written by the setters on the caller's thread. toShow clears each one after
     * posting the matching message to mHandler.
     */
    private boolean updateTitle = false;
    private boolean updateContext = false;
    private boolean updateAlignFontWidth = false;
    private boolean updateContextColor = false;
    /**
     * Message type for which static buttons were last queued. toShow rebuilds them whenever
     * message_type differs, and SetStaticBtnCaption sets -1 to force that rebuild.
     */
    private int oldStaticButtonType = 0;
    /**
     * -1 means no horizontal progress, and 0 to 100 is shown as a percentage. SetPercent caps
     * larger values at 100.
     */
    private int percent = -1;
    private boolean isBusy = false;
    /**
     * Records whether the busy ring is currently shown, so toShow posts a show or hide only when
     * the wanted state differs.
     */
    private boolean progressRingRun = false;
    private boolean autoClose = false;
    /**
     * Auto-close delay in milliseconds. A non-positive time is replaced by Integer.MAX_VALUE.
     */
    private int waitTime = Integer.MAX_VALUE;
    private boolean showDrawer = false;
    private boolean clearDynamicButton = false;
    private boolean updateButtonStatus = false;
    /**
     * Records whether the horizontal bar is showing; together with percent it decides whether
     * toShow posts a hide.
     */
    private boolean progressHorizontalRun = false;


    /**
     * Horizontal progress views, found lazily by showProgress. hideProgress nulls them again, so a
     * null progressLayout marks the bar as not shown.
     */
    private View progressLayout = null;
    private TextView progressText = null;
    private ProgressBar progressBar = null;
    private Timer mTimer = null;

    /**
     * Passing null reads the title from MessageBoxJniInterface. The cached title is replaced and
     * marked for update when it has no value yet or the new text differs, so an unchanged title
     * causes no toolbar redraw.
     */
    private void getTitleJniData(String newTitle) {
        if (newTitle == null) {
            newTitle = MessageBoxJniInterface.getTitle();
        }
        if (mTitle.isNullValue() || ((newTitle != null) && !mTitle.value().equals(newTitle))) {
            mTitle.setValue(newTitle);
            mTitle.needUpdate();
        }
    }

    private void setTitle() {
        if (mTitle.isValueNeedUpdate()) {
            setToolTitleTvText(mTitle.value());
            mTitle.noNeedUpdate();
        }
    }

    /**
     * Always re-reads the title from MessageBoxJniInterface. The text passed to SetTitle only
     * raises the flag that brings the handler here.
     */
    public void updateTitle() {
        getTitleJniData(null);
        setTitle();
    }

    /**
     * Runs on the Timer's own thread, so it only posts MESSAGE_BACK. The handler then calls
     * OnTimerReturn, but only while the box is modal.
     */
    private class AutoBackTask extends TimerTask {

        @Override
        public void run() {
            sendEmptyMessage(MESSAGE_BACK);
        }
    }

    /**
     * Bound to the looper of the thread that built it in onCreate, the main thread. It applies the
     * view changes queued by toShow and the setters.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_BACK:
                    if (isModalMsgBox) {
                        OnTimerReturn();
                    }
                    break;
                case MESSAGE_UPDATE_TITLE:
                    updateTitle();
                    break;
                case MESSAGE_UPDATE_STATIC_BTN_TYPE:
                    initStaticButton();
                    initBottomButtonBar();
                    break;
                case MESSAGE_UPDATE_CONTENT:
                    initContent();
                    break;
                case MESSAGE_BUSY_ON:
                    showBusyProgress();
                    break;
                case MESSAGE_BUSY_OFF:
                    Logger.debug("busy--", "BUSY_OFF: " + SystemClock.currentThreadTimeMillis());
                    closeBusyProgress();
                    break;
                case MESSAGE_SHOW_PROGRESS:
                    showProgress();
                    break;
                case MESSAGE_HIDE_PROGRESS:
                    hideProgress();
                    break;
                // Any earlier timer is cancelled first. autoClose is cleared so a later toShow
                // does not restart the countdown. For example, with waitTime 3000 a MESSAGE_BACK
                // arrives about three seconds later.
                case MESSAGE_START_TIMER:
                    cancelTask();
                    if (isModalMsgBox && autoClose) {
                        autoClose = false;
                        mTimer = new Timer(MessageBoxActivity.class.getName());
                        mTimer.schedule(new AutoBackTask(), waitTime);
                        Logger.debug(TAG, "start timer");
                    }
                    break;
                case MESSAGE_CLEAR_DYNAMIC_BUTTON:
                // Both codes share one rebuild because initBottomButtonBar always recreates the
                // bar from the current lists.
                case MESSAGE_UPDATE_DYNAMIC_BUTTON:
                    initBottomButtonBar();
                    break;
                case MESSAGE_CLOSE_PROGRESS:
                    closeBusyProgress();
                    hideProgress();
                    break;
                // button change forwarded from myHandler
                case MessageBoxJniInterface.MSG_MODIFY_BUTTON:
                    // msg.arg1 is the free-button index, and an index outside freeBtnList makes
                    // Vector.get throw. Each setter raises updateButtonStatus only when its field
                    // changes, so the bar is rebuilt once after all four setters run rather than
                    // once per field.
                    DiagUtils.Button_Info button_Info = (DiagUtils.Button_Info) msg.obj;
                    SetBtnCaption(msg.arg1, button_Info.getCaption());
                    SetBtnVisible(msg.arg1, button_Info.isVisible());
                    SetBtnEnable(msg.arg1, button_Info.isEnable());
                    SetBtnType(msg.arg1, button_Info.getButtonType());
                    if (updateButtonStatus) {
                        updateButtonStatus = false;
                        initBottomButtonBar();
                    }
                    break;
                // Queued by the show path when showTimes is 0. It redoes title, content, timer,
                // progress and both button groups in one pass, as onCreate does.
                case MESSAGE_INIT:
                    initDataViews(false);
                    break;
                case MESSAGE_CHANG_CONTEXT_COLOR:
                    contentTextView.setTextColor(DiagUtils.parseCPPColorToJavaColor(s_ContextColor));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called directly from sendMessage rather than through its queue. Each case therefore runs on
     * the caller's thread and only stores state or posts work to mHandler.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MessageBoxJniInterface.MSG_INIT:
                    MessageBoxActivity.this.Init();
                    break;
                case MessageBoxJniInterface.MSG_UNINIT:
                    MessageBoxActivity.this.Uninit();
                    break;
                case MessageBoxJniInterface.MSG_MODIFY_TITLE:
                    MessageBoxActivity.this.SetTitle((String) msg.obj);
                    break;
                case MessageBoxJniInterface.MSG_ADD_BUTTON:
                    MessageBoxActivity.this.AddButton((DiagUtils.Button_Info) msg.obj);
                    break;
                case MessageBoxJniInterface.MSG_MODIFY_BUTTON:
                    // Button edits touch freeBtnList and may rebuild the bar, so they are passed
                    // on to mHandler instead of being applied here.
                    mHandler.sendMessage(msg);
                    break;
                case MessageBoxJniInterface.MSG_CLEAR_DYNAMIC_BUTTON:
                    MessageBoxActivity.this.ClearAllBtn();
                    break;
                case MessageBoxJniInterface.MSG_MODIFY_CONTEXT:
                    MessageBoxActivity.this.SetContext((String) msg.obj, msg.arg1, msg.arg2);
                    break;
                case MessageBoxJniInterface.MSG_MODIFY_CONTEXT_COLOR:
                    setContextColor(msg.arg1);
                    break;
                case MessageBoxJniInterface.MSG_MODIFY_MESSAGEBOX_TYPE:
                    MessageBoxActivity.this.SetMsgType(msg.arg1);
                    break;
                case MessageBoxJniInterface.MSG_SHOW_BUSY:
                    // arg1 of 1 means busy. SetBusy still forces busy when the low byte of
                    // message_type is 0.
                    MessageBoxActivity.this.SetBusy(msg.arg1 == 1);
                    break;
                case MessageBoxJniInterface.MSG_SET_STATIC_BUTTON:
                    MessageBoxActivity.this.SetStaticBtnCaption(msg.arg1, (String) msg.obj);
                    break;
                case MessageBoxJniInterface.MSG_SHOW_DRAWER:
                    MessageBoxActivity.this.showDrawlayout(msg.arg1 == 1);
                    break;
                case MessageBoxJniInterface.MSG_SET_PROGRESS:
                    MessageBoxActivity.this.SetPercent(msg.arg1, 0);
                    break;
                case MessageBoxJniInterface.MSG_SET_WAITING_MILLSECOND:
                    MessageBoxActivity.this.SetAutoClose(msg.arg1);
                    break;
                // show the message box, modal when arg1 is 1
                case MessageBoxJniInterface.MSG_SHOW:
                    // The local variable shadows the field, and the next line copies it into the
                    // field. sendMessage later sets the same value again from arg1.
                    boolean isModalMsgBox = (msg.arg1 == 1) ? true : false;
                    MessageBoxActivity.this.isModalMsgBox = isModalMsgBox;
                    // A full rebuild is queued only when showTimes is 0. updateButtonStatus is
                    // cleared because that rebuild already redraws the buttons.
                    if (MessageBoxJniInterface.showTimes == 0) {
                        mHandler.sendEmptyMessage(MESSAGE_INIT);
                        updateButtonStatus = false;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Messages that arrive before onCreate has created mHandler are dropped. Each message is
     * applied through myHandler first, so a show sees every field already updated. For MSG_SHOW,
     * toShow queues the view changes; when arg1 is 1, LockAndWait is called before
     * onActivityShowEnd. It pairs with the LockAndSingal calls in the click handlers and
     * OnTimerReturn.
     */
    @Override
    public void sendMessage(Message msg) {
        boolean isWait = (msg.arg1 == 1) ? true : false;
        if (mHandler != null) {
            myHandler.handleMessage(msg);
            if (MessageBoxJniInterface.MSG_SHOW == msg.what) {
                DiagUtils.onActivityShowStart();
                isModalMsgBox = isWait;
                toShow();
                if (isWait) {
                    LockAndWait();
                }
                DiagUtils.onActivityShowEnd(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initJniData fills the fields before initDataViews draws them, and mHandler is created
        // last. initContent dereferences contentTextView, so initViewAndEvents must already have
        // bound the views by this point.
        super.onCreate(savedInstanceState);
        initJniData();
        initDataViews(true);
        mHandler = new MessageHandler();
        UiManager.getInstance().reset(this, this);
        Logger.info(TAG, "onCreate");
    }

    /**
     * Takes a snapshot of the native side's current state. For example, a wait time of 5000
     * enables autoClose with a five-second delay, while 0 becomes Integer.MAX_VALUE with autoClose
     * off.
     */
    private void initJniData() {
        isModalMsgBox = MessageBoxJniInterface.isWaitMode();
        message_type = MessageBoxJniInterface.getMsgType();
        oldStaticButtonType = message_type;
        // A low byte of 0 also counts as busy, so a box with no static buttons always asks for the
        // ring.
        isBusy = MessageBoxJniInterface.isShowBusy() || (message_type & 0xff) == 0;
        s_sTitle = MessageBoxJniInterface.getTitle();
        s_sContext = MessageBoxJniInterface.getContext();
        s_ContextColor = MessageBoxJniInterface.getContextColor();
        s_nContextFormat = MessageBoxJniInterface.getContextFormat();
        showDrawer = MessageBoxJniInterface.isShowDrawer();
        waitTime = MessageBoxJniInterface.getWaitingMillSecounds();
        if (waitTime > 0) {
            autoClose = true;
        } else {
            waitTime = Integer.MAX_VALUE;
            autoClose = false;
        }
        percent = MessageBoxJniInterface.getProgress();
        initFreeButtonList();
    }

    /**
     * Rebuilds freeBtnList from the native button table and skips null entries. Each ID is the
     * list size at insertion, so IDs stay 0-based with no gaps. For example, if native buttons 0
     * and 2 exist and 1 is null, they get IDs 0 and 1.
     */
    private void initFreeButtonList() {
        if (freeBtnList != null) {
            if (!freeBtnList.isEmpty()) {
                freeBtnList.clear();
            }
        } else {
            freeBtnList = new Vector<>();
        }
        for (int i = 0; i < MessageBoxJniInterface.getButtonCount(); ++i) {
            DiagUtils.Button_Info button = MessageBoxJniInterface.getButton_Info(i);
            if (button != null) {
                BaseButtonInfo btnInfo = new BaseButtonInfo();
                btnInfo.setCaption(button.getCaption());
                btnInfo.setVisisble(button.isVisible());
                btnInfo.setEnable(button.isEnable());
                btnInfo.setButtonType(button.getButtonType());
                btnInfo.setID(freeBtnList.size());
                freeBtnList.add(btnInfo);
            }
        }
    }

    /**
     * Order matters: initStaticButton must fill staticBtnList before initBottomButtonBar merges it
     * into the bar.
     */
    private void initDataViews(boolean needInitJniData) {
        updateTitle();
        initContent();
        initAutoCloseTask();
        initHorizontalProgressBar();
        initStaticButton();
        initBottomButtonBar();
    }

    /**
     * A null context is shown as empty text. A format of 0 aligns left, 1 centres, and any other
     * value aligns right; the left and right cases are also centred vertically.
     */
    private void initContent() {
        if (s_sContext == null) {
            s_sContext = "";
        }
        contentTextView.setText(s_sContext);
        if (s_nContextFormat == 0) {
            contentTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (s_nContextFormat == 1) {
            contentTextView.setGravity(Gravity.CENTER);
        } else {
            contentTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        contentTextView.setTextColor(DiagUtils.parseCPPColorToJavaColor(s_ContextColor));
    }

    /**
     * Starts the countdown only for a modal box with autoClose set. Clearing autoClose keeps
     * toShow from posting a second start for the same timeout.
     */
    private void initAutoCloseTask() {
        if (waitTime > 0 && autoClose && isModalMsgBox) {
            autoClose = false;
            cancelTask();
            mTimer = new Timer(MessageBoxActivity.class.getName());
            mTimer.schedule(new AutoBackTask(), waitTime);
            Logger.debug(TAG, "onCreate start timer");
        }
    }

    /**
     * Follows the same rule as toShow: -1 hides the bar only if it is showing, 0 to 100 shows or
     * updates it, and other values change nothing.
     */
    private void initHorizontalProgressBar() {
        if (percent == -1 && progressHorizontalRun) {
            hideProgress();
        } else if (percent >= 0 && percent <= 100) {
            showProgress();
        }
    }

    private void initDrawlayout() {
        if (showDrawer) {
            showDrawlayout(showDrawer);
        }
    }

    // Static buttons use negative ids: -1 yes, -2 no, -3 ok, -4 cancel, -5 start, -6 back.
    private void initStaticButton() {
        Lock();
        // Only the low byte selects the buttons, and values above DF_MB_FREE are reduced by it. So
        // DF_MB_FREE + DF_MB_OK picks the same single OK button as DF_MB_OK. A type matching no
        // case leaves staticBtnList as it was.
        int type = message_type & 0xff;
        if (type == 0) {
            clearStaticButton();
        } else {
            if (MessageBoxJniInterface.DF_MB_FREE < type) {
                type -= MessageBoxJniInterface.DF_MB_FREE;
            }
            switch (type) {
                case MessageBoxJniInterface.DF_MB_YES:
                    Logger.debug("MessageBoxActivity", "Yes---");
                    setRightButton(MessageBoxJniInterface.ID_BUTTON_YES);
                    break;
                case MessageBoxJniInterface.DF_MB_NO:
                    Logger.debug("MessageBoxActivity", "No---");
                    setRightButton(MessageBoxJniInterface.ID_BUTTON_NO);
                    break;
                case MessageBoxJniInterface.DF_MB_YESNO:
                    Logger.debug("MessageBoxActivity", "YESNO---");
                    setLeftAndRightButton(MessageBoxJniInterface.ID_BUTTON_YES, MessageBoxJniInterface.ID_BUTTON_NO);
                    break;
                case MessageBoxJniInterface.DF_MB_OK:
                    Logger.debug("MessageBoxActivity", "OK---");
                    setRightButton(MessageBoxJniInterface.ID_BUTTON_OK);
                    break;
                case MessageBoxJniInterface.DF_MB_CANCEL:
                    Logger.debug("MessageBoxActivity", "Cancel---");
                    setRightButton(MessageBoxJniInterface.ID_BUTTON_CANCLE);
                    break;
                case MessageBoxJniInterface.DF_MB_OKCANCEL:
                    Logger.debug("MessageBoxActivity", "OKCANCEL---");
                    setLeftAndRightButton(MessageBoxJniInterface.ID_BUTTON_OK, MessageBoxJniInterface.ID_BUTTON_CANCLE);
                    break;
                case MessageBoxJniInterface.DF_MB_START:
                    Logger.debug("MessageBoxActivity", "Start---");
                    setRightButton(MessageBoxJniInterface.ID_BUTTON_START);
                    break;
                case MessageBoxJniInterface.DF_MB_BACK:
                    Logger.debug("MessageBoxActivity", "Back---");
                    setRightButton(MessageBoxJniInterface.ID_BUTTON_BACK);
                    break;
                case MessageBoxJniInterface.DF_MB_START_BACK:
                    Logger.debug("MessageBoxActivity", "START_BACK---");
                    setLeftAndRightButton(MessageBoxJniInterface.ID_BUTTON_START, MessageBoxJniInterface.ID_BUTTON_BACK);
                    break;
                default:
                    break;
            }
        }
        Unlock();
    }

    /**
     * The caption comes from MessageBoxJniInterface, and a null caption falls back to the matching
     * string resource. For example, ID_BUTTON_OK with no native caption gets R.string.ok. Unknown
     * IDs leave the caption unset.
     */
    private void setStaticCaption(BaseButtonInfo btnInfo, int btnId) {
        String caption = MessageBoxJniInterface.getStaticButtonCaption(btnId);
        if (btnInfo != null) {
            switch (btnId) {
                case MessageBoxJniInterface.ID_BUTTON_BACK:
                    btnInfo.setCaption(caption == null ? AppUtils.getStringById(R.string.esc) : caption);
                    break;
                case MessageBoxJniInterface.ID_BUTTON_START:
                    btnInfo.setCaption(caption == null ? AppUtils.getStringById(R.string.start) : caption);
                    break;
                case MessageBoxJniInterface.ID_BUTTON_CANCLE:
                    btnInfo.setCaption(caption == null ? AppUtils.getStringById(R.string.cancel) : caption);
                    break;
                case MessageBoxJniInterface.ID_BUTTON_OK:
                    btnInfo.setCaption(caption == null ? AppUtils.getStringById(R.string.ok) : caption);
                    break;
                case MessageBoxJniInterface.ID_BUTTON_NO:
                    btnInfo.setCaption(caption == null ? AppUtils.getStringById(R.string.no) : caption);
                    break;
                case MessageBoxJniInterface.ID_BUTTON_YES:
                    btnInfo.setCaption(caption == null ? AppUtils.getStringById(R.string.yes) : caption);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces the whole static list with one button.
     */
    private void setRightButton(int btnId) {
        if (staticBtnList != null) {
            if (staticBtnList.size() > 0) {
                staticBtnList.clear();
            }
        } else {
            staticBtnList = new Vector<>();
        }
        BaseButtonInfo btnInfo = new BaseButtonInfo();
        setStaticCaption(btnInfo, btnId);
        btnInfo.setID(btnId);
        staticBtnList.add(btnInfo);
    }

    /**
     * The left button is added first, so in the bar it sits before the right one, both after the
     * free buttons.
     */
    private void setLeftAndRightButton(int leftBtnId, int rightBtnId) {
        if (staticBtnList != null) {
            if (staticBtnList.size() > 0) {
                staticBtnList.clear();
            }
        } else {
            staticBtnList = new Vector<>();
        }
        BaseButtonInfo temp;
        temp = new BaseButtonInfo();
        setStaticCaption(temp, leftBtnId);
        temp.setID(leftBtnId);
        staticBtnList.add(temp);

        temp = new BaseButtonInfo();
        setStaticCaption(temp, rightBtnId);
        temp.setID(rightBtnId);
        staticBtnList.add(temp);
    }

    /**
     * Rebuilds the bar only when something was removed; an already empty list needs no rebuild.
     */
    private void clearStaticButton() {
        if (staticBtnList != null && staticBtnList.size() > 0) {
            staticBtnList.clear();
            initBottomButtonBar();
        }
    }

    /**
     * mLeftBtnList is emptied and refilled with free buttons, then static buttons, so static
     * buttons always follow free ones. Each call replaces the old DynamicButtonBarWidget with a
     * new one. When both lists are empty the container is left empty.
     */
    private void initBottomButtonBar() {
        if (layout_bottom_button_container == null) {
            layout_bottom_button_container = findViewById(R.id.layout_bottom_button_container);
        } else {
            layout_bottom_button_container.removeAllViews();
        }

        if (mLeftBtnList != null) {
            if (mLeftBtnList.size() > 0) {
                mLeftBtnList.clear();
            }
        } else {
            mLeftBtnList = new Vector<>();
        }
        if (freeBtnList != null) {
            mLeftBtnList.addAll(freeBtnList);
        }
        if (staticBtnList != null) {
            mLeftBtnList.addAll(staticBtnList);
        }

        if (mLeftBtnList != null && !mLeftBtnList.isEmpty()) {
            DynamicButtonBarWidget bottomBarWidget = new DynamicButtonBarWidget(this, mLeftBtnList, null);
            bottomBarWidget.setOnButtonClickListener(this);
            layout_bottom_button_container.addView(bottomBarWidget);
        }
    }

    @Override
    protected int getSystemBarColor() {
        return getResources().getColor(R.color.diag_colorPrimary);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.diag_layout_messagebox_activity;
    }

    @Override
    protected void initViewAndEvents() {
        if (layout_bottom_button_container == null) {
            layout_bottom_button_container = findViewById(R.id.layout_bottom_button_container);
        }
        contentTextView = findViewById(R.id.MessageContent);
        busyProgressBarRing = findViewById(R.id.message_progress_bar_ring);
        drawerLayout = findViewById(R.id.drawerLayout);
        helper_button = findViewById(R.id.btn_drawer_help);

        drawerLayout.addDrawerListener(this);
        helper_button.setOnClickListener(this);

        // Locks the drawer closed so the user cannot swipe it open; onClick opens it from the help
        // button instead.
        if (drawerLayout.getDrawerLockMode(Gravity.RIGHT) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        setEscButton(false, false);
        setToolRight2Visible(View.GONE);
        setToolVciBtnVisible(View.GONE);
    }

    /**
     * Only resets state; new content arrives through later messages.
     */
    public void Init() {
        Uninit();
    }

    /**
     * Resets every field to an empty box's defaults between Lock and Unlock, without touching
     * views. oldStaticButtonType also becomes 0, so toShow rebuilds static buttons only once a
     * non-zero type is set.
     */
    public void Uninit() {
        Lock();
        s_sContext = "";
        s_ContextColor = 0;
        s_nContextFormat = 0;
        if (freeBtnList != null) {
            freeBtnList.clear();
        } else {
            freeBtnList = new Vector<>();
        }
        if (staticBtnList != null) {
            staticBtnList.clear();
        } else {
            staticBtnList = new Vector<>();
        }
        s_sTitle = "";
        message_type = 0;
        autoClose = false;
        waitTime = Integer.MAX_VALUE;
        oldStaticButtonType = message_type;
        percent = -1;
        isBusy = false;
        progressRingRun = false;
        updateTitle = false;
        updateContext = false;
        updateContextColor = false;
        updateButtonStatus = false;
        clearDynamicButton = false;
        progressHorizontalRun = false;
        Unlock();
    }

    /**
     * Only records the change and raises updateTitle. The text the toolbar shows is re-read by
     * updateTitle.
     */
    public void SetTitle(String sTitle) {
        if (s_sTitle == null || !s_sTitle.equals(sTitle)) {
            s_sTitle = sTitle;
            updateTitle = true;
        }
    }

    /**
     * The new button's ID is the list size before it is added, which matches its index in
     * freeBtnList. The bar is redrawn only at the next show, through updateButtonStatus.
     */
    public void AddButton(DiagUtils.Button_Info btnInfo) {
        BaseButtonInfo temp = new BaseButtonInfo();
        temp.setID(freeBtnList == null ? 0 : freeBtnList.size());
        temp.setCaption(btnInfo.getCaption());
        temp.setButtonType(btnInfo.getButtonType());
        temp.setVisisble(btnInfo.isVisible());
        temp.setEnable(btnInfo.isEnable());
        if (freeBtnList == null) {
            freeBtnList = new Vector<>();
        }
        Lock();
        freeBtnList.add(temp);
        Unlock();
        updateButtonStatus = true;
    }

    /**
     * Raises clearDynamicButton so the next show rebuilds the bar without the removed free
     * buttons; static buttons stay.
     */
    public void ClearAllBtn() {
        Lock();
        freeBtnList.clear();
        Unlock();
        clearDynamicButton = true;
    }

    /**
     * Leading and trailing blanks are trimmed before display. color and format are read later by
     * initContent.
     */
    public void SetContext(String context, int color, int format) {
        s_sContext = context.trim();
        s_ContextColor = color;
        s_nContextFormat = format;
        updateContext = true;
    }

    public void setContextColor(int color) {
        s_ContextColor = color;
        updateContextColor = true;
    }

    public void SetMsgType(int nMsgType) {
        message_type = nMsgType;
    }

    /**
     * Posts the on or off message at once instead of waiting for toShow. With a low byte of 0, the
     * ring turns on even for SetBusy(false).
     */
    public void SetBusy(boolean bBusy) {
        Logger.debug("busy--", "SetBusy(bBusy): " + bBusy + "  " + SystemClock.currentThreadTimeMillis());
        Logger.debug("11111111", "SetBusy " + bBusy);
        isBusy = bBusy || (message_type & 0xff) == 0;
        sendEmptyMessage(isBusy ? MESSAGE_BUSY_ON : MESSAGE_BUSY_OFF);
    }

    /**
     * Captions are not taken from the arguments. Setting -1 makes the next toShow see a type
     * mismatch and rebuild the static buttons, and setStaticCaption then re-reads each caption
     * from the native side.
     */
    public void SetStaticBtnCaption(int btnId, String caption) {
        updateButtonStatus = true;
        oldStaticButtonType = -1;
    }

    public void SetPercent(int nPercent, int total) {
        // Values above 100 are capped, so 140 becomes 100. Negative values are kept, and only -1
        // leads to hiding the bar.
        percent = nPercent > 100 ? 100 : nPercent;
    }

    /**
     * A positive time enables autoClose with that delay in milliseconds; otherwise the delay
     * becomes Integer.MAX_VALUE.
     */
    public void SetAutoClose(int time) {
        if (time > 0) {
            autoClose = true;
            waitTime = time;
        } else {
            waitTime = Integer.MAX_VALUE;
        }
    }

    /**
     * Skips posting when a message with the same code is already queued. Bursts of updates
     * therefore collapse into one handler pass, which reads the latest fields.
     */
    private void sendEmptyMessage(int message) {
        if (mHandler != null && !mHandler.hasMessages(message)) {
            mHandler.sendEmptyMessage(message);
        }
    }

    /**
     * Converts dirty flags into handler messages and clears each flag once it is posted. A modal
     * box always closes the busy ring and the horizontal bar. A non-modal one shows or hides each
     * only when the wanted state differs from progressRingRun or progressHorizontalRun.
     */
    private void toShow() {
        if (oldStaticButtonType != message_type) {
            sendEmptyMessage(MESSAGE_UPDATE_STATIC_BTN_TYPE);
            oldStaticButtonType = message_type;
        }
        if (updateTitle) {
            sendEmptyMessage(MESSAGE_UPDATE_TITLE);
            updateTitle = false;
        }
        if (updateAlignFontWidth) {
            updateAlignFontWidth = false;
            sendEmptyMessage(MESSAGE_ALIGN_FONT_WIDTH);
        }
        if (updateContext) {
            sendEmptyMessage(MESSAGE_UPDATE_CONTENT);
            updateContext = false;
        }
        if (updateContextColor) {
            sendEmptyMessage(MESSAGE_CHANG_CONTEXT_COLOR);
            updateContextColor = false;
        }
        if (autoClose && isModalMsgBox && !mHandler.hasMessages(MESSAGE_START_TIMER)) {
            sendEmptyMessage(MESSAGE_START_TIMER);
        }

        if (clearDynamicButton) {
            sendEmptyMessage(MESSAGE_CLEAR_DYNAMIC_BUTTON);
            clearDynamicButton = false;
        }

        if (updateButtonStatus) {
            sendEmptyMessage(MESSAGE_UPDATE_DYNAMIC_BUTTON);
            updateButtonStatus = false;
        }
        if (isModalMsgBox == false) {

            if (isBusy && !progressRingRun) {
                sendEmptyMessage(MESSAGE_BUSY_ON);
            } else if (!isBusy && progressRingRun) {
                sendEmptyMessage(MESSAGE_BUSY_OFF);
            }

            if (percent == -1 && progressHorizontalRun) {
                sendEmptyMessage(MESSAGE_HIDE_PROGRESS);
            } else if (percent >= 0 && percent <= 100) {
                sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
            }
        } else {

            sendEmptyMessage(MESSAGE_CLOSE_PROGRESS);
            sendEmptyMessage(MESSAGE_BUSY_OFF);
        }
    }

    private void showBusyProgress() {
        System.err.println("showBusyProgress");
        // The ring is shown only for a non-modal box, while closeBusyProgress hides it in either
        // case.
        if (isModalMsgBox == false) {
            if (busyProgressBarRing.getVisibility() != View.VISIBLE) {
                busyProgressBarRing.setVisibility(View.VISIBLE);
            }
            progressRingRun = true;
        }
    }

    private void closeBusyProgress() {
        System.err.println("closeBusyProgress");
        if (busyProgressBarRing.getVisibility() != View.GONE) {
            busyProgressBarRing.setVisibility(View.GONE);
        }
        progressRingRun = false;
    }

    private void showProgress() {
        // The first show looks up the views and makes them visible; later calls only update the
        // value. For example, percent 40 sets the bar to 40 and the label to "40%". A modal box
        // shows nothing.
        if (isModalMsgBox == false) {
            if (progressLayout == null) {
                progressLayout = findViewById(R.id.progress_layout);
                progressLayout.setVisibility(View.VISIBLE);
                progressBar = findViewById(R.id.message_progress_bar_horizontal);
                progressBar.setProgress(percent);
                progressText = findViewById(R.id.maxText);
                progressText.setVisibility(View.VISIBLE);
                if (progressText != null) {
                    progressText.setText(percent + "%");
                }
            } else {
                progressBar.setProgress(percent);
                progressText.setText(percent + "%");
            }
            progressHorizontalRun = true;
        }
    }

    private void hideProgress() {
        if (progressLayout != null) {
            if (progressLayout.getVisibility() != View.GONE) {
                progressLayout.setVisibility(View.GONE);
            }
            if (progressText != null) {
                progressText.setVisibility(View.GONE);
            }
            // Nulling the references makes the next showProgress look up the views and make them
            // visible again.
            progressLayout = null;
            progressBar = null;
            progressText = null;
        }
        progressHorizontalRun = false;
    }

    /**
     * Cancelling and purging drops a pending AutoBackTask. mTimer is nulled so the next countdown
     * builds a new Timer, since a cancelled Timer cannot schedule again.
     */
    private void cancelTask() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    private void cancelAutoBack() {
        cancelTask();
        if (mHandler != null) {
            // Also removes a MESSAGE_BACK that a fired timer has already posted, so a user choice
            // is not followed by OnTimerReturn.
            mHandler.removeMessages(MESSAGE_BACK);
        }
    }

    /**
     * index is a position in freeBtnList. updateButtonStatus is raised only on a real change, so
     * an unchanged caption causes no rebuild.
     */
    public void SetBtnCaption(int index, String caption) {
        BaseButtonInfo buttonInfo;
        Lock();
        buttonInfo = freeBtnList.get(index);
        if (!caption.equals(buttonInfo.getCaption())) {
            buttonInfo.setCaption(caption);
            updateButtonStatus = true;
        }
        freeBtnList.set(index, buttonInfo);
        Unlock();
    }

    /**
     * Uses the same pattern as SetBtnCaption: it marks the bar for a rebuild only when the enabled
     * state actually flips.
     */
    public void SetBtnEnable(int index, boolean bEnable) {
        BaseButtonInfo buttonInfo;
        Lock();
        buttonInfo = freeBtnList.get(index);
        if (buttonInfo.isEnable() != bEnable) {
            buttonInfo.setEnable(bEnable);
            updateButtonStatus = true;
        }
        freeBtnList.set(index, buttonInfo);
        Unlock();
    }

    /**
     * Marks the bar for a rebuild only when the button type differs from the stored one.
     */
    public void SetBtnType(int index, int type) {
        Logger.info("message_box_dubug", "SetBtnType " + index + " " + type);
        BaseButtonInfo buttonInfo;
        Lock();
        buttonInfo = freeBtnList.get(index);
        if (buttonInfo.getButtonType() != type) {
            buttonInfo.setButtonType(type);
            updateButtonStatus = true;
        }
        freeBtnList.set(index, buttonInfo);
        Unlock();
    }

    /**
     * Marks the bar for a rebuild only when visibility actually changes.
     */
    public void SetBtnVisible(int index, boolean bVisible) {
        BaseButtonInfo buttonInfo;
        Lock();
        buttonInfo = freeBtnList.get(index);
        if (buttonInfo.isVisible() != bVisible) {
            buttonInfo.setVisisble(bVisible);
            updateButtonStatus = true;
        }
        freeBtnList.set(index, buttonInfo);
        Unlock();
    }

    @Override
    public void OnEscClick() {
        MessageBoxJniInterface.OnEscClick();
        cancelAutoBack();
        if (isModalMsgBox) {
            LockAndSingal();
        }
    }

    @Override
    protected void OnBack() {
        OnEscClick();
    }

    /**
     * Like every static-button handler, it reports the click to the native side first and releases
     * a modal caller afterwards.
     */
    @Override
    public void OnStartClick() {
        MessageBoxJniInterface.OnStartClick();
        if (isModalMsgBox) {
            LockAndSingal();
        }
    }

    @Override
    public void OnYesClick() {
        MessageBoxJniInterface.OnYesClick();
        if (isModalMsgBox) {
            LockAndSingal();
        }
    }

    @Override
    public void OnNoClick() {
        MessageBoxJniInterface.OnNoClick();
        if (isModalMsgBox) {
            LockAndSingal();
        }
    }

    @Override
    public void OnOkClick() {
        MessageBoxJniInterface.OnOkClick();
        if (isModalMsgBox) {
            LockAndSingal();
        }
    }

    @Override
    public void OnCancelClick() {
        MessageBoxJniInterface.OnCancelClick();
        if (isModalMsgBox) {
            LockAndSingal();
        }
    }

    /**
     * nIndex is the free button's ID, which equals its position in freeBtnList.
     */
    @Override
    public void OnFreeBtnClick(int nIndex) {
        MessageBoxJniInterface.OnFreeBtnClick(nIndex);
        if (isModalMsgBox) {
            LockAndSingal();
        }
    }

    @Override
    public void OnTimerReturn() {
        MessageBoxJniInterface.OnTimerReturn();
        if (isModalMsgBox) {
            LockAndSingal();
        }
        Logger.debug(TAG, "OnTimerReturn");
    }

    @Override
    public void onLeftDynamicButtonClick(int id) {

        // When AppUtils.isIntervalElapsed(300L) is false, the click only shows a toast. Otherwise
        // auto-back is cancelled first. Negative IDs are static buttons, and all other IDs are
        // free-button indexes.
        if (AppUtils.isIntervalElapsed(300L)) {
            cancelAutoBack();
            if (id < 0) {
                OnStaticBtnClick(id);
            } else {
                OnFreeBtnClick(id);
            }
        } else {
            ToastManager.getInstance().showShortToast(AppUtils.getStringById(R.string.click_too_fast));
        }
    }

    /**
     * Maps a static button ID to its click handler; unknown IDs are ignored.
     */
    private void OnStaticBtnClick(int id) {
        switch (id) {
            case MessageBoxJniInterface.ID_BUTTON_BACK:
                OnEscClick();
                break;
            case MessageBoxJniInterface.ID_BUTTON_START:
                OnStartClick();
                break;
            case MessageBoxJniInterface.ID_BUTTON_CANCLE:
                OnCancelClick();
                break;
            case MessageBoxJniInterface.ID_BUTTON_OK:
                OnOkClick();
                break;
            case MessageBoxJniInterface.ID_BUTTON_NO:
                OnNoClick();
                break;
            case MessageBoxJniInterface.ID_BUTTON_YES:
                OnYesClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRightDynamicButtonClick(int id) {
        // Only shows the ID in a toast; nothing is reported to the native side.
        ToastManager.getInstance().showShortToast("Right BtnId=" + id);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onClick(View v) {
        // Opens the drawer from the end edge when the help button is pressed.
        switch (v.getId()) {
            case R.id.btn_drawer_help:
                drawerLayout.openDrawer(Gravity.END);
                break;
        }
    }

    protected void OnLeftBtnClick() {
    }

    /**
     * Only stores the flag; the drawer itself is opened by the help button.
     */
    protected void showDrawlayout(boolean isShow) {
        showDrawer = isShow;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");
        if (mHandler != null) {
            mHandler = null;
        }
        if (s_sTitle != null) {
            s_sTitle = null;
        }
        cancelTask();
    }
}
