/*
 * Shows a quick-scan result list with a progress bar and a bottom button bar, and passes user
 * actions on to ScanSelectJniInterface. Scan data lives in static fields: the item list, scan
 * index and count, pause, finish and erase flags, and the enable, visibility and caption values of
 * each button. The static setters can therefore change it while no activity instance exists, and
 * onCreate reloads most of it from ScanSelectJniInterface. Incoming messages go from sendMessage
 * into myHandler, which calls those setters; the setters queue updateDate, upProgress or 1001 on
 * ScanSelectHandler, which refreshes the list, redraws progress or rebuilds the bar. Each getView
 * pass also recomputes the button enable states through setButtonState, and a pause or resume
 * click keeps the buttons disabled until Show sets s_bPauseButtonStatusRealChanged again.
 */
package com.zalrivo.mobvdt200.diagnose.ui.autoscan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.zalrivo.mobvdt200.diagnose.utils.PdfUtil;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 快速扫描选择界面
 */
public class ScanSelectActivity extends DiagBaseActivity implements ScanSelectJavaInterface,
        DynamicButtonBarWidget.OnButtonClickListener {

    public static final String TAG = ScanSelectActivity.class.getSimpleName();

    /**
     * Holds the views of one inflated row, kept in the row's tag, so getView can rebind a recycled
     * row without calling findViewById again.
     */
    class QuickScanHolder {
        public TextView LineNumber;
        public TextView QSContent;
        public TextView OKOrNot;
        public View okButton;
    }

    /**
     * Scroll state of listView, saved by every getView call and reapplied by updateList after the
     * adapter is refreshed, so a data refresh keeps the list where it was.
     */
    public Parcelable state;

    private boolean isNeedUpdateFreeList;
    private boolean isNeedUpdateStaticList;

    private LinearLayout layoutBottomButtonContainer;
    private DynamicButtonBarWidget buttonBarWidget;
    /**
     * Created in onCreate; static setters reach it through s_instance and send nothing while it is
     * null.
     */
    private ScanSelectHandler handler;
    private ProgressBar prgBar;
    private TextView progressTextView;
    /**
     * Title last shown; getTitleJniData marks it for update only when it changes, and setTitle
     * writes it to the toolbar once per change.
     */
    private DiagTypeValue<String> mTitle = new DiagTypeValue<String>("");
    /**
     * Static scan state shared by the setters, the adapter and the handlers; it outlives any
     * single activity instance and onCreate reloads it from ScanSelectJniInterface.
     */
    private static boolean s_bErasing = false;
    private static int s_nCurScanItemIndex = 0;
    private static int s_nScanItemCount = 0;
    /**
     * Index of the highlighted row; getView clamps it to the last index of s_arrItems and copies
     * it into clickedItem, and SetScanFinish resets it to 0.
     */
    private static int s_nCurSelItem = 0;
    private static boolean s_bScanningPause = false;
    /**
     * Cleared by OnPauseClick and OnResumeClick, set again by Show, Uninit and onCreate. While
     * false, setButtonState disables every bar button and getView hides the row OK buttons, so
     * nothing can be pressed until Show confirms the new pause state.
     */
    private static boolean s_bPauseButtonStatusRealChanged = false;

    private static boolean s_bScanningFinish = false;
    private static boolean s_bShowMsgWhenOpr = false;
    /**
     * When true, the display-DTC button defaults to the report caption and is enabled for any
     * selected row once scanning stops; when false the row must be flagged as a DTC.
     */
    private static boolean s_bDspAllDTC = false;

    /**
     * One scan row: strName fills the content column, strValue the right-hand column, bDTC turns
     * that column red and bSelected draws the row in the read-over color.
     */
    private static class ItemInfo {
        public String strName;
        public String strValue;
        public boolean bDTC = false;
        public boolean bSelected = false;
    }

    /**
     * Copy of s_nCurSelItem taken in getView and used by setButtonState and ScanSelectHandler; -1
     * means no row, and the handler then does not scroll.
     */
    private int clickedItem = -1;
    /**
     * Enable, visibility and caption per bar button, written by getStaticBtnJniData and by
     * MSG_SET_STATIC_BUTTON and read when the bar is rebuilt; a null or empty caption selects the
     * built-in string.
     */
    private static boolean PauseBtnEnable = false;
    private static boolean OkBtnEnable = false;
    private static boolean EraseBtnEnable = false;
    private static boolean DspDtcBtnEnable = false;
    private static boolean SaveBtnEnable = false;
    private static boolean PauseBtnVisible = false;
    private static boolean OkBtnVisible = false;
    private static boolean EraseBtnVisible = false;
    private static boolean DspDtcBtnVisible = false;
    private static boolean SaveBtnVisible = false;
    /**
     * Set when an action greys out the whole bar; while set, setButtonState keeps every bar button
     * disabled, and Show clears it and queues one list refresh.
     */
    private static boolean s_bDoNotReflashButton = false;

    private static String PauseBtnText = null;
    private static String OkBtnText = null;
    private static String EraseBtnText = null;
    private static String DspDtcBtnText = null;
    private static String SaveBtnText = null;
    private static String titleString = null;
    private static ArrayList<ItemInfo> s_arrItems = null;

    /**
     * Negative IDs, so onLeftDynamicButtonClick routes these buttons to onStaticButtonClick.
     */
    private final static int BUTTON_ID_SAVE = -101;
    private final static int BUTTON_ID_DSP_DTC = -102;
    private final static int BUTTON_ID_ERASE = -103;
    private final static int BUTTON_ID_OK = -104;
    private final static int BUTTON_ID_PAUSE = -105;
    private final static int BUTTON_ID_REPORT = -106;

    private ListView listView;
    /**
     * Touch tracking shared between the row OK button listener and the list listener: the button
     * records its press, row and view, a cancel sets actionCancel, and the list's ACTION_UP reads
     * and resets them.
     */
    private boolean actionCancel = false;
    private boolean touchShortcutButton = false;
    private int touchItemIndex = -1;
    /**
     * Press point of the row OK button in listView coordinates, x at index 0 and y at index 1.
     */
    private float[] touchHelpDownPoint = new float[2];
    private View shortcutView = null;
    private int screenWidth;

    /**
     * Queues a list refresh only when the flag actually changes, since erasing hides the row OK
     * buttons in getView and disables every bar button in setButtonState.
     */
    public static void SetErasing(boolean bErase) {
        if (s_bErasing != bErase) {
            s_bErasing = bErase;
            if ((s_instance != null) && (s_instance instanceof ScanSelectActivity)) {
                ScanSelectActivity ssa = (ScanSelectActivity) s_instance;
                Handler handler = ssa.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(ScanSelectDataUpdate.updateDate);
                }
            }
        }
    }

    /**
     * Stores the index and queues an upProgress message; for example index 3 of 8 items shows 3 *
     * 100 / 8 = 37 percent by integer division.
     */
    public static void SetScanCurItem(int nCurItem) {
        s_nCurScanItemIndex = nCurItem;
        if ((s_instance != null) && (s_instance instanceof ScanSelectActivity)) {
            ScanSelectActivity ssa = (ScanSelectActivity) s_instance;
            ssa.sendFreshProgressMessage();
        }

    }

    /**
     * Only stores the count; the bar changes at the next upProgress message.
     */
    public static void SetScanItemCount(int nItems) {
        s_nScanItemCount = nItems;
    }

    private final long DBLCLICK_TIME = 300;
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    };

    /**
     * The PDF button builds a report with save set to true, other negative IDs are this screen's
     * static buttons, and non-negative positions are ignored.
     */
    @Override
    public void onLeftDynamicButtonClick(int position) {
        // -2 为 PDF 按钮
        if (position == BUTTON_ID_PDF_MAKE) {
            createPdf(true);
        } else if (position < 0) {
            onStaticButtonClick(position);
        }
    }

    @Override
    public void onRightDynamicButtonClick(int position) {
    }

    /**
     * Stops the scan through DiagnoseLauncher first, then sends the escape notification, and then
     * greys out the bar.
     */
    public void OnExitDiagThread() {
        DiagnoseLauncher.getInstance().stopScan();
        OnEscClickToJni();

        if (buttonBarWidget != null) {
            buttonBarWidget.setButtonEnable(false);
        }
    }

    /**
     * Starts with Uninit, so earlier items, captions and scan progress are dropped before the new
     * count and display flags are stored.
     */
    public static void Init(int[] wItemIds, boolean bDspAllDTC, boolean bShowMsgWhenOpr,
                            int nScanItemsCount) {
        Uninit();

        s_nScanItemCount = nScanItemsCount;
        s_bShowMsgWhenOpr = bShowMsgWhenOpr;
        s_bDspAllDTC = bDspAllDTC;
    }

    /**
     * Clears the items but keeps the list object, resets scan index, count, selection, pause and
     * finish, and clears the custom captions, all between Lock and Unlock. Enable and visibility
     * flags, s_bErasing, s_bDspAllDTC and titleString keep their values.
     */
    public static void Uninit() {
        Lock();
        if (s_arrItems != null)
            s_arrItems.clear();
        s_nCurScanItemIndex = 0;
        s_nScanItemCount = 0;
        s_nCurSelItem = 0;
        s_bScanningPause = false;
        s_bPauseButtonStatusRealChanged = true;

        s_bScanningFinish = false;
        s_bShowMsgWhenOpr = false;

        PauseBtnText = null;
        OkBtnText = null;
        EraseBtnText = null;
        DspDtcBtnText = null;
        SaveBtnText = null;
        Unlock();
    }

    /**
     * Runs between DiagUtils.onActivityShowStart and onActivityShowEnd. Setting
     * s_bPauseButtonStatusRealChanged at the end ends the lock-out started by a pause or resume
     * click; setButtonState and getView act on it at their next pass.
     */
    public static void Show(boolean bReset) {
        DiagUtils.onActivityShowStart();

        // Refreshes only after an action has disabled the bar. The flag is cleared in both cases,
        // so a message that is already pending redraws the buttons from the current state.
        if (s_bDoNotReflashButton && (s_instance instanceof ScanSelectActivity)
                && ((ScanSelectActivity) s_instance).handler != null) {
            if (!((ScanSelectActivity) s_instance).handler
                    .hasMessages(ScanSelectDataUpdate.updateDate)) {
                Message msg = new Message();
                msg.what = ScanSelectDataUpdate.updateDate;

                ((ScanSelectActivity) s_instance).handler.sendMessage(msg);
                s_bDoNotReflashButton = false;
                Logger.d(TAG, "Show :update");
            } else {
                s_bDoNotReflashButton = false;
                Logger.d(TAG, "Show :update msg repeat ,ignore");
            }
        }

        DiagUtils.onActivityShowEnd(s_instance);
        s_bPauseButtonStatusRealChanged = true;
    }

    /**
     * Creates the list on first use. A refresh is queued only when no updateDate is pending,
     * because the pending one runs updateList, which copies the whole list and so shows this item
     * too; three AddItem calls before the handler runs give one refresh with all three rows.
     */
    public static void AddItem(String strName, String strValue, boolean bSelected, boolean bDTC) {
        ItemInfo info = new ItemInfo();
        info.strName = strName;
        info.strValue = strValue;
        info.bDTC = bDTC;
        info.bSelected = bSelected;

        Lock();
        if (s_arrItems == null) {
            s_arrItems = new ArrayList<ItemInfo>();
        }

        s_arrItems.add(info);

        if ((s_instance instanceof ScanSelectActivity)
                && ((ScanSelectActivity) s_instance).handler != null) {
            if (!((ScanSelectActivity) s_instance).handler
                    .hasMessages(ScanSelectDataUpdate.updateDate)) {
                Message msg = new Message();
                msg.what = ScanSelectDataUpdate.updateDate;

                ((ScanSelectActivity) s_instance).handler.sendMessage(msg);
                Logger.d(TAG, "AddItem :update");
            } else {
                Logger.d(TAG, "AddItem :update msg repeat ,ignore");
            }
        }
        Unlock();
    }

    /**
     * nProperty 0 replaces the name, 1 replaces the value and makes the row the current selection,
     * and any other value changes nothing but bSelected, which is always written. Out-of-range
     * indexes are ignored, and refreshes are merged as in AddItem.
     */
    public static void ModifyItem(int nIndex, int nProperty, String strValue, boolean bSelected) {
        if ((nIndex < 0) || (nIndex > (s_arrItems.size() - 1)))
            return;

        Lock();
        ItemInfo info = s_arrItems.get(nIndex);
        switch (nProperty) {
            case 0:
                info.strName = strValue;
                break;

            case 1:
                info.strValue = strValue;
                s_nCurSelItem = nIndex;
                break;
        }
        info.bSelected = bSelected;
        s_arrItems.set(nIndex, info);

        if ((s_instance instanceof ScanSelectActivity)
                && ((ScanSelectActivity) s_instance).handler != null) {
            if (!((ScanSelectActivity) s_instance).handler
                    .hasMessages(ScanSelectDataUpdate.updateDate)) {
                Message msg = new Message();
                msg.what = ScanSelectDataUpdate.updateDate;

                ((ScanSelectActivity) s_instance).handler.sendMessage(msg);
                Logger.d(TAG, "ModifyItem :update");
            } else {
                Logger.d(TAG, "ModifyItem :update msg repeat ,ignore");
            }
        }
        Unlock();
    }

    /**
     * Out-of-range indexes are ignored. Later rows shift up by one, so s_nCurSelItem can then
     * point at a different row; getView clamps it when it runs past the end.
     */
    public static void DelItem(int nIndex) {
        if ((nIndex < 0) || (nIndex > (s_arrItems.size() - 1)))
            return;

        Lock();
        s_arrItems.remove(nIndex);

        if ((s_instance instanceof ScanSelectActivity)
                && ((ScanSelectActivity) s_instance).handler != null) {
            if (!((ScanSelectActivity) s_instance).handler
                    .hasMessages(ScanSelectDataUpdate.updateDate)) {
                Message msg = new Message();
                msg.what = ScanSelectDataUpdate.updateDate;

                ((ScanSelectActivity) s_instance).handler.sendMessage(msg);
                Logger.d(TAG, "DelItem :update");
            } else {
                Logger.d(TAG, "DelItem :update msg repeat ,ignore");
            }
        }
        Unlock();
    }

    /**
     * Changes only the DTC flag, which getView shows as red value text and which setButtonState
     * checks for the display-DTC button.
     */
    public static void SetItemDTC(int nIndex, boolean bDTC) {
        if ((nIndex < 0) || (nIndex > (s_arrItems.size() - 1)))
            return;

        Lock();
        ItemInfo info = s_arrItems.get(nIndex);

        info.bDTC = bDTC;
        s_arrItems.set(nIndex, info);

        if ((s_instance instanceof ScanSelectActivity)
                && ((ScanSelectActivity) s_instance).handler != null) {
            if (!((ScanSelectActivity) s_instance).handler
                    .hasMessages(ScanSelectDataUpdate.updateDate)) {
                Message msg = new Message();
                msg.what = ScanSelectDataUpdate.updateDate;

                ((ScanSelectActivity) s_instance).handler.sendMessage(msg);
                Logger.d(TAG, "SetItemDTC :update");
            } else {
                Logger.d(TAG, "SetItemDTC :update msg repeat ,ignore");
            }
        }
        Unlock();
    }

    /**
     * Marks the scan finished, moves the selection to row 0, enables the PDF button, and queues a
     * list refresh and a progress update; with the finish flag set, the progress case shows 100
     * percent.
     */
    public void SetScanFinish() {
        s_bScanningFinish = true;
        s_nCurSelItem = 0;
        if ((s_instance != null) && (s_instance instanceof ScanSelectActivity)) {
            ScanSelectActivity ssa = (ScanSelectActivity) s_instance;
            setPdfButtonState(true);

            if (ssa.handler != null) {
                if (!ssa.handler.hasMessages(ScanSelectDataUpdate.updateDate)) {
                    Message msg = new Message();
                    msg.what = ScanSelectDataUpdate.updateDate;

                    ssa.handler.sendMessage(msg);
                    Logger.d(TAG, "SetScanFinish :update");
                } else {
                    Logger.d(TAG, "SetScanFinish :update msg repeat ,ignore");
                }
            }

            ssa.sendFreshProgressMessage();
        }

    }

    /**
     * Stores the pause state and makes the PDF button enabled while paused; the list is not
     * refreshed here.
     */
    public void SetScanPause(boolean bPause) {
        s_bScanningPause = bPause;
        if ((s_instance != null) && (s_instance instanceof ScanSelectActivity)) {
            setPdfButtonState(s_bScanningPause);
        }
    }

    /**
     * what codes handled by ScanSelectHandler: updateDate reloads the list and upProgress redraws
     * the progress views; the literal 1001 rebuilds the bar.
     */
    public final class ScanSelectDataUpdate {
        public final static int updateDate = 2;
        public static final int upProgress = 4;
    }

    public static void SetShowMsgWhenOpr(boolean bShowMsgWhenOpr) {
        s_bShowMsgWhenOpr = bShowMsgWhenOpr;
    }

    public static void SetTitle(String strTitle) {
        titleString = strTitle;
    }

    /**
     * These setters only store values; the bar shows them the next time initButtomButton rebuilds
     * it, as after a 1001 message.
     */
    public static void SetPauseBtnEnable(boolean bEnable) {
        PauseBtnEnable = bEnable;
    }

    public static void SetOkBtnEnable(boolean bEnable) {
        OkBtnEnable = bEnable;
    }

    public static void SetEraseBtnEnable(boolean bEnable) {
        EraseBtnEnable = bEnable;
    }

    public static void SetDspDtcBtnEnable(boolean bEnable) {
        DspDtcBtnEnable = bEnable;
    }

    public static void SetSaveBtnEnable(boolean bEnable) {
        SaveBtnEnable = bEnable;
    }

    public static void SetPauseBtnVisible(boolean bEnable) {
        PauseBtnVisible = bEnable;
    }

    public static void SetOkBtnVisible(boolean bEnable) {
        OkBtnVisible = bEnable;
    }

    public static void SetEraseBtnVisible(boolean bEnable) {
        EraseBtnVisible = bEnable;
    }

    public static void SetDspDtcBtnVisible(boolean bEnable) {
        DspDtcBtnVisible = bEnable;
    }

    public static void SetSaveBtnVisible(boolean bEnable) {
        SaveBtnVisible = bEnable;
    }

    public static void SetPauseBtnText(String strTitle) {
        PauseBtnText = strTitle;
    }

    public static void SetOkBtnText(String strTitle) {
        OkBtnText = strTitle;
    }

    public static void SetEraseBtnText(String strTitle) {
        EraseBtnText = strTitle;
    }

    public static void SetDspDtcBtnText(String strTitle) {
        DspDtcBtnText = strTitle;
    }

    public static void SetSaveBtnText(String strTitle) {
        SaveBtnText = strTitle;
    }

    /**
     * Shows the confirmation dialog first when s_bShowMsgWhenOpr is set.
     */
    @Override
    public void OnEscClick() {
        if (s_bShowMsgWhenOpr) {
            showMsgWhenOpr();
        } else {
            OnEscClickToJni();
        }
    }

    /**
     * After notifying, greys out the bar and sets s_bDoNotReflashButton so getView keeps the
     * buttons disabled until Show refreshes them; when the bar does not exist yet, neither step
     * happens.
     */
    public void OnEscClickToJni() {
        ScanSelectJniInterface.OnEscClick();
        if (buttonBarWidget != null) {
            buttonBarWidget.setButtonEnable(false);
            s_bDoNotReflashButton = true;
        }
    }

    /**
     * Updates the local flags before notifying, so the next getView already sees the pause with
     * the lock-out active; SetScanPause then enables the PDF button, and the new state is reported
     * back.
     */
    @Override
    public void OnPauseClick() {
        s_bScanningPause = true;
        s_bPauseButtonStatusRealChanged = false;

        ScanSelectJniInterface.OnPauseClick();
        SetScanPause(s_bScanningPause);
        ScanSelectJniInterface.SetScanPauseStatus(s_bScanningPause);
    }

    /**
     * Same sequence for resuming; SetScanPause(false) disables the PDF button.
     */
    @Override
    public void OnResumeClick() {
        s_bScanningPause = false;
        s_bPauseButtonStatusRealChanged = false;

        ScanSelectJniInterface.OnResumeClick();
        SetScanPause(s_bScanningPause);
        ScanSelectJniInterface.SetScanPauseStatus(s_bScanningPause);
    }

    /**
     * Reselects the current row and marks it visited before the OK notification; the visited mark
     * shows in read-over color once updateScanData copies the list again. The bounds check skips
     * the mark when s_nCurSelItem is -1 or past the end. The touch paths call this on a worker
     * thread.
     */
    @Override
    public void OnOkClick() {
        OnItemSelect(s_nCurSelItem);
        if (s_arrItems != null && s_nCurSelItem > -1 && s_nCurSelItem < s_arrItems.size()) {
            s_arrItems.get(s_nCurSelItem).bSelected = true;
        }

        ScanSelectJniInterface.OnOkClick();
    }

    @Override
    public void OnEraseClick() {
        ScanSelectJniInterface.OnEraseClick();
    }

    /**
     * Same select-and-mark sequence as OnOkClick, ending with the display-DTC notification.
     */
    @Override
    public void OnDspDtcClick() {
        OnItemSelect(s_nCurSelItem);
        if (s_arrItems != null && s_nCurSelItem > -1 && s_nCurSelItem < s_arrItems.size()) {
            s_arrItems.get(s_nCurSelItem).bSelected = true;
        }
        ScanSelectJniInterface.OnDspDtcClick();
    }

    @Override
    public void OnSaveClick() {
        ScanSelectJniInterface.OnSaveClick();
    }

    /**
     * Same select-and-mark sequence as OnOkClick, ending with the report notification.
     */
    @Override
    public void OnReportClick() {
        OnItemSelect(s_nCurSelItem);
        if (s_arrItems != null && s_nCurSelItem > -1 && s_nCurSelItem < s_arrItems.size()) {
            s_arrItems.get(s_nCurSelItem).bSelected = true;
        }
        ScanSelectJniInterface.OnReportClick();
    }

    @Override
    public void OnItemSelect(int nIndex) {
        ScanSelectJniInterface.OnItemSelect(nIndex);
    }

    // 添加后退按钮
    private void SetBackButton() {
        // Builds an enabled escape entry with the esc caption and appends it to staticBtnList.
        BaseButtonInfo button = new BaseButtonInfo();

        button.setID(BUTTON_ID_ESC);
        button.setCaption(getString(R.string.esc));
        setEnable(button);
        staticBtnList.add(button);
    }

    private void SetSaveButton() {
        BaseButtonInfo button = new BaseButtonInfo();
        button.setID(BUTTON_ID_SAVE);
        // Falls back to the built-in save caption when SaveBtnText is null or empty.
        button.setCaption((SaveBtnText == null || SaveBtnText.equals("")) ? getString(R.string.save)
                : SaveBtnText);
        button.setVisisble(SaveBtnVisible);
        button.setEnable(SaveBtnEnable);
        staticBtnList.add(button);
    }

    private void SetDspDtcButton() {
        BaseButtonInfo button = new BaseButtonInfo();
        button.setID(BUTTON_ID_DSP_DTC);
        // The entry is added before its fields are set; the list holds the same object, so the
        // settings below still reach it.
        staticBtnList.add(button);

        // With no custom caption, the default depends on s_bDspAllDTC: the report string when all
        // codes are shown, otherwise the display-DTC string.
        if (DspDtcBtnText == null || DspDtcBtnText.equals("")) {
            if (s_bDspAllDTC) {
                button.setCaption(getString(R.string.report));
            } else {
                button.setCaption(getString(R.string.Display_DTC));
            }
        } else {
            button.setCaption(DspDtcBtnText);
        }

        button.setVisisble(DspDtcBtnVisible);
        button.setEnable(DspDtcBtnEnable);
    }

    private void SetEraseButton() {
        BaseButtonInfo button = new BaseButtonInfo();
        button.setID(BUTTON_ID_ERASE);
        button.setCaption((EraseBtnText == null || EraseBtnText.equals("")) ? getString(R.string.Quick_Erase) : EraseBtnText);
        staticBtnList.add(button);
        button.setVisisble(EraseBtnVisible);
        button.setEnable(EraseBtnEnable);
    }

    private void SetOkButton() {
        BaseButtonInfo button = new BaseButtonInfo();
        button.setID(BUTTON_ID_OK);
        button.setCaption((OkBtnText == null || OkBtnText.equals("")) ? getString(R.string.ok) : OkBtnText);
        staticBtnList.add(button);
        button.setVisisble(OkBtnVisible);
        button.setEnable(OkBtnEnable);
    }

    private void SetPauseButton() {
        BaseButtonInfo button = new BaseButtonInfo();
        button.setID(BUTTON_ID_PAUSE);
        staticBtnList.add(button);
        // A finished scan disables the button and clears the pause flag, so the caption then reads
        // pause.
        if (s_bScanningFinish) {
            // 扫描已经完成，置按钮为灰色
            button.setEnable(false);
            s_bScanningPause = false;

        } else {
            button.setEnable(true);
        }
        if (!s_bScanningPause) {
            button.setCaption(getString(R.string.pause));
        } else {
            button.setCaption(getString(R.string.Continue));
        }

        button.setVisisble(PauseBtnVisible);

        // PauseBtnEnable false overrides the value chosen above; true leaves the finish-based
        // value as it is.
        if (!PauseBtnEnable) {
            button.setEnable(PauseBtnEnable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the scan state, items and button settings from ScanSelectJniInterface, so a
        // recreated activity shows the scan as it currently stands.
        s_nScanItemCount = ScanSelectJniInterface.getTotalScanItemCount();
        s_bShowMsgWhenOpr = ScanSelectJniInterface.isShowMsgWhenOpr();
        s_bDspAllDTC = ScanSelectJniInterface.isDspAllDTTC();
        titleString = ScanSelectJniInterface.getTitle();
        s_bErasing = ScanSelectJniInterface.isErasing();
        s_bScanningFinish = ScanSelectJniInterface.isScanFinish();
        s_bScanningPause = ScanSelectJniInterface.isScanPause();

        // Starts with the lock-out ended, so buttons follow the loaded pause and finish state.
        s_bPauseButtonStatusRealChanged = true;

        s_nCurScanItemIndex = ScanSelectJniInterface.getCurScanItem();

        // Reuses the shared list when it exists, since the static setters work on this same
        // object.
        if (s_arrItems != null) {
            s_arrItems.clear();
        } else {
            s_arrItems = new ArrayList<ItemInfo>();
        }

        for (int i = 0; i < ScanSelectJniInterface.getItemCount(); i++) {
            ItemInfo item = new ItemInfo();

            item.strName = ScanSelectJniInterface.getItemInfo(i).getName();
            item.strValue = ScanSelectJniInterface.getItemInfo(i).getValue();
            item.bDTC = ScanSelectJniInterface.getItemInfo(i).isDTC();
            item.bSelected = ScanSelectJniInterface.getItemInfo(i).isSelected();
            s_arrItems.add(item);
        }

        getStaticBtnJniData();

        if (handler == null) {
            handler = new ScanSelectHandler(this);
        }

        screenWidth = AppUtils.getScreenWidth();

        getTitleJniData(null);
        setTitle();

        listView = findViewById(R.id.Quick_Scan_listView01);
        QuickScanAdapter qsa = new QuickScanAdapter(this, s_arrItems);
        listView.setOnScrollListener(scrollListener);
        listView.setAdapter(qsa);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int nItem, long id) {
                // A click on the row that is already selected does nothing; otherwise the
                // highlight moves at once and ScanSelectJniInterface learns the new row.
                if (s_nCurSelItem != nItem) {
                    clickedItem = nItem;
                    s_nCurSelItem = nItem;

                    ((QuickScanAdapter) adapterView.getAdapter()).notifyDataSetChanged();
                    OnItemSelect(clickedItem);
                }
            }
        });

        // 行内 OK 按钮的触摸被列表取消后，抬起点仍在按钮内时按点击处理
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean consumed = false;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Acts only when the row OK button saw the press and then ACTION_CANCEL, which
                    // it receives when the list takes over the gesture.
                    if (touchShortcutButton && actionCancel && touchItemIndex > -1 && shortcutView != null) {
                        // The release must lie close to the press point: a press at (900, 40) and
                        // a release at (990, 100) are about 108 pixels apart and pass the check.
                        if (Math.hypot(Math.abs(motionEvent.getX() - touchHelpDownPoint[0]), Math.abs(motionEvent.getY()
                                - touchHelpDownPoint[1])) < MOVE_MAX_LENTH_CLICK) {
                            Rect containerRect = new Rect();
                            listView.getGlobalVisibleRect(containerRect);
                            Rect itemRect = new Rect();
                            shortcutView.getGlobalVisibleRect(itemRect);

                            // Moves the release point into the button's own frame, x less
                            // screenWidth minus the button width and y less the button's top
                            // offset within the list, before AppUtils.isPointInView tests it.
                            if (AppUtils.isPointInView(motionEvent.getX() - (screenWidth - shortcutView.getWidth()),
                                    motionEvent.getY() - (itemRect.top - containerRect.top), shortcutView)) {
                                // check if the item is clicked
                                if (s_nCurSelItem != touchItemIndex) {
                                    clickedItem = touchItemIndex;
                                    s_nCurSelItem = touchItemIndex;

                                    ((QuickScanAdapter) listView.getAdapter()).notifyDataSetChanged();
                                }

                                // run OnOkClick on a worker thread
                                new Thread() {
                                    @Override
                                    public void run() {
                                        OnOkClick();
                                    }
                                }.start();

                                // The release counts as handled only here; in every other case the
                                // list handles it as usual.
                                consumed = true;
                            }
                        }
                    }

                    // Tracking is reset on every release, matched or not, so an old press cannot
                    // trigger a later click.
                    touchShortcutButton = false;
                    actionCancel = false;
                    shortcutView = null;
                    touchItemIndex = -1;
                }
                return consumed;
            }
        });

        // Built after getStaticBtnJniData, so the entries use the loaded flags and captions.
        initButtomButton();

        listView.setSelection(0);
        // Needs the handler created above, or no progress message is sent.
        sendFreshProgressMessage();
        UiManager.getInstance().reset(this, this);

        Logger.i(TAG, "onCreate");
    }

    private void getStaticBtnJniData() {
        // Copies enable, caption and visibility for the five configurable buttons; each value
        // comes from its own getStaticButton call.
        PauseBtnEnable = ScanSelectJniInterface.getStaticButton(ScanSelectJniInterface.BTN_PAUSE).isEnable();
        PauseBtnText = ScanSelectJniInterface.getStaticButton(ScanSelectJniInterface.BTN_PAUSE).getCaption();
        PauseBtnVisible = ScanSelectJniInterface.getStaticButton(ScanSelectJniInterface.BTN_PAUSE).isVisible();

        OkBtnEnable = ScanSelectJniInterface.getStaticButton(ScanSelectJniInterface.BTN_OK).isEnable();
        OkBtnText = ScanSelectJniInterface.getStaticButton(ScanSelectJniInterface.BTN_OK).getCaption();
        OkBtnVisible = ScanSelectJniInterface.getStaticButton(ScanSelectJniInterface.BTN_OK).isVisible();

        EraseBtnEnable = ScanSelectJniInterface.getStaticButton(ScanSelectJniInterface.BTN_ERASE).isEnable();
        EraseBtnText = ScanSelectJniInterface.getStaticButton(ScanSelectJniInterface.BTN_ERASE).getCaption();
        EraseBtnVisible = ScanSelectJniInterface.getStaticButton(ScanSelectJniInterface.BTN_ERASE).isVisible();

        DspDtcBtnEnable = ScanSelectJniInterface.getStaticButton(ScanSelectJniInterface.BTN_DSP_DTC).isEnable();
        DspDtcBtnText = ScanSelectJniInterface.getStaticButton(ScanSelectJniInterface.BTN_DSP_DTC).getCaption();
        DspDtcBtnVisible = ScanSelectJniInterface.getStaticButton(ScanSelectJniInterface.BTN_DSP_DTC).isVisible();

        SaveBtnEnable = ScanSelectJniInterface.getStaticButton(ScanSelectJniInterface.BTN_SAVE).isEnable();
        SaveBtnText = ScanSelectJniInterface.getStaticButton(ScanSelectJniInterface.BTN_SAVE).getCaption();
        SaveBtnVisible = ScanSelectJniInterface.getStaticButton(ScanSelectJniInterface.BTN_SAVE).isVisible();
    }

    /**
     * 用JNI获取数据进行更新
     */
    private void getTitleJniData(String title) {
        // A null argument means the current title is read from ScanSelectJniInterface. mTitle is
        // replaced and flagged when it has no value yet or differs from a non-null title, so an
        // unchanged title causes no toolbar write.
        if (title == null) {
            // 取当前JNI的标题
            title = ScanSelectJniInterface.getTitle();
        }

        if (mTitle.isNullValue()
                || (title != null
                && !mTitle.value().equals(title))) {
            mTitle.setValue(title);
            mTitle.needUpdate();
        }
    }

    private void setTitle() {
        // Writes to the toolbar only when getTitleJniData flagged a change, then clears the flag.
        if (mTitle.isValueNeedUpdate()) {
            setToolTitleTvText(mTitle.value());
            mTitle.noNeedUpdate();
        }
    }


    /**
     * 添加底部按钮
     */
    private void initButtomButton() {
        // Clears or creates staticBtnList, then adds the PDF, display-DTC, erase, OK, pause and
        // escape entries in that order; setBottomButtonBar copies them in the same order after
        // freeBtnList.
        if (staticBtnList != null) {
            if (!staticBtnList.isEmpty()) {
                staticBtnList.clear();
            }
        } else {
            staticBtnList = new Vector<BaseButtonInfo>();
        }
        addPdfBtn();
        SetDspDtcButton();
        SetEraseButton();
        SetOkButton();
        SetPauseButton();
        addEscBtn(null);
        reInitButton();
    }

    /**
     * 重新初始化按钮，使之显示
     */
    private void reInitButton() {
        Lock();
        setBottomButtonBar();
        Unlock();
    }

    /**
     * 设置底部按钮栏
     */
    private void setBottomButtonBar() {
        // The container is looked up once; later calls remove the previous bar view so a rebuild
        // does not stack a second bar.
        if (layoutBottomButtonContainer == null) {
            layoutBottomButtonContainer = findViewById(R.id.layout_bottom_button_container);
        } else {
            layoutBottomButtonContainer.removeAllViews();
        }

        if (mLeftBtnList != null) {
            if (mLeftBtnList.size() > 0) {
                mLeftBtnList.clear();
            }
        } else {
            mLeftBtnList = new Vector<BaseButtonInfo>();
        }

        // mLeftBtnList is rebuilt as the free buttons followed by the static ones, and a new
        // DynamicButtonBarWidget with this activity as listener replaces buttonBarWidget each
        // time.
        if (freeBtnList != null) {
            mLeftBtnList.addAll(freeBtnList);
        }
        if (staticBtnList != null) {
            mLeftBtnList.addAll(staticBtnList);
        }

        if (mLeftBtnList != null && !mLeftBtnList.isEmpty()) {
            buttonBarWidget = new DynamicButtonBarWidget(this, mLeftBtnList, null);
            buttonBarWidget.setOnButtonClickListener(this);
            layoutBottomButtonContainer.addView(buttonBarWidget);
        }
    }

    @Override
    public void OnBack() {
        // The back key goes straight to OnEscClickToJni, without the dialog that OnEscClick may
        // show.
        OnEscClickToJni();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.layout_diag_scan_select_activity;
    }

    @Override
    protected void initViewAndEvents() {
        // Finds the progress views that the upProgress case in ScanSelectHandler writes to.
        prgBar = findViewById(R.id.Quick_Scan_ProgressBar01);
        progressTextView = findViewById(R.id.Quick_Scan_ProgressText);
    }

    private void getDynamicButton() {
    }

    /**
     * 刷新动态按钮
     */
    private void refreshDynamicButton() {
        getDynamicButton();
    }

    /**
     * Copies s_arrItems into the adapter, redraws it, then restores the scroll position saved
     * during the previous getView pass.
     */
    private void updateList() {
        if (listView != null) {
            ((QuickScanAdapter) listView.getAdapter()).updateScanData(s_arrItems);
            ((QuickScanAdapter) listView.getAdapter()).notifyDataSetChanged();
            Logger.d(TAG, "updateList");
            if (state != null) {
                listView.onRestoreInstanceState(state);
            }
        }
    }

    /**
     * Shows a copy of the items as QuickScanGridItem objects; later changes to s_arrItems appear
     * only after updateScanData copies them again.
     */
    class QuickScanAdapter extends BaseAdapter {
        /**
         * Time and row of the last row press, used to spot a second press on the same row within
         * DBLCLICK_TIME.
         */
        private long onTouchTime = 0;
        private int onTouchItem = 0;

        private Context context;
        private List<QuickScanGridItem> gridItemList;
        private LayoutInflater inflater;

        private int textDefaultColor;
        private int descTextDefaultColor;
        private int bgDefaultColor;
        private int selectTextColor;
        private int selectBgColor;

        /**
         * With a null list gridItemList stays null and getCount reports 0; the colors are read
         * once here and reused for every row.
         */
        public QuickScanAdapter(Context context, ArrayList<ItemInfo> strList) {
            this.context = context;
            if (strList != null) {
                gridItemList = new ArrayList<QuickScanGridItem>();
                inflater = LayoutInflater.from(context);

                for (int i = 0; i < strList.size(); i++) {
                    QuickScanGridItem grid = new QuickScanGridItem(strList.get(i).strValue, strList.get(i).strName, strList.get(i).bSelected,
                            strList.get(i).bDTC);
                    gridItemList.add(grid);
                }
            }

            textDefaultColor = context.getResources().getColor(R.color.diag_common_list_item_text_color);
            descTextDefaultColor = context.getResources().getColor(R.color.diag_common_list_item_desc_text_color);
            bgDefaultColor = context.getResources().getColor(R.color.common_white_color);

            selectTextColor = context.getResources().getColor(R.color.common_white_color);
            selectBgColor = context.getResources().getColor(R.color.list_item_bg_focus_color);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return gridItemList.get(position);
        }

        @Override
        public int getCount() {
            return gridItemList != null ? gridItemList.size() : 0;
        }

        /**
         * Reuses gridItemList and refills it in list order.
         */
        public void updateScanData(ArrayList<ItemInfo> strList) {
            if (gridItemList == null) {
                gridItemList = new ArrayList<QuickScanGridItem>();
            } else {
                gridItemList.clear();
            }

            int size = strList.size();
            for (int i = 0; i < size; i++) {
                QuickScanGridItem grid = new QuickScanGridItem(strList.get(i).strValue, strList.get(i).strName, strList.get(i).bSelected,
                        strList.get(i).bDTC);
                gridItemList.add(grid);
            }
        }

        @Override
        public View getView(int nItem, View convertView, ViewGroup parent) {
            QuickScanHolder holder = null;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.quickscanlistitem, null);
                holder = new QuickScanHolder();
                holder.LineNumber = convertView.findViewById(R.id.Quick_Scan_LineNUmber);
                holder.QSContent = convertView.findViewById(R.id.Quick_Scan_Content);
                holder.OKOrNot = convertView.findViewById(R.id.Quick_Scan_OKOrNot);
                holder.okButton = convertView.findViewById(R.id.OK_Btn);
                convertView.setTag(holder);
            } else {
                holder = (QuickScanHolder) convertView.getTag();
            }

            // Row numbers are 1-based positions, not stored data.
            holder.LineNumber.setText((nItem + 1) + "");
            holder.QSContent.setText(gridItemList.get(nItem).getQSContent());

            // The right-hand column shows the item's value, held in the LineNumber field; red
            // marks a DTC row.
            holder.OKOrNot.setText(gridItemList.get(nItem).getLineNumberText());
            if (gridItemList.get(nItem).OKOrNot) {
                holder.OKOrNot.setTextColor(Color.RED);
            } else {
                holder.OKOrNot.setTextColor(textDefaultColor);
            }

            // Example: paused with the lock-out ended, s_nCurScanItemIndex 3 and 5 rows, so rows 0
            // to 2 get the button and rows 3 and 4 do not, because they are not scanned yet or are
            // the last row. After the scan finishes, every row gets it.
            boolean okButtonVisible = OkBtnVisible && OkBtnEnable && !s_bErasing && (s_bScanningFinish || (s_bScanningPause
                    && s_bPauseButtonStatusRealChanged && nItem < s_nCurScanItemIndex && nItem < getCount() - 1));

            holder.okButton.setVisibility(okButtonVisible ? View.VISIBLE : View.GONE);
            // Clickable only after finishing or while paused with the lock-out ended, whatever its
            // visibility.
            holder.okButton.setEnabled(s_bScanningFinish || s_bScanningPause && s_bPauseButtonStatusRealChanged);

            Logger.d(TAG, "getView :update position=" + nItem);

            // Clamps the selection to the last row after deletions; clickedItem follows it so the
            // highlight and the button checks agree.
            if (s_nCurSelItem >= s_arrItems.size())
                s_nCurSelItem = s_arrItems.size() - 1;
            clickedItem = s_nCurSelItem;

            // Rows not selected use the default colors, or the read-over color once visited; the
            // selected row gets the focus background and white text, except that a DTC value stays
            // red.
            if (nItem != clickedItem) {
                convertView.setBackgroundColor(bgDefaultColor);
                holder.LineNumber.setTextColor(textDefaultColor);
                holder.QSContent.setTextColor(textDefaultColor);
                if (gridItemList.get(nItem).BeenSelected == true) {
                    holder.LineNumber.setTextColor(getResources().getColor(R.color.menu_readover_text_color));
                    holder.QSContent.setTextColor(getResources().getColor(R.color.menu_readover_text_color));
                }
            } else {
                convertView.setBackgroundColor(selectBgColor);
                holder.LineNumber.setTextColor(selectTextColor);
                holder.QSContent.setTextColor(selectTextColor);
                if (gridItemList.get(nItem).OKOrNot == true) {
                } else {
                    holder.OKOrNot.setTextColor(selectTextColor);
                }
            }
            // Every row that is bound recomputes the bar states, so any notifyDataSetChanged also
            // refreshes the buttons.
            setButtonState();
            state = listView.onSaveInstanceState();

            holder.okButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View btnView, MotionEvent motionEvent) {
                    // actionCancel is reset on every event, so it stays true only when the last
                    // event the button saw was ACTION_CANCEL; returning false leaves the button's
                    // own handling in place.
                    actionCancel = false;
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        touchShortcutButton = true;
                        touchItemIndex = nItem;
                        shortcutView = btnView;

                        Rect itemRect = new Rect();
                        btnView.getGlobalVisibleRect(itemRect);

                        Rect listRect = new Rect();
                        listView.getGlobalVisibleRect(listRect);

                        // Stores the press point in the list's coordinates by adding the button's
                        // global visible offset and subtracting the list's. The list's release
                        // check uses this point.
                        touchHelpDownPoint[0] = motionEvent.getX() + itemRect.left - listRect.left;
                        touchHelpDownPoint[1] = motionEvent.getY() + itemRect.top - listRect.top;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        actionCancel = true;
                        // Keeps the row for the list listener's release check.
                        touchItemIndex = nItem;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // check if the item is clicked
                        if (s_nCurSelItem != nItem) {
                            clickedItem = nItem;
                            s_nCurSelItem = nItem;

                            // Moves the highlight to this row first, because OnOkClick acts on
                            // s_nCurSelItem.
                            notifyDataSetChanged();
                        }

                        // run OnOkClick on a worker thread
                        new Thread() {
                            @Override
                            public void run() {
                                OnOkClick();
                            }
                        }.start();
                    }
                    return false;
                }
            });

            final QuickScanHolder quickScanHolder = holder;
            // The switch below relies on fall-through: a first press drops into default, and a
            // release drops into the cancel case.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    boolean consumed = true;

                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 同一行在 DBLCLICK_TIME 内再次按下视为双击
                            long currentTime = System.currentTimeMillis();
                            // Example: presses on the same row at 1000 ms and 1200 ms are 200
                            // apart, under 300, so the second one is consumed and the timer
                            // cleared.
                            if (onTouchItem == nItem && (currentTime - onTouchTime < DBLCLICK_TIME)) {
                                onTouchTime = 0;
                                break;
                            }
                            // A first press records the row and time, then falls into default and
                            // is reported as not consumed.
                            onTouchItem = nItem;
                            onTouchTime = System.currentTimeMillis();
                        default:
                            consumed = false;
                            break;
                        // On release, OnOkClick runs when this row's OK button is visible and
                        // enabled. On release or cancel, the timer is cleared and the event is
                        // reported as consumed.
                        case MotionEvent.ACTION_UP:
                            if (quickScanHolder.okButton.getVisibility() == View.VISIBLE && quickScanHolder.okButton.isEnabled()) {
                                doubleClick();
                            }
                        case MotionEvent.ACTION_CANCEL:
                            onTouchTime = 0;
                    }
                    return consumed;
                }
            });
            return convertView;
        }

        private void doubleClick() {
            // run OnOkClick on a worker thread
            new Thread() {
                @Override
                public void run() {
                    OnOkClick();
                }
            }.start();
        }

        /**
         * Queues a full list refresh through ScanSelectHandler.
         */
        private void reUpdateView() {
            Message msg = new Message();
            msg.what = ScanSelectDataUpdate.updateDate;
            handler.sendMessage(msg);
        }

        /**
         * Walks staticBtnList in three steps: set custom captions, apply the global lock-out, then
         * set enable states by whether scanning has stopped. Entries that a step does not name
         * keep their earlier state.
         */
        private void setButtonState() {
            if (staticBtnList == null || staticBtnList.size() == 0) {
                return;
            }
            for (int i = 0; i < staticBtnList.size(); i++) {
                BaseButtonInfo button = staticBtnList.get(i);
                int type = button.getID();
                switch (type) {
                    case BUTTON_ID_PAUSE:
                        // A custom pause caption is overwritten just after by the pause or
                        // continue string; a finished scan also forces the pause flag off.
                        if (null != PauseBtnText && !PauseBtnText.equals("")) {
                            button.setCaption(PauseBtnText);
                        }
                        if (s_bScanningFinish) {
                            button.setEnable(false);
                            s_bScanningPause = false;
                        } else {
                            button.setEnable(true);
                        }
                        if (!s_bScanningPause) {
                            button.setCaption(getString(R.string.pause));
                        } else {
                            button.setCaption(getString(R.string.Continue));
                        }
                        break;
                    case BUTTON_ID_OK:
                        if (null != OkBtnText && !OkBtnText.equals("")) {
                            button.setCaption(OkBtnText);
                        }
                        break;
                    case BUTTON_ID_ERASE:
                        if (null != EraseBtnText && !EraseBtnText.equals("")) {
                            button.setCaption(EraseBtnText);
                        }
                        break;
                    case BUTTON_ID_DSP_DTC:
                        if (null != DspDtcBtnText && !DspDtcBtnText.equals("")) {
                            button.setCaption(DspDtcBtnText);
                        }
                        break;
                    case BUTTON_ID_SAVE:
                        if (null != SaveBtnText && !SaveBtnText.equals("")) {
                            button.setCaption(SaveBtnText);
                        }
                        break;
                }

                // Lock-out: a pending action, an erase, or an unconfirmed pause or resume click
                // disables every entry, escape and pause included, and skips the remaining steps.
                if (s_bDoNotReflashButton || s_bErasing || !s_bPauseButtonStatusRealChanged) {
                    button.setEnable(false);
                    continue;
                }

                // Scan stopped, finished or paused: save follows SaveBtnEnable, erase follows
                // ScanSelectJniInterface.isDTCExist, and PDF is enabled.
                if (s_bScanningFinish || s_bScanningPause || !s_bPauseButtonStatusRealChanged) {
                    if (button.getID() == BUTTON_ID_SAVE) {
                        button.setEnable(SaveBtnEnable);
                    } else if (button.getID() == BUTTON_ID_DSP_DTC) {
                        // Display-DTC needs a selected row; in show-all mode any row qualifies,
                        // otherwise the row must be flagged as a DTC.
                        if (clickedItem >= 0 && clickedItem < gridItemList.size() && (!s_bDspAllDTC && gridItemList.get(clickedItem).OKOrNot || s_bDspAllDTC)) {
                            button.setEnable(true);
                        } else {
                            button.setEnable(false);
                        }
                    } else if (button.getID() == BUTTON_ID_ERASE) {
                        button.setEnable(ScanSelectJniInterface.isDTCExist());
                    } else if (button.getID() == BUTTON_ID_OK) {
                        // While paused, OK stays disabled for a row not yet scanned and for the
                        // last row: with s_nCurScanItemIndex 3 and 10 rows, row 2 enables it, rows
                        // 3 and 9 do not. After finishing it is always enabled here.
                        if (s_bScanningPause && (s_nCurScanItemIndex <= clickedItem || clickedItem == getCount() - 1)) {
                            button.setEnable(false);
                        } else {
                            button.setEnable(true);
                        }
                    } else if (button.getID() == BUTTON_ID_PDF_MAKE) {
                        button.setEnable(true);
                    }
                } else {
                    // Scan running: the action buttons are disabled, while pause and escape keep
                    // their state.
                    if (button.getID() == BUTTON_ID_SAVE) {
                        button.setEnable(false);
                    } else if (button.getID() == BUTTON_ID_DSP_DTC) {
                        button.setEnable(false);
                    } else if (button.getID() == BUTTON_ID_ERASE) {
                        button.setEnable(false);
                    } else if (button.getID() == BUTTON_ID_OK) {
                        button.setEnable(false);
                    } else if (button.getID() == BUTTON_ID_PDF_MAKE) {
                        button.setEnable(false);
                    }
                }
            }
        }
    }

    /**
     * Row copy for the adapter; the constructor puts the value in LineNumber, the name in
     * QSContent and the DTC flag in OKOrNot, so isDTC returns OKOrNot.
     */
    class QuickScanGridItem {
        private String LineNumber;
        private String QSContent;
        private boolean OKOrNot;
        private boolean BeenSelected;

        public QuickScanGridItem(String value, String name, boolean selected, boolean isOKOrNot) {
            this.LineNumber = value;
            this.QSContent = name;
            this.OKOrNot = isOKOrNot;
            this.BeenSelected = selected;
        }

        public String getLineNumberText() {
            return LineNumber;
        }

        public String getQSContent() {
            return QSContent;
        }

        public boolean isDTC() {
            return OKOrNot;
        }

        public boolean isSelected() {
            return BeenSelected;
        }
    }

    /**
     * Largest press-to-release distance, in pixels, at which the list listener still treats a
     * cancelled OK press as a click.
     */
    private final int MOVE_MAX_LENTH_CLICK = 150;

    /**
     * Yes sends the escape notification and greys out the bar; No only refreshes the list. A touch
     * outside the dialog does not close it.
     */
    private void showMsgWhenOpr() {
        AlertDialog.Builder menuDialog = new AlertDialog.Builder(this);
        menuDialog.setMessage(getString(R.string.prompt_exit)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int button) {
                OnEscClickToJni();

                if (buttonBarWidget != null) {
                    buttonBarWidget.setButtonEnable(false);
                }
            }
        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int button) {
                updateList();
            }
        });

        AlertDialog alert = menuDialog.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Display-DTC, erase, OK and report notify and then grey out the bar, setting
     * s_bDoNotReflashButton so setButtonState keeps it disabled until the next Show; save leaves
     * the bar as it is. The adapter refresh at the end reruns getView and setButtonState for every
     * case.
     */
    public void onStaticButtonClick(int buttonId) {
        if (buttonId == BUTTON_ID_ESC) {
            if (s_bShowMsgWhenOpr) {
                showMsgWhenOpr();
            } else {
                OnEscClick();
            }
        } else if (buttonId == BUTTON_ID_SAVE) {
            OnSaveClick();
        } else if (buttonId == BUTTON_ID_DSP_DTC) {
            OnDspDtcClick();
            if (buttonBarWidget != null) {
                buttonBarWidget.setButtonEnable(false);
                s_bDoNotReflashButton = true;
            }
        } else if (buttonId == BUTTON_ID_ERASE) {
            OnEraseClick();
            if (buttonBarWidget != null) {
                buttonBarWidget.setButtonEnable(false);
                s_bDoNotReflashButton = true;
            }
        } else if (buttonId == BUTTON_ID_OK) {
            OnOkClick();
            if (buttonBarWidget != null) {
                buttonBarWidget.setButtonEnable(false);
                s_bDoNotReflashButton = true;
            }
        } else if (buttonId == BUTTON_ID_REPORT) {
            OnReportClick();
            if (buttonBarWidget != null) {
                buttonBarWidget.setButtonEnable(false);
                s_bDoNotReflashButton = true;
            }
        } else if (buttonId == BUTTON_ID_PAUSE) {
            // Pause is chosen only when not paused and the last click has been confirmed; while
            // the lock-out is active, another press takes the resume branch.
            if (!s_bScanningPause && s_bPauseButtonStatusRealChanged) {
                if (staticBtnList != null && staticBtnList.size() != 0) {
                    for (int i = 0; i < staticBtnList.size(); i++) {
                        if (staticBtnList.get(i).getID() == ScanSelectActivity.BUTTON_ID_PAUSE) {
                            // The pause entry is disabled while the notification runs and enabled
                            // again afterwards.
                            setDisEnable(staticBtnList.get(i));
                        }
                    }
                }

                OnPauseClick();

                if (staticBtnList != null && staticBtnList.size() != 0) {
                    for (int i = 0; i < staticBtnList.size(); i++) {
                        if (staticBtnList.get(i).getID() == ScanSelectActivity.BUTTON_ID_PAUSE) {
                            setEnable(staticBtnList.get(i));
                        }
                    }
                }

                // OnPauseClick has just cleared s_bPauseButtonStatusRealChanged, so this passes
                // false and disables the PDF entry that SetScanPause had just enabled.
                setPdfButtonState(s_bScanningPause && s_bPauseButtonStatusRealChanged);
            } else {
                if (staticBtnList != null && staticBtnList.size() != 0) {
                    for (int i = 0; i < staticBtnList.size(); i++) {
                        if (staticBtnList.get(i).getID() == ScanSelectActivity.BUTTON_ID_PAUSE) {
                            setDisEnable(staticBtnList.get(i));
                        }
                    }
                }

                OnResumeClick();

                if (staticBtnList != null && staticBtnList.size() != 0) {
                    for (int i = 0; i < staticBtnList.size(); i++) {
                        if (staticBtnList.get(i).getID() == ScanSelectActivity.BUTTON_ID_PAUSE) {
                            setEnable(staticBtnList.get(i));
                        }
                    }
                }

                // Also false right after OnResumeClick, for the same reason.
                setPdfButtonState(s_bScanningPause && s_bPauseButtonStatusRealChanged);
            }
        }
        QuickScanAdapter adapter = (QuickScanAdapter) listView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    public void setPdfButtonState(final boolean enable) {

        // Each PDF entry change is posted through AppUtils.runOnMainThread, so callers can be on
        // any thread; index is copied because the loop variable is not effectively final and
        // cannot be used inside the Runnable.
        for (int i = 0; i < staticBtnList.size(); i++) {
            if (staticBtnList.get(i).getID() == BUTTON_ID_PDF_MAKE) {
                final int index = i;
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        staticBtnList.get(index).setEnable(enable);
                    }
                });
            }
        }
    }

    private void setDisEnable(BaseButtonInfo button) {
        button.setEnable(false);
    }

    private void setEnable(BaseButtonInfo button) {
        button.setEnable(true);
    }

    private void createPdf(boolean save) {

        // Column widths 85, 660 and 275, summing to 1020, become fractional weights for a
        // three-column table.
        int[] tbHeaderArr = {85, 660, 275};
        int[] alignment = {1, 0, 1};
        int length = tbHeaderArr.length;
        int wholeWidth = 0;
        for (int width : tbHeaderArr) {
            wholeWidth += Integer.valueOf(width);
        }

        float[] weight = new float[length];
        float formerWeight = 0;
        // The first two weights are width divided by 1020, about 0.083 and 0.647 before
        // PdfUtil.formatFloat cuts them to two decimals; the last is 1 minus their sum, so the
        // three add up to 1 before its own formatting.
        for (int i = 0; i < length; i++) {
            if (i == length - 1) {
                weight[i] = 1 - formerWeight;
                weight[i] = PdfUtil.formatFloat(weight[i], 2);// 保留两位小数
            } else {
                weight[i] = (float) Integer.valueOf(tbHeaderArr[i]) / wholeWidth;
                weight[i] = PdfUtil.formatFloat(weight[i], 2);// 保留两位小数
                formerWeight += weight[i];
            }
        }

        ArrayList<String> contentList = new ArrayList<String>();
        int number = 0;
        ItemInfo item = null;

        // Each item adds three cells: 1-based row number, name and value; two items give "1",
        // name, value, "2", name, value.
        for (int i = 0, size = s_arrItems.size(); i < size; i++, number++) {
            item = s_arrItems.get(i);
            contentList.add(number + 1 + "");
            contentList.add(item.strName);
            contentList.add(item.strValue);
        }

        PdfUtil.toCreatePdfActivity(titleString, null, weight, contentList, alignment, save, this);
    }

    /**
     * 未在擦除时，恢复后退按钮可点击
     */
    public void setBackButtonState() {
        for (int i = 0; i < staticBtnList.size(); i++) {
            if (staticBtnList.get(i).getID() == BUTTON_ID_ESC && !staticBtnList.get(i).isEnable() && !s_bErasing) {
                staticBtnList.get(i).setEnable(true);
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity. sendMessage calls its
     * handleMessage directly, so those cases run on the sender's thread, while
     * MSG_SET_BUTTON_STATE is queued on it.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ScanSelectJniInterface.MSG_SET_BUTTON_STATE:
                    setBackButtonState();
                    break;
                case ScanSelectJniInterface.MSG_SET_STATIC_BUTTON:
                    // msg.obj must be a DiagUtils.Button_Info and arg1 picks the button; its
                    // values are stored and code 1001 makes ScanSelectHandler rebuild the bar.
                    DiagUtils.Button_Info button_info = (DiagUtils.Button_Info) msg.obj;

                    switch (msg.arg1) {
                        case ScanSelectJniInterface.BTN_PAUSE:
                            PauseBtnEnable = button_info.isEnable();
                            PauseBtnText = button_info.getCaption();
                            PauseBtnVisible = button_info.isVisible();

                            break;
                        case ScanSelectJniInterface.BTN_OK:
                            OkBtnEnable = button_info.isEnable();
                            OkBtnText = button_info.getCaption();
                            OkBtnVisible = button_info.isVisible();

                            break;
                        case ScanSelectJniInterface.BTN_ERASE:
                            EraseBtnEnable = button_info.isEnable();
                            EraseBtnText = button_info.getCaption();
                            EraseBtnVisible = button_info.isVisible();

                            break;
                        case ScanSelectJniInterface.BTN_DSP_DTC:
                            DspDtcBtnEnable = button_info.isEnable();
                            DspDtcBtnText = button_info.getCaption();
                            DspDtcBtnVisible = button_info.isVisible();

                            break;
                        case ScanSelectJniInterface.BTN_SAVE:
                            SaveBtnEnable = button_info.isEnable();
                            SaveBtnText = button_info.getCaption();
                            SaveBtnVisible = button_info.isVisible();

                            break;
                        default:
                            break;
                    }

                    handler.sendEmptyMessage(1001);
                    break;
                case ScanSelectJniInterface.MSG_ADD_BUTTON:
                    Logger.i(TAG, "myhHandler Add Button");
                    handler.sendEmptyMessage(1001);
                    break;
                case ScanSelectJniInterface.MSG_MODIFY_BUTTON:
                    Logger.i(TAG, "myhHandler Modify Button");
                    handler.sendMessage(msg);
                    break;
                case ScanSelectJniInterface.MSG_ADD_ITEM:
                    ScanSelectJniInterface.ItemInfo addItemInfo = (ScanSelectJniInterface.ItemInfo) msg.obj;
                    AddItem(addItemInfo.getName(), addItemInfo.getValue(), addItemInfo.isSelected(), addItemInfo.isDTC());
                    break;
                case ScanSelectJniInterface.MSG_MODIFY_ITEM:
                    ScanSelectJniInterface.ItemInfo modItemInfo = (ScanSelectJniInterface.ItemInfo) msg.obj;
                    // arg1 is the row and arg2 the property: 0 takes the name from obj, any other
                    // value its value. The DTC flag is applied as a second step, and the two
                    // refresh requests merge into one while the first is still pending.
                    ModifyItem(msg.arg1, msg.arg2, (msg.arg2 == 0) ? modItemInfo.getName() : modItemInfo.getValue(), modItemInfo.isSelected());
                    SetItemDTC(msg.arg1, modItemInfo.isDTC());
                    break;
                case ScanSelectJniInterface.MSG_DELETE_ITEM:
                    DelItem(msg.arg1);
                    break;
                case ScanSelectJniInterface.MSG_MODIFY_TITLE:
                    SetTitle((String) msg.obj);
                    break;
                case ScanSelectJniInterface.MSG_SET_PAUSE:
                    SetScanPause(msg.arg1 == 1);
                    break;
                case ScanSelectJniInterface.MSG_SET_FINISH:
                    SetScanFinish();
                    break;
                case ScanSelectJniInterface.MSG_SET_CUR_ITEM:
                    SetScanCurItem(msg.arg1);
                    break;
                case ScanSelectJniInterface.MSG_SET_TOTAL_ITEM:
                    SetScanItemCount(msg.arg1);
                    break;
                case ScanSelectJniInterface.MSG_SHOW:
                    Show(false);
                    break;
                case ScanSelectJniInterface.MSG_INIT:
                    // obj must be a non-null Integer holding the item count; arg1 and arg2 mean
                    // true when equal to 1.
                    Init(null, msg.arg1 == 1, msg.arg2 == 1, (Integer) msg.obj);
                    break;
                case ScanSelectJniInterface.MSG_UNINIT:
                    Uninit();
                    break;
                case ScanSelectJniInterface.MSG_SET_SHOW_MSG_WHEN_OPR:
                    SetShowMsgWhenOpr((msg.arg1 == 1));
                    break;
                case ScanSelectJniInterface.MSG_SET_ERASE:
                    SetErasing(msg.arg1 == 1);
                    break;
            }
        }
    };

    @Override
    public void sendMessage(Message message) {
        // Handles the message at once on the caller's thread instead of queuing it.
        myHandler.handleMessage(message);
        switch (message.what) {
            case ScanSelectJniInterface.MSG_SHOW:
                // 界面显示后恢复后退按钮
                myHandler.sendEmptyMessage(ScanSelectJniInterface.MSG_SET_BUTTON_STATE);
                break;
            default:
                break;
        }
    }

    private void sendFreshProgressMessage() {
        // Does nothing before the handler exists.
        if (handler != null) {
            handler.sendEmptyMessage(ScanSelectDataUpdate.upProgress);
        }
    }

    /**
     * Applies queued updates between Lock and Unlock on the thread that created it in onCreate;
     * after every message it scrolls to clickedItem when a row is selected.
     */
    private class ScanSelectHandler extends Handler {
        WeakReference<ScanSelectActivity> refs;

        public ScanSelectHandler(ScanSelectActivity activity) {
            refs = new WeakReference<ScanSelectActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Lock();
            switch (msg.what) {
                case ScanSelectDataUpdate.upProgress:
                    // Stays 100 when the count is 0 or the scan has finished; otherwise an integer
                    // percent capped at 100, so index 12 of 10 items shows 100 rather than 120.
                    int progress = 100;
                    if (s_nScanItemCount != 0 && !s_bScanningFinish) {
                        progress = Math.min(100, s_nCurScanItemIndex * 100 / s_nScanItemCount);
                    }
                    prgBar.setProgress(progress);
                    progressTextView.setText(progress + "%");
                    break;
                case ScanSelectDataUpdate.updateDate:
                    // The activity is read through the weak reference; once it is gone, no list
                    // refresh happens.
                    if (refs.get() != null) {
                        Logger.d(TAG, "ScanSelectHandler realChanged = " + s_bPauseButtonStatusRealChanged + "             s_bScanningPause = " + s_bScanningPause);
                        refs.get().updateList();
                    }
                    break;
                case 1001:
                    // 重建底部按钮
                    initButtomButton();
                    break;
                case ScanSelectJniInterface.MSG_MODIFY_BUTTON:
                    Logger.i(TAG, "ScanSelectHandler Modify Button");
                    DiagUtils.Button_Info button = (DiagUtils.Button_Info) msg.obj;
                    break;
            }
            Unlock();

            Logger.i(TAG, "ScanSelectHandler clickedItem=" + clickedItem);
            if (clickedItem > -1) {
                listView.setSelection(clickedItem);
            }
        }
    }
}
