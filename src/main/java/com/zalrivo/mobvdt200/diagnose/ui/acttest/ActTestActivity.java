/*
 * Shows a three-column table of rows (name, value, unit) and a bar of buttons, both driven by a
 * native diagnostic session. It reports list scrolls, row picks, button presses and back presses
 * to that session through ActTestJniInterface. Native calls arrive through sendMessage, whose
 * handler edits the shared model (allItems, colWidths, freeBtnList) and queues update ids with
 * myAddMessage; handleUpdate later turns each id into a view refresh such as updateList or init.
 * onCreate rebuilds the whole model from the native state, so a recreated screen shows the same
 * rows, selection and buttons. When the first row is locked it is drawn in a fixed header, and the
 * list adapter gets only the rows after it.
 */
package com.zalrivo.mobvdt200.diagnose.ui.acttest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.UnBlockedActivity;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BaseButtonInfo;
import com.zalrivo.mobvdt200.diagnose.ui.bean.DiagTypeValue;
import com.zalrivo.mobvdt200.diagnose.ui.widget.DynamicButtonBarWidget;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.diagnose.utils.PdfUtil;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.jnilibs.IPublicConstant;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.Vector;

/**
 * Model changes from the native side and view refreshes from handleUpdate both go through the
 * inherited Lock/Unlock pair, and button lists are also guarded by synchronized blocks on the list
 * itself.
 */
public class ActTestActivity extends UnBlockedActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ActTestJavaInterface, DynamicButtonBarWidget.OnButtonClickListener {
    public static final String TAG = ActTestActivity.class.getSimpleName();
    /**
     * Bundle keys for the list's scroll offsets, written in onSaveInstanceState and read back in
     * onCreate.
     */
    public static final String SCROLLPOSITIONX = "scrollPositionX";
    public static final String SCROLLPOSITIONY = "scrollPositionY";

    /**
     * Column indices used by MSG_MODIFY_ITEM and ModifyItem; a column number outside 0 to 2 leaves
     * the row unchanged in ModifyItem.
     */
    private final static int NAME = 0;
    private final static int VALUSE = 1;
    private final static int UNIT = 2;
    /**
     * Relative column widths (name, value, unit) used whenever the native side supplies no width
     * array.
     */
    private static final int[] defaultWidths = {50, 25, 25};
    /**
     * Static, so the value is shared by every instance and outlives a recreated screen; onCreate
     * overwrites it with the native selection, and it is used directly as a list position in
     * resetAdapter.
     */
    public static int currentSelected = 0;//已选中
    /**
     * Set when a selection comes from the native side (onCreate or MSG_SET_CUR_SEL_ITEM) and
     * consumed once by the next resetAdapter call, which then clears it.
     */
    private static boolean needSetSelection = false;//是否需要设置选中项

    /**
     * Cached title; getTitleJniData flags it only when the native title changes, and setTitle
     * writes it to the toolbar and clears the flag.
     */
    private DiagTypeValue<String> mTitle = new DiagTypeValue<String>("");

    /**
     * Full row model, including row 0 even when that row is shown in the locked header; compound
     * changes and adapter rebuilds take Lock around it.
     */
    public Vector<ActTestItem> allItems = new Vector<ActTestItem>();
    /*
     * 按钮条容器
     */
    private LinearLayout layoutBottomButtonContainer;
    /**
     * Snapshot of freeBtnList, copied inside a synchronized block so the button bar is built from
     * a stable list.
     */
    private Vector<BaseButtonInfo> currentFreeBtnList = new Vector<BaseButtonInfo>();

    /**
     * Widths in name, value, unit order; every reader indexes entries 0 to 2 once the list is
     * non-empty.
     */
    public ArrayList<Integer> colWidths = new ArrayList<Integer>();

    /**
     * Next button ID handed out by AddButton while freeBtnList is empty; Uninit resets it to 0.
     */
    private int btnId = 0;
    /**
     * Captured when scrolling stops, kept across recreation through the bundle, and replayed with
     * scrollTo in onWindowFocusChanged and resetAdapter.
     */
    private int scrollX = 0;// 记录上次listView的横向偏移量
    private int scrollY = 0;// 记录上次listView的纵向偏移量
    /**
     * lastVisibleIndex is first plus the visible count, so it points one past the last shown row;
     * QueryItemVisible and createPdf use this pair.
     */
    private int firstVisibleIndex = 0;//可见区间
    private int lastVisibleIndex = 0;

    /**
     * Mirrors the native ESC state; it decides whether OnBack forwards the press and how the ESC
     * button is drawn.
     */
    private boolean isEscEnable = true;
    /**
     * While true the adapter holds rows from index 1 on, so list positions are one less than
     * allItems indices.
     */
    private boolean isFirstItemLocked = false;// 是否锁定第一行数据
    /**
     * True means the next MSG_SHOW queues a full INIT; onCreate clears it after running init
     * itself, while Uninit and onDestroy set it again.
     */
    private boolean isFirstCreated = true;
    private boolean isBacked = false;
    /**
     * Set by ShowEnd; while true updateList keeps jumping to the last row, and a fling by the user
     * clears it.
     */
    private boolean isShowEnd = false;

