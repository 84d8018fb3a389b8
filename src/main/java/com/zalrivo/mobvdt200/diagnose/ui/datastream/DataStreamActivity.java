/*
 * Shows a live list of diagnostic data stream items whose values come from the native layer
 * through DataStreamJniInterface. onCreate reads the title, takes the shared DataStreamInfo
 * instance and starts a background thread. For a new stream, that thread copies the title, items
 * and OK button state from the native side, then posts MSG_UI_INIT. Until that message builds the
 * list and sets mHasStarted, the handler ignores every other message. After that, native updates
 * go through sendMessage into the handler, which applies them to DataStreamInfo, holding the
 * native lock while lockFlag is set. A 1011 message repaints the list.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.UnBlockedActivity;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BaseButtonInfo;
import com.zalrivo.mobvdt200.diagnose.ui.bean.DiagTypeValue;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.adapter.DataStreamRecycleViewAdapter;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.bean.DataStreamItemInfo;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.data.DataStreamInfo;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.data.Util;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.edit.DataStreamEditActivity;
import com.zalrivo.mobvdt200.diagnose.ui.widget.DynamicButtonBarWidget;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.diagnose.utils.PdfUtil;
import com.zalrivo.mobvdt200.diagnose.utils.Unit;
import com.zalrivo.mobvdt200.utils.ComponentUtils;
import com.zalrivo.mobvdt200.utils.AppPreferences;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class DataStreamActivity extends UnBlockedActivity implements DataStreamJavaInterface , DynamicButtonBarWidget.OnButtonClickListener {
    /**
     * Log tag, built from the class's simple name.
     */
    public static final String TAG = DataStreamActivity.class.getSimpleName();
    /**
     * Set by the scroll listener while the list is moving; a 1011 refresh skips rebinding the
     * adapter while this is true, and the next refresh after the list goes idle catches up.
     */
    private boolean isScrolling;
    private boolean isNeedUpdateFreeList;
    private boolean isNeedUpdateStaticList;
    /**
     * Button ids are negative because onLeftDynamicButtonClick only forwards negative ids to
     * onStaticBtnClick.
     */
    private static final int BUTTON_ID_LAST_CHANNEL = -101; // 左
    private static final int BUTTON_ID_NEXT_CHANNEL = -102; // 右

    private static final int MSG_UI_INIT = 10000;
    private static final int MSG_POST_REFLASH_LIST = 10001;
    private static final int MSG_POST_REFLASH_LIST_ITEM = 10002;
    /**
     * Static, so it is shared by every instance; onCreate resets it to true each time a screen is
     * created.
     */
    public static boolean isDefaultValue = true;
    private static boolean isEscEnable = true;
    /** 动态脚部按钮控件容器 */
    private DynamicButtonBarWidget buttonBarWidget;
    /**
     * Holds the title together with an update-pending flag: getTitleJniData sets the flag when the
     * text changes, and setTitle clears it once the toolbar shows the text.
     */
    private DiagTypeValue<String> mTitle = new DiagTypeValue<String>("");
    private int screenWidth = AppUtils.getScreenWidth();
    /**
     * Both flags come from DataStreamJniInterface.isVW() in onCreate; initBottomButtonInfo reads
     * them, so they must be set before the buttons are built.
     */
    private boolean m_bNeedNextChann = false;
    private boolean m_bNeedLastChann = false;
    private boolean m_bOKButtonEnabled = false;
    private String m_strOKButtonText = "";
    private DataStreamInfo dataStreamInfo;
    /**
     * Adapter positions of the first and last visible rows, refreshed on every scroll;
     * isItemVisible scans this range.
     */
    private int lastVisableItemIndex = 0;
    private int firstVisibleItemIndex = 0;
    /**
     * Set by message 1001 after DataStreamInfo is re-initialised, so the next 1011 rebuilds the
     * list once through init() before repainting.
     */
    private boolean mIsNeedInit = false;
    /**
     * Guards against showing the guide popup twice within one activity instance.
     */
    private boolean hasShowTips = false;
    /**
     * False until postInit runs; handleMessage uses it to choose between waiting for MSG_UI_INIT
     * and applying live updates.
     */
    private boolean mHasStarted;

    /**
     * Runs off the UI thread so native reads don't block startup. A Thread can be started only
     * once; each activity instance owns one and starts it in onCreate.
     */
    private Thread initThread = new Thread(){
        @Override
        public void run() {
            // Only a new stream is loaded from native here. Otherwise the shared DataStreamInfo
            // keeps the items it already holds, and setScrollPos later restores the saved scroll
            // position.
            if (DataStreamJniInterface.isNewDataStrean()) {
                dataStreamInfo.SetTitle(DataStreamJniInterface.getTitle());
                dataStreamInfo.Init(null, DataStreamJniInterface.isVW());

                // getItemCount() is called again on each pass, and index i is both the native item
                // index and the index in DataStreamInfo.
                for(int i = 0;i<DataStreamJniInterface.getItemCount();i++)
                {
                    DataStreamJniInterface.ItemInfo item = DataStreamJniInterface.getItemInfo(i);

                    dataStreamInfo.AddItem(item.getName(), item.isDigit()
                            , item.getEnValue(), item.getMeValue(),item.getUsValue(), item.getEnUnit(), item.getMeUnit(), item.getUsUnit()
                            , item.getEnRef(), item.getMeRef(),item.getUsRef(), item.getPrecision(), Util.TEXT);
                    // SetItemInfoEx addresses the item by the same index i, so it must follow the
                    // AddItem call that created that item.
                    dataStreamInfo.SetItemInfoEx(i, item.getEnValue(), item.getMeValue(),item.getUsValue(), item.isDigit(), item.getEnMin(), item.getMeMin(), item.getUsMin()
                            , item.getEnMax(), item.getMeMax(), item.getUsMax(), item.getBase(), item.needHelp(), null);
                }
                dataStreamInfo.SetOkBtnText(DataStreamJniInterface.getOKButtonText());
                dataStreamInfo.EnableOkBtn(DataStreamJniInterface.isOKButtonEnabled());

            }
            // Posted whether or not a new stream was loaded, so the UI is always initialised once
            // the thread ends.
            myHandler.sendEmptyMessage(MSG_UI_INIT);
        }
    };
    /**
     * Besides tracking isScrolling, it stores the first visible position and its pixel top in
     * static DataStreamInfo fields, so a later screen for the same stream can reopen at the same
     * place.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                isScrolling = false;
            } else {
                isScrolling = true;
            }
            if(contentItemList == null || contentItemList.isEmpty()) return;
            View view = recyclerView.getChildAt(0);
            // The top of the first attached child is usually zero or negative when a row is partly
            // scrolled off. Example: if row 5 is first and its top is -20, setScrollPos later
            // calls scrollToPositionWithOffset(5, -20).
            DataStreamInfo.DATASTREAM_SCROLL_TOP = view == null ? 0 : view.getTop();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Both methods return RecyclerView.NO_POSITION (-1) when nothing is laid out, which
            // isItemVisible checks for.
            firstVisibleItemIndex = linearLayoutManager.findFirstVisibleItemPosition();
            lastVisableItemIndex = linearLayoutManager.findLastVisibleItemPosition();
            DataStreamInfo.DATASTREAM_SCROLL_POS = firstVisibleItemIndex;
        }
    };
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.diag_layout_datastream_activity;
    }

    /**
     * Sets up the list, its divider and scroll listener, the busy and no-data views, the edit link
     * and the bottom button bar.
     */
    @Override
    protected void initViewAndEvents() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_datastream);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // The themed getDrawable(int, Theme) overload only exists from API 21, so older devices
        // use the one-argument form.
        if(Build.VERSION.SDK_INT < 21){
            divider.setDrawable(getResources().getDrawable(R.drawable.divider_bg));
        } else {
            divider.setDrawable(getResources().getDrawable(R.drawable.divider_bg, getTheme()));
        }
        recyclerView.addItemDecoration(divider);
        recyclerView.addOnScrollListener(onScrollListener);


        /***************底部按钮*****************/
        dataBusyWait = findViewById(R.id.datastream_waiting_layout);
        tv_prob_tip = (TextView) findViewById(R.id.tv_prob_tip);
        // When the container is already known, its old children are removed so buttons are not
        // added twice.
        if (layoutBottomButtonContainer == null) {
            layoutBottomButtonContainer = (LinearLayout) findViewById(R.id.layout_bottom_button_container);
        } else {
            layoutBottomButtonContainer.removeAllViews();
        }
        tv_right_edit = findViewById(R.id.tv_right_edit);
        // The edit screen is started for a result; onActivityResult then reloads the checked items
        // with OnDataStreamListConfiged.
        tv_right_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DataStreamActivity.this, DataStreamEditActivity.class);
                startActivityForResult(intent, DataStreamEditActivity.REQUEST_CODE_DATA_STREAM_EDIT);
            }
        });
        // staticBtnList has to be filled before setBottomButtonBar merges it into the bar.
        initBottomButtonInfo();
        setBottomButtonBar();
    }

    private View tv_right_edit;
    private TextView tv_prob_tip;
    private View dataBusyWait;
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        // Gets one token for each message posted from a thread other than the view thread.
        // LinkedBlockingDeque is unbounded by default, so put does not wait for space.
        private final BlockingQueue<Object> blockingQueue = new LinkedBlockingDeque<Object>();
        // Thread id captured at construction; sendMessageAtTime compares against it to tell
        // UI-thread posts from background ones.
        private final long threadIDOfView = Thread.currentThread().getId();

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            //如果是其它线程操作，而不是UI线程操作，则控制JNI接口调用的频率
            try {
                // Posts from the UI thread add no token, so only background messages are counted.
                if(threadIDOfView != Thread.currentThread().getId()){
                    blockingQueue.put(new Object());
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
        // Removes one token after an update is handled.
        private void takeElemFromBlockQueue(){
            try {
                // Checking isEmpty first means take() never waits on an empty queue.
                if (!blockingQueue.isEmpty()){
                    blockingQueue.take();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void handleMessage(Message msg) {
            // Before start-up only MSG_UI_INIT is acted on; any other message that arrives first
            // is dropped.
            if (!mHasStarted) {
                if (msg.what == MSG_UI_INIT) {
                    postInit();
                    // The guide popup needs a built list and is skipped once the user has
                    // dismissed it with the done button, which sets the preference.
                    if (!hasShowTips && contentItemList != null
                            && !AppPreferences.getPromptDiagnoseLiveData()) {
                        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                initTipViews();
                            }
                        };
                        // The listener is kept in the list's tag so an older one can be removed
                        // before a new one is added; initTipViews reads the same tag to remove
                        // itself after its first call.
                        ViewTreeObserver.OnGlobalLayoutListener preOnGlobalLayoutListener = (ViewTreeObserver.OnGlobalLayoutListener)recyclerView.getTag();
                        if (preOnGlobalLayoutListener != null) {
                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(preOnGlobalLayoutListener);
                        }
                        recyclerView.setTag(onGlobalLayoutListener);
                        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                    }
                }
            } else {
                // While lockFlag is set, each update is applied with the native lock held, and it
                // is released after the switch. Esc, back and help clear the flag before calling
                // native, so updates handled after that are applied without locking.
                if(lockFlag){
                    DataStreamJniInterface.lock();
                }
                /** 需要的消息 */
                switch (msg.what) {
                    // arg1 == 1 is passed to Init as its second argument; the list itself is
                    // rebuilt later by the next 1011.
                    case 1001: {
                            mIsNeedInit = true;
                            dataStreamInfo.Init(null, (1 == msg.arg1));
                            takeElemFromBlockQueue();
                    }
                    break;
                    case 1002: {
                        dataStreamInfo.Uninit();
                        takeElemFromBlockQueue();
                    }
                    break;
                    case 1003: {
                        updateTitle();
                        takeElemFromBlockQueue();
                    }
                    break;
                    // The item is appended and the list is rebuilt at once, unlike value updates,
                    // which wait for 1011.
                    case 1007: {
                        DataStreamJniInterface.ItemInfo item = (DataStreamJniInterface.ItemInfo) msg.obj;
                        if (item != null) {
                            dataStreamInfo.AddItem(item.getName(), item.isDigit()
                                    , item.getEnValue(), item.getMeValue(),item.getUsValue(), item.getEnUnit(), item.getMeUnit(), item.getUsUnit()
                                    , item.getEnRef(), item.getMeRef(),item.getUsRef(), item.getPrecision(), Util.TEXT);
                            initDSList();
                            if (recycleAdapter != null)
                                recycleAdapter.notifyDataSetChanged();
                            takeElemFromBlockQueue();
                        }
                    }
                    break;
                    // arg1 is the item index; only the En and Me units are taken from the payload.
                    case DataStreamJniInterface.MSG_SET_UNIT: {
                        DataStreamJniInterface.ItemInfo item = (DataStreamJniInterface.ItemInfo) msg.obj;
                        if (item != null) {
                            dataStreamInfo.SetUnit(msg.arg1, item.getEnUnit(), item.getMeUnit());
                            takeElemFromBlockQueue();
                        }
                    }
                    break;
                    // The new value is stored in DataStreamInfo only; the screen shows it at the
                    // next 1011 refresh.
                    case DataStreamJniInterface.MSG_SET_VALUE: {
                        DataStreamJniInterface.ItemInfo item = (DataStreamJniInterface.ItemInfo) msg.obj;
                        if (item != null) {
                            dataStreamInfo.SetValue(msg.arg1, item.getEnValue(), item.getMeValue(), item.getUnitType(), item.getPrecision());
                            Logger.debug(TAG, " nItem:" + msg.arg1 + " strEnValue:" + item.getEnValue() + " strMeValue:" + item.getMeValue() + " unitType:" + item.getUnitType() + " precision:" + item.getPrecision());
                            takeElemFromBlockQueue();
                        }
                    }
                    break;
                    case DataStreamJniInterface.MSG_SET_ITEM_INFO: {
                        DataStreamJniInterface.ItemInfo item = (DataStreamJniInterface.ItemInfo) msg.obj;
                        if (item != null) {
                            dataStreamInfo.SetItemInfoEx(msg.arg1, item.getEnValue(), item.getMeValue(),item.getUsValue(), item.isDigit(), item.getEnMin(), item.getMeMin(), item.getUsMin()
                                    , item.getEnMax(), item.getMeMax(), item.getUsMax(), item.getBase(), item.needHelp(), "");
                            takeElemFromBlockQueue();
                        }
                    }
                    break;
                    // The payload text becomes the OK caption, and arg1 == 1 enables the button.
                    case DataStreamJniInterface.MSG_SET_OK: {
                        dataStreamInfo.SetOkBtnText((String) msg.obj);
                        dataStreamInfo.EnableOkBtn((1 == msg.arg1));
                        takeElemFromBlockQueue();
                    }
                    break;
                    // Repaints the list: first the pending rebuild from 1001, then either a
                    // broadcast or an adapter refresh.
                    case 1011:
                        if (mIsNeedInit) {
                            init();
                            mIsNeedInit = false;
                        }
                        // While DataStreamSettingActivity is in front, this list is hidden, so the
                        // setting screen is told by broadcast to refresh its current value
                        // instead.
                        if (ComponentUtils.isTopActivity(DataStreamActivity.this, DataStreamSettingActivity.class.getName())) {
                            AppUtils.sendBroadcast(new Intent("update_current_value_broadcastreceiver_action"));
                        } else {
                            // Rebinding during a scroll is skipped; the next 1011 after the list
                            // is idle repaints it.
                            if (!isScrolling && recycleAdapter != null) {
                                recycleAdapter.notifyDataSetChanged();
                            }
                        }
                        takeElemFromBlockQueue();
                        break;

                    // Only logs the requested Esc state. This case and the default case leave the
                    // token queue untouched.
                    case 1012:
                        final boolean bEnableEsc = (1 == msg.arg1);
                        Logger.debug(TAG,"myHandler EnableEsc escEnable=" + bEnableEsc);
                        break;
                    default:
                        break;
                }
                // Checks the same flag as the lock above, and releases the lock it took there.
                if(lockFlag){
                    DataStreamJniInterface.unlock();
                }
            }
        }
    };
    /**
     * True by default and set again in onCreate and onResume; cleared before Esc, back and help
     * calls.
     */
    private boolean lockFlag = true;
    /**
     * A null argument means fetch the title from native. The value is stored and marked pending
     * when none is set yet or the text differs. Example: current "A" and new "A" changes nothing;
     * new "B" stores "B" and marks it for setTitle.
     */
    private void getTitleJniData(String title) {
        if (title == null) {
            title = DataStreamJniInterface.getTitle();
        }
        // When the fetched title is null and a title is already held, the test fails and the old
        // title stays.
        if (mTitle.isNullValue() || (title != null && !mTitle.value().equals(title))) {
            mTitle.setValue(title);
            mTitle.needUpdate();
        }
    }

    /**
     * Writes to the toolbar only when a change is pending, so repeated updateTitle calls with the
     * same text do no UI work.
     */
    private void setTitle() {
        if (mTitle.isValueNeedUpdate()) {
            setToolTitleTvText(mTitle.value());
            mTitle.noNeedUpdate();
        }
    }

    /**
     * 更新标题
     */
    public void updateTitle() {
        getTitleJniData(null);
        setTitle();
    }

    /**
     * Posts the message to the handler, which applies it later on the UI thread.
     */
    @Override
    public void sendMessage(Message msg) {
        int what = msg.what;
        myHandler.sendMessage(msg);
        // For 1011, Show also runs at once on the calling thread, before the handler has processed
        // the posted message.
        switch (what) {
            case 1011:
                Show(false);
                break;
            default:
                break;
        }
    }

    /**
     * Runs Update between DiagUtils.onActivityShowStart and onActivityShowEnd(this).
     */
    public void Show(boolean bSound) {
        DiagUtils.onActivityShowStart();
        Update();
        DiagUtils.onActivityShowEnd(this);
    }

    /**
     * Order matters: the static default flag and the channel flags are set before super.onCreate,
     * and dataStreamInfo is assigned before initThread starts, because the thread writes into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isDefaultValue = true;
        // Both channel buttons are shown only when isVW() is true.
        m_bNeedNextChann = m_bNeedLastChann = DataStreamJniInterface.isVW();
        super.onCreate(savedInstanceState);
        lockFlag = true;
        updateTitle();
        // The same shared instance is used by this screen, the scroll listener's saved position
        // and any later screen.
        dataStreamInfo = DataStreamInfo.getInstance();
        initThread.start();
    }

    /**
     * Runs once, on the UI thread, when MSG_UI_INIT arrives after the init thread has filled
     * DataStreamInfo.
     */
    private void postInit() {
        Logger.error("TAG", "postInit");
        init();
        // From here DataStreamInfo calls back into this screen, for example through sendMessage
        // and isItemVisible.
        dataStreamInfo.setDataStreamJavaInterface(this);
        dataBusyWait.setVisibility(View.GONE);
        // From now on, handleMessage applies live updates instead of waiting for start-up.
        mHasStarted = true;
        UiManager.getInstance().reset(this , this);
    }

    /**
     * 创建完成后的初始化
     */
    private void init() {
        // Caches the OK button state, rebuilds the visible list and restores the saved scroll
        // position; it is called from postInit and from the first 1011 after a 1001.
        Logger.error("TAG", "init");
        m_bOKButtonEnabled = dataStreamInfo.isOKButtonEnabled();
        m_strOKButtonText = dataStreamInfo.getOKButtonText();
        initDSList();
        setScrollPos();
    }

    /**
     * Starts from a new empty list each time and fills it with the checked user items.
     */
    private void initDSList() {
        contentItemList = new ArrayList<DataStreamItemInfo>();
        if (contentItemList == null) {
            contentItemList = new ArrayList<DataStreamItemInfo>();
        }
        contentItemList.clear();
        getDisStreamDatas(contentItemList);
        // The adapter is created and attached once; later rebuilds hand the new list to
        // updateData.
        if (recycleAdapter == null) {
            recycleAdapter = new DataStreamRecycleViewAdapter(activity, contentItemList);
            recyclerView.setAdapter(recycleAdapter);
        } else {
            recycleAdapter.updateData(contentItemList);
        }
    }

    /**
     * Only for a stream that was not reloaded from native. The saved position is reset to 0 after
     * use, so it is applied once.
     */
    private void setScrollPos() {
        if (!DataStreamJniInterface.isNewDataStrean() && recyclerView != null) {
            // DATASTREAM_SCROLL_TOP is a pixel offset, usually zero or negative, taken from the
            // first child's top in the scroll listener.
            linearLayoutManager.scrollToPositionWithOffset(DataStreamInfo.DATASTREAM_SCROLL_POS, DataStreamInfo.DATASTREAM_SCROLL_TOP);
            DataStreamInfo.DATASTREAM_SCROLL_POS = 0;
            DataStreamInfo.DATASTREAM_SCROLL_TOP = 0;
        }
    }

    private List<DataStreamItemInfo> contentItemList;
    /**
     * Brings the given list in line with the checked flags of DataStreamInfo's user items, without
     * rebuilding it. A null items list or null user list leaves everything unchanged.
     */
    private void getDisStreamDatas(List<DataStreamItemInfo> items) {
        if (items != null) {
            List<DataStreamItemInfo> lists = dataStreamInfo.getUserItemsInfo();
            if (lists != null) {
                for (DataStreamItemInfo info : lists) {
                    // Newly checked items go to the end. Example: list [A, C] with A and B checked
                    // and C unchecked: A stays, B is appended to give [A, C, B], and C is removed,
                    // leaving [A, B].
                    if (info.isChecked() && !items.contains(info)) {
                        items.add(info);
                    } else if (!info.isChecked() && items.contains(info)) {
                        items.remove(info);
                    }
                }
            }
        }
    }

    private DataStreamRecycleViewAdapter recycleAdapter;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;

    @Override
    protected int getTitleBarLayoutId() {
        return R.layout.diag_tool_bar_layout_datastream;
    }

    /**
     * Builds a table of the given items, flattened row by row into detailNameList, and hands it
     * with column titles and relative widths to PdfUtil. isOpen is passed through.
     */
    private void createPdf(boolean isOpen, List<DataStreamItemInfo> lists) {
        Log.i(TAG, "createPdf begin");
        try {
            // 单位 数值 最小值 最大值
            boolean isEnable = DataStreamJniInterface.isRefColEnable();
            // One width per column: No, Name, Value, Min, Max, Unit. Both arrays add up to 1.0
            // (0.1+0.5+4×0.1 and 0.1+0.6+0.2+0.1).
            float[] ref = new float[] { 0.1f, 0.5f, 0.1f, 0.1f, 0.1f, 0.1f };
            if (!isEnable) {
                ref = new float[] { 0.1f, 0.6f, 0.2f, 0.1f };
            }
            ArrayList<String> detailNameList = new ArrayList<String>();
            // Each row adds 6 cells with the reference columns or 4 without, in the same order as
            // the title list. Otherwise the flat list would fall out of step with the columns.
            int length = lists.size();
            for (int i = 0; i < length; i++) {
                DataStreamItemInfo item = lists.get(i);
                detailNameList.add("" + (i + 1));
                detailNameList.add(item.getName());
                detailNameList.add(item.getValue());
                // Min and Max are formatted by Util.getTextFormat(2, …) only for numeric items;
                // other items get two empty cells, so the row keeps its width.
                if (isEnable) {
                    if (item.isDigit()) {
                        detailNameList.add(Util.getTextFormat(2, item.getMin()));
                        detailNameList.add(Util.getTextFormat(2, item.getMax()));
                    } else {
                        detailNameList.add("");
                        detailNameList.add("");
                    }
                }
                detailNameList.add(item.getUnit());
            }
            ArrayList<String> title = new ArrayList<String>();
            title.add(getString(R.string.NO_));
            title.add(getString(R.string.Name));
            title.add(getString(R.string.Value));
            if (isEnable) {
                title.add(getString(R.string.MIN));
                title.add(getString(R.string.MAX));
            }
            title.add(getString(R.string.datastream_setting_unit));
            PdfUtil.toCreatePdfActivity(dataStreamInfo.getTitle(), title, ref, detailNameList, isOpen, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "createPdf end");
    }

    /**
     * The edit screen's result re-syncs the checked items; the setting screen's result refreshes
     * one row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DataStreamEditActivity.REQUEST_CODE_DATA_STREAM_EDIT:
                OnDataStreamListConfiged();
                break;
            case DataStreamSettingActivity.REQUEST_CODE_DATASTREAM_SETTING:
                // The row position comes from the "intent_extra_key_position" extra and defaults
                // to 0 when it is absent.
                int settedPosition = data.getIntExtra("intent_extra_key_position", 0);
                OnDataStreamItemSetted(settedPosition);
                break;
        }
    }

    /**
     * A negative position leaves the list as it is; otherwise only that row is rebound.
     */
    private void OnDataStreamItemSetted(int settedPosition) {
        if (settedPosition >= 0) {
            recycleAdapter.notifyItemChanged(settedPosition);
        }
    }

    /**
     * Updates contentItemList in place with the new checked flags, repaints, then shows or hides
     * the no-data hint.
     */
    private void OnDataStreamListConfiged() {
        getDisStreamDatas(contentItemList);
        recycleAdapter.notifyDataSetChanged();
        isNeedToShowNoDataTip();
    }

    private void isNeedToShowNoDataTip() {
        tv_prob_tip.setVisibility(View.GONE);
        // 如果自定义列表被选的个数为零，并且自定义列表的总数不为零，则需要显示这个图标
        if (contentItemList.size() == 0) {
            if (DataStreamInfo.getInstance().getUserItemsInfo().size() != 0) {
                tv_prob_tip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The lock flag is reset and the unit from AppConfig is applied on every resume, so a unit
     * changed elsewhere takes effect when the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        lockFlag = true;
        // DataStreamInfo takes the unit through setDsInfoUnit and uses it to present values.
        Unit unit = AppConfig.getUnit();
        dataStreamInfo.setDsInfoUnit(unit);
    }

    /**
     * nItem is an item id, not a list position. Each visible position within the list's bounds is
     * compared by getItemId(). Both indices start at 0 before the first scroll event, so only the
     * first row counts as visible until then.
     */
    @Override
    public boolean isItemVisible(int nItem) {
        // Guards against NO_POSITION (-1), which the layout manager reports when no rows are laid
        // out.
        if (firstVisibleItemIndex >= 0 && lastVisableItemIndex >= 0) {
            for (int i = firstVisibleItemIndex; i <= lastVisableItemIndex; i++) {
                if (i < contentItemList.size()) {
                    if (nItem == contentItemList.get(i).getItemId()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Clears lockFlag before calling native, so updates handled after this are applied without
     * taking the native lock.
     */
    @Override
    public void OnHelpClick(int nItemid) {
        lockFlag = false;
        // Taps are passed on only when AppUtils.isIntervalElapsed(300L) reports the interval has
        // passed, so rapid repeated taps don't each reach the native call.
        if(AppUtils.isIntervalElapsed(300L)){
            DataStreamJniInterface.OnHelpClick(nItemid);
        }
    }

    @Override
    public void OnNextChannelClick() {
        DataStreamJniInterface.OnNextChannelClick();
    }

    @Override
    public void OnLastChannelClick() {
        DataStreamJniInterface.OnLastChannelClick();
    }

    @Override
    public void OnOkClick() {
        DataStreamJniInterface.OnOkClick();
    }

    /**
     * Like help, clears lockFlag before the native call.
     */
    @Override
    public void OnEscClick() {
        lockFlag = false;
        DataStreamJniInterface.OnEscClick();
    }

    @Override
    protected void handleUpdate(Activity activity, Message msg) {
        Lock();
        Unlock();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer data stream screen may already have registered itself; only this one is cleared.
        if (mHasStarted && dataStreamInfo.getDataStreamJavaInterface() == this) {
            dataStreamInfo.setDataStreamJavaInterface(null);
        }
        // Closes any edit or setting screen this one started for a result, so they don't outlive
        // it.
        finishActivity(DataStreamSettingActivity.REQUEST_CODE_DATASTREAM_SETTING);
        finishActivity(DataStreamEditActivity.REQUEST_CODE_DATA_STREAM_EDIT);
    }

    /**
     * The back action is treated as Esc and goes through the same native call.
     */
    @Override
    protected void OnBack() {
        lockFlag = false;
        OnEscClick();
    }


    /**
     * Handles the negative-id buttons: the PDF, built from the current visible list and opened,
     * Esc, and the two channel buttons.
     */
    private void onStaticBtnClick(int btnId) {
        switch (btnId) {
            case BUTTON_ID_PDF_MAKE:
                createPdf(true, contentItemList);
                break;
            case BUTTON_ID_ESC:
                OnEscClick();
                break;
            case BUTTON_ID_LAST_CHANNEL:
                OnLastChannelClick();
                break;
            case BUTTON_ID_NEXT_CHANNEL:
                OnNextChannelClick();
                break;
            default:
                break;
        }
    }

    /**
     * Only negative ids are handled; any other id from the left bar is ignored.
     */
    @Override
    public void onLeftDynamicButtonClick(int buttonId) {
        if (buttonId < 0) {
            // 动态按钮，根据Id回调
            onStaticBtnClick(buttonId);
        }
    }

    @Override
    public void onRightDynamicButtonClick(int buttonId) {

    }

    /**
     * Buttons are appended in this order: PDF, previous channel, next channel, then Esc through
     * addEscBtn. The channel buttons are added only when their flags are set.
     */
    private void initBottomButtonInfo() {
        addPdfBtn();
        if (m_bNeedLastChann) {
            BaseButtonInfo info = new BaseButtonInfo();
            info.setCaption(getResources().getString(R.string.Lst_Chann));
            info.setVisisble(true);
            info.setEnable(true);
            info.setID(BUTTON_ID_LAST_CHANNEL);
            synchronized (staticBtnList) {
                staticBtnList.add(info);
            }
        }
        if (m_bNeedNextChann) {
            BaseButtonInfo info = new BaseButtonInfo();
            info.setCaption(getResources().getString(R.string.Nxt_Chann));
            info.setVisisble(true);
            info.setEnable(true);
            info.setID(BUTTON_ID_NEXT_CHANNEL);
            synchronized (staticBtnList) {
                staticBtnList.add(info);
            }
        }
        // The Esc caption with two true arguments; setEscButton(true, true) then applies the same
        // two settings to Esc.
        final DiagUtils.Button_Info escData = new DiagUtils.Button_Info(getString(R.string.esc), true, true);
        addEscBtn(escData);
        setEscButton(true, true);
    }

    /**
     * Merges free buttons first, then static buttons, into mLeftBtnList and shows them in one
     * DynamicButtonBarWidget.
     */
    private void setBottomButtonBar() {
        // 底部自定义按钮容器
        if (layoutBottomButtonContainer == null) {
            layoutBottomButtonContainer = (LinearLayout) findViewById(R.id.layout_bottom_button_container);
        } else {
            layoutBottomButtonContainer.removeAllViews();
        }

        // The list is emptied before merging, so calling this again doesn't duplicate buttons.
        if (mLeftBtnList != null) {
            if (mLeftBtnList.size() > 0) {
                mLeftBtnList.clear();
            }
        } else {
            mLeftBtnList = new Vector<BaseButtonInfo>();
        }
        // Either source list may be null and is then skipped.
        if (freeBtnList != null) {
            mLeftBtnList.addAll(freeBtnList);
        }
        if (staticBtnList != null) {
            mLeftBtnList.addAll(staticBtnList);
        }
        // No bar is added when none of the buttons is visible, so the container stays empty.
        if (AppUtils.hasVisibleButton(mLeftBtnList)) {
            DynamicButtonBarWidget buttonBar = new DynamicButtonBarWidget(this, mLeftBtnList, null);
            buttonBar.setOnButtonClickListener(this);
            layoutBottomButtonContainer.addView(buttonBar);
        }
    }

    private LinearLayout layoutBottomButtonContainer;

    /**
     * Places a full-screen guide over the edit link and over the setting and help icons of a
     * visible row, using on-screen coordinates. It runs from a layout callback, after those views
     * have their positions.
     */
    private void initTipViews() {
        // Removed at once so the guide runs only on the first layout pass; if no row is found
        // below, it is not retried.
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = (ViewTreeObserver.OnGlobalLayoutListener)recyclerView.getTag();
        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        View rootView = RelativeLayout.inflate(this, R.layout.tip_diag_data_stream, null);
        View tv_edit_tip = rootView.findViewById(R.id.tv_edit_tip);
        final View iv_switch_tap = rootView.findViewById(R.id.iv_switch);
        View tv_help_tip = rootView.findViewById(R.id.iv_help);
        View button_prompt_done = rootView.findViewById(R.id.button_prompt_done);
        int[] arr_edit_tip = new int[2];
        final int[] arr_switch_tap = new int[2];
        int[] arr_help_tip = new int[2];
        tv_right_edit.getLocationOnScreen(arr_edit_tip);
        // measure(0, 0) measures the tip with unspecified limits, giving its natural height before
        // it is attached.
        tv_edit_tip.measure(0, 0);
        // Centres the tip vertically on the edit link. Example: the link at y = 40 with height 48
        // and a tip 24 high gives 40 + (48 − 24) / 2 = 52.
        arr_edit_tip[1] += (tv_right_edit.getHeight() - tv_edit_tip.getMeasuredHeight()) / 2;
        // 取列表中第二个（没有则第一个）可见条目，用来定位提示
        View v = null;
        int i = 1;
        // Tries child 1 and then child 0, so the second row is used when present and the first row
        // otherwise.
        while (i >= 0) {
            v = recyclerView.getChildAt(i);
            if(v != null) {
                break;
            }
            i--;
        }
        if (v != null) {
            // With only one row on screen, the alternate edit arrow and text are shown in place of
            // the default pair.
            if (i == 0) {
                rootView.findViewById(R.id.iv_edit_tap).setVisibility(View.GONE);
                rootView.findViewById(R.id.tv_edit_tip_explain).setVisibility(View.GONE);
                rootView.findViewById(R.id.iv_edit_tap1).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.tv_edit_tip_explain1).setVisibility(View.VISIBLE);
            }
            View iv_switch = v.findViewById(R.id.iv_setting);
            View iv_help = v.findViewById(R.id.iv_help_layout);
            if (iv_switch != null && iv_help != null) {
                iv_switch.getLocationOnScreen(arr_switch_tap);
                iv_help.getLocationOnScreen(arr_help_tip);
                RelativeLayout.LayoutParams edit_layoutParams = (RelativeLayout.LayoutParams)tv_edit_tip.getLayoutParams();
                edit_layoutParams.setMargins(arr_edit_tip[0], arr_edit_tip[1], 0, 0);
                RelativeLayout.LayoutParams switch_layoutParams = (RelativeLayout.LayoutParams)iv_switch_tap.getLayoutParams();
                switch_layoutParams.setMargins(0, arr_switch_tap[1], 0, 0);
                RelativeLayout.LayoutParams help_layoutParams = (RelativeLayout.LayoutParams)tv_help_tip.getLayoutParams();
                help_layoutParams.setMargins(0, arr_help_tip[1], 0, 0);
                // Full-screen and focusable, so it takes touches until dismissed.
                final PopupWindow popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                // Clipping is disabled, so the window may extend past the screen edges.
                popupWindow.setClippingEnabled(false);
                hasShowTips = true;
                popupWindow.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.NO_GRAVITY, 0, 0);
                // Done stores the preference, so the guide is not offered again, then closes the
                // popup.
                button_prompt_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppPreferences.setPromptDiagnoseLiveData(true);
                        popupWindow.dismiss();
                    }
                });
            }
        }
    }
}
