/*
 * Maps integer function-UI ids to a FunctionUiBean, which holds an activity class, a Java
 * interface class and a native interface class, and opens those screens for a calling thread.
 * startFunctionUi posts the id to a handler on the main looper, which starts the bean's activity
 * from the newest tracked activity. It then blocks on a shared static lock and condition until the
 * signal count changes. reset is the other half of this handshake: it records the activity, stores
 * its Java interface, rebinds the registered native classes by reflection and signals, so
 * startFunctionUi can return that interface. The tracked activity list is pruned and cleared by
 * methods that do their work on the main looper.
 */
package com.zalrivo.mobvdt200.diagnose.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.acttest.ActTestActivity;
import com.zalrivo.mobvdt200.diagnose.ui.acttest.ActTestJavaInterface;
import com.zalrivo.mobvdt200.diagnose.ui.acttest.ActTestJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.autoscan.ScanSelectActivity;
import com.zalrivo.mobvdt200.diagnose.ui.autoscan.ScanSelectJavaInterface;
import com.zalrivo.mobvdt200.diagnose.ui.autoscan.ScanSelectJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.diagnose.ui.bean.FunctionUiBean;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.DataStreamActivity;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.DataStreamJavaInterface;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.DataStreamJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.ecuinfo.EcuInfoActivity;
import com.zalrivo.mobvdt200.diagnose.ui.ecuinfo.EcuInfoJavaInterface;
import com.zalrivo.mobvdt200.diagnose.ui.ecuinfo.EcuInfoJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.freezeframe.FreezeFrameActivity;
import com.zalrivo.mobvdt200.diagnose.ui.freezeframe.FreezeFrameJavaInterface;
import com.zalrivo.mobvdt200.diagnose.ui.freezeframe.FreezeFrameJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.input.InputActivity;
import com.zalrivo.mobvdt200.diagnose.ui.input.InputJavaInterface;
import com.zalrivo.mobvdt200.diagnose.ui.input.InputJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.list.ListActivity;
import com.zalrivo.mobvdt200.diagnose.ui.list.ListJavaInterface;
import com.zalrivo.mobvdt200.diagnose.ui.list.ListJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.menu.MenuActivity;
import com.zalrivo.mobvdt200.diagnose.ui.menu.MenuJavaInterface;
import com.zalrivo.mobvdt200.diagnose.ui.menu.MenuJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.messagebox.MessageBoxActivity;
import com.zalrivo.mobvdt200.diagnose.ui.messagebox.MessageBoxDialogActivity;
import com.zalrivo.mobvdt200.diagnose.ui.messagebox.MessageBoxJavaInterface;
import com.zalrivo.mobvdt200.diagnose.ui.messagebox.MessageBoxJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.multiselect.MultiSelectActivity;
import com.zalrivo.mobvdt200.diagnose.ui.multiselect.MultiSelectJavaInterface;
import com.zalrivo.mobvdt200.diagnose.ui.multiselect.MultiSelectJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.picture.PictureActivity;
import com.zalrivo.mobvdt200.diagnose.ui.picture.PictureJavaInterface;
import com.zalrivo.mobvdt200.diagnose.ui.picture.PictureJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.powerbalance.PowerBalanceActivity;
import com.zalrivo.mobvdt200.diagnose.ui.powerbalance.PowerBalanceJavaInterface;
import com.zalrivo.mobvdt200.diagnose.ui.powerbalance.PowerBalanceJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.timeprogress.TimeProgressActivity;
import com.zalrivo.mobvdt200.diagnose.ui.timeprogress.TimeProgressJavaInterface;
import com.zalrivo.mobvdt200.diagnose.ui.timeprogress.TimeProgressJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.troublecode.TroubleCodeActivity;
import com.zalrivo.mobvdt200.diagnose.ui.troublecode.TroubleCodeJavaInterface;
import com.zalrivo.mobvdt200.diagnose.ui.troublecode.TroubleCodeJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.web.WebActivity;
import com.zalrivo.mobvdt200.diagnose.ui.web.WebJavaInterface;
import com.zalrivo.mobvdt200.diagnose.ui.web.WebJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.webex.WebExActivity;
import com.zalrivo.mobvdt200.diagnose.ui.webex.WebExJavaInterface;
import com.zalrivo.mobvdt200.diagnose.ui.webex.WebExJniInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UiManager {
    private static final String TAG = UiManager.class.getSimpleName();
    /**
     * volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly built object.
     */
    private static volatile UiManager instance = null;
    /**
     * Public and written from several places: newActivity, reset, the delayed pruning task and
     * resetUiManager each overwrite it.
     */
    public Activity mCurrentActivity;
    /**
     * Set by reset and returned by startFunctionUi; resetUiManager clears it to null.
     */
    private BaseJavaInterface mCurInterface = null;
    private HashMap<Integer, FunctionUiBean> uiBeanMap;
    private StartActivityHandler mHandler = new StartActivityHandler();
    /**
     * Stack of open diagnose activities: reset appends to it, newActivity launches from its last
     * element, and the finish methods remove entries.
     */
    private Vector<DiagBaseActivity> mActivityList;

    private static Lock s_lock = new ReentrantLock();
    private static Condition s_condition = s_lock.newCondition();
    /**
     * Counts signals so that a waiter can tell a real signal from a spurious wakeup. For example,
     * a waiter that saw 5 keeps waiting until the count reads 6.
     */
    private static long s_signalCount = 0;

    private UiManager() {
        initData();
    }

    public static UiManager getInstance() {
        if (instance == null) {
            synchronized (UiManager.class) {
                if (instance == null) {
                    instance = new UiManager();
                }
            }
        }
        return instance;
    }

    private void initData() {
        uiBeanMap = new HashMap<Integer, FunctionUiBean>();
        mActivityList = new Vector<DiagBaseActivity>(3);
        // Ids 12 and 13 get separate beans with the same classes, as do 8 and 9.
        // modifyMsgBoxUiClass changes only id 12, so id 13 always opens MessageBoxDialogActivity.
        registerFunctionUiBean(12, new FunctionUiBean(
                MessageBoxDialogActivity.class, MessageBoxJavaInterface.class, MessageBoxJniInterface.class));

        registerFunctionUiBean(13, new FunctionUiBean(
                MessageBoxDialogActivity.class, MessageBoxJavaInterface.class, MessageBoxJniInterface.class));
        registerFunctionUiBean(1, new FunctionUiBean(
                MenuActivity.class, MenuJavaInterface.class, MenuJniInterface.class));
        registerFunctionUiBean(4, new FunctionUiBean(EcuInfoActivity.class,
                EcuInfoJavaInterface.class, EcuInfoJniInterface.class));
        registerFunctionUiBean(8, new FunctionUiBean(
                InputActivity.class, InputJavaInterface.class, InputJniInterface.class));
        registerFunctionUiBean(9, new FunctionUiBean(
                InputActivity.class, InputJavaInterface.class, InputJniInterface.class));
        registerFunctionUiBean(10,
                new FunctionUiBean(ScanSelectActivity.class, ScanSelectJavaInterface.class,
                        ScanSelectJniInterface.class));
        registerFunctionUiBean(3, new FunctionUiBean(
                ListActivity.class, ListJavaInterface.class, ListJniInterface.class));
        registerFunctionUiBean(16, new FunctionUiBean(
                TimeProgressActivity.class, TimeProgressJavaInterface.class, TimeProgressJniInterface.class));
        registerFunctionUiBean(2, new FunctionUiBean(
                ActTestActivity.class, ActTestJavaInterface.class, ActTestJniInterface.class));
        registerFunctionUiBean(6,
                new FunctionUiBean(FreezeFrameActivity.class, FreezeFrameJavaInterface.class,
                        FreezeFrameJniInterface.class));
        registerFunctionUiBean(11,
                new FunctionUiBean(MultiSelectActivity.class, MultiSelectJavaInterface.class, MultiSelectJniInterface.class));
        registerFunctionUiBean(14,
                new FunctionUiBean(PictureActivity.class, PictureJavaInterface.class,PictureJniInterface.class));
        registerFunctionUiBean(7, new FunctionUiBean(
                TroubleCodeActivity.class, TroubleCodeJavaInterface.class,
                TroubleCodeJniInterface.class));
        registerFunctionUiBean(17, new FunctionUiBean(
                WebActivity.class, WebJavaInterface.class, WebJniInterface.class));
        registerFunctionUiBean(20, new FunctionUiBean(
                WebExActivity.class, WebExJavaInterface.class, WebExJniInterface.class));
        registerFunctionUiBean(5, new FunctionUiBean(
                DataStreamActivity.class, DataStreamJavaInterface.class, DataStreamJniInterface.class));
        registerFunctionUiBean(15, new FunctionUiBean(
                PowerBalanceActivity.class, PowerBalanceJavaInterface.class, PowerBalanceJniInterface.class));
    }

    /**
     * Rejects an id of zero or less, a null bean, and an id that is already registered, each with
     * a RuntimeException. Because initData runs inside the constructor, any of these failures
     * stops the singleton from being built.
     */
    private void registerFunctionUiBean(int id, FunctionUiBean bean) {
        if (id <= 0 || bean == null) {
            throw new RuntimeException("registerFunctionUiBean : para is invalid [id=" + id
                    + " ]");
        }
        if (uiBeanMap != null && uiBeanMap.containsKey(id)) {
            throw new RuntimeException("registerFunctionUiBean : id=" + id
                    + " has existed,repeated");
        }
        if (bean != null) {
            uiBeanMap.put(id, bean);
        }
    }

    /**
     * Chooses the activity that id 12 opens from now on: the dialog form if isDlg is true, the
     * full-screen form otherwise. It has no effect on an activity that is already open.
     */
    public void modifyMsgBoxUiClass(boolean isDlg) {
        if (uiBeanMap != null && uiBeanMap.containsKey(12)) {
            FunctionUiBean bean = uiBeanMap.get(12);
            if (bean != null) {
                bean.setUiClass(isDlg ? MessageBoxDialogActivity.class
                        : MessageBoxActivity.class);
            }
        }
    }

    /**
     * The count is raised while holding the same lock the waiter reads it under, so a waiter in
     * startFunctionUi sees the change as soon as it wakes.
     */
    public static void lockAndSignalAll() {
        s_lock.lock();
        try {
            s_signalCount++;
            s_condition.signalAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        s_lock.unlock();
    }

    private static void lockAndWait() {
        s_lock.lock();
        try {
            s_condition.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        s_lock.unlock();
    }

    /**
     * Must be called off the main thread. The start message is handled on the main looper, so
     * blocking that thread here would keep the message from ever running. An id of zero or less
     * returns null at once, without posting anything.
     */
    public BaseJavaInterface startFunctionUi(int id) {
        BaseJavaInterface javaInterface = null;
        if (id <= 0) {
            return javaInterface;
        }
        // The lock is taken before the message is posted. Because of this, reset's signalAll
        // cannot run until await has released the lock, and the signal is not missed.
        s_lock.lock();
        try {
            long seen = s_signalCount;
            sendStartActivityMessage(id);
            while (s_signalCount == seen) {
                s_condition.await();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            s_lock.unlock();
        }
        // Returns whatever mCurInterface holds when the wait ends. After an interrupt this may
        // still be the previous screen's interface.
        return mCurInterface;
    }

    /**
     * An id that is not in the map starts nothing, and the caller in startFunctionUi then stays
     * blocked until some other signal arrives.
     */
    private void newActivity(int id) {
        if (uiBeanMap != null && uiBeanMap.containsKey(id)) {
            FunctionUiBean uiBean = uiBeanMap.get(id);
            Class nextUiClass = uiBean.getUiClass();
            if (nextUiClass == null) {
                throw new RuntimeException("nextUiClass is null");
            }
            // The newest tracked activity is used to launch. If the list is empty, the last
            // mCurrentActivity is used instead, and if that is null as well, no activity starts.
            if (!mActivityList.isEmpty()) {
                mCurrentActivity = mActivityList.get(mActivityList.size() - 1);
            }
            if (mCurrentActivity != null) {
                Intent intent = new Intent();
                intent.setClass(mCurrentActivity, nextUiClass);
                intent.putExtra("StartByDiagnose", true);
                Logger.e(TAG, "newActivity " + mCurrentActivity + "-->" + nextUiClass);
                mCurrentActivity.startActivity(intent);
            }
        }
    }

    private void sendStartActivityMessage(int id) {
        if (mHandler != null) {
            // what is 0 and arg1 carries the id, which handleMessage reads back.
            mHandler.obtainMessage(0, id, 0).sendToTarget();
        }
    }

    /**
     * Only a DiagBaseActivity is added to the list, but mCurrentActivity and the interface are
     * updated for any activity. The native classes are rebound before the signal, so the released
     * caller finds them already set.
     */
    public void reset(Activity cur, BaseJavaInterface javaInterface) {
        if (cur instanceof DiagBaseActivity) {
            mActivityList.add((DiagBaseActivity) cur);
        }
        //更新当前Activity引用
        mCurrentActivity = cur;
        //更新java interface
        mCurInterface = javaInterface;
        //reset all jni interface
        resetAllJniInterface(mCurInterface);
        Logger.e(TAG, "curInterface:" + javaInterface);
        //通知startFunctionUi（）线程　继续进行
        lockAndSignalAll();
    }

    /**
     * Goes through every bean, in HashMap order. If the bean's Java interface class is cur's class
     * or a supertype of it, the bean's native class gets its static setThis(BaseJavaInterface)
     * called with cur. Every other native class gets its static reset() instead. For example, a
     * MenuJavaInterface instance binds MenuJniInterface, and all other native classes are reset.
     * With cur null, all of them are reset. getDeclaredMethod finds only methods declared on that
     * class itself. Reflection failures are printed, and the loop goes on.
     */
    private void resetAllJniInterface(BaseJavaInterface cur) {
        if (uiBeanMap != null && !uiBeanMap.isEmpty()) {
            Iterator<Map.Entry<Integer, FunctionUiBean>> it = uiBeanMap.entrySet().iterator();
            Map.Entry<Integer, FunctionUiBean> entry;
            FunctionUiBean bean;
            Class jni;
            Method method;
            while (it.hasNext()) {
                entry = it.next();
                bean = entry.getValue();
                jni = bean.getJniInterfaceClass();
                if (cur != null && bean.getJavaInterfaceClass().isAssignableFrom(cur.getClass())) {//set current jni interface
                    if (jni != null) {
                        try {
                            method = jni.getDeclaredMethod("setThis", BaseJavaInterface.class);
                            if (method != null) {
                                method.invoke(null, cur);
                            }
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (jni != null) {
                    try {
                        method = jni.getDeclaredMethod("reset");
                        if (method != null) {
                            method.invoke(null);
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private void closeAllAtyWindow(BaseJavaInterface cur) {
        Logger.log("atytxw", "closeAllAtyWindow mCurInterface="
                + cur.getClass().getSimpleName());
        if (uiBeanMap != null && !uiBeanMap.isEmpty()) {
            Iterator<Map.Entry<Integer, FunctionUiBean>> it = uiBeanMap.entrySet().iterator();
            Map.Entry<Integer, FunctionUiBean> entry;
            FunctionUiBean bean;
            Class jni;
            Method method;
            while (it.hasNext()) {
                entry = it.next();
                bean = entry.getValue();
                jni = bean.getJniInterfaceClass();
                if (cur != null && bean.getJavaInterfaceClass().isAssignableFrom(cur.getClass())) {
                    if (jni != null) {
                        try {
                            method = jni.getDeclaredMethod("closeAllAtyWindow");
                            if (method != null) {
                                method.invoke(null);
                            }
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    //延迟关闭当前activity之前启动的activity
    public void postFinishPreviousActivitiesIfNeed() {
        // Runs 100 ms later on the main looper, and only when more than one activity is tracked.
        // Activities are compared by equals, which for these activities is identity.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActivityList != null && mActivityList.size() > 1) {
                    int size = mActivityList.size();
                    mCurrentActivity = mActivityList.get(size - 1);
                    Activity activity;
                    //当前不是小窗口：关闭其余所有activity
                    if (!isMiniDialogActivity(mCurrentActivity)) {
                        Iterator<DiagBaseActivity> it = mActivityList.iterator();
                        while (it.hasNext()) {
                            activity = it.next();
                            if (!activity.equals(mCurrentActivity)) {
                                activity.finish();
                                it.remove();
                            }
                        }
                    } else {
                        //当前是小窗口：只关闭其余的小窗口
                        Iterator<DiagBaseActivity> it = mActivityList.iterator();
                        while (it.hasNext()) {
                            activity = it.next();
                            if (!activity.equals(mCurrentActivity) && isMiniDialogActivity(activity)) {
                                activity.finish();
                                it.remove();
                            }
                        }
                    }
                }
            }
        }, 100);
    }

    /**
     * Both message-box forms count as small windows; every other activity type does not.
     */
    private boolean isMiniDialogActivity(Activity activity) {
        return activity instanceof MessageBoxDialogActivity
                || activity instanceof MessageBoxActivity;
    }

    /**
     * First only the first MessageBoxDialogActivity is finished, with no transition. Then every
     * remaining activity is finished with a fade transition and the list ends empty. Called off
     * the main thread (the diagnose thread at a session's end), it runs on the main looper, where
     * the list's other changes are made.
     */
    public void finishAllActivity() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The posted call re-enters this method on the main thread, where the Looper check
            // passes.
            mHandler.post(this::finishAllActivity);
            return;
        }
        int size = mActivityList.size();
        if (size > 0) {
            Iterator<DiagBaseActivity> it = mActivityList.iterator();
            while (it.hasNext()) {
                Activity activity = it.next();
                if (activity instanceof MessageBoxDialogActivity) {
                    activity.finish();
                    it.remove();
                    break;
                }
            }
            it = mActivityList.iterator();
            while (it.hasNext()) {
                Activity activity = it.next();
                activity.finish();
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                it.remove();
            }
        }
    }

    /**
     * Drops the references only; no activity is finished here. Called off the main thread (at a
     * session's end), it runs on the main looper, after the finishAllActivity posted before it.
     */
    public void resetUiManager() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(this::resetUiManager);
            return;
        }
        // After this, newActivity has neither a list entry nor a current activity to launch from,
        // so no screen starts until reset records a new one.
        mCurrentActivity = null;
        mCurInterface = null;
        mActivityList.clear();
    }

    /**
     * Bound to the main looper in its constructor, so messages are handled on the main thread
     * whichever thread first creates the UiManager.
     */
    public class StartActivityHandler extends Handler {
        public StartActivityHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the function-UI id that sendStartActivityMessage put there.
            newActivity(msg.arg1);
        }
    }
}
