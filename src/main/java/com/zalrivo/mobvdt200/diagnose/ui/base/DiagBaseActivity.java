/*
 * Abstract base for the diagnosis screens: it builds a shared window from an optional title bar
 * plus the subclass's content layout, wires the toolbar icons (back, exit to home, data-logging
 * record), and tracks the current and previous screen in static fields. Subclasses supply the
 * content layout and the Esc and back handlers, and may override hooks for the title bar, window
 * fitting and UI manager use. Several screens share static state: the data-logging flag, a lock
 * and condition that other threads use to block and wake, and one Interactive object for
 * sleep/signal handshakes. The static lock helpers need onCreate to have created the lock first.
 */
package com.zalrivo.mobvdt200.diagnose.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalrivo.basewidget.dialog.DialogFactory;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.common.util.StatusBarTintHelper;
import com.zalrivo.common.util.ActivityRegistry;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.acttest.ActTestActivity;
import com.zalrivo.mobvdt200.diagnose.ui.autoscan.ScanSelectActivity;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BaseButtonInfo;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.DataStreamActivity;
import com.zalrivo.mobvdt200.diagnose.ui.ecuinfo.EcuInfoActivity;
import com.zalrivo.mobvdt200.diagnose.ui.freezeframe.FreezeFrameActivity;
import com.zalrivo.mobvdt200.diagnose.ui.list.ListActivity;
import com.zalrivo.mobvdt200.diagnose.ui.list.ListJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.messagebox.MessageBoxActivity;
import com.zalrivo.mobvdt200.diagnose.ui.messagebox.MessageBoxDialogActivity;
import com.zalrivo.mobvdt200.diagnose.ui.troublecode.TroubleCodeActivity;
import com.zalrivo.mobvdt200.diagnose.ui.webex.WebExActivity;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.jnilibs.IPublicConstant;
import com.zalrivo.mobvdt200.jnilibs.datalog.DatalogForJni;
import com.zalrivo.mobvdt200.jnilibs.diagnose.DiagnoseForJni;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.ToastManager;
import com.zalrivo.mobvdt200.widgets.VciConnectStateImageView;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class DiagBaseActivity extends AppCompatActivity
    implements
        BaseJavaInterface,
        IPublicConstant
{
    public static final String TAG = DiagBaseActivity.class.getSimpleName();

    protected ImageView ivToolBarLeft, ivToolBarLeft2, ivToolBarRight2;
    protected TextView titleTv;

    /**
     * Reserved IDs for the built-in Esc and PDF entries in staticBtnList; addEscBtn and addPdfBtn
     * search the list by these values so neither entry is added twice.
     */
    protected static final int BUTTON_ID_ESC = -1;
    protected static final int BUTTON_ID_PDF_MAKE = -2;

    /**
     * Set in onCreate and again in onResume, so it points at the most recently created or resumed
     * screen; s_lastInstance holds what s_instance was just before the newest onCreate.
     */
    public static DiagBaseActivity s_instance = null;
    public static DiagBaseActivity s_lastInstance = null;
    protected VciConnectStateImageView mVciStateView;

    /**
     * Static so the recording state carries across screens: initToolBar restarts the record
     * animation on a new screen while this is true, and stopDataloggingRunning clears it from
     * outside.
     */
    private static boolean dataloggingRunning = false;

    /**
     * Created together in the first onCreate and shared by every subclass; ClearCondition nulls
     * both so the next onCreate builds a fresh pair.
     */
    private static Condition s_ActReturnCondition = null;
    private static Lock s_Actlock = null;

    /**
     * A single handshake object for the whole process, handed out by getInteractive.
     */
    private static Interactive s_interactive = new Interactive();
    protected View toolBarView;
    protected Activity activity;
    protected LinearLayout rootView;
    public Unbinder unbinder;

    private UiManager uiManager;

    public Vector<BaseButtonInfo> freeBtnList = new Vector<>();

    //存储静态按钮列表
    public Vector<BaseButtonInfo> staticBtnList = new Vector<>();

    public Vector<BaseButtonInfo> mLeftBtnList = new Vector<>();

    /**
     * 子Layout ID
     */
    protected abstract int getContentViewLayoutID();

    /**
     * Finishes this screen when the system locale changes; registered in onCreate and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver localeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                Logger.e("LanguageManager", "LOCALE_CHANGED Finish " + DiagBaseActivity.this);
                finish();
            }
        }
    };

    private Dialog exitConfirmDialog = null;
    private Dialog closeDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onSaveInstanceState always writes SavedInstance = 1, so a value above 0 means the system
        // is recreating the screen from saved state; instead of restoring, the screen finishes,
        // the process is killed and exited, and the return skips all setup below.
        if (savedInstanceState != null && savedInstanceState.getInt("SavedInstance") > 0) {
            finish();
            Process.killProcess(Process.myPid());
            System.exit(0);
            return;
        }

        // Keeps the previous current screen before this one replaces it.
        s_lastInstance = s_instance;
        s_instance = this;
        registerReceiver(localeChangedReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        super.onCreate(savedInstanceState);
        ActivityRegistry.register(this);
        // The dialog-style message box keeps its own status bar look.
        if (!(this instanceof MessageBoxDialogActivity)) {
            setStatusBarColor();
        }
        setContentView(R.layout.diag_base_activity_layout);
        rootView = (LinearLayout) findViewById(R.id.layout_root);
        rootView.setFitsSystemWindows(isFitSystemWindow());

        // A nonzero title-bar layout clears the root layout's children and is placed first at the
        // fixed toolbar height; initToolBar later looks up diag_toolbar and tv_title without null
        // checks, so any such layout must provide them.
        int toolBarResId = getTitleBarLayoutId();
        if (toolBarResId != 0) {
            rootView.removeAllViews();
            View titleView = LayoutInflater.from(this).inflate(toolBarResId, null);
            LinearLayout.LayoutParams titleBarLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.getDimensionPx(R.dimen.diag_acti_tool_bar_height));
            rootView.addView(titleView, titleBarLP);
        }

        // Zero means no content; otherwise the content is bound with ButterKnife against its own
        // view and fills the rest of the root, and the unbinder is released in onDestroy.
        int contentViewID = getContentViewLayoutID();
        if (contentViewID != 0) {
            View contentView = LayoutInflater.from(this).inflate(contentViewID, null);
            unbinder = ButterKnife.bind(this, contentView);    //初始化黄油刀
            LinearLayout.LayoutParams contentViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            rootView.addView(contentView, contentViewLP);
        }

        if (s_Actlock == null) {
            s_Actlock = new ReentrantLock();
            s_ActReturnCondition = s_Actlock.newCondition();
        }

        // initToolBar needs the views added above; activity is set before initViewAndEvents
        // because addPdfBtn, through showPdfItm, checks the activity field's type.
        initToolBar();
        activity = this;
        initViewAndEvents();

        // uiManager stays null when the hook returns false, and onStart then skips finishing
        // earlier screens.
        if (isAddUiManager()) {
            uiManager = UiManager.getInstance();
        }

        // Screen on/off receiver, unregistered in onDestroy.
        registerReceiver();
    }

    protected boolean isAddUiManager() {
        return true;
    }

    protected int getTitleBarLayoutId() {
        return 0;
    }

    protected boolean isFitSystemWindow() {
        return true;
    }

    /**
     * The toolbar and title view are required here, while the image buttons and the VCI state view
     * are optional and null-checked.
     */
    private void initToolBar() {
        toolBarView = findViewById(R.id.diag_toolbar);
        toolBarView.setBackgroundColor(getSystemBarColor());

        titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setTextColor(getResources().getColor(R.color.common_white_color));
        ivToolBarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        if (ivToolBarLeft != null) {
            ivToolBarLeft.setImageResource(R.drawable.diag_selector_back);
            ivToolBarLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnEscClick();
                }
            });
        }

        ivToolBarLeft2 = (ImageView) findViewById(R.id.iv_toolbar_left_2);
        if (ivToolBarLeft2 != null) {
            ivToolBarLeft2.setImageResource(R.drawable.diag_selector_exit_to_home);
            ivToolBarLeft2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExitConfirmDialog();
                }
            });
            // Hides the exit-to-home icon on message box and web screens.
            hideExitToHomeBtn();
        }

        mVciStateView = (VciConnectStateImageView) findViewById(R.id.vcs_vci_state);

        ivToolBarRight2 = (ImageView) findViewById(R.id.iv_toolbar_right_2);
        // The record icon toggles logging on every screen except the dialog-style message box.
        if (ivToolBarRight2 != null && !(this instanceof MessageBoxDialogActivity)) {
            if (dataloggingRunning) {
                startDataloggingAnimation();
            }
            ivToolBarRight2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stopping clears the flag and restores the static icon first, then calls the
                    // native stop on a new thread so the click returns without waiting for it;
                    // starting sets the flag through startDataloggingAnimation, shows a hint and
                    // calls the native start the same way.
                    if (dataloggingRunning) {
                        stopDataloggingAnimation();
                        new Thread() {
                            @Override
                            public void run() {
                                DatalogForJni.stopDataLogging();
                            }
                        }.start();
                    } else {
                        startDataloggingAnimation();
                        showPromptToast();
                        new Thread() {
                            @Override
                            public void run() {
                                DatalogForJni.startDataLogging();
                            }
                        }.start();
                    }
                }
            });
        }
    }

    /**
     * The flag is cleared before any view work, so it changes even if the cast below throws; a
     * drawable that is not an AnimationDrawable only prints a stack trace.
     */
    private void stopDataloggingAnimation() {
        dataloggingRunning = false;
        try {
            AnimationDrawable animationDrawable = (AnimationDrawable) ivToolBarRight2.getDrawable();
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
            ivToolBarRight2.setImageResource(R.drawable.diag_selector_record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The animated drawable must be set before getDrawable can return it to start.
     */
    private void startDataloggingAnimation() {
        dataloggingRunning = true;
        ivToolBarRight2.setImageResource(R.drawable.anim_record_datalogging);
        try {
            AnimationDrawable animationDrawable = (AnimationDrawable) ivToolBarRight2.getDrawable();
            if (animationDrawable != null) {
                animationDrawable.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPromptToast() {
        ToastManager.getInstance().showShortCenteredToast(AppUtils.getStringById(R.string.start_datalog_help));
    }

    private void hideExitToHomeBtn() {
        if (this instanceof MessageBoxActivity ||
                this instanceof WebExActivity) {
            setToolLeft2Visible(View.GONE);
        }
    }

    protected void setToolTitleTvText(CharSequence text) {
        titleTv.setText(text);
        titleTv.setSelected(true);
    }

    /**
     * These setters are null-safe because the optional toolbar icons may not exist in a custom
     * title bar.
     */
    protected final void setToolLeft2Visible(int visibility) {
        if (ivToolBarLeft2 != null) {
            ivToolBarLeft2.setVisibility(visibility);
        }
    }

    protected final void setToolRight2Visible(int visibility) {
        if (ivToolBarRight2 != null) {
            ivToolBarRight2.setVisibility(visibility);
        }
    }

    protected final void setToolVciBtnVisible(int visibility) {
        if (mVciStateView != null) {
            mVciStateView.setVisibility(visibility);
        }
    }

    /**
     * On KitKat the status bar is made translucent and a tint view behind it is coloured; on
     * Lollipop and later both blocks run, so the translucent flag is cleared again and the
     * window's own status bar colour is used. Called from onCreate before the layout exists, when
     * toolBarView is still null, so the last step only acts on later calls.
     */
    protected void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //设置透明状态
            StatusBarTintHelper tintManager = new StatusBarTintHelper(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getSystemBarColor());//状态栏颜色
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //清除透明状态
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getSystemBarColor());
        }

        if (toolBarView != null) {
            toolBarView.setBackgroundColor(getSystemBarColor());
        }
    }

    public void setEscButton(boolean isEnable, boolean isVisiable) {
        if (ivToolBarLeft != null) {
            ivToolBarLeft.setEnabled(isEnable);
            ivToolBarLeft.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
        }
    }

    protected void setToolBarVisible(int visiable) {
        toolBarView.setVisibility(visiable);

    }

    /**
     * One colour feeds both the toolbar and the status bar, so overriding this changes both
     * together.
     */
    protected int getSystemBarColor() {
        return getResources().getColor(R.color.diag_colorPrimary);
    }

    /**
     * Undoes onCreate's setup: stops the VCI timer, closes the confirm dialog, unregisters both
     * receivers, removes the screen from the registry and releases the ButterKnife binding.
     */
    @Override
    protected void onDestroy() {
        activity = null;
        if (mVciStateView != null) {
            mVciStateView.stopTimer();
        }
        closeExitConfirmDialog();
        unregisterReceiver(localeChangedReceiver);
        unregisterReceiver(mScreenReceiver);
        //反注册
        ActivityRegistry.unregister();
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();

    }

    /**
     * Called from the toolbar back icon; OnBack is called from the system back key and from the
     * exit confirmation.
     */
    protected abstract void OnEscClick();

    protected abstract void OnBack();

    /**
     * Subclasses that override this without calling super get no PDF entry.
     */
    protected void initViewAndEvents() {
        //添加PDF按钮
        addPdfBtn();
    }

    @Override
    public void onBackPressed() {
        OnBack();
    }

    /**
     * On confirm, running data logging blocks the exit and only shows a notice. Otherwise a
     * non-scan screen stops the scan and goes back through onBackPressed to OnBack, while the
     * scan-select screen ends its own diagnosis thread; both then show the closing progress
     * dialog, which finish cancels.
     */
    public void showExitConfirmDialog() {
        String content = AppUtils.getStringById(R.string.exit_diagnose_popt);
        exitConfirmDialog = DialogFactory.newConfirmBuilder(this, AppUtils.getStringById(R.string.message), content, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dataloggingRunning) {
                    showDataLoggingExitToast();
                } else {
                    if (!(DiagBaseActivity.this instanceof ScanSelectActivity)) {
                        DiagnoseLauncher.getInstance().stopScan();
                        onBackPressed();
                    } else {
                        ((ScanSelectActivity) DiagBaseActivity.this).OnExitDiagThread();
                    }
                    startExitProcessDialog();
                }
            }
        }).create();
        exitConfirmDialog.show();
    }

    /**
     * Called from onDestroy so the dialog does not outlive its window.
     */
    public void closeExitConfirmDialog() {
        if (exitConfirmDialog != null) {
            exitConfirmDialog.cancel();
            exitConfirmDialog = null;
        }
    }

    /**
     * At most one closing dialog exists; calls while it is showing do nothing.
     */
    public void startExitProcessDialog() {
        //如果当前的ProcessDialog没有创建，重新创建一个
        if (closeDialog == null) {
            closeDialog = DialogFactory.createProgressDialog(this, AppUtils.getStringById(R.string.closeDiagnose), false);
            closeDialog.show();
        }
    }

    public void stopProcessDiaglog() {
        if (closeDialog != null) {
            closeDialog.cancel();
            closeDialog = null;
        }
    }

    /**
     * Every finish cancels the closing progress dialog first.
     */
    @Override
    public void finish() {
        stopProcessDiaglog();
        super.finish();
    }

    /**
     * Tells the native diagnosis side to go inactive when the screen turns off and active again
     * when it turns on.
     */
    private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                DiagnoseForJni.JniSetDiagSysActiveState(false);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                DiagnoseForJni.JniSetDiagSysActiveState(true);
            }
        }
    };

    private void registerReceiver() {
        final IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);
        theFilter.addAction(Intent.ACTION_SCREEN_ON);

        registerReceiver(mScreenReceiver, theFilter);
    }

    /**
     * Toasts from these helpers always use the long duration; centring is optional.
     */
    public void showToast(String str, boolean isCentered) {
        Toast toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
        if (isCentered) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    public void showToast(String str) {
        showToast(str, false);
    }

    public static void showToast(Context context, String str, boolean isCentered) {
        Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
        if (isCentered) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    public static void showToast(Context context, String str) {
        showToast(context, str, false);
    }

    /**
     * A null context is ignored rather than used.
     */
    public static void showToast(Context context, int resId) {
        if (context != null) {
            showToast(context, context.getResources().getString(resId), false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks UiManager to finish earlier screens, only when both hooks return true and uiManager
        // was fetched in onCreate.
        if (isAddUiManager() && isNeedCloseLastActivity()) {
            if (uiManager != null) {
                uiManager.postFinishPreviousActivitiesIfNeed();
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning to an older screen makes it the current instance again.
        s_instance = this;
    }

    protected boolean isNeedCloseLastActivity() {
        return true;
    }

    /*
     * 判断app是否处于前台
     * true:当前App处于前台
     * false：当前App处于后台
     */
    public boolean isAppOnForeground() {
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = getApplicationContext().getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) &&
                        appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    // Trace hook for the lock methods; produces no output.
    private static void print(String string) {
    }

    /*
     * 同步用锁释放
     */
    public static void LockAndSingal() {
        try {
            print("LockAndSingal Start");
            s_Actlock.lock();
            s_ActReturnCondition.signalAll();
            print("LockAndSingal Finish");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            s_Actlock.unlock();
        }
    }

    /*
     * 同步用锁获得
     */
    public static void Lock() {
        print("Lock Start");
        s_Actlock.lock();
        print("Lock Finish");
    }

    /*
     * 同步用锁释放
     */
    public static void Unlock() {
        print("Unlock Start");
        s_Actlock.unlock();
        print("Unlock Finish");
    }

    /*
     * 同步用锁等待
     */
    public static void LockAndWait() {
        try {
            print("LockAndWait Start");
            s_Actlock.lock();
            s_ActReturnCondition.await();
            print("LockAndWait Finish");
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            s_Actlock.unlock();
        }
    }

    /*
     * 同步类复位
     */
    public static void ClearCondition() {
        s_ActReturnCondition = null;
        s_Actlock = null;
    }

    /*
     * 用于与诊断JNI进行交互处理
     */
    public static Interactive getInteractive() {
        return s_interactive;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SavedInstance", 1);
    }

    /**
     * 生成PDF按钮
     */
    public void addPdfBtn() {
        if (showPdfItm()) {
            for (BaseButtonInfo button : staticBtnList) {
                if (button.getID() == BUTTON_ID_PDF_MAKE)
                    return;
            }

            BaseButtonInfo baseButtonInfo = new BaseButtonInfo();
            baseButtonInfo.setCaption(getResources().getString(R.string.pdf));
            baseButtonInfo.setVisisble(true);
            baseButtonInfo.setEnable(true);
            baseButtonInfo.setID(BUTTON_ID_PDF_MAKE);
            synchronized (staticBtnList) {
                staticBtnList.add(baseButtonInfo);
            }
        }

    }

    /**
     * An existing Esc entry is moved to the end so Esc stays last: [PDF, Esc, X] becomes [PDF, X,
     * Esc]. Otherwise a new entry takes visibility and enable state from buttonInfo, falling back
     * to the esc string for an empty caption, and a null buttonInfo gives a visible, enabled
     * default.
     */
    public void addEscBtn(DiagUtils.Button_Info buttonInfo) {
        if (showStaticEscBtn()) {
            boolean attached = false;
            BaseButtonInfo escInfo = null;
            for (BaseButtonInfo button : staticBtnList) {
                if (button.getID() == BUTTON_ID_ESC) {
                    attached = true;
                    escInfo = button;
                    break;
                }

            }

            if (attached) {
                //move to attached last
                staticBtnList.remove(escInfo);
                staticBtnList.add(escInfo);
            } else {
                BaseButtonInfo baseButtonInfo = new BaseButtonInfo();
                if (buttonInfo != null) {
                    baseButtonInfo.setCaption(TextUtils.isEmpty(buttonInfo.getCaption()) ? getString(R.string.esc) : buttonInfo.getCaption());
                    baseButtonInfo.setVisisble(buttonInfo.isVisible());
                    baseButtonInfo.setEnable(buttonInfo.isEnable());
                    baseButtonInfo.setID(BUTTON_ID_ESC);
                } else {
                    baseButtonInfo.setCaption(getString(R.string.esc));
                    baseButtonInfo.setVisisble(true);
                    baseButtonInfo.setEnable(true);
                    baseButtonInfo.setID(BUTTON_ID_ESC);
                }

                synchronized (staticBtnList) {
                    staticBtnList.add(baseButtonInfo);
                }
            }


        }

    }

    /**
     * 是否显示Esc 按钮
     */
    private boolean showStaticEscBtn() {
        return true;
    }


    /**
     * Reads the activity field, so it is only meaningful between onCreate and onDestroy; a list
     * screen qualifies only when ListJniInterface.isOriginList returns true.
     */
    private boolean showPdfItm() {
        return (activity instanceof ActTestActivity ||
                activity instanceof DataStreamActivity ||
                activity instanceof EcuInfoActivity ||
                activity instanceof FreezeFrameActivity ||
                activity instanceof ScanSelectActivity ||
                activity instanceof TroubleCodeActivity ||
                (activity instanceof ListActivity && ListJniInterface.isOriginList()
                ));

    }

    /**
     * 显示等待提示框（比如扫描等待连接界面）
     */
    @SuppressWarnings("unused")
    public void showWaitingDialog() {
        mHandler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
    }

    /* 隐藏等待连接提示框 */
    @SuppressWarnings("unused")
    public void hideWaitingDialog() {
        mHandler.sendEmptyMessage(MSG_HIDE_WAIT_DIALOG);
    }


    private static final int MSG_SHOW_WAIT_DIALOG = 0;
    private static final int MSG_HIDE_WAIT_DIALOG = 1;

    /* 显示等待连接提示框 */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_WAIT_DIALOG:
                    ToastManager.getInstance().showLongToast(AppUtils.getStringById(R.string.cnnwaiting));
                    break;
                default:
                    break;
            }
        }
    };

    // Shown when exit is requested while data logging is still running
    private void showDataLoggingExitToast() {
        String waitingStr = "";
        View view = LayoutInflater.from(this).inflate(R.layout.datalogging_start_prompt_view, null);
        TextView msgTv = (TextView) view.findViewById(R.id.start_REC);
        msgTv.setText(R.string.start_datalog_stop_notice);
        ToastManager.getInstance().showCustomViewToast(waitingStr, view, false);
    }

    /**
     * Clears only the flag; the icon on the current screen keeps its animation until the toolbar
     * is rebuilt.
     */
    public static void stopDataloggingRunning() {
        dataloggingRunning = false;
    }

    /**
     * Handshake between a thread that sleeps in lockAndWait and one that wakes it: mIsWaiting
     * marks a sleeper, mIsSignaled marks a delivered wake, and mWantSignal marks that a wake was
     * already requested.
     */
    public static class Interactive {
        private ReentrantLock mLock = null;
        private Condition mCondition = null;
        private boolean mIsWaiting = false;
        private boolean mIsSignaled = false;
        private boolean mWantSignal = false;

        public Interactive() {
            mLock = new ReentrantLock();
            mCondition = mLock.newCondition();
            mWantSignal = false;
            mIsWaiting = false;
            mIsSignaled = false;
        }

        /*
         * Sleep时反馈用信号
         */
        public synchronized boolean wantSingal() {
            if (mIsWaiting && !mIsSignaled && !mWantSignal) {
                mWantSignal = true;
                return true;
            }
            return false;
        }

        /*
         * 发送信号
         */
        public synchronized void lockAndSignal() {
            mWantSignal = false;

            try {
                mLock.lock();
                mIsSignaled = true;
                if (mIsWaiting) {
                    mCondition.signalAll();
                }
            } catch (Exception e) {
            } finally {
                mLock.unlock();
            }

            mIsSignaled = true;
            mIsWaiting = false;
        }

        /*
         * Sleep等待
         */
        public void lockAndWait() {
            try {
                synchronized (this) {
                    mIsWaiting = true;
                    mIsSignaled = false;
                }

                mLock.lock();
                while (!mIsSignaled) {
                    mCondition.await();
                }
            } catch (Exception e) {
            } finally {
                mLock.unlock();
            }
        }

    }
}