    private LinearLayout firstListItemLayout = null;
    private TextView nameTextView = null;
    private TextView valueTextView = null;
    private TextView unitTextView = null;
    private ListView listView = null;

    private int saveType = -1;
    private boolean startSave = false;
    private final long DELAY_TIME = 1000;
    /**
     * One flag pair per row, filled by savePdf and emptied again in createPdf.
     */
    private ArrayList<boolean[]> update = new ArrayList<boolean[]>();
    private boolean firstSaveData = true;
    private final long MAX_STRING_LENGTH = 200000;
    private StringBuilder cacheSaveData;
    private String saveFileName = null;
    private boolean forceStopSaveData = false;
    private boolean saveSuccess = false;

    private Timer timer;
    private int screenWidth;
    private boolean isNeedUpdateStaticList;
    private boolean isNeedUpdateFreeList;
    /*
     * 按钮条
     */
    private DynamicButtonBarWidget buttonBarWidget;

    /**
     * Reassigned from listView.getAdapter() by several methods, so it follows whatever adapter the
     * list currently holds.
     */
    private ActTestListAdapter adapter = null;

    /**
     * Messages are not posted to this handler: sendMessage calls handleMessage directly, so each
     * case runs on the caller's thread, and view work is deferred by queueing ids with
     * myAddMessage.
     */
    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ActTestJniInterface.MSG_INIT:
                    // obj must be a list with at least three widths; only the first three are
                    // copied.
                    ArrayList<Integer> widths = (ArrayList<Integer>) msg.obj;
                    int[] colWidths = new int[3];
                    for (int i = 0; i < colWidths.length; i++)
                        colWidths[i] = widths.get(i);
                    //初始化
                    Logger.debug(TAG, "myhHandler Init");
                    // arg1 and arg2 carry flags as 1 for true; any other value counts as false.
                    Init(colWidths, 1 == msg.arg1, 1 == msg.arg2);
                    break;
                case ActTestJniInterface.MSG_UNINIT:
                    Logger.debug(TAG, "myhHandler Uninit");
                    Uninit();
                    break;
                case ActTestJniInterface.MSG_SHOW://显示数据列表
                    // A full INIT is queued only for the first show after creation or Uninit;
                    // onCreate already ran init and cleared the flag, so a freshly created screen
                    // skips it.
                    if (isFirstCreated) {
                        myAddMessage(IPublicConstant.INIT);
                        isFirstCreated = false;
                    }
                    Logger.debug(TAG, "myhHandler Show");
                    break;
                case ActTestJniInterface.MSG_MODIFY_TITLE:
                    SetTitle((String) msg.obj);
                    Logger.debug(TAG, "myhHandler Set Title");
                    break;
                case ActTestJniInterface.MSG_ADD_BUTTON:
                    DiagUtils.Button_Info buttonInfo = (DiagUtils.Button_Info) msg.obj;
                    AddButton(buttonInfo.getCaption(), buttonInfo.isEnable(), buttonInfo.isLocked());
                    Logger.debug(TAG, "myhHandler Add Button");
                    break;
                case ActTestJniInterface.MSG_MODIFY_BUTTON:
                    // Only the id is queued here; handleUpdate rereads every native button and
                    // refreshes each one.
                    myAddMessage(ActTestJniInterface.MSG_MODIFY_BUTTON);
                    Logger.debug(TAG, "myhHandler Modify Button");
                    break;
                case ActTestJniInterface.MSG_ADD_ITEM:
                    ActTestJniInterface.ItemInfo itemInfo = (ActTestJniInterface.ItemInfo) msg.obj;
                    AddItem(itemInfo.getName(), itemInfo.getValue(), itemInfo.getUnit(), itemInfo.isTitle());
                    Logger.debug(TAG, "myhHandler Add Item");
                    break;
                case ActTestJniInterface.MSG_MODIFY_ITEM://修改数据列表中的某一项
                    ActTestJniInterface.ItemInfo modifiedItem = (ActTestJniInterface.ItemInfo) msg.obj;
                    // arg1 is the row and arg2 the column; the matching field of ItemInfo is
                    // picked, and any column other than 0 or 1 takes the unit.
                    ModifyItem(msg.arg1, msg.arg2, msg.arg2 == NAME ? modifiedItem.getName() : VALUSE == msg.arg2 ? modifiedItem.getValue() : modifiedItem.getUnit());
                    Logger.debug(TAG, "myhHandler Modify Item");
                    break;
                case ActTestJniInterface.MSG_DELETE_ITEM:
                    DelItem(msg.arg1);
                    Logger.debug(TAG, "myhHandler Del Item");
                    break;
                case ActTestJniInterface.MSG_ENABLE_ESC:
                    EnableEsc(1 == msg.arg1);
                    Logger.debug(TAG, "myhHandler Enable Esc");
                    break;
                case ActTestJniInterface.MSG_SET_LOCK_FIRST_ROW:
                    SetLockFirstItem(1 == msg.arg1);
                    Logger.debug(TAG, "myhHandler SetLockFirstRow");
                    break;
                case ActTestJniInterface.MSG_SHOW_END://数据显示结束
                    ShowEnd();
                    Logger.debug(TAG, "myhHandler Show End");
                    break;
                case ActTestJniInterface.MSG_SET_COL_WIDTH:
                    // colWidths is swapped under Lock because the view refreshes read it while
                    // holding the same lock.
                    Lock();
                    resetColWidth();
                    Unlock();
                    // After the widths are reloaded, -101 is sent, the same id that handleUpdate
                    // maps to init() followed by updateTitle(). The shared handler is null once
                    // this screen is destroyed.
                    if (null != handler)
                        handler.sendEmptyMessage(IPublicConstant.INIT);
                    break;
                case ActTestJniInterface.MSG_SET_CUR_SEL_ITEM:
                    // The jump is applied lazily: the next resetAdapter scrolls to this row if it
                    // sits on or beyond the visible edges.
                    currentSelected = msg.arg1;
                    needSetSelection = true;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void sendMessage(Message msg) {
        Logger.debug(TAG, "sendMessage msg.what=" + msg.what);
        // handleMessage runs first, so for MSG_SHOW the INIT id is queued before Show runs the
        // inherited Update.
        myHandler.handleMessage(msg);
        switch (msg.what) {
            case ActTestJniInterface.MSG_SHOW://显示数据列表
                Show();
                break;
            default:
                break;
        }
    }

