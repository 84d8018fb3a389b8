/*
 * Runs a timed progress screen with a progress bar, upper and lower text lines, an optional
 * seconds countdown, and OK/ESC buttons. Display state lives in static fields, so the static
 * setters can store values without an instance. Each setter then queues an update code through
 * addMessage, and handleUpdate applies that code to the views. onCreate loads the initial state
 * from TimeProgressJniInterface, builds the widgets and starts a worker thread that advances the
 * percentage over totalSeconds. Incoming messages go through sendMessage, which calls myHandler
 * directly and then calls Show for MSG_SHOW. When the percentage reaches the bar's maximum, the
 * screen marks itself finished, enables OK and stops the worker and the countdown.
 */
package com.zalrivo.mobvdt200.diagnose.ui.timeprogress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.UnBlockedActivity;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BaseButtonInfo;
import com.zalrivo.mobvdt200.diagnose.ui.bean.DiagTypeValue;
import com.zalrivo.mobvdt200.diagnose.ui.widget.DynamicButtonBarWidget;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class TimeProgressActivity extends UnBlockedActivity implements TimeProgressJavaInterface, DynamicButtonBarWidget.OnButtonClickListener {
    public static final String TAG = TimeProgressActivity.class.getSimpleName();
    /**
     * When curPercent already equals this value, startThread starts no worker. It queues a
     * position update and clears isRuning instead.
     */
    private static final int C_99 = 99;
    /**
     * The percentage that means complete. It is also the step count: each percent step lasts
     * totalSeconds * 1000 / 100 ms.
     */
    private static final int MAX_VALUSE = 100;
    /**
     * These statics are shared by the static setters and the live instance. Init resets them, and
     * each onCreate overwrites them with the native-side values.
     */
    private static String upText = "";
    private static String downText = "";
    /**
     * Volatile because the worker thread writes it and the UI thread reads it.
     */
    private static volatile long curPercent = 0L;
    /**
     * The timer thread decrements this value, and the main thread reads it to label maxTextView.
     */
    private static volatile long countDownSecond = 0L;
    private static int totalSeconds = 0;
    private static int upTextFormat = Gravity.CENTER_HORIZONTAL;
    private static int downTextFormat = Gravity.CENTER_HORIZONTAL;
    private static boolean isEscEnable = true;
    private static boolean isOKEnable = false;
    /**
     * Stays true until the first onCreate finishes. While it is true, Show also queues a
     * lower-text refresh.
     */
    private static boolean isFirstCreated = true;
    /**
     * A negative id, so onLeftDynamicButtonClick routes it to OnStaticBtnClick.
     */
    private static final int BUTTON_ID_OK = -101;
    private static final int M_SECOND = 1000;

    private Timer countDownTimer; // 用于倒计时的定时器
    private TimerTask countDownTask;
    private LinearLayout layoutBottomButtonContainer;// 底部按钮布局

    private DynamicButtonBarWidget buttonBarWidget;// 底部按钮控件
    private BaseButtonInfo escBtnBBI;


    private DiagTypeValue<String> mTitle = new DiagTypeValue<>("");// 标题
    private boolean isNeedUpdateStaticList;// 是否需要更新静态按钮列表
    private boolean isNeedUpdateFreeList;
    private int screenWidth;
    private TextView upTextView = null;
    private TextView downTextView = null;
    private ProgressBar progressBar = null;
    private TextView maxTextView = null;

    /**
     * Set once the bar reaches its maximum. The OK button is enabled when this flag or isOKEnable
     * is true.
     */
    private boolean isFinished = false;
    /**
     * The loop condition for the worker thread. init, stopThread and the 99 case of startThread
     * clear it.
     */
    private boolean isRuning = true;
    private Thread mTimeThread = null;

    /**
     * Restores every static display field to its default, sets the new duration, and queues INIT.
     * Handling INIT rebuilds the widgets and restarts the worker. curPercent returns to 0, so the
     * bar starts over.
     */
    public static void Init(int aTotalSeconds) {
        Uninit();
        totalSeconds = aTotalSeconds;
        isFirstCreated = true;
        upText = "";
        upTextFormat = Gravity.CENTER_HORIZONTAL;
        downText = "";
        downTextFormat = Gravity.CENTER_HORIZONTAL;
        curPercent = 0;
        isEscEnable = true;
        isOKEnable = false;
        isFirstCreated = true;

        addMessage(INIT);
    }

    public static void Uninit() {
    }

    // 收到显示消息后执行 Show 函数，刷新界面
    public void Show() {
        DiagUtils.onActivityShowStart();
        if (isFirstCreated) {
            addMessage(UPDATE_DOWNTEXT);
        }

        Update();
        DiagUtils.onActivityShowEnd(this);
    }

    public static void SetUpText(String aContext, int aTextFormat) {
        upText = aContext;
        switch (aTextFormat) {
            case DT_LEFT:
                upTextFormat = Gravity.LEFT;
                break;
            case DT_CENTER:
                upTextFormat = Gravity.CENTER_HORIZONTAL;
                break;
            case DT_RIGHT:
                upTextFormat = Gravity.RIGHT;
                break;
            default:
                break;
        }
        addMessage(UPDATE_UPTEXT);
    }

    public static void SetDownText(String aContext, int aTextFormat) {
        downText = aContext;
        switch (aTextFormat) {
            case DT_LEFT:
                downTextFormat = Gravity.LEFT;
                break;
            case DT_CENTER:
                downTextFormat = Gravity.CENTER_HORIZONTAL;
                break;
            case DT_RIGHT:
                downTextFormat = Gravity.RIGHT;
                break;
            default:
                break;
        }
        addMessage(UPDATE_DOWNTEXT);
    }

    public static void SetCurPos(long aCurPercent) {
        // The cast truncates to 32 bits before the value widens back to long. updateCurPos ignores
        // any result outside 0..max.
        curPercent = (int) aCurPercent;
        addMessage(UPDATE_CURPOS);
    }

    public static void SetCountDownSecond(int aCountDownSecond) {
        countDownSecond = aCountDownSecond;
        addMessage(UPDATE_COUNT_DOWN_SEC);
    }

    /**
     * Only queues a refresh. The handler has already stored the title through getTitleJniData
     * before it calls this.
     */
    public static void SetTitle(String title) {
        addMessage(UPDATE_TITLE);
    }

    public static void SetESCBtnEnable(boolean isEnable) {
        isEscEnable = isEnable;
        addMessage(UPDATE_ESC);
    }


    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT: {
                    isFinished = false;
                    TimeProgressActivity.Init(msg.arg1);
                }
                break;
                case TimeProgressJniInterface.MSG_SET_COUNT_DOWN_SEC:
                    TimeProgressActivity.SetCountDownSecond(msg.arg1);
                    break;
                case TimeProgressJniInterface.MSG_SET_PROGRESS:
                    TimeProgressActivity.SetCurPos(msg.arg1);
                    break;
                case TimeProgressJniInterface.MSG_SET_CONTEXT_DOWN:
                    TimeProgressActivity.SetDownText((String) msg.obj, msg.arg1);
                    break;
                case TimeProgressJniInterface.MSG_SET_CONTEXT_UP:
                    TimeProgressActivity.SetUpText((String) msg.obj, msg.arg1);
                    break;
                case MSG_UNINIT:
                    TimeProgressActivity.Uninit();
                    break;
                case MSG_MODIFY_TITLE:
                    getTitleJniData((String) msg.obj);
                    TimeProgressActivity.SetTitle((String) msg.obj);
                    break;
                case MSG_ENABLE_ESC:
                    // An arg1 of 1 enables the button, and any other value disables it.
                    TimeProgressActivity.SetESCBtnEnable(msg.arg1 == 1 ? true : false);
                    break;
                case TimeProgressJniInterface.MSG_ENABLE_OK:
                    TimeProgressActivity.this.SetOKBtnEnable(msg.arg1 == 1 ? true : false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Clears isFinished, so until progress reaches the maximum again the OK state follows
     * isOKEnable alone.
     */
    public void SetOKBtnEnable(boolean isEnable) {
        isOKEnable = isEnable;
        isFinished = false;
        addMessage(UPDATE_OK);
    }

    /**
     * Clears isRuning so any earlier worker loop exits. initWidgets must run before
     * initButtomButton because it refills the button lists that the bar is built from.
     */
    private void init() {
        isFinished = false;
        isRuning = false;
        initWidgets();
        initButtomButton();

        updateEscStatus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        upText = TimeProgressJniInterface.getUpContext();
        downText = TimeProgressJniInterface.getDownContext();
        upTextFormat = TimeProgressJniInterface.getUpTextFormat();
        downTextFormat = TimeProgressJniInterface.getDownTextFormat();
        totalSeconds = TimeProgressJniInterface.getTotalSecond();
        curPercent = TimeProgressJniInterface.getProgress();
        isEscEnable = TimeProgressJniInterface.isEscEnable();
        isOKEnable = TimeProgressJniInterface.isOKEnable();

        // 当进度为100的时候，意味着时间进度条已经结束，状态标志为完成状态，需要初始化OK按键处于可用状态。
        isFinished = (MAX_VALUSE == curPercent);

        // The countdown always starts from the full duration, not from the time left.
        countDownSecond = TimeProgressJniInterface.getTotalSecond();

        init();
        startThread();

        // Later Show calls no longer queue the extra lower-text refresh.
        isFirstCreated = false;

        UiManager.getInstance().reset(this, this);
    }

    /**
     * Rebuilds mLeftBtnList from the free buttons, then the static buttons, and replaces the bar's
     * contents. If the list is empty, no widget is added and buttonBarWidget keeps its previous
     * reference.
     */
    private void initButtomButton() {

        if (null != mLeftBtnList && mLeftBtnList.size() > 0) {
            mLeftBtnList.clear();
        }

        if (freeBtnList != null) {
            mLeftBtnList.addAll(freeBtnList);
        }
        if (staticBtnList != null) {
            mLeftBtnList.addAll(staticBtnList);
        }

        if (layoutBottomButtonContainer == null) {
            layoutBottomButtonContainer = (LinearLayout) findViewById(R.id.layout_bottom_button_container);
        } else {
            layoutBottomButtonContainer.removeAllViews();
        }

        if (null != mLeftBtnList && !mLeftBtnList.isEmpty()) {
            buttonBarWidget = new DynamicButtonBarWidget(this, mLeftBtnList, null);
            buttonBarWidget.setOnButtonClickListener(this);
            layoutBottomButtonContainer.addView(buttonBarWidget);
        }
    }

    private void initWidgets() {
        // Passing null makes getTitleJniData read the title from the native side.
        getTitleJniData(null);
        updateTitle();
        initBottomBBi();
        progressBar = (ProgressBar) findViewById(R.id.time_progress_bar);
        // The cast drops any bits above 32. updateCurPos range-checks later values, but this first
        // draw does not.
        progressBar.setProgress((int) curPercent);

        maxTextView = (TextView) findViewById(R.id.maxText);

        if (maxTextView != null) {
            // For example, 30 total seconds shows "30S". The countdown later rewrites this same
            // view.
            maxTextView.setText(totalSeconds + "S");
        }

        upTextView = (TextView) findViewById(R.id.status);
        updateUpText();

        downTextView = (TextView) findViewById(R.id.content);
        updateDownText();
    }

    // 初始化底部按钮
    private void initBottomBBi() {
        // Existing vectors are cleared, not replaced, so any other holder of them sees the reset.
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
        // 底部按钮初始化
        BaseButtonInfo okButtonInfo = null;

        okButtonInfo = new BaseButtonInfo();
        okButtonInfo.setID(BUTTON_ID_OK);
        okButtonInfo.setCaption(getString(R.string.ok));
        // OK is clickable once progress finished or the native side enabled it.
        okButtonInfo.setEnable(isFinished || isOKEnable);
        staticBtnList.add(okButtonInfo);

        addEscBtn(null);
    }

    @Override
    protected void onDestroy() {
        // Stops the worker and any countdown before the activity's views go away.
        stopThread();
        super.onDestroy();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.diag_layout_timeprogress;
    }

    @Override
    public void OnEscClick() {
        // Stops local timing before reporting the ESC press to the native side.
        stopThread();
        TimeProgressJniInterface.OnEscClicked();
    }

    @Override
    protected void handleUpdate(Activity activity, Message msg) {
        switch (msg.what) {
            case UPDATE_TITLE:
                ((TimeProgressActivity) activity).updateTitle();
                break;
            case UPDATE_UPTEXT:
                ((TimeProgressActivity) activity).updateUpText();
                break;
            case UPDATE_DOWNTEXT:
                ((TimeProgressActivity) activity).updateDownText();
                break;
            case UPDATE_CURPOS:
                ((TimeProgressActivity) activity).updateCurPos();
                break;
            case UPDATE_COUNT_DOWN_SEC:
                ((TimeProgressActivity) activity).updateCountDownSec();
                break;
            case UPDATE_OK:
                ((TimeProgressActivity) activity).updateOKStatus();
                break;
            case UPDATE_ESC:
                ((TimeProgressActivity) activity).updateEscStatus();
                break;
            case INIT:
                init();
                // Blocks the UI thread for 100 ms after init cleared isRuning. Only then does
                // startThread start a new worker.
                try{
                    Thread.sleep(100);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }

                startThread();
                break;
            default:
                break;
        }
    }

    /**
     * A null argument means use the native title. The value is replaced, and flagged for
     * updateTitle, only when none is held yet or the new non-null title differs.
     */
    private void getTitleJniData(String title) {
        // 本地数据和jni中的数据不一样，更新本地数据
        title = title == null ? TimeProgressJniInterface.getTitle() : title;
        if (mTitle.isNullValue() || (title != null && !mTitle.value().equals(title))) {
            mTitle.setValue(title);

            mTitle.needUpdate();
        }
    }

    protected void updateTitle() {
        // The flag makes repeat calls cheap: the toolbar text changes only after getTitleJniData
        // marks a new value.
        if (mTitle.isValueNeedUpdate()) {
            setToolTitleTvText(mTitle.value());
            mTitle.noNeedUpdate();
        }
    }

    protected void updateUpText() {
        if (null != upTextView) {
            upTextView.setText(upText);
            upTextView.setGravity(upTextFormat);
        }
    }

    protected void updateDownText() {
        if (null != downTextView) {
            downTextView.setText(downText);
            downTextView.setGravity(downTextFormat);
        }
    }

    /**
     * Accepts only values from 0 to the bar's maximum. Reaching the maximum marks the screen
     * finished once, enables OK and stops the worker and countdown. For example, with max 100 and
     * curPercent 100, isFinished becomes true, OK is enabled, isRuning becomes false and the bar
     * shows 100. The native side is then not notified from here.
     */
    protected void updateCurPos() {
        if (null != progressBar) {
            int max = progressBar.getMax();
            if ((0 <= curPercent && curPercent <= max)) { // 有效数据
                if (curPercent == max) {
                    if (false == isFinished) {
                        isFinished = true;
                        updateOKStatus();
                    }
                    stopThread();
                }
                progressBar.setProgress((int) curPercent);
                // The worker also reports each step it makes, so the native side can receive the
                // same position twice.
                if (isRuning) {
                    try {
                        OnPosChanged(curPercent);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }
        }

    }

    private void updateCountDownSec() {
        startCountDown();
    }


    /**
     * Always replaces the timer, because a cancelled Timer cannot schedule again. Ticks come every
     * second after a one-second delay. Starting from 5, the fifth tick labels "0S" and stops the
     * countdown.
     */
    private void startCountDown() {
        stopCountDown();
        if (countDownTimer == null) {
            countDownTimer = new Timer("TimeProgress Timer");
        }
        if (countDownTask == null) {
            countDownTask = new TimerTask() {
                @Override
                public void run() {
                    countDownSecond--;
                    Log.d("countDown", "countdown ===>" + countDownSecond);
                    // View writes are marshalled to the main thread, because this code runs on the
                    // timer thread.
                    AppUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            maxTextView.setText(countDownSecond + "S");
                        }
                    });
                    // Called from the timer thread itself. Cancelling from inside run ends the
                    // schedule after this tick.
                    if (countDownSecond <= 0) {// 倒计时结束时停止
                        stopCountDown();
                    }
                }
            };
        }
        Log.d("countDown", "countdown ===>Start");
        countDownTimer.schedule(countDownTask, M_SECOND, M_SECOND);
    }

    /**
     * Nulls both fields so the next startCountDown creates fresh objects.
     */
    private void stopCountDown() {
        Log.d("countDown", "countdown ===>Stop");
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.purge();
            countDownTimer = null;
        }
        if (countDownTask != null) {
            countDownTask.cancel();
            countDownTask = null;
        }
    }

    /**
     * Recomputes the enabled flag of each OK entry, then rebuilds the button bar so the change
     * shows.
     */
    protected void updateOKStatus() {
        if (null != staticBtnList && 0 != staticBtnList.size()) {
            for (int i = 0; i < staticBtnList.size(); i++) {
                if (staticBtnList.get(i).getID() == BUTTON_ID_OK) {
                    staticBtnList.get(i).setEnable(isFinished || isOKEnable);
                }
            }
        }

        initButtomButton();
    }

    protected void updateEscStatus() {
        // Updates the toolbar ESC control and the matching button in the bottom bar.
        setEscButton(isEscEnable, true);

        if (null != buttonBarWidget) {
            buttonBarWidget.updateDynamicButton(BUTTON_ID_ESC, null, isEscEnable, true);
        }
    }

    /**
     * Interrupts any earlier worker before starting a new one. With 20 total seconds the interval
     * is 20 * 1000 / 100 = 200 ms per percent. The worker only increments while curPercent is
     * below max - 1, so on its own it stops at 99 with max 100. Reaching the maximum comes from
     * SetCurPos.
     */
    private void startThread() {
        if (C_99 == curPercent) {
            addMessage(UPDATE_CURPOS);
            isRuning = false;
        } else {
            isRuning = true;

            if (mTimeThread != null) {
                mTimeThread.interrupt();
                mTimeThread = null;
            }
            mTimeThread = new Thread(new Runnable() {
                // Set when a sleep is interrupted, so the loop ends even if isRuning is still
                // true.
                private boolean _isExit;

                @Override
                public void run() {
                    if (null != progressBar) {
                        int max = progressBar.getMax();
                        int interval = totalSeconds * M_SECOND / MAX_VALUSE;
                        while (isRuning && !_isExit && !Thread.currentThread().isInterrupted()) {
                            if ((0 <= curPercent && curPercent < max - 1)) { // 有效数据
                                try {
                                    curPercent++;
                                    OnPosChanged(curPercent);
                                    addMessage(UPDATE_CURPOS);
                                    Update();

                                    Thread.sleep(interval);
                                } catch (InterruptedException e) {
                                    _isExit = true;
                                    // Catching InterruptedException clears the thread's interrupt
                                    // flag, so it is set again here.
                                    Thread.currentThread().interrupt();
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
            mTimeThread.start();

            // The countdown runs only when the native side asks for it.
            if (TimeProgressJniInterface.getIsCountDownFlag() == true) {
                startCountDown();
            }
        }
    }

    private void stopThread() {
        isRuning = false;
        if (mTimeThread != null) {
            mTimeThread.interrupt();
            mTimeThread = null;
        }
        // Mirrors startThread, which starts the countdown only under the same flag.
        if (TimeProgressJniInterface.getIsCountDownFlag() == true) {
            stopCountDown();
        }
    }

    @Override
    public void OnPosChanged(long aCurPos) {
        TimeProgressJniInterface.OnPosChanged(aCurPos);
    }

    @Override
    public void OnOkClicked() {
        // Before completion, OK leaves the worker running and only informs the native side.
        if (isFinished) {
            stopThread();
        }
        TimeProgressJniInterface.OnOkClicked();
    }

    @Override
    public void OnBack() {
        // Back is ignored while ESC is disabled.
        if (isEscEnable) {
            OnEscClick();
        }
    }

    @Override
    public void sendMessage(Message msg) {
        // Runs the handler logic synchronously on the caller's thread. Show then runs after the
        // state has been applied.
        myHandler.handleMessage(msg);
        if (MSG_SHOW == msg.what) {
            Show();
        }
    }

    @Override
    public void onLeftDynamicButtonClick(int buttonId) {
        // Only negative ids, such as OK at -101, are treated as static buttons.
        if (buttonId < 0) {
            OnStaticBtnClick(buttonId);
        }
    }

    public void OnStaticBtnClick(int buttonId) {
        if (buttonId == BUTTON_ID_OK) {
            OnOkClicked();
        } else if (buttonId == BUTTON_ID_ESC) {
            OnEscClick();
        }
    }

    @Override
    public void onRightDynamicButtonClick(int buttonId) {

    }
}
