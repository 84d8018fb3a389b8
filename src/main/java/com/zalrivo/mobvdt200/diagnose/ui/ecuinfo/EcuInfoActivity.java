/*
 * Shows a list of name/value rows and a bottom button bar whose contents come from
 * EcuInfoJniInterface. Each piece of screen state sits in a DiagTypeValue holder. A get...JniData
 * step reads the interface and marks the holder only when the value is new or changed. A
 * set...View step then pushes only marked holders into the views and clears their marks, so each
 * get pass must run before its matching set pass. Messages from sendMessage are handled on the
 * handler's thread, and for MSG_SHOW the sender then calls LockAndWait. User actions are forwarded
 * to EcuInfoJniInterface and followed by LockAndSingal. The list scroll position is kept in the
 * static fields ScrollPos and ScrollTop so it can be restored on a later set-up.
 */
package com.zalrivo.mobvdt200.diagnose.ui.ecuinfo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BaseButtonInfo;
import com.zalrivo.mobvdt200.diagnose.ui.bean.DiagTypeValue;
import com.zalrivo.mobvdt200.diagnose.ui.widget.DynamicButtonBarWidget;
import com.zalrivo.mobvdt200.diagnose.utils.PdfUtil;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 文件名: EcuInfoActivity<br/>
 * 功能: 车辆数据界面
 */