    /**
     * Clears all row and button state through Uninit, then loads the column widths: a null array
     * yields 50, 25, 25, and {40, 40, 20} is copied as is.
     */
    public void Init(int[] colWidths, boolean bLockFirstItem, boolean bEnableESC) {
        Lock();
        Uninit();
        if (this.colWidths != null)
            this.colWidths.clear();
        if (null != colWidths) {
            for (int i : colWidths) {
                this.colWidths.add(i);
            }
        } else {
            for (int defaultWidth : defaultWidths) {
                this.colWidths.add(defaultWidth);
            }
        }
        Unlock();
    }

    /**
     * Resets rows, dynamic buttons, scroll and visibility tracking, selection and flags, and
     * leaves the first row locked; colWidths and the views are left alone.
     */
    public void Uninit() {
        if (null != allItems)
            allItems.clear();
        if (null != freeBtnList) {
            synchronized (freeBtnList) {
                freeBtnList.clear();
            }
        }
        scrollX = 0;
        scrollY = 0;
        firstVisibleIndex = 0;
        lastVisibleIndex = 0;
        currentSelected = 0;
        needSetSelection = false;
        btnId = 0;
        isEscEnable = true;
        isFirstCreated = true;
        isBacked = false;
        isShowEnd = false;
        isFirstItemLocked = true;
    }

    /**
     * The inherited Update runs between the DiagUtils start and end hooks for this screen.
     */
    public void Show() {
        DiagUtils.onActivityShowStart();
        Update();
        DiagUtils.onActivityShowEnd(this);
    }

    /**
     * An update is queued only when the lock state actually changes.
     */
    public void SetLockFirstItem(boolean bLock) {
        if (isFirstItemLocked != bLock) {
            isFirstItemLocked = bLock;
            myAddMessage(IPublicConstant.UPDATE_LIST);
        }
    }

    public void ShowEnd() {
        isShowEnd = true;
        myAddMessage(IPublicConstant.SHOW_END);
    }

    /**
     * Rows are dropped while colWidths is empty; each kept row records the three current widths,
     * and the add happens under Lock before a list refresh is queued.
     */
    public void AddItem(String name, String value, String unit, boolean isTitle) {
        if (null != colWidths && colWidths.size() > 0) {
            ActTestItem item = new ActTestItem();
            item.setName(name);
            item.setNameLength(colWidths.get(0));
            item.setValue(value);
            item.setValueLength(colWidths.get(1));
            item.setUnit(unit);
            item.setUnitLength(colWidths.get(2));
            Lock();
            allItems.add(item);
            Unlock();
            myAddMessage(IPublicConstant.UPDATE_LIST);
        }
    }

    /**
     * Rows outside 0 to size-1 are ignored; otherwise the chosen field of the stored row is
     * overwritten in place and a list refresh is queued.
     */
    public void ModifyItem(int nItem, int nSubItem, String value) {
        Logger.debug(TAG, "ModifyItem  rowIndex=" + nItem + " colIndex=" + nSubItem + " valuse=" + value);
        if (null != allItems && allItems.size() > 0 && nItem >= 0 && nItem < allItems.size()) {
            ActTestItem item = allItems.get(nItem);
            switch (nSubItem) {
                case NAME:
                    item.setName(value);
                    break;
                case VALUSE:
                    item.setValue(value);
                    break;
                case UNIT:
                    item.setUnit(value);
                    break;
                default:
                    break;
            }
            allItems.set(nItem, item);
            myAddMessage(IPublicConstant.UPDATE_LIST);
        }
    }

