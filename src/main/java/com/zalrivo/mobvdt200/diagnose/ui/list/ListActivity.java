/*
 * Shows a diagnostic list screen whose data all comes from the static ListJniInterface methods:
 * title, column width ratios, rows, dynamic buttons, the first-row lock flag and the esc button.
 * init pulls that state and initWidget builds the bottom button bar, an optional header row and
 * the ListView, choosing MultiColListAdapter when there are more than three columns and
 * ListActivityAdapter otherwise. Later updates arrive as message codes through sendMessage, which
 * buffers and de-duplicates them until MSG_SHOW, then posts the batch to myHandler for handleMsg
 * to apply in order. User actions (item clicks, check boxes, quick-entrance images, buttons, esc,
 * back) are forwarded to ListJniInterface, several followed by LockAndSingal. The PDF button
 * flattens every cell's text together with column width fractions for PdfUtil.
 */
package com.zalrivo.mobvdt200.diagnose.ui.list;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ListActivity extends  DiagBaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ListActivityAdapter.CheckBoxListener, ListJavaInterface, DynamicButtonBarWidget.OnButtonClickListener {
    public static final String TAG = ListActivity.class.getSimpleName();
    /**
     * isMultiColMode compares the column count against this, so four or more columns switch to the
     * multi-column adapter.
     */
    private static final int MAX_COL_CHANGE_VIEW = 3;
    private ListView listView;
    private LinearLayout mainWindowLayout;
    private CheckBox checkedBox;
    /**
     * Pixel width of each column, derived from ListJniInterface ratios in initColWidth; its size
     * also decides which adapter type is in use.
     */
    private ArrayList<Integer> colWidths;
    /**
     * Replaced by a fresh list from ListJniInterface on every getItemInfo call.
     */
    private ArrayList<ListJniInterface.ListItemRow> itemInfos;
    private ArrayList<DiagUtils.Button_Info> buttonInfos;
    private LinearLayout layoutBottomButtonContainer;
    /**
     * Dynamic buttons first, then the static esc and PDF entries; this is the list handed to
     * DynamicButtonBarWidget.
     */
    private Vector<BaseButtonInfo> mLeftBtnList = new Vector<>();
    private DynamicButtonBarWidget buttonBarWidget;
    /**
     * Holds the title together with an update flag, so setTitle only touches the toolbar when the
     * text changed.
     */
    private DiagTypeValue<String> mTitle = new DiagTypeValue<String>("");
    private DiagUtils.Button_Info escButton;
    private boolean isNeedUpdateStaticList;//静态列表是否需要更新
    private boolean isNeedUpdateFreeList;//动态列表（按钮）是否需要跟新
    /**
     * Taken from arg1 of the MSG_SHOW message; when it is 1, sendMessage calls LockAndWait after
     * posting the batch.
     */
    private boolean wait;
    /**
     * Message codes collected since the last MSG_SHOW; created lazily on the first sendMessage
     * call.
     */
    private ArrayList<Integer> msgWhat;

    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == ListJniInterface.MSG_SHOW){
                ArrayList<Integer> msgWhat = (ArrayList<Integer>) msg.obj;
                handleMsg(msgWhat);
            }
        }
    };
    /**
     * Set once any row-data code has been buffered in the current batch, so later row-data codes
     * are dropped: they all end in changeData, which reloads every row anyway. Reset when MSG_SHOW
     * flushes the batch.
     */
    private boolean alreadyUpdataItem = false;
    /**
     * Screen width in pixels, read once in onCreate before initColWidth scales the ratios against
     * it.
     */
    private int displayWidth = 0;
    private int saveType = -1;
    /**
     * Whether row 0 is shown as a fixed header above the list; refreshed from ListJniInterface by
     * getFirstState.
     */
    private boolean firstRowLock = false;

    /**
     * 依次处理累积的消息
     */
    private void handleMsg(ArrayList<Integer> msgWhat) {
        // Codes run in the order they were first buffered. MSG_INIT rebuilds data and widgets from
        // scratch, every row-data code maps to the same changeData call, and codes missing from
        // the switch are ignored.
        for(Integer msg : msgWhat) {
            switch (msg) {
                case ListJniInterface.MSG_INIT:
                    init();
                    initWidget();
                    break;

                case ListJniInterface.MSG_MODIFY_TITLE://刷新title
                    getTitleJniData(null);
                    setTitle();
                    break;
                case ListJniInterface.MSG_ADD_BUTTON://跟新 动态按钮
                    addDynamicButton();
                    break;
                case ListJniInterface.MSG_MODIFY_BUTTON:
                    refreshDynamicButton();
                    break;
                case ListJniInterface.MSG_SET_LOCK_FIRST_ROW:
                    resetFirstLock();
                    break;
                case ListJniInterface.MSG_SET_ESC://重置esc
                    updateEscButton();
                    break;
                //数据更新
                case ListJniInterface.MSG_SET_ITEM_HEIGHT:
                case ListJniInterface.MSG_SET_ITEM_CENTER_GRAVITY:
                case ListJniInterface.MSG_ENABLE_ITEM_SELECT:
                case ListJniInterface.MSG_ENABLE_ITEM_QUICK_ENTRANCE:
                case ListJniInterface.MSG_ADD_ITEM:
                case ListJniInterface.MSG_MODIFY_ITEM:
                case ListJniInterface.MSG_DELETE_ITEM:
                case ListJniInterface.MSG_DELETE_ALL_ITEM:
                    changeData();
                    break;
            }
        }
    }
    /**
     * 数据改变
     */
    private void changeData() {
        // Reloads all rows and hands them to whichever adapter is installed, so the ListView
        // redraws from the new list.
        getItemInfo();
        setAdapterdataChange(itemInfos);
        if (!isMultiColMode()) {
            // In single-column mode a locked header is a separate view at index 0 of
            // mainWindowLayout, so it is refreshed by hand from row 0; the adapter does not draw
            // it.
            if (firstRowLock && itemInfos.size() > 0) {
                if (mainWindowLayout.getChildCount() > 1) {
                    View view = mainWindowLayout.getChildAt(0);
                    LinearLayout linearLayout = view.findViewById(R.id.listItemLayout);
                    // Taking the smaller count keeps the loop inside both the column list and the
                    // header's TextViews if they differ. Only the text changes here; height,
                    // gravity and colours keep the values set in setFirstLockRow.
                    int count = Math.min(colWidths.size(), linearLayout.getChildCount());
                    ListJniInterface.ListItemRow item = itemInfos.get(0);
                    for (int j = 0; j < count; j++) {
                        TextView textC = (TextView) linearLayout.getChildAt(j);
                        textC.setText(item.getCell(j).getCellText());
                    }
                }
            }
        }
    }
    /**
     * 重置第一行数据
     */
    private void resetFirstLock() {
        // Keeps the old flag so the header view and the adapter are only touched when the lock
        // state actually flips.
        boolean haslockFirstRow = firstRowLock;
        getFirstState();
        //如果解锁的状态改变
        if(!isMultiColMode()){
            if (haslockFirstRow != firstRowLock) {
                if (firstRowLock) {
                    // A single child is treated as "list only", so the header has to be built.
                    // With more children the header is child 0 and only needs to be shown again.
                    if (mainWindowLayout.getChildCount() == 1) {
                        setFirstLockRow();
                    } else {
                        View v = mainWindowLayout.getChildAt(0);
                        if (v.getVisibility() != View.VISIBLE) {
                            v.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Unlocking hides the header with GONE instead of removing it, so a later lock
                    // can show the same view again without rebuilding it.
                    if (mainWindowLayout.getChildCount() > 1) {
                        View v = mainWindowLayout.getChildAt(0);
                        if (v.getVisibility() != View.GONE) {
                            v.setVisibility(View.GONE);
                        }
                    }
                }
                setAdapterFirstLock();
            }
        }
    }
    private void updateEscButton() {
        // A custom, non-empty caption that differs from the localized default esc text is copied
        // into the static esc entry and pushed to the button bar. Otherwise only its enable and
        // visible state go through setEscButton.
        getEscInfo();
        if(escButton != null){
            if(!TextUtils.isEmpty(escButton.getCaption()) && !escButton.getCaption().equals(getString(R.string.esc))){
                BaseButtonInfo escInfo = findStaticButtonInfoWithId(BUTTON_ID_ESC);
                if(escInfo != null){
                    escInfo.setCaption(escButton.getCaption());
                    escInfo.setEnable(escButton.isEnable());
                    escInfo.setVisisble(escButton.isVisible());
                }
                updateStaticBtnState(escInfo);
            }else {
                setEscButton(escButton.isEnable(), escButton.isVisible());
            }
        }
    }
    /**
     * Linear search of the base-class static button list; returns the first entry with a matching
     * ID, or null when none matches or the list is empty.
     */
    private BaseButtonInfo findStaticButtonInfoWithId(int id) {
        if(staticBtnList != null && !staticBtnList.isEmpty()){
            for(BaseButtonInfo btnInfo : staticBtnList) {
                if(btnInfo.getID() == id){
                    return btnInfo;
                }
            }
        }
        return null;
    }
    /**
     * 更新静态按钮状态
     */
    private void updateStaticBtnState(BaseButtonInfo buttonInfo) {
        // Relies on initBottomButton having placed the DynamicButtonBarWidget as the container's
        // first child; a null button or a missing container is ignored.
        if(buttonInfo != null && layoutBottomButtonContainer != null){
            if(layoutBottomButtonContainer.getChildCount() > 0){
                View view = layoutBottomButtonContainer.getChildAt(0);
                if(view instanceof  DynamicButtonBarWidget){
                    ((DynamicButtonBarWidget) view).updateDynamicButton(buttonInfo.getID(), buttonInfo.getCaption(), buttonInfo.isEnable(), buttonInfo.isVisible());
                }
            }
        }
    }
    private void refreshDynamicButton() {
        // Updates the existing buttons in place only when the new button count matches the bar's
        // dynamic button count; a different count changes nothing here, whereas MSG_ADD_BUTTON
        // rebuilds the bar.
        getDynamicButton();
        if(buttonBarWidget != null){
            ArrayList<Integer> btnIdList = buttonBarWidget.getDynamicBtnIds();
            if(btnIdList != null && buttonInfos != null){
                int listSize = btnIdList.size();
                if(listSize == buttonInfos.size()){
                    if(btnIdList != null && !btnIdList.isEmpty()){
                        for(int i = 0; i < btnIdList.size(); i++){
                            int buttonId = btnIdList.get(i);
                            // The bar's dynamic IDs are used directly as indexes into buttonInfos,
                            // which holds because initBottomButton assigns each dynamic button its
                            // list index as ID.
                            DiagUtils.Button_Info newBtnInfo = buttonInfos.get(buttonId);
                            buttonBarWidget.updateDynamicButton(buttonId, newBtnInfo.getCaption(), newBtnInfo.isEnable(), newBtnInfo.isVisible());
                        }
                    }
                }
            }
        }
    }

    private void addDynamicButton() {
        // Adding buttons rebuilds the whole bar, static esc and PDF entries included.
        getDynamicButton();
        initBottomButton();
    }
    /**
     * 收集消息并去重，收到1011时把累积的消息交给Handler统一处理
     */
    @Override
    public void sendMessage(Message msg) {
        // Example: ADD_ITEM, MODIFY_ITEM, MODIFY_TITLE, MODIFY_TITLE, SHOW. ADD_ITEM is buffered
        // and sets alreadyUpdataItem, MODIFY_ITEM is dropped because of that flag, the first
        // MODIFY_TITLE is buffered, the second is found in the list and dropped. SHOW then posts
        // [ADD_ITEM, MODIFY_TITLE].
        boolean isShow = false;
        if(msg.what == ListJniInterface.MSG_SHOW){
            isShow = true;
        }
        if(msgWhat == null){
            msgWhat = new ArrayList<Integer>();
        }
        if(!isShow){
            boolean containsMsgWhat = false;
            // MSG_SET_ITEM_HEIGHT and MSG_SET_ITEM_CENTER_GRAVITY are not in this group, so they
            // are de-duplicated by their own code and can each add a second changeData call to the
            // batch.
            if(msg.what == ListJniInterface.MSG_ADD_ITEM ||
                    msg.what == ListJniInterface.MSG_MODIFY_ITEM ||
                    msg.what == ListJniInterface.MSG_DELETE_ITEM ||
                        msg.what == ListJniInterface.MSG_DELETE_ALL_ITEM ||
                            msg.what == ListJniInterface.MSG_ENABLE_ITEM_QUICK_ENTRANCE ||
                                msg.what == ListJniInterface.MSG_ENABLE_ITEM_SELECT){
                if (alreadyUpdataItem) {
                    containsMsgWhat = true;
                }
                alreadyUpdataItem = true;
            }else {
                for(int what : msgWhat) {
                    if (what == msg.what){
                        containsMsgWhat = true;
                        break;
                    }
                }
            }
            if (!containsMsgWhat) {
                msgWhat.add(msg.what);
            }
        }else {
            // The batch is copied because msgWhat is cleared at once and refilled by later calls,
            // while the Handler may process this list later.
            ArrayList<Integer> msgWhats = new ArrayList<Integer>();
            msgWhats.addAll(msgWhat);
            msgWhat.clear();
            alreadyUpdataItem = false;
            msg.obj = msgWhats;
            wait = msg.arg1 == 1 ? true : false;
            // The same Message is reposted, so its what is still MSG_SHOW and handleMessage picks
            // it up with the batch in obj.
            myHandler.sendMessage(msg);
            if(wait){
                LockAndWait();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen width must be known before init, because initColWidth scales the ratios
        // against it.
        getDisplayWidth();
        init();
        initWidget();
        // Runs after the widgets exist, passing this activity twice to UiManager.
        UiManager.getInstance().reset(this, this);
        Logger.log(TAG,"onCreate");
    }

    /**
     * 初始化屏幕宽度
     */
    private void getDisplayWidth() {
        displayWidth = AppUtils.getScreenWidth();
    }

    /**
     * 初始化Activity顶部 名字数据
     */
    private void getTitleJniData(String titleStr) {
        // A null argument means the title is fetched from ListJniInterface. It is stored and
        // flagged only when none is stored yet or a different non-null title arrives, so repeated
        // identical titles cause no toolbar update.
        if(titleStr == null){
            titleStr = ListJniInterface.getTitle();
        }
        if(mTitle.isNullValue() ||  titleStr != null && !mTitle.value().equals(titleStr)){
            mTitle.setValue(titleStr);
            mTitle.needUpdate();
        }
    }

    /**
     * 设置标题
     */
    private void setTitle() {
        if(mTitle.isValueNeedUpdate()){
            setToolTitleTvText(mTitle.value());
            mTitle.noNeedUpdate();
        }
    }

    /**
     * 按屏幕宽度分配各列宽度，最后一列取剩余宽度
     */
    private void initColWidth() {
        // Example: ratios [1,1,1] on a 1000 px screen give 333, 333, and 1000 - 666 = 334 for the
        // last column, so integer-division remainders land in the last column and the widths add
        // up to exactly the screen width.
        ArrayList<Integer> colWidth = ListJniInterface.getColWidth();

        if (colWidths != null) {
            colWidths.clear();
        } else {
            colWidths = new ArrayList<Integer>();
        }

        // A null or empty ratio list leaves colWidths empty, which counts as single-column mode.
        if(colWidth != null) {
            int size = colWidth.size();
            if (size > 0) {
                int widthTotal = 0;

                for(int i=0; i<size; ++i) {
                    widthTotal += colWidth.get(i);
                }

                int total = 0;
                for(int i=0; i<size; ++i) {
                    if(i != size - 1) {
                        int width = colWidth.get(i)*displayWidth/widthTotal;
                        total += width;
                        colWidths.add(width);
                    } else {
                        int width = displayWidth - total;
                        colWidths.add(width);
                    }
                }
            }
        }
    }
    private void getItemInfo() {
        itemInfos = ListJniInterface.getItemInfos();
    }
    private void getDynamicButton() {
        buttonInfos = ListJniInterface.getButtonInfos();
    }

    private void getFirstState() {
        firstRowLock = ListJniInterface.isLockFirstRow();
    }
    private void getEscInfo() {
        escButton = ListJniInterface.getEscBtnInfo();
    }
    /**
     * 初始化数据
     */

    private void init() {
        // colWidths is rebuilt here before anything calls isMultiColMode, so the adapter choice in
        // initWidget matches the new column count.
        getTitleJniData(null);
        initColWidth();
        getItemInfo();
        getDynamicButton();
        getFirstState();
        getEscInfo();
    }

    private void initWidget() {
       // Also runs again on MSG_INIT, so every step has to cope with widgets that already exist.
       setTitle();

        initBottomButton();

        if(mainWindowLayout == null) {
            mainWindowLayout = findViewById(R.id.listActivityMainWindow);
        } else {
            // On a re-init the old header (child 0) is removed before setFirstLockRow may insert a
            // new one, so headers never stack up.
            if(mainWindowLayout.getChildCount() > 1) {
                mainWindowLayout.removeViewAt(0);
            }
        }

        // The listeners are applied only the first time the ListView is looked up.
        if(listView == null) {
            listView = findViewById(R.id.list_listView);
            listView.setOnItemClickListener(this);
            listView.setOnScrollListener(this);
        }
        // The multi-column adapter is shown without ListView dividers.
        if(isMultiColMode()) {
            listView.setDivider(null);
        }

        // The header is built before the adapter is installed; both read the freshly fetched
        // itemInfos and colWidths.
        setFirstLockRow();
        setDataToListView();
    }
    private void initBottomButton() {
        // Rebuilds the bar from scratch. Each non-null dynamic entry becomes a BaseButtonInfo
        // whose ID is its index, and the static esc and PDF entries from the base class follow it.
        if(layoutBottomButtonContainer == null) {
            layoutBottomButtonContainer = findViewById(R.id.layout_bottom_button_container);
        }else {
            layoutBottomButtonContainer.removeAllViews();
        }
        if(mLeftBtnList != null){
            if(mLeftBtnList.size() > 0){
                mLeftBtnList.clear();
            }
        }else {
            mLeftBtnList = new Vector<>();
        }
        // buttonInfos and escButton are dereferenced without null checks, so init must have
        // fetched both before this runs.
        int dynamicBtnCount = buttonInfos.size();;
        if(freeBtnList != null){
            freeBtnList.clear();
        }else {
            freeBtnList = new Vector<BaseButtonInfo>();
        }
        for(int i = 0; i < dynamicBtnCount; i++) {
            DiagUtils.Button_Info btn_info = buttonInfos.get(i);
            if(btn_info != null){
                BaseButtonInfo btnInfo = new BaseButtonInfo();
                btnInfo.setID(i);
                btnInfo.setCaption(btn_info.getCaption());
                btnInfo.setEnable(btn_info.isEnable());
                btnInfo.setVisisble(btn_info.isVisible());
                freeBtnList.add(btnInfo);
            }
        }
        if(freeBtnList != null){
            mLeftBtnList.addAll(freeBtnList);
        }
        // Static entries are cleared first so that repeated rebuilds do not add duplicate esc and
        // PDF buttons.
        if(!staticBtnList.isEmpty()){
            staticBtnList.clear();
        }
        //必填 esc键
        addEscBtn(escButton);
        //pdf按钮
        addPdfBtn();
        setEscButton(escButton.isEnable(), escButton.isVisible());
        if(staticBtnList != null){
            mLeftBtnList.addAll(staticBtnList);
        }
        // The bar is only created and attached when at least one button exists; otherwise the
        // container stays empty.
        if(mLeftBtnList != null && !mLeftBtnList.isEmpty()){
            buttonBarWidget =  new DynamicButtonBarWidget(this,mLeftBtnList, null);
            buttonBarWidget.setOnButtonClickListener(this);
            layoutBottomButtonContainer.addView(buttonBarWidget);
            }
    }


    private void setDataToListView() {
        // Installs a new adapter on each call, then restores the scroll position and focus stored
        // in ListJniInterface, so a rebuild keeps the user's place.
        if(listView != null) {
            ListAdapter adapter  = createAdapter();
            listView.setAdapter(adapter);
            listView.setSelector(android.R.color.transparent);
            int focusItem = ListJniInterface.getFocusItem();
            int firstVisibleItem = ListJniInterface.getFirstVisibleItem();
            // A negative first-visible index is clamped to the top, while a negative focus index
            // means no row gets highlighted.
            if(firstVisibleItem < 0) {
                firstVisibleItem = 0;
            }
            listView.setSelection(firstVisibleItem);
            if(focusItem >= 0) {
                setAdapterSelectItemIndex(focusItem);
            }
        }
    }

    private boolean isMultiColMode() {
        // True only for four or more columns; an empty or null colWidths is single-column mode.
        return colWidths != null && colWidths.size() > MAX_COL_CHANGE_VIEW;
    }

    private void setFirstLockRow() {
        // Requires the lock flag, at least one row and single-column mode. The header is built
        // from row 0 as one TextView per column, at that column's pixel width.
        if(firstRowLock && itemInfos.size() != 0 && !isMultiColMode()) {
            View titleView = LayoutInflater.from(this).inflate(R.layout.list_activity_item_view_title, null);
            LinearLayout linearLayout = titleView.findViewById(R.id.listItemLayout);
            int count = colWidths.size();
            ListJniInterface.ListItemRow item = itemInfos.get(0);
            // Cells are only added when row 0 has exactly one cell per column. Otherwise an empty
            // header view is still inserted.
            if(item != null && item.getCellCount() == count) {

                for(int j = 0; j < count; ++j) {
                    int width = colWidths.get(j);
                    TextView textC = new TextView(this);
                    textC.setPadding(AppUtils.dpToPxRounded(10), AppUtils.dpToPxRounded(4), AppUtils.dpToPxRounded(10), AppUtils.dpToPxRounded(4));
                    // The row's own height is treated as dp; zero or less falls back to the
                    // minimum item height dimension.
                    if(item.getHeight() > 0 ){
                        textC.setMinHeight(AppUtils.dpToPxRounded(item.getHeight()));
                    }else {
                        textC.setMinHeight(AppUtils.getDimensionPx(R.dimen.diag_list_item_height_min));
                    }
                    if(item.isCenterGravity()){
                        textC.setGravity(Gravity.CENTER);
                    }else {
                        textC.setGravity(Gravity.CENTER_VERTICAL);
                    }
                    if(item.getCell(j).isUserSetColor()){
                        textC.setTextColor(item.getCell(j).getTextColor());
                    }else {
                        textC.setTextColor(getResources().getColorStateList(R.color.diagnos_car_area_title_text_color));
                    }
                    textC.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSizeById(R.dimen.diag_list_item_text_size));
                    textC.setText(item.getCell(j).getCellText());
                    textC.setBackgroundResource(R.color.diagnos_car_area_title_background_color);

                    linearLayout.addView(textC, new LinearLayout.LayoutParams(width,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }

            // The whole header takes cell 0's custom background colour when it has one, otherwise
            // white.
            titleView.setBackgroundColor(item.getCell(0).isUserSetColor() ? item.getCell(0).getBgColor() : AppUtils.getColorById(R.color.common_white_color));
            LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Inserted at index 0 so it sits above the list; changeData and resetFirstLock both
            // look for the header at that index.
            mainWindowLayout.addView(titleView, 0, pm);
        }
    }

    @Override
    public void OnBtnClick(int buttonId) {
        ListJniInterface.OnBtnClick(buttonId);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.diag_layout_list_activity;
    }



    @Override
    public void OnEscClick() {
        // The esc press is forwarded first, then LockAndSingal is called.
        ListJniInterface.OnEscClick();
        LockAndSingal();
    }


    @Override
    protected void OnBack() {
        // Back acts as esc only when DiagnoseLauncher reports it is stopped, or when the esc
        // button is both enabled and visible; in every other case back does nothing.
        if (DiagnoseLauncher.getInstance().isStopped() || (escButton.isEnable() && escButton.isVisible())) {
            OnEscClick();
        }
    }

    @Override
    public void onLeftDynamicButtonClick(int buttonId) {
        //pdf
        if(buttonId == BUTTON_ID_PDF_MAKE){
            // The PDF button is checked first, before the negative-ID test that routes to the
            // static button handler.
            createPdf(true);
        //静态按钮
        }else if(buttonId < 0){
            onStaticBtnClick(buttonId);
            //自定义按钮
        }else {
            // Custom buttons are forwarded only when AppUtils.isIntervalElapsed(1000L) returns
            // true; otherwise the tap is ignored.
            if(AppUtils.isIntervalElapsed(1000L)){
                OnBtnClick(buttonId);
                LockAndSingal();
            }
        }
    }

    private void onStaticBtnClick(int buttonid) {
        if(buttonid == BUTTON_ID_ESC){
            OnEscClick();
        }
    }

    @Override
    public void onRightDynamicButtonClick(int buttonId) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's row id is used for the highlight and the focus index, while position is
        // what gets reported as the selected item.
        setAdapterSelectItemIndex(id);
        ListJniInterface.setFocusItem((int) id);
        OnItemSelected(position);
    }

    @Override
    public void OnItemSelected(int itemIndex) {
        ListJniInterface.OnItemSelected(itemIndex);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Saves the first visible row once scrolling stops, so setDataToListView can restore it
        // after a rebuild.
        if(scrollState == SCROLL_STATE_IDLE) {
            ListJniInterface.setFirstVisibleItem(listView.getFirstVisiblePosition());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public void onClickImageButton(int position, long id) {
        // Same steps as an item click, plus the quick-entrance callback and LockAndSingal.
        setAdapterSelectItemIndex(id);
        ListJniInterface.setFocusItem((int) id);
        OnItemSelected(position);
        ListJniInterface.OnQuickEntranceClick(position);
        LockAndSingal();
    }

    @Override
    public void onChecked(CheckBox checkBox, boolean isChecked, int position, int itemIndex) {
        // Keeps a single selection across rows by unchecking the previously checked box.
        // Unchecking a box only clears its own state and reports nothing.
        if(isChecked) {
            setAdapterSelectItemIndex(itemIndex);
            ListJniInterface.setFocusItem(itemIndex);
            OnItemSelected(position);
            if (checkedBox != null && checkedBox != checkBox) {
                checkedBox.setChecked(false);
            }
            checkedBox = checkBox;
        }
    }

    /**
     * 生成PDF，如果存在数据的话。
     */
    private void createPdf(boolean save) {
        // Rows are read again from ListJniInterface instead of using itemInfos. Widths are
        // computed from row 0's cell count, and all cell texts are added row by row. With no rows
        // nothing is created, and any exception is only printed.
        try {
            List<ListJniInterface.ListItemRow> rows = ListJniInterface.getItemInfos();
            if (rows != null && rows.size() != 0) {
                ListJniInterface.ListItemRow row = rows.get(0);
                int colCount = row.getCellCount();
                List<Integer> cols = ListJniInterface.getColWidth();
                float[] colsWidth = calcWidth(cols, colCount);
                ArrayList<String> data = new ArrayList<String>();
                int len = rows.size();
                int count;
                int i;
                for(int j = 0; j < len; ++j) {
                    ListJniInterface.ListItemRow rowItem = rows.get(j);
                    count = rowItem.getCellCount();

                    for(i = 0; i < count; ++i) {
                        data.add(rowItem.getCell(i).getCellText());
                    }
                }

                PdfUtil.toCreatePdfActivity(mTitle.value(), null, colsWidth, data, save, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private float[] calcWidth(List<Integer> cols, int count) {
        // Returns each column's share of the page width, rounded up to two decimals; the last
        // share is whatever is left of 1.0. It returns null when there are no ratios and count is
        // zero or less.
        float[] result = null;
        if (cols == null || cols.size() == 0) {
            if (count == 1) {
                result = new float[]{1.0F};
            } else if (count > 1) {
                result = new float[count];
                // Example with count 3: 1/3 rounded up gives 0.34, and the last share is 1 - 2 *
                // 0.34 = 0.32, so the result is [0.34, 0.34, 0.32].
                float col = BigDecimal.ONE.divide(new BigDecimal(count), 2, RoundingMode.UP).floatValue();
                float last = (float)(1.0D - (count - 1) * col);

                for(int i = 0; i < count - 1; ++i) {
                    result[i] = col;
                }

                result[count - 1] = (new BigDecimal(last)).setScale(2, RoundingMode.UP).floatValue();
            }
        } else {
            // When ratios are given, the result has one entry per ratio and the count argument is
            // not used.
            int totalWidth = 0;

            Integer col;
            // The update expression runs after each next(), so the loop adds every ratio into
            // totalWidth.
            for(Iterator iterator = cols.iterator(); iterator.hasNext(); totalWidth = col + totalWidth) {
                col = (Integer)iterator.next();
            }

            int len = cols.size();
            // A total of exactly 1, for example ratios [1], gives a single full-width entry
            // whatever the list length.
            if (totalWidth == 1) {
                result = new float[]{1.0F};
            } else {
                result = new float[len];
                float acc = 0.0F;

                int i;
                for(i = 0; i < len - 1; ++i) {
                    // Example: ratios [1,2,1] give 0.25 and 0.5, with acc = 0.75, so the last
                    // share is 0.25. Ratios [1,1,1] give 0.34, 0.34 and 0.32.
                    float ratio = (float)cols.get(i) / (float)totalWidth;
                    float share = (new BigDecimal(ratio)).setScale(2, RoundingMode.UP).floatValue();
                    result[i] = share;
                    acc += share;
                }

                i = len - 1;
                float lastShare = (float)(1.0D - acc);
                result[i] = (new BigDecimal(lastShare)).setScale(2, RoundingMode.UP).floatValue();
            }
        }

        return result;
    }

    /**
     * 设置 选中
     */
    private void setAdapterSelectItemIndex(long itemIndex) {
        // The cast must match the adapter type that createAdapter chose. This holds because
        // colWidths only changes in init, and every call to init is followed by initWidget
        // installing a new adapter.
        if(isMultiColMode()) {
            ((MultiColListAdapter )listView.getAdapter()).setSelectItemIndex((int)itemIndex);
        } else {
            ((ListActivityAdapter)listView.getAdapter()).setSelectItemIndex((int)itemIndex);
        }
    }
   /**
    *设置是否锁定第一行
    */

    private void setAdapterFirstLock() {
        // Reached only from resetFirstLock's single-column branch, so in practice only the
        // single-column adapter is updated.
        if(isMultiColMode()) {
            ((MultiColListAdapter )listView.getAdapter()).setFirstLock(firstRowLock);
        } else {
            ((ListActivityAdapter)listView.getAdapter()).setFirstLock(firstRowLock);
        }
    }
    /**
     *  //设置数据
     */
    private void setAdapterdataChange(ArrayList<ListJniInterface.ListItemRow> itemInfos) {
        if(isMultiColMode()) {
            ((MultiColListAdapter )listView.getAdapter()).dataChange(itemInfos);
        } else {
            ((ListActivityAdapter)listView.getAdapter()).dataChange(itemInfos);
        }
    }
    /**
     * listView的Adapter
     */
    @NonNull
    private ListAdapter createAdapter() {
        // Only the single-column adapter is given the lock flag. Both adapters report check-box
        // changes back to onChecked.
        BaseAdapter adapter;
        if(isMultiColMode()) {
             adapter = new MultiColListAdapter(this, itemInfos, colWidths);
            ((MultiColListAdapter)adapter).setCheckBoxListener(this);
        } else {
            adapter = new ListActivityAdapter(this, itemInfos, colWidths, firstRowLock);
            ((ListActivityAdapter)adapter).setCheckBoxListener(this);
        }
        return adapter;
    }
}