public class EcuInfoActivity extends DiagBaseActivity
        implements EcuInfoAdapter.OnAdapterItemClickListener, EcuInfoJavaInterface,
        DynamicButtonBarWidget.OnButtonClickListener {
    public static final String TAG = EcuInfoActivity.class.getSimpleName();
    /**
     * Static button IDs must stay negative, because onLeftDynamicButtonClick only passes negative
     * indexes on to OnStaticBtnClick.
     */
    private static final int BUTTON_ID_EOBD_OK = -101;
    private static final int BUTTON_ID_OK = -102;
    private static final int BUTTON_ID_CLEAR = -103;

    private static final int MSG_SCROLL_FOCUS_ITEM = 10;

    /**
     * Each holder pairs a value with an update mark: the get methods set the mark on change, and
     * the set methods consume it.
     */
    private DiagTypeValue<String> mTitle = new DiagTypeValue<String>("");
    private DiagTypeValue<ArrayList<ItemInfo>> mArrItems = new DiagTypeValue<>();
    private DiagTypeValue<Boolean> mIsEobd = new DiagTypeValue<>();
    private DiagTypeValue<Boolean> mHasDetailInfo = new DiagTypeValue<>();
    private DiagTypeValue<Boolean> mOkBtnEnable = new DiagTypeValue<>();
    private DiagTypeValue<Boolean> mClearBtnEnable = new DiagTypeValue<>();
    private DiagTypeValue<String> okBtnCaption = new DiagTypeValue<>();
    private DiagTypeValue<String> clearBtnCaption = new DiagTypeValue<>();
    private DiagTypeValue<Integer> focusItemType = new DiagTypeValue<>();

    private ListView mainList;
    LinearLayout layoutBottomButtonContainer;

    private Vector<BaseButtonInfo> rightBtnList;

    /**
     * Set by postResetBottomBtnBar; setBottomButtonBar rebuilds the whole bar while either this
     * flag or isNeedUpdateFreeList is true.
     */
    private boolean isNeedUpdateStaticList;
    private boolean isNeedUpdateFreeList;


    /**
     * Holds the free buttons followed by the static buttons; it is cleared and refilled on every
     * bar rebuild.
     */
    private Vector<BaseButtonInfo> mLeftBtnList = new Vector<>();

    EcuInfoAdapter myListAdapter = null;


    /**
     * The message is queued before LockAndWait is called, so for MSG_SHOW the handler already has
     * it queued when the caller waits.
     */
    @Override
    public void sendMessage(final Message message) {
        int what = message.what;
        myHandler.sendMessage(message);
        if (MSG_SHOW == what) {
            LockAndWait();
        }
    }

    /**
     * Built with no Looper argument, so the handler is bound to the looper of the thread that
     * constructs the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_INIT:
                    // arg1 equal to 1 means EOBD mode.
                    EcuInfoActivity.this.Init(1 == message.arg1);
                    break;
                case MSG_UNINIT:
                    EcuInfoActivity.this.Uninit();
                    break;
                case MSG_ADD_ITEM:
                    EcuInfoJniInterface.ItemInfo newItem = (EcuInfoJniInterface.ItemInfo) message.obj;
                    // Only the name and group flag are copied, so a row added this way has a null
                    // value until MODIFY_ITEM sets column 1.
                    EcuInfoActivity.this.AddRow(0, newItem.getName(), newItem.isGroup());
                    break;
                case MSG_MODIFY_ITEM:
                    EcuInfoJniInterface.ItemInfo modifyItem = (EcuInfoJniInterface.ItemInfo) message.obj;
                    // arg1 is the row index and arg2 the column: column 0 takes the item's name,
                    // any other column takes its value.
                    EcuInfoActivity.this.ModifyRow(message.arg1, message.arg2,
                            message.arg2 == 0 ? modifyItem.getName() : modifyItem.getValue());
                    break;
                case EcuInfoJniInterface.MSG_BTN_STAT_CHANGE:
                    // arg1 is the clear flag, arg2 the OK flag and obj an Integer EOBD flag;
                    // EnableMenu ignores all of them and rereads the state from the interface.
                    EcuInfoActivity.this.EnableMenu(1 == message.arg1,
                            1 == message.arg2,
                            1 == (Integer) message.obj,
                            false, false);
                    break;
                case MSG_MODIFY_TITLE:
                    // The title comes with the message, so getTitleJniData does not query the
                    // interface; setTitle then applies it only if it changed.
                    EcuInfoActivity.this.getTitleJniData((String) message.obj);
                    EcuInfoActivity.this.setTitle();
                    break;
                case MSG_MODIFY_BUTTON:
                    EcuInfoActivity.this.SetButtonCaption(message.arg1, (String) message.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All data is read before any view is touched, because the set passes only act on values
        // that this step has marked.
        initJniData();
        initDataViews();
        UiManager.getInstance().reset(this, this);
        Logger.debug(TAG, "onCreate");
    }

    /**
     * The detail-info flag is read before the static buttons, because getStaticButtonJniData uses
     * it to choose between enabling and hiding the clear and OK buttons.
     */
    private void initJniData() {
        getTitleJniData(null);
        getIsHasDetailInfoJniData();
        getStaticButtonJniData();
        getFocusItemJniData();
        getItemsJniData();
    }


    /**
     * setStaticButtonBar runs before setBottomButtonBar because it raises isNeedUpdateStaticList,
     * which the bar build checks. setItemsView runs before setFoucusItemView because focusing
     * needs the adapter in place.
     */
    private void initDataViews() {
        setTitle();
        setStaticButtonBar();
        setItemsView();
        setFoucusItemView();
        setBottomButtonBar();
    }

    /**
     * A null argument means the title is fetched from the interface. A null title only replaces a
     * holder that is itself unset, and a non-null title marks an update only when it differs from
     * the stored one.
     */
    private void getTitleJniData(String title) {
        if (null == title) {
            title = EcuInfoJniInterface.getTitle();
        }
        if (mTitle.isNullValue()
                || (null != title && !mTitle.value().equals(title))) {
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

    /**
     * Rows are reloaded only when the count changes. For example, with 5 rows cached, a count of 5
     * keeps them as they are, while a count of 7 clears the list and rebuilds all 7 rows. When the
     * count is unchanged, row contents are kept current only through ModifyRow.
     */
    private void getItemsJniData() {
        int cnt = EcuInfoJniInterface.getItemCount();
        if (mArrItems.isNullValue()
                || cnt != mArrItems.value().size()) {
            if (mArrItems.isNullValue()) {
                mArrItems.setValue(new ArrayList<ItemInfo>());
            } else {
                mArrItems.value().clear();
            }
            ItemInfo item;
            for (int i = 0; i < cnt; i++) {
                item = new ItemInfo();
                // getItemInfo(i) is called once for each field, so each row costs three interface
                // calls.
                item.setStrName(EcuInfoJniInterface.getItemInfo(i).getName());
                item.setStrValue(EcuInfoJniInterface.getItemInfo(i).getValue());
                item.setGroupTitle(EcuInfoJniInterface.getItemInfo(i).isGroup());
                mArrItems.value().add(item);
            }
            mArrItems.needUpdate();
        }
    }

    /**
     * Runs when either the rows or the detail-info flag are marked. The adapter and scroll
     * listener are created only on the first call, when the list has no adapter yet.
     */
    private void setItemsView() {
        if (mArrItems.isValueNeedUpdate() ||
                mHasDetailInfo.isValueNeedUpdate()) {
            if (null == mainList.getAdapter()) {
                myListAdapter = new EcuInfoAdapter(this);
                myListAdapter.setOnAdapterItemClickListener(this);
                myListAdapter.setListView(mainList);
                mainList.setAdapter(myListAdapter);
                mainList.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // The position is saved once scrolling settles, and this can store 0,
                            // which clears any saved position.
                            EcuInfoJniInterface.ScrollPos = view.getFirstVisiblePosition();
                        }
                        if (mArrItems.value() != null) {
                            View v = view.getChildAt(0);
                            // The top offset of the first visible child, in pixels, is negative
                            // when that row is partly scrolled off. It is 0 when the list has no
                            // children.
                            EcuInfoJniInterface.ScrollTop = (v == null) ? 0 : v.getTop();
                            Logger.debug(TAG, "ScrollTop = " + EcuInfoJniInterface.ScrollTop);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Position 0 is skipped because ScrollPos 0 means nothing to restore to
                        // setFoucusItemView. Returning to the top is recorded only by the idle
                        // callback.
                        if (0 != firstVisibleItem) {
                            EcuInfoJniInterface.ScrollPos = firstVisibleItem;
                        }
                    }
                });
            }

            // The detail flag is given to the adapter before the data so that the redraw uses it.
            if (!mHasDetailInfo.isNullValue()) {
                myListAdapter.setHasDetailInfo(mHasDetailInfo.value());
            }
            if (mArrItems.isNullValue()) {
                Logger.error(TAG, "setItemData itemDatas list is null");
            } else {
                if (null != myListAdapter) {
                    myListAdapter.setItemData(mArrItems.value());
                }
                myListAdapter.notifyDataSetChanged();

                // Both marks are cleared only when a row list exists; with no list they stay
                // marked and are handled again on the next call.
                if (mHasDetailInfo.isValueNeedUpdate()) {
                    mHasDetailInfo.noNeedUpdate();
                }
                if (mArrItems.isValueNeedUpdate()) {
                    mArrItems.noNeedUpdate();
                }
            }
        }
    }

    private void getFocusItemJniData() {
        int cur = EcuInfoJniInterface.getNeedVisibleItem();
        if (focusItemType.isNullValue()
                || focusItemType.value() != cur) {
            focusItemType.setValue(cur);
            focusItemType.needUpdate();
        }
    }

    private void setFoucusItemView() {
        // A saved scroll position is restored first and then zeroed so it is applied only once. A
        // marked focus item may then override it with setSelection.
        if (null != mainList && 0 != EcuInfoJniInterface.ScrollPos) {
            mainList.setSelectionFromTop(EcuInfoJniInterface.ScrollPos, EcuInfoJniInterface.ScrollTop);
            EcuInfoJniInterface.ScrollPos = 0;
            EcuInfoJniInterface.ScrollTop = 0;
        }
        if (focusItemType.isValueNeedUpdate()) {
            if (null != mainList && null != mainList.getAdapter()) {
                // The focus index must be in the range 0 to size-1. For example, with 4 rows,
                // index 3 is selected while -1 or 4 is skipped, and in every case the mark is
                // still cleared.
                if (!mArrItems.isNullValue() && !focusItemType.isNullValue() &&
                        focusItemType.value() >= 0 &&
                        focusItemType.value() < mArrItems.value().size()) {
                    mainList.setSelection(focusItemType.value());

                }
            }
            focusItemType.noNeedUpdate();
        }
    }

    /**
     * A change in this flag, including the first read into an unset holder, is what makes
     * getStaticButtonJniData rebuild the static button list from scratch.
     */
    private void getIsEobdJniData() {
        boolean isEobd = EcuInfoJniInterface.isEobd();
        if (mIsEobd.isNullValue()
                || (isEobd != mIsEobd.value())) {
            mIsEobd.setValue(isEobd);
            mIsEobd.needUpdate();
        }
    }

    private void setIsEobdView() {
        if (mIsEobd.isValueNeedUpdate()) {
        }
    }

    private void getIsHasDetailInfoJniData() {
        boolean hasDetail = EcuInfoJniInterface.canItemClick();
        if (mHasDetailInfo.isNullValue()
                || (hasDetail != mHasDetailInfo.value())) {
            mHasDetailInfo.setValue(hasDetail);
            mHasDetailInfo.needUpdate();
        }

    }

    private void setIsDetailInfoView() {
        if (mHasDetailInfo.isValueNeedUpdate()) {
            setItemsView();
            mHasDetailInfo.noNeedUpdate();
        }
    }

    /**
     * A null caption from the interface never replaces a stored caption; an empty one is stored,
     * and the button builders later replace it with the default string.
     */
    private void getIsOkBtnJniData() {
        boolean isEnabled = EcuInfoJniInterface.isOkBtnEnable();
        if (mOkBtnEnable.isNullValue()
                || (isEnabled != mOkBtnEnable.value())) {
            mOkBtnEnable.setValue(isEnabled);
            mOkBtnEnable.needUpdate();
        }

        String text = EcuInfoJniInterface.getOkBtnText();
        if (okBtnCaption.isNullValue()
                || (null != text && !text.equals(okBtnCaption.value()))) {
            okBtnCaption.setValue(text);
            okBtnCaption.needUpdate();
        }

    }

    private void setIsOkBtnEnableView() {
        if (mOkBtnEnable.isValueNeedUpdate()) {
        }
    }

    private void getIsClearBtnJniData() {
        boolean isEnabled = EcuInfoJniInterface.isClearBtnEnable();
        if (mClearBtnEnable.isNullValue()
                || (isEnabled != mClearBtnEnable.value())) {
            mClearBtnEnable.setValue(isEnabled);
            mClearBtnEnable.needUpdate();
        }
        String text = EcuInfoJniInterface.getClearBtnText();
        if (clearBtnCaption.isNullValue()
                || (null != text && !text.equals(clearBtnCaption.value()))) {
            clearBtnCaption.setValue(text);
            clearBtnCaption.needUpdate();
        }
    }

    private void setIsClearBtnEnableView() {
        if (mClearBtnEnable.isValueNeedUpdate()) {
        }
    }

    /**
     * Two paths. When the EOBD flag is marked, the static list is rebuilt as clear, OK, an extra
     * OK in EOBD mode, and then the base-class PDF and Esc buttons. Otherwise only changed
     * captions and states are patched into the existing entries. When rows have detail info, the
     * enable flags grey the buttons out; otherwise they hide them. For example, with detail info
     * false and clear disabled, the clear button is made invisible rather than greyed.
     */
    private void getStaticButtonJniData() {
        getIsEobdJniData();
        getIsOkBtnJniData();
        getIsClearBtnJniData();
        if (mIsEobd.isValueNeedUpdate()) {
            if (null != staticBtnList) {
                if (!staticBtnList.isEmpty()) {
                    staticBtnList.clear();
                }
            } else {
                staticBtnList = new Vector<>();
            }

            BaseButtonInfo clearButtonInfo = new BaseButtonInfo();
            clearButtonInfo.setID(BUTTON_ID_CLEAR);
            // A missing or empty caption falls back to the string resource.
            clearButtonInfo.setCaption(!clearBtnCaption.isNullValue() && !clearBtnCaption.value().isEmpty() ? clearBtnCaption.value() : getString(R.string.clear_all));
            if (!mHasDetailInfo.isNullValue() && mHasDetailInfo.value()) {
                if (!mClearBtnEnable.isNullValue()) {
                    clearButtonInfo.setEnable(mClearBtnEnable.value());
                }
            } else {
                if (!mClearBtnEnable.isNullValue()) {
                    clearButtonInfo.setVisisble(mClearBtnEnable.value());
                }
            }

            staticBtnList.add(clearButtonInfo);

            BaseButtonInfo okButtonInfo = new BaseButtonInfo();
            okButtonInfo.setID(BUTTON_ID_OK);
            okButtonInfo.setCaption(!okBtnCaption.isNullValue() && !okBtnCaption.value().isEmpty() ? okBtnCaption.value() : getString(R.string.ok));
            if (!mHasDetailInfo.isNullValue() && mHasDetailInfo.value()) {
                if (!mOkBtnEnable.isNullValue()) {
                    okButtonInfo.setEnable(mOkBtnEnable.value());
                }
            } else {
                if (!mOkBtnEnable.isNullValue()) {
                    okButtonInfo.setVisisble(mOkBtnEnable.value());
                }
            }
            staticBtnList.add(okButtonInfo);

            if (mIsEobd.value()) {
                BaseButtonInfo eobdOkButtonInfo = new BaseButtonInfo();
                eobdOkButtonInfo.setID(BUTTON_ID_EOBD_OK);
                eobdOkButtonInfo.setCaption(getString(R.string.ok));
                staticBtnList.add(eobdOkButtonInfo);
            }
            addPdfBtn();
            addEscBtn(null);
        } else {
            // Patches go into the stored BaseButtonInfo objects only; updateStaticBtnState later
            // copies them onto the drawn bar.
            if (clearBtnCaption.isValueNeedUpdate()) {
                BaseButtonInfo info = findStaticButtonInfoWithId(BUTTON_ID_CLEAR);
                if (null != info) {
                    info.setCaption(!clearBtnCaption.isNullValue() && !clearBtnCaption.value().isEmpty() ? clearBtnCaption.value() : getString(R.string.clear_all));
                }
            }
            if (mClearBtnEnable.isValueNeedUpdate() || mHasDetailInfo.isValueNeedUpdate()) {
                BaseButtonInfo info = findStaticButtonInfoWithId(BUTTON_ID_CLEAR);
                if (!mHasDetailInfo.isNullValue() && mHasDetailInfo.value()) {
                    if (!mClearBtnEnable.isNullValue()) {
                        info.setEnable(mClearBtnEnable.value());
                    }
                } else {
                    if (!mClearBtnEnable.isNullValue()) {
                        info.setVisisble(mClearBtnEnable.value());
                    }
                }
            }
            if (okBtnCaption.isValueNeedUpdate()) {
                BaseButtonInfo info = findStaticButtonInfoWithId(BUTTON_ID_OK);
                info.setCaption(!okBtnCaption.isNullValue() && !okBtnCaption.value().isEmpty() ? okBtnCaption.value() : getString(R.string.ok));
            }
            if (mOkBtnEnable.isValueNeedUpdate() || mHasDetailInfo.isValueNeedUpdate()) {
                BaseButtonInfo info = findStaticButtonInfoWithId(BUTTON_ID_OK);
                if (!mHasDetailInfo.isNullValue() && mHasDetailInfo.value()) {
                    if (!mOkBtnEnable.isNullValue()) {
                        info.setEnable(mOkBtnEnable.value());
                    }
                } else {
                    if (!mOkBtnEnable.isNullValue()) {
                        info.setVisisble(mOkBtnEnable.value());
                    }
                }
            }
        }
    }

    /**
     * Linear search by ID; returns null when the list is missing or empty or no entry has that ID.
     */
    private BaseButtonInfo findStaticButtonInfoWithId(int id) {
        if (null != staticBtnList && !staticBtnList.isEmpty()) {
            for (BaseButtonInfo info : staticBtnList) {
                if (info.getID() == id) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * A marked EOBD flag flags a full bar rebuild; otherwise the changed states are pushed onto
     * the bar already on screen.
     */
    private void setStaticButtonBar() {
        if (mIsEobd.isValueNeedUpdate()) {
            postResetBottomBtnBar();
        } else {
            updateStaticBtnState();
        }
    }

    /**
     * Clearing the EOBD mark here makes the next getStaticButtonJniData take the patch path,
     * unless the flag changes again.
     */
    private void postResetBottomBtnBar() {
        isNeedUpdateStaticList = true;

        if (mIsEobd.isValueNeedUpdate()) {
            mIsEobd.noNeedUpdate();
        }

    }

    /**
     * The detail-info mark is read but not cleared here; setItemsView clears it, which is why
     * EnableMenu calls setItemsView last.
     */
    private void updateStaticBtnState() {
        if (mHasDetailInfo.isValueNeedUpdate() ||
                clearBtnCaption.isValueNeedUpdate() ||
                mClearBtnEnable.isValueNeedUpdate()) {
            updateStaticBtnState(findStaticButtonInfoWithId(BUTTON_ID_CLEAR));
            if (clearBtnCaption.isValueNeedUpdate()) {
                clearBtnCaption.noNeedUpdate();
            }
            if (mClearBtnEnable.isValueNeedUpdate()) {
                mClearBtnEnable.noNeedUpdate();
            }
        }

        if (mHasDetailInfo.isValueNeedUpdate() ||
                okBtnCaption.isValueNeedUpdate() ||
                mOkBtnEnable.isValueNeedUpdate()) {
            updateStaticBtnState(findStaticButtonInfoWithId(BUTTON_ID_OK));
            if (okBtnCaption.isValueNeedUpdate()) {
                okBtnCaption.noNeedUpdate();
            }
            if (mOkBtnEnable.isValueNeedUpdate()) {
                mOkBtnEnable.noNeedUpdate();
            }
        }
    }

    /**
     * Only acts when the container's first child is the button bar. If no bar was drawn because no
     * button was visible, the change stays in the stored list until the next rebuild.
     */
    private void updateStaticBtnState(BaseButtonInfo info) {
        if (null != info) {
            if (null != layoutBottomButtonContainer && layoutBottomButtonContainer.getChildCount() > 0) {
                View view = layoutBottomButtonContainer.getChildAt(0);
                if (view instanceof DynamicButtonBarWidget) {
                    DynamicButtonBarWidget bottomBar = (DynamicButtonBarWidget) view;
                    bottomBar.updateDynamicButton(info.getID(), info.getCaption(),
                            info.isEnable(), info.isVisible());
                }
            }
        }
    }

    /**
     * Rebuilds only when flagged: removes the old bar, merges the free and static buttons, and
     * adds a new bar only if at least one of them is visible, so the container may end up empty.
     */
    private void setBottomButtonBar() {
        if (isNeedUpdateFreeList || isNeedUpdateStaticList) {
            if (null == layoutBottomButtonContainer) {
                layoutBottomButtonContainer = (LinearLayout) findViewById(R.id.layout_bottom_button_container);
            } else {
                layoutBottomButtonContainer.removeAllViews();
            }

            if (null != mLeftBtnList) {
                if (mLeftBtnList.size() > 0) {
                    mLeftBtnList.clear();
                }
            } else {
                mLeftBtnList = new Vector<>();
            }
            if (null != freeBtnList) {
                mLeftBtnList.addAll(freeBtnList);
            }
            if (null != staticBtnList) {
                mLeftBtnList.addAll(staticBtnList);
            }

            if (AppUtils.hasVisibleButton(mLeftBtnList)) {
                final DynamicButtonBarWidget leftBottomBar;
                leftBottomBar = new DynamicButtonBarWidget(this, mLeftBtnList, null);
                leftBottomBar.setOnButtonClickListener(this);

                layoutBottomButtonContainer.addView(leftBottomBar);
            }
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.diag_layout_ecuinfo_activity;
    }

    @Override
    protected void initViewAndEvents() {
        super.initViewAndEvents();
        mainList = (ListView) findViewById(R.id.lv_mainList);
        layoutBottomButtonContainer = (LinearLayout) findViewById(R.id.layout_bottom_button_container);
    }

    /**************************************************
     * ****初始化
     *************************************************/
    public void Init(final boolean isEobd) {
        // Uninit leaves every holder unset, so the next get pass marks every value for update. The
        // EOBD flag is then stored without a mark.
        Uninit();
        mIsEobd.setValue(isEobd);
    }

    /**
     * The row list is cleared in place rather than replaced. ScrollPos is reset but ScrollTop is
     * left as it is.
     */
    public void Uninit() {
        if (null != mArrItems.value()) {
            mArrItems.value().clear();
        }
        mOkBtnEnable.resetValueNull();
        mClearBtnEnable.resetValueNull();
        mTitle.resetValueNull();
        mIsEobd.resetValueNull();
        mHasDetailInfo.resetValueNull();
        okBtnCaption.resetValueNull();
        clearBtnCaption.resetValueNull();
        focusItemType.resetValueNull();
        EcuInfoJniInterface.ScrollPos = 0;
    }

    /**
     * Each appended row triggers setItemsView at once, so the adapter data is reset and redrawn
     * for every row added.
     */
    public void AddRow(final int colCnt, final String name, final boolean bGroupTitle) {
        ItemInfo item = new ItemInfo();
        item.setStrName(name);
        item.setGroupTitle(bGroupTitle);
        if (mArrItems.isNullValue()) {
            mArrItems.setValue(new ArrayList<ItemInfo>());
        }
        mArrItems.value().add(item);
        mArrItems.needUpdate();
        setItemsView();
    }


    /**
     * Changes one column of a stored row and passes that single row to the adapter instead of
     * redrawing the whole list. Column values other than 0 and 1 leave the row unchanged.
     */
    public void ModifyRow(final int nIndex, final int nCol, final String strInfo) {
        if (!mArrItems.isNullValue() && nIndex < mArrItems.value().size()) {
            ItemInfo item = mArrItems.value().get(nIndex);
            switch (nCol) {
                case 0:
                    item.setStrName(strInfo);

                    break;
                case 1:
                    item.setStrValue(strInfo);
                    break;
                default:
                    break;
            }
            mArrItems.value().set(nIndex, item);
            if (null != myListAdapter) {
                myListAdapter.updateListItem(nIndex, item);
            }
        }
    }

    /**
     * The flag arguments are ignored and the state is reread from the interface. The steps run in
     * order: detail flag, static buttons, bar, rows. setItemsView comes last so it consumes the
     * detail-info mark that the button passes read.
     */
    public void EnableMenu(final boolean bEnableClear, final boolean bEnableOk,
                           final boolean bBtnEobd, final boolean bItemSelected,
                           final boolean bPrint) {
        getIsHasDetailInfoJniData();
        getStaticButtonJniData();
        setStaticButtonBar();
        setBottomButtonBar();
        setItemsView();
    }

    /**
     * Both arguments are ignored; all captions are reread through getStaticButtonJniData.
     */
    public void SetButtonCaption(final int nIndex, String strCap) {
        getIsHasDetailInfoJniData();
        getStaticButtonJniData();
        setStaticButtonBar();
        setBottomButtonBar();

    }

    /**
     * Two columns of equal width. Rows are flattened into name/value pairs, so 3 rows give 6
     * strings. mArrItems must be non-null.
     */
    private void createPdf(boolean mIsFromModuleSn) {
        final float[] arrTileWidthRatio = {0.5f, 0.5f};
        ArrayList<String> arrTillies = new ArrayList<String>();
        int nRow = mArrItems.value().size();
        for (int i = 0; i < nRow; i++) {
            ItemInfo item = mArrItems.value().get(i);
            arrTillies.add(item.getStrName());
            arrTillies.add(item.getStrValue());
        }
        // Rows added through AddRow without a later value update pass a null value string to the
        // PDF.
        PdfUtil.toCreatePdfActivity(mTitle.value(), null, arrTileWidthRatio, arrTillies, mIsFromModuleSn, this);
    }


    /**
     * 选择条目回调
     */
    @Override
    public void OnItemClick(int position) {
        // As in each click handler here, LockAndSingal is called after the interface has been
        // notified.
        EcuInfoJniInterface.OnItemClick(position);
        LockAndSingal();
    }

    @Override
    public void OnBack() {
        // Back is handled exactly like the Esc button.
        this.OnEscClick();
    }


    @Override
    public void OnEscClick() {
        EcuInfoJniInterface.OnEscClick();
        LockAndSingal();
    }

    @Override
    public void OnOkClick() {
        EcuInfoJniInterface.OnOkClick();
        LockAndSingal();
    }

    @Override
    public void OnClearClick() {
        EcuInfoJniInterface.OnClearClick();
        LockAndSingal();
    }

    /**
     * 底部左侧bar动态创建按钮回调
     * @param index
     */
    @Override
    public void onLeftDynamicButtonClick(int index) {
        // Non-negative indexes are ignored here.
        if (index < 0) { // 静态按钮(ok clear esc pdf)从功能上区分
            OnStaticBtnClick(index);
        }
    }

    private void OnStaticBtnClick(int id) {
        switch (id) {
            case BUTTON_ID_EOBD_OK:
                OnBack();
                break;
            case BUTTON_ID_CLEAR:
                // The clear is forwarded first, and then only the adapter's rows are cleared;
                // mArrItems keeps its rows until the next reload.
                OnClearClick();
                if (null != myListAdapter) {
                    myListAdapter.clear();
                }
                break;
            case BUTTON_ID_OK:
                OnOkClick();
                break;
            // BUTTON_ID_ESC and BUTTON_ID_PDF_MAKE come from the base class, like the buttons that
            // addEscBtn and addPdfBtn add.
            case BUTTON_ID_ESC: // esc
                OnEscClick();
                break;

            case BUTTON_ID_PDF_MAKE: // pdf
                createPdf(true);
                break;
            default:
                break;
        }
    }

    /**
     * 底部右侧bar动态创建按钮回调
     * @param index
     */
    @Override
    public void onRightDynamicButtonClick(int index) {

    }

    @Override
    public void onClickItem(int position, int type) {
        // The type argument is ignored; every click goes through OnItemClick.
        OnItemClick(position);
    }



    /**
     * Row model for the list: a name, a value, and a flag that marks the row as a group heading.
     */
    public static class ItemInfo {
        private String strName;
        private String strValue;
        boolean bGroupTitle = false;

        public String getStrName() {
            return strName;
        }

        public void setStrName(String strName) {
            this.strName = strName;
        }

        public String getStrValue() {
            return strValue;
        }

        public void setStrValue(String strValue) {
            this.strValue = strValue;
        }

        public boolean isbGroupTitle() {
            return bGroupTitle;
        }

        public void setGroupTitle(boolean groupTitle) {
            bGroupTitle = groupTitle;
        }
    }

}