    /**
     * An out-of-range index is ignored, so deleting from an empty list does nothing.
     */
    public void DelItem(int nItem) {
        if (nItem < 0 || nItem >= allItems.size())
            return;
        allItems.remove(nItem);
        myAddMessage(IPublicConstant.UPDATE_LIST);
    }

    public void SetTitle(String strTitle) {
        myAddMessage(IPublicConstant.UPDATE_TITLE);
    }

    /**
     * Null captions are ignored. The ID equals the current list size when the list has entries,
     * otherwise the counter is used: starting empty with btnId 0 gives ID 0, then IDs 1 and 2 for
     * the next two, matching each button's position.
     */
    public void AddButton(String strCaption, boolean bEnable, boolean bFixed) {
        if (null == strCaption)
            return;
        BaseButtonInfo button_info = new BaseButtonInfo();
        button_info.setCaption(strCaption);
        button_info.setVisisble(true);
        button_info.setEnable(bEnable);
        button_info.setFixed(bFixed);
        if (null != freeBtnList && !freeBtnList.isEmpty()) {
            btnId = freeBtnList.size();
            button_info.setID(btnId);
        } else {
            button_info.setID(btnId);
            btnId++;
        }
        synchronized (freeBtnList) {
            freeBtnList.add(button_info);
        }
        Logger.debug(TAG, "AddButton " + button_info.toString());
        myAddMessage(IPublicConstant.UPDATE_ADD_BUTTON);
    }

    /**
     * 刷新动态按钮
     *
     * @param index
     * @param enable
     * @param caption
     */
    public void refreshDynamicButton(int index, boolean enable, String caption) {
        // index is checked as a position in freeBtnList and then used as a button ID in the bar;
        // the two match because IDs are assigned from positions in AddButton and onCreate.
        if (freeBtnList != null) {
            synchronized (freeBtnList) {
                if (index >= 0 && index < freeBtnList.size()) {
                    BaseButtonInfo bbiWithBtnID = buttonBarWidget.getBBIWithBtnID(index);
                    bbiWithBtnID.setEnable(enable);
                    bbiWithBtnID.setCaption(caption);
                }
            }
        }
    }

    /**
     * An ESC refresh is queued only when the state changes.
     */
    public void EnableEsc(boolean bEnable) {
        if (isEscEnable != bEnable) {
            isEscEnable = bEnable;
            myAddMessage(IPublicConstant.UPDATE_ESC);
        }
    }

    /**
     * The range check is inclusive at both ends; with 5 visible rows starting at 10,
     * lastVisibleIndex is 15, so index 15 also counts as visible.
     */
    public boolean QueryItemVisible(int index) {
        return index >= firstVisibleIndex && index <= lastVisibleIndex && !isBacked;
    }

    /**
     * Native calls are wrapped so an exception is printed instead of reaching the UI callback that
     * triggered them.
     */
    public void OnVisibleRangeChange(int nFirstItem, int nLastItem) {
        try {
            ActTestJniInterface.OnVisibleRangeChange(nFirstItem, nLastItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void OnItemSelected(int nItem) {
        try {
            ActTestJniInterface.OnItemSelected(nItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void OnEscClick() {
        try {
            ActTestJniInterface.OnEscClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void OnBtnClick(int nBtnID) {
        try {
            // The current selection is reported before the button ID, so the native side has the
            // row before it handles the press.
            OnItemSelected(currentSelected);
            ActTestJniInterface.OnBtnClick(nBtnID);
            Logger.info(TAG, "OnBtnClick  nBtnID=" + nBtnID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            // Every scroll callback pushes the new range to the native side.
            firstVisibleIndex = firstVisibleItem;
            lastVisibleIndex = firstVisibleItem + visibleItemCount;
            OnVisibleRangeChange(firstVisibleIndex, lastVisibleIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A fling means the user took over scrolling, so the list stops pinning itself to the last
        // row.
        if (scrollState == SCROLL_STATE_FLING) {
            if (isShowEnd) {
                isShowEnd = false;
            }
        }
        if (scrollState == SCROLL_STATE_IDLE) {
            // When scrolling stops, the first visible position goes to the native side (read back
            // in onResume) and the pixel offsets are kept for restoring.
            ActTestJniInterface.setCurrentPos(listView.getFirstVisiblePosition());
            // 获取listView的横向和纵向滚动位置
            scrollX = listView.getScrollX();
            scrollY = listView.getScrollY();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Clicks are ignored unless the native side enables them; the adapter is notified so
            // the rows redraw with the new selection.
            if (ActTestJniInterface.getEnableItemClick()) {
                if (listView != null) {
                    adapter = (ActTestListAdapter) listView.getAdapter();
                    if (adapter != null) {
                        currentSelected = position;
                        adapter.notifyDataSetChanged();
                    }
                }
                OnItemSelected(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void OnBack() {
        // Back is forwarded as an ESC click when the launcher reports it has stopped or ESC is
        // enabled; otherwise it is swallowed.
        if (DiagnoseLauncher.getInstance().isStopped() || isEscEnable) {
            OnEscClick();
        }
    }

    /**
     * A null native array yields the 50/25/25 defaults, while an empty array leaves colWidths
     * empty, which makes AddItem drop rows and the header skip its weights.
     */
    private void resetColWidth() {
        if (null != colWidths)
            colWidths.clear();
        int[] colWidth = ActTestJniInterface.getColWidth();
        if (null != colWidth) {
            int length = colWidth.length;
            if (colWidth.length > 0) {
                for (int i = 0; i < length; i++)
                    colWidths.add(colWidth[i]);
            }
        } else {
            for (int defaultWidth : defaultWidths)
                colWidths.add(defaultWidth);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is rebuilt from the native state, because the messages that built it may have
        // arrived before this instance existed.
        isEscEnable = ActTestJniInterface.isEscEnable();
        isFirstItemLocked = ActTestJniInterface.isLockFirstRow();
        if (savedInstanceState != null) {
            scrollX = savedInstanceState.getInt(SCROLLPOSITIONX);
            scrollY = savedInstanceState.getInt(SCROLLPOSITIONY);
        }
        if (null != allItems) {
            allItems.clear();
        } else {
            allItems = new Vector<ActTestItem>();
        }
        // Rows are copied in native order, including the title flag that AddItem does not set.
        for (int i = 0; i < ActTestJniInterface.getItemCount(); i++) {
            ActTestItem item = new ActTestItem();
            item.setName(ActTestJniInterface.getItemInfo(i).getName());
            item.setValue(ActTestJniInterface.getItemInfo(i).getValue());
            item.setUnit(ActTestJniInterface.getItemInfo(i).getUnit());
            item.setTitle(ActTestJniInterface.getItemInfo(i).isTitle());
            allItems.add(item);
        }
        currentSelected = ActTestJniInterface.getCurSelItem();
        needSetSelection = true;
        if (null != freeBtnList) {
            synchronized (freeBtnList) {
                freeBtnList.clear();
            }
        } else {
            freeBtnList = new Vector<BaseButtonInfo>();
        }
        synchronized (freeBtnList) {
            // Each button's ID is its position in freeBtnList, the same numbering AddButton
            // produces.
            for (int i = 0; i < ActTestJniInterface.getButtonCount(); i++) {
                BaseButtonInfo button_info = new BaseButtonInfo();
                DiagUtils.Button_Info jniButton = ActTestJniInterface.getButton_Info(i);
                button_info.setCaption(jniButton.getCaption());
                button_info.setVisisble(jniButton.isVisible());
                button_info.setEnable(jniButton.isEnable());
                button_info.setFixed(jniButton.isLocked());
                button_info.setID(freeBtnList.size());
                freeBtnList.add(button_info);
            }
        }
        // Static buttons are rebuilt from scratch: the PDF button first, then ESC, and both follow
        // the dynamic buttons in the bar.
        if (null != staticBtnList) {
            synchronized (staticBtnList) {
                staticBtnList.clear();
            }
        } else {
            staticBtnList = new Vector<BaseButtonInfo>();
        }
        addPdfBtn();
        addEscBtn(null);
        screenWidth = AppUtils.getScreenWidth();
        // Widths must be loaded before init, since initListView hands colWidths to the adapter and
        // initFirstItem uses them as header weights.
        resetColWidth();
        init();
        // Cleared after init so the first MSG_SHOW does not queue a second full INIT.
        isFirstCreated = false;
        UiManager.getInstance().reset(this, this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the offsets captured when scrolling last stopped, for the next onCreate.
        outState.putInt(SCROLLPOSITIONX, scrollX);
        outState.putInt(SCROLLPOSITIONY, scrollY);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // hasFocus就是焦点变化的结果标志
        if (hasFocus) {

            // Offsets are replayed once the window gains focus, after the list has been laid out.
            if (listView != null) {
                listView.scrollTo(scrollX, scrollY);
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Title, buttons, then list; the queued UPDATE_LIST later runs updateList, which also fills
     * the locked header.
     */
    private void init() {
        updateTitle();
        initButtomButton();
        initListView();
        myAddMessage(IPublicConstant.UPDATE_LIST);
    }


    private void getTitleJniData(String title) {
        // A null argument means the title is fetched from the native side.
        if (null == title)
            title = ActTestJniInterface.getTitle();
        if ((mTitle.isNullValue()) || (null != title && !mTitle.value().equals(title))) {
            mTitle.setValue(title);
            mTitle.needUpdate();
        }
    }

    private void setTitle() {
        if (mTitle.isValueNeedUpdate()) {
            setToolTitleTvText(mTitle.value());
            mTitle.noNeedUpdate();
        }
    }

    protected void updateTitle() {
        getTitleJniData(null);
        setTitle();
    }

    /**
     * @Description: 初始化下方按钮
     */
    private void initButtomButton() {
        // Dynamic buttons are copied from freeBtnList under its own lock, then merged with the
        // static buttons below.
        setEscButton(isEscEnable, true);
        if (null != currentFreeBtnList && currentFreeBtnList.size() != 0) {
            currentFreeBtnList.clear();
        }
        synchronized (freeBtnList) {
            for (int i = 0; i < freeBtnList.size(); i++) {
                currentFreeBtnList.add(freeBtnList.get(i));
            }
        }
        if (null != mLeftBtnList && mLeftBtnList.size() > 0) {
            mLeftBtnList.clear();
        }
        // Dynamic buttons come first and static ones after, so the bar order is native buttons,
        // then PDF and ESC.
        if (null != currentFreeBtnList) {
            mLeftBtnList.addAll(currentFreeBtnList);
            mLeftBtnList.addAll(staticBtnList);
        }
        // The container is looked up once; later calls empty it so the new bar replaces the old
        // one instead of stacking.
        if (layoutBottomButtonContainer == null) {
            layoutBottomButtonContainer = findViewById(R.id.layout_bottom_button_container);
        } else {
            layoutBottomButtonContainer.removeAllViews();
        }
        // With no buttons at all no bar is created, and buttonBarWidget keeps its earlier value.
        if (mLeftBtnList != null && !mLeftBtnList.isEmpty()) {
            buttonBarWidget = new DynamicButtonBarWidget(this, mLeftBtnList, null);
            buttonBarWidget.setOnButtonClickListener(this);
            layoutBottomButtonContainer.addView(buttonBarWidget);
        }

    }


    private void initListView() {
        // Nothing is set up until at least one row exists; the list view's listeners are attached
        // only the first time.
        if (null != allItems && allItems.size() > 0) {
            if (listView == null) {
                listView = findViewById(R.id.acttest_other_listview);
                listView.setFocusable(true);
                listView.setFocusableInTouchMode(true);
                listView.setOnItemClickListener(this);
                listView.setOnScrollListener(this);
            }
            if (firstListItemLayout == null) {
                firstListItemLayout = findViewById(R.id.acttest_firstlistitem);
            }
            initFirstItem();
            if (isFirstItemLocked) {
                // 设置显示锁定第一行
                if (firstListItemLayout.getVisibility() != View.VISIBLE)
                    firstListItemLayout.setVisibility(View.VISIBLE);
                // 拆分开始
                Lock();
                Vector<ActTestItem> listItems = new Vector<ActTestItem>();

                // The locked header shows row 0, so the adapter gets rows 1 to count-1; with 5
                // rows the list holds 4.
                for (int i = 1, count = allItems.size(); i < count; i++) {
                    listItems.add(allItems.get(i));
                }
                if (listView.getAdapter() != null) {
                    resetAdapter(listItems);
                } else {
                    adapter = new ActTestListAdapter(colWidths, listItems, this);
                    listView.setAdapter(adapter);
                }
                Unlock();
                // 拆分结束
            } else {
                if (firstListItemLayout.getVisibility() != View.GONE)
                    firstListItemLayout.setVisibility(View.GONE);
                // 拆分开始
                Lock();
                if (listView.getAdapter() != null) {
                    resetAdapter(allItems);
                } else {
                    adapter = new ActTestListAdapter(colWidths, allItems, this);
                    listView.setAdapter(adapter);
                }
                Unlock();
                // 拆分结束
            }
        }
    }

    /**
     * Fills the locked header with row 0 and sizes its three cells using colWidths as layout
     * weights; the header views are looked up again on every call.
     */
    private void initFirstItem() {
        nameTextView = findViewById(R.id.acttest_name);
        valueTextView = findViewById(R.id.acttest_value);
        unitTextView = findViewById(R.id.acttest_unit);
        if (null != colWidths && colWidths.size() > 0) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) nameTextView.getLayoutParams();
            param.weight = colWidths.get(0);
            nameTextView.setLayoutParams(param);
            param = (LinearLayout.LayoutParams) valueTextView.getLayoutParams();
            param.weight = colWidths.get(1);
            valueTextView.setLayoutParams(param);
            param = (LinearLayout.LayoutParams) unitTextView.getLayoutParams();
            param.weight = colWidths.get(2);
            unitTextView.setLayoutParams(param);
        }
        if (allItems.size() > 0) {
            ActTestItem item = allItems.get(0);
            if (null != item) {
                nameTextView.setText(item.getName());
                valueTextView.setText(item.getValue());
                unitTextView.setText(item.getUnit());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != listView) {
            // Restores the position last stored on the native side when scrolling stopped or by
            // updateShowEnd.
            listView.setSelection(ActTestJniInterface.getCurrentPos());
        }
    }

    @Override
    protected void onDestroy() {
        // Marks the next show as needing a full INIT, matching Uninit.
        isFirstCreated = true;
        super.onDestroy();
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.diag_layout_acttest_activity;
    }

    public void updateLockFirst() {
        if (firstListItemLayout == null) {
            firstListItemLayout = findViewById(R.id.acttest_firstlistitem);
        }
        if (isFirstItemLocked) {
            if (firstListItemLayout.getVisibility() != View.VISIBLE) {
                firstListItemLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (firstListItemLayout.getVisibility() != View.GONE) {
                firstListItemLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Jumps to the last row and stores that position natively; when locked the list has count-1
     * rows, so with 5 rows the last list position is 3, that is count-2.
     */
    public void updateShowEnd() {
        if (null != allItems) {
            int count = allItems.size();
            if (count > 0 && listView != null) {
                adapter = (ActTestListAdapter) listView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    if (isFirstItemLocked) {
                        listView.setSelection(count - 2);
                        ActTestJniInterface.setCurrentPos(count - 2);
                    } else {
                        listView.setSelection(count - 1);
                        ActTestJniInterface.setCurrentPos(count - 1);
                    }
                }
            }
        }
    }

    /**
     * Button enable changes and additions both rebuild the whole bar under Lock.
     */
    public void updateButtonEnable() {
        Lock();
        initButtomButton();
        Unlock();
    }

    public void updateAddButton() {
        Lock();
        initButtomButton();
        Unlock();
    }

    private void updateEsc() {
        setEscButton(isEscEnable, true);
    }

    private void updateLockFirstHight() {
        // Header text and weights are refreshed only while rows exist and the first row is locked;
        // the header's visibility is updated in every case.
        if (null != allItems && allItems.size() > 0 && isFirstItemLocked) {
            if (nameTextView == null || valueTextView == null || unitTextView == null) {
                initFirstItem();
            }
            ActTestItem item = allItems.get(0);
            if (null != item) {
                if (nameTextView != null) {
                    nameTextView.setText(item.getName());
                }
                if (valueTextView != null) {
                    valueTextView.setText(item.getValue());
                }
                if (unitTextView != null) {
                    unitTextView.setText(item.getUnit());
                }
                // Layout params are set again only when a weight differs, which avoids a new
                // layout pass on every list refresh.
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) nameTextView.getLayoutParams();
                if (param.weight != colWidths.get(0)) {
                    param.weight = colWidths.get(0);
                    nameTextView.setLayoutParams(param);
                }
                param = (LinearLayout.LayoutParams) valueTextView.getLayoutParams();
                if (param.weight != colWidths.get(1)) {
                    param.weight = colWidths.get(1);
                    valueTextView.setLayoutParams(param);
                }
                param = (LinearLayout.LayoutParams) unitTextView.getLayoutParams();
                if (param.weight != colWidths.get(2)) {
                    param.weight = colWidths.get(2);
                    unitTextView.setLayoutParams(param);
                }
            }
        }
        updateLockFirst();
    }


    /**
     * Rebuilds the adapter data from allItems each time, using a fresh vector of rows 1 onward
     * while locked, then keeps the last row in view while isShowEnd is set.
     */
    private void updateList() {
        if (null != allItems) {
            int count = allItems.size();
            if (count > 0) {
                updateLockFirstHight();
                if (isFirstItemLocked) {
                    Vector<ActTestItem> listItems = new Vector<ActTestItem>();

                    for (int i = 1; i < count; i++) {
                        listItems.add(allItems.get(i));
                    }
                    resetAdapter(listItems);
                } else {
                    resetAdapter(allItems);
                }
                if (isShowEnd && null != listView) {
                    if (isFirstItemLocked) {
                        listView.setSelection(count - 2);
                    } else {
                        listView.setSelection(count - 1);
                    }
                }
            }
        }
    }

    /**
     * Does nothing until initListView has set an adapter; afterwards it swaps the data and either
     * applies a pending selection or restores the saved offsets.
     */
    private void resetAdapter(Vector<ActTestItem> items) {
        if (listView != null) {
            adapter = (ActTestListAdapter) listView.getAdapter();
            if (adapter != null) {
                adapter.setAdapterData(items);
                adapter.notifyDataSetChanged();
                // 处理焦点问题
                if (needSetSelection && (currentSelected <= listView.getFirstVisiblePosition() || currentSelected >= listView.getLastVisiblePosition())) {
                    listView.setSelection(currentSelected);
                } else {
                    listView.scrollTo(scrollX, scrollY);
                }
                needSetSelection = false;
            }
        }
    }

    /**
     * The inherited addMessage queue is only touched while holding Lock.
     */
    private void myAddMessage(int msg_id) {
        Lock();
        addMessage(msg_id);
        Unlock();
    }

    @Override
    protected void handleUpdate(Activity activity, Message msg) {
        // Every refresh runs under Lock, so native-side edits of the model wait until it finishes.
        Lock();
        switch (msg.what) {
            // No break here: after init the UPDATE_TITLE case also runs, and that second
            // updateTitle writes the toolbar only if getTitleJniData flags a change.
            case IPublicConstant.INIT:
                ((ActTestActivity) activity).init();
            case IPublicConstant.UPDATE_TITLE:
                ((ActTestActivity) activity).updateTitle();
                break;
            case IPublicConstant.UPDATE_LIST://重新加载列表数据
                ((ActTestActivity) activity).updateList();
                break;
            case IPublicConstant.UPDATE_ADD_BUTTON:
                ((ActTestActivity) activity).updateAddButton();
                break;
            case IPublicConstant.UPDATE_ESC:
                ((ActTestActivity) activity).updateEsc();
                break;
            case IPublicConstant.SHOW_END:
                ((ActTestActivity) activity).updateShowEnd();
                break;
            case ActTestJniInterface.MSG_MODIFY_BUTTON:
                // Every native button is reread by position, so enable state and caption follow
                // the native side after any MSG_MODIFY_BUTTON.
                int btnCount = ActTestJniInterface.getButtonCount();
                for (int i = 0; i < btnCount; i++) {
                    DiagUtils.Button_Info buttonInfo = ActTestJniInterface.getButton_Info(i);
                    refreshDynamicButton(i, buttonInfo.isEnable(), buttonInfo.getCaption());
                }
                break;
            default:
                break;
        }
        Unlock();
    }

    @Override
    public void onLeftDynamicButtonClick(int buttonId) {
        // The PDF ID is tested first, before the sign test below; negative IDs are the static
        // buttons, and the others are native button IDs starting at 0.
        if (buttonId == BUTTON_ID_PDF_MAKE) {
            savePdf();
        } else {
            if (buttonId < 0) {//执行静态按钮事件
                onStaticButtonClick(buttonId);
            } else {//执行普通事件
                OnBtnClick(buttonId);
            }
        }
    }

    @Override
    public void onRightDynamicButtonClick(int buttonId) {

    }

    /**
     * 执行静态按钮事件
     *
     * @param buttonId
     */
    private void onStaticButtonClick(int buttonId) {
        // Only ESC is handled; any other static ID does nothing.
        switch (buttonId) {
            case BUTTON_ID_ESC: {//ESC
                OnEscClick();
            }
            break;
        }
    }

    private void savePdf() {
        // One flag pair is made per row and the reported visible range is widened to every row,
        // from 0 to count-1, before the PDF data is built.
        startSave = true;
        int count = allItems.size();
        if (update.size() > 0)
            update.clear();
        for (int i = 0; i < count; i++) {
            update.add(new boolean[]{false, false});
        }
        OnVisibleRangeChange(0, count - 1);
        operateData();
    }


    /**
     * 操作pdf
     */
    private void operateData() {
        // Resets the save state and builds the PDF data straight away with save set to true.
        startSave = false;
        saveType = -1;
        createPdf(true);
    }

    /**
     * 生成pdf
     */
    private void createPdf(boolean save) {
        try {

            Lock();
            // Rows and widths are copied under Lock so the PDF works from a consistent copy while
            // native updates continue.
            Vector<ActTestItem> itemsSnapshot = new Vector<ActTestItem>(allItems);
            ArrayList<Integer> colWidths = new ArrayList<Integer>(this.colWidths);
            Unlock();
            update.clear();
            // 对列表数据进行多列处理，重新填充到newlist中
            int col = colWidths.size();// 列数
            // 计算各个列宽由int类型分比例化成float
            int totalWidth = 0;
            for (Integer w : colWidths) {
                totalWidth += w;
            }
            float[] width = new float[col];
            float widthSum = 0;
            // Each column but the last gets its share of the total; with 50/25/25 the total is 100
            // and the raw shares are 0.5 and 0.25 before formatting.
            for (int i = 0; i < col; i++) {
                if (i != col - 1) {
                    width[i] = PdfUtil.formatFloat((float) colWidths.get(i) / (float) totalWidth, 2);
                    widthSum += width[i];
                } else {
                    // The last column takes 1 minus the formatted shares of the others, so the
                    // shares always add up to 1.
                    width[i] = PdfUtil.formatFloat(1 - widthSum, 2);
                }
            }
            ArrayList<String> newlist = new ArrayList<String>();
            // Cells are flattened row by row as name, value, unit, three strings per row.
            for (ActTestItem item : itemsSnapshot) {
                newlist.add(item.getName());
                newlist.add(item.getValue());
                newlist.add(item.getUnit());
            }
            saveType = -1;
            startSave = false;
            // The native side gets back the on-screen range, undoing the full range that savePdf
            // reported.
            OnVisibleRangeChange(firstVisibleIndex, lastVisibleIndex);
            Message message = pdfHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putFloatArray("width", width);
            bundle.putStringArrayList("colDatas", newlist);
            bundle.putBoolean("save", save);
            message.setData(bundle);
            // The bundle is handed to pdfHandler, which opens the PDF screen from its own message
            // loop.
            pdfHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler pdfHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reads the width, colDatas and save keys that createPdf put in the bundle and passes
            // them on together with the cached title.
            Bundle bundle = msg.getData();
            PdfUtil.toCreatePdfActivity(mTitle.value(), null, bundle.getFloatArray("width"), bundle.getStringArrayList("colDatas"), bundle.getBoolean("save"), ActTestActivity.this);

        }

    };


}
