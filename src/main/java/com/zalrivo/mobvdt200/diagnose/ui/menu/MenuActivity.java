/*
 * Shows a menu screen whose title, items, focus and bottom buttons come from MenuJniInterface.
 * Each get*JniData method reads native values into DiagTypeValue holders and flags a holder only
 * when its value is new or changed. The matching set* method then pushes only flagged values into
 * the views and clears the flags, so a read must run before its apply step. Native commands arrive
 * through sendMessage and are handled on myHandler. For MSG_SHOW the caller goes into LockAndWait,
 * and each click handler forwards the click to MenuJniInterface and then calls LockAndSingal.
 */
package com.zalrivo.mobvdt200.diagnose.ui.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BaseButtonInfo;
import com.zalrivo.mobvdt200.diagnose.ui.bean.DiagTypeValue;
import com.zalrivo.mobvdt200.diagnose.ui.widget.DynamicButtonBarWidget;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 菜单
 */

public class MenuActivity extends DiagBaseActivity implements MenuAdapter.OnAdapterItemClickListener, MenuJavaInterface, DynamicButtonBarWidget.OnButtonClickListener {
    public static final String TAG = MenuActivity.class.getSimpleName();
    @BindView(R.id.layout_bottom_button_container)
    LinearLayout layoutBottomButtonContainer;
    @BindView(R.id.rv_menu)
    ListView rvMenu;

    private MenuAdapter mMenuAdapter;
    /**
     * These flags make setBottomButtonBar rebuild the button bar while either one is true.
     * setStaticButtonBar sets the static one, and Uninit resets both to false.
     */
    private boolean isNeedUpdateFreeList;
    private boolean isNeedUpdateStaticList;
    /**
     * Each holder keeps the last value read from MenuJniInterface plus an update flag. get*JniData
     * raises the flag on a first read or a change, and the matching set* method consumes it.
     */
    private DiagTypeValue<String> mTitle = new DiagTypeValue<String>("");
    private DiagTypeValue<Boolean> isShowSpecialButton = new DiagTypeValue<>();
    private DiagTypeValue<String> mSpecButtonNameTypeValue = new DiagTypeValue<>();

    private DiagTypeValue<ArrayList<SelectGriditem>> mArrItems = new DiagTypeValue<>();
    private DiagTypeValue<Integer> mFocusItemIndex = new DiagTypeValue<>();
    private DiagTypeValue<Boolean> isShowBackButton = new DiagTypeValue<>();
    private DiagTypeValue<Boolean> isEnableBackButton = new DiagTypeValue<>();
    private Handler mHandler;

    protected static final int BUTTON_ID_VIDEO_HELP = -101;
    /**
     * Static button ids are negative, so onLeftDynamicButtonClick can tell them apart.
     * OnStaticBtnClick handles BUTTON_ID_SPECIAL and the inherited BUTTON_ID_ESC.
     */
    protected static final int BUTTON_ID_SPECIAL = -102;


    @Override
    public void sendMessage(Message msg) {
        int what = msg.what;
        // The message is queued before LockAndWait, so the handler can refresh the screen while
        // the caller waits for a click handler to call LockAndSingal.
        myHandler.sendMessage(msg);
        if (MSG_SHOW == what) {
            LockAndWait();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    Init(msg.arg1 != 0, false);
                    break;
                case MSG_SHOW:
                    // Refreshes only when MenuJniInterface.showTimes is non-zero. onCreate does
                    // its own first load.
                    if (MenuJniInterface.showTimes != 0) {
                        initJniData();
                        initDataViews();
                    }
                    break;
                case MSG_UNINIT:
                    Uninit();
                    break;
                case MSG_MODIFY_TITLE:
                    // The new title comes in msg.obj. A null obj makes getTitleJniData read the
                    // title from MenuJniInterface instead.
                    getTitleJniData((String) msg.obj);
                    setTitle();
                    break;
                //增加数据项 增加ID//菜单项目
                case MenuJniInterface.MSG_ADD_ITEM:
                    MenuJniInterface.ItemInfo mItemInfo = (MenuJniInterface.ItemInfo) msg.obj;
                    AddItem(mItemInfo.getName(), mItemInfo.getDescription(), mItemInfo.hasBeenSelected());
                    break;
                //修改数据项 项目标题//字符 是否选中为焦点项
                case MenuJniInterface.MSG_MODIFY_ITEM:
                    // arg1 is the item index, and a non-zero arg2 marks the item as selected.
                    ModifyItem(msg.arg1, (String) msg.obj, msg.arg2 != 0 ? true : false);
                    break;
                case MenuJniInterface.MSG_DELETE_ITEM:
                    DelItem(msg.arg1);
                    break;
                case MenuJniInterface.MSG_SET_CUR_SEL_INDEX:
                    SetCurSelectItem(msg.arg1);
                    break;
                case MenuJniInterface.MSG_SET_SPECIAL_BTN:
                    SetSpecialBtn();
                    break;
                case MenuJniInterface.MSG_SET_ESC_BTN:
                    // Re-reads and reapplies every static button value, exactly as
                    // MSG_SET_SPECIAL_BTN does.
                    setEscButton();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come first, because setMenuItems and setBottomButtonBar use rvMenu and the
        // button container.
        ButterKnife.bind(this);
        initJniData();
        initDataViews();
        mHandler = new PostHandler(this);
        UiManager.getInstance().reset(this, this);
        Logger.info(TAG, "onCreate");
    }

    private void initJniData() {
        getTitleJniData(null);
        getMenuItemsJniData();
        getFocusIndexJniData();
        getStaticButtonJniData();
    }

    /**
     * setStaticButtonBar must run before setBottomButtonBar, since it sets isNeedUpdateStaticList,
     * which triggers the rebuild.
     */
    private void initDataViews() {
        setTitle();
        setMenuItems();
        setFoucusIndexItemView();
        setStaticButtonBar();
        setBottomButtonBar();
    }

    private void getTitleJniData(String menuTitle) {
        if (menuTitle == null) {
            menuTitle = MenuJniInterface.getTitle();
        }
        // The title is flagged when the holder is empty or the text differs. Example: the holder
        // has "Menu" and the native side returns "Menu", so nothing is flagged and setTitle leaves
        // the toolbar alone.
        if (mTitle.isNullValue() || (menuTitle != null && !mTitle.value().equals(menuTitle))) {
            mTitle.setValue(menuTitle);
            mTitle.needUpdate();
        }
    }

    private void setTitle() {
        if (mTitle.isValueNeedUpdate()) {
            setToolTitleTvText(mTitle.value());
            mTitle.noNeedUpdate();
        }
    }

    private void getStaticButtonJniData() {
        boolean isShowSpecial = MenuJniInterface.isSpecialBtnShow();
        if (isShowSpecialButton.isNullValue() || (isShowSpecial != isShowSpecialButton.value())) {
            isShowSpecialButton.setValue(isShowSpecial);
            isShowSpecialButton.needUpdate();
        }

        boolean isEscVisible = MenuJniInterface.isEscVisible();
        if (isShowBackButton.isNullValue() || (isEscVisible != isShowBackButton.value())) {
            isShowBackButton.setValue(isEscVisible);
            isShowBackButton.needUpdate();
        }

        // A null caption becomes an empty string, so the comparison below never sees null.
        String specialBtnCaption = null;
        if (MenuJniInterface.getSpecialBtnCaption() != null) {
            specialBtnCaption = MenuJniInterface.getSpecialBtnCaption();
        } else {
            specialBtnCaption = new String();
        }
        if (mSpecButtonNameTypeValue.isNullValue() || (specialBtnCaption != null && !specialBtnCaption.equals(mSpecButtonNameTypeValue.value()))) {
            mSpecButtonNameTypeValue.setValue(specialBtnCaption);
            mSpecButtonNameTypeValue.needUpdate();
        }

        boolean isEscEnabled = MenuJniInterface.isEscEnable();
        if (isEnableBackButton.isNullValue() || (isEscEnabled != isEnableBackButton.value())) {
            isEnableBackButton.setValue(isEscEnabled);
            isEnableBackButton.needUpdate();
        }

        // A change in visibility of either button rebuilds the static list from scratch: the
        // special button first if shown, then esc through the inherited addEscBtn. Otherwise only
        // existing entries are patched in place.
        if (isShowSpecialButton.isValueNeedUpdate() || isShowBackButton.isValueNeedUpdate()) {
            if (staticBtnList != null) {
                if (!staticBtnList.isEmpty()) {
                    staticBtnList.clear();
                }
            } else {
                staticBtnList = new Vector<BaseButtonInfo>();
            }
            if (!isShowSpecialButton.isNullValue() && isShowSpecialButton.value()) {
                BaseButtonInfo special = new BaseButtonInfo();
                special.setID(BUTTON_ID_SPECIAL);
                if (!mSpecButtonNameTypeValue.isNullValue()) {
                    special.setCaption(mSpecButtonNameTypeValue.value());
                } else {
                    special.setCaption(getString(R.string.help));
                }
                staticBtnList.add(special);
            }

            addEscBtn(new DiagUtils.Button_Info(getString(R.string.esc), isEnableBackButton.value(), isShowBackButton.value()));
        } else {
            if (mSpecButtonNameTypeValue.isValueNeedUpdate()) {
                // Only the model entry's caption changes here. setStaticButtonBar later pushes it
                // to the widget through updateStaticBtnState.
                BaseButtonInfo special = findStaticButtonInfoWithId(BUTTON_ID_SPECIAL);
                if (special != null) {
                    if (!mSpecButtonNameTypeValue.isNullValue()) {
                        special.setCaption(mSpecButtonNameTypeValue.value());
                    } else {
                        special.setCaption(getString(R.string.help));
                    }
                }
            }

            if (isEnableBackButton.isValueNeedUpdate() && !isEnableBackButton.isNullValue() && !isShowBackButton.isNullValue()) {
                boolean isEnable = isEnableBackButton.value();
                boolean isShow = isShowBackButton.value();
                setEscButton(isEnable, isShow);
            }
        }
    }

    /**
     * A linear search by id. It returns null when the list is absent, empty or has no match.
     */
    private BaseButtonInfo findStaticButtonInfoWithId(int id) {
        if (staticBtnList != null && !staticBtnList.isEmpty()) {
            for (BaseButtonInfo info : staticBtnList) {
                if (info.getID() == id) {
                    return info;
                }
            }
        }
        return null;
    }

    private void setStaticButtonBar() {
        // A visibility change marks the whole bar for rebuilding. Caption or enable changes alone
        // update the existing widget in place.
        if (isShowSpecialButton.isValueNeedUpdate() || isShowBackButton.isValueNeedUpdate()) {
            isNeedUpdateStaticList = true;
            if (isShowSpecialButton.isValueNeedUpdate()) {
                isShowSpecialButton.noNeedUpdate();
            }
            if (isShowBackButton.isValueNeedUpdate()) {
                isShowBackButton.noNeedUpdate();
            }
        } else {
            BaseButtonInfo btnInfo;
            if (mSpecButtonNameTypeValue.isValueNeedUpdate()) {
                btnInfo = findStaticButtonInfoWithId(BUTTON_ID_SPECIAL);
                updateStaticBtnState(btnInfo);
                mSpecButtonNameTypeValue.noNeedUpdate();
            }

            if (isEnableBackButton.isValueNeedUpdate()) {
                if (!isEnableBackButton.isNullValue() && !isShowBackButton.isNullValue()) {
                    boolean isEnable = isEnableBackButton.value();
                    boolean isShow = isShowBackButton.value();
                    setEscButton(isEnable, isShow);
                }
                isEnableBackButton.noNeedUpdate();
            }
        }
    }

    private void updateStaticBtnState(BaseButtonInfo info) {
        if (info == null || layoutBottomButtonContainer == null || layoutBottomButtonContainer.getChildCount() <= 0) return;
        // The bar widget is expected as the first child, since setBottomButtonBar adds at most one
        // view to the container.
        View view = layoutBottomButtonContainer.getChildAt(0);
        if (view instanceof DynamicButtonBarWidget) {
            ((DynamicButtonBarWidget) view).updateDynamicButton(info.getID(), info.getCaption(), info.isEnable(), info.isVisible());
        }
    }

    private void getMenuItemsJniData() {
        int itemCount = MenuJniInterface.getItemCount();
        // The list is reloaded only when the item count differs. Example: with 5 cached items and
        // 5 native items it returns; with 6 native items it clears and rebuilds all 6. Same-count
        // content changes are not picked up here.
        if (!mArrItems.isNullValue() && itemCount == mArrItems.value().size()) {
            return;
        }
        if (mArrItems.isNullValue()) {
            mArrItems.setValue(new ArrayList<SelectGriditem>());
        } else {
            mArrItems.value().clear();
        }
        for (int i = 0; i < itemCount; i++) {
            MenuJniInterface.ItemInfo itemInfo = MenuJniInterface.getItemInfo(i);
            String title = itemInfo.getName();
            String desc = itemInfo.getDescription();
            boolean bBeenSelected = itemInfo.hasBeenSelected();
            // Items with an empty description use the title-only constructor.
            if (TextUtils.isEmpty(desc)) {
                mArrItems.value().add(new SelectGriditem(title, bBeenSelected));
            } else {
                mArrItems.value().add(new SelectGriditem(title, desc, bBeenSelected));
            }
        }
        mArrItems.needUpdate();
    }

    private void setMenuItems() {
        if (mArrItems.isValueNeedUpdate()) {
            // The adapter is created lazily on first use and linked back to the ListView after it
            // is attached.
            if (rvMenu.getAdapter() == null) {
                mMenuAdapter = new MenuAdapter(this);
                mMenuAdapter.setOnAdapterItemClickListener(this);
                rvMenu.setAdapter(mMenuAdapter);
                mMenuAdapter.setListView(rvMenu);
            }
            if (mArrItems.isNullValue()) {
                Logger.error(TAG, "setItemData itemDatas list is null");
            } else {
                if (mMenuAdapter != null) {
                    mMenuAdapter.setItemData(mArrItems.value());
                }
                mMenuAdapter.notifyDataSetChanged();
                mArrItems.noNeedUpdate();
            }
        }
    }

    private void getFocusIndexJniData() {
        int focusIndex = 0;
        // A negative native index becomes 0. Example: getCurSelIndex returns -1, so focus goes to
        // item 0.
        if (MenuJniInterface.getCurSelIndex() > -1) {
            focusIndex = MenuJniInterface.getCurSelIndex();
        }
        if (mFocusItemIndex.isNullValue() || (focusIndex != mFocusItemIndex.value())) {
            mFocusItemIndex.setValue(focusIndex);
            mFocusItemIndex.needUpdate();
        }
    }

    private void setFoucusIndexItemView() {
        if (mFocusItemIndex.isValueNeedUpdate()) {
            // Selection is applied only for an index in [0, size). The flag is cleared either way,
            // so an out-of-range index, such as 3 with 3 items, is dropped rather than retried.
            if (rvMenu != null && rvMenu.getAdapter() != null &&
                    !mArrItems.isNullValue() && !mFocusItemIndex.isNullValue() && (mFocusItemIndex.value() >= 0
                    && mFocusItemIndex.value() < mArrItems.value().size())) {
                rvMenu.setSelection(mFocusItemIndex.value());
            }
            mFocusItemIndex.noNeedUpdate();
        }
    }


    private void setBottomButtonBar() {
        // Removes the old bar and merges free buttons, then static ones, into mLeftBtnList. It
        // builds a widget only when that list is non-empty, with no right-side list.
        if (isNeedUpdateFreeList || isNeedUpdateStaticList) {
            if (layoutBottomButtonContainer == null) {
                layoutBottomButtonContainer = (LinearLayout) findViewById(R.id.layout_bottom_button_container);
            } else {
                layoutBottomButtonContainer.removeAllViews();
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
                DynamicButtonBarWidget dynamicButtonBarWidget = new DynamicButtonBarWidget(this, mLeftBtnList, null);
                dynamicButtonBarWidget.setOnButtonClickListener(this);
                layoutBottomButtonContainer.addView(dynamicButtonBarWidget);
            }
        }
    }

    /*native调用 start*/
    private void Init(boolean show, boolean ishistory) {
        // Clears all cached state through Uninit, so the next read treats every native value as
        // changed.
        Logger.error(TAG, "Init");
        Uninit();
    }

    private void Uninit() {
        Logger.error(TAG, "Uninit");
        // Null holders make every get*JniData call flag its value again. Views and the adapter are
        // left as they are.
        mTitle.resetValueNull();
        isShowSpecialButton.resetValueNull();
        mSpecButtonNameTypeValue.resetValueNull();
        mArrItems.resetValueNull();
        mFocusItemIndex.resetValueNull();
        isShowBackButton.resetValueNull();
        isEnableBackButton.resetValueNull();
        isNeedUpdateFreeList = false;
        isNeedUpdateStaticList = false;
    }

    /**
     * Appends one item and refreshes the list at once, creating the list if no value is held yet.
     */
    private void AddItem(String name, String itemdes, boolean bSel) {
        Logger.error(TAG, "AddItem");
        if (mArrItems.isNullValue()) {
            mArrItems.setValue(new ArrayList<SelectGriditem>());
        }
        if (TextUtils.isEmpty(itemdes)) {
            mArrItems.value().add(new SelectGriditem(name, bSel));
        } else {
            mArrItems.value().add(new SelectGriditem(name, itemdes, bSel));
        }
        mArrItems.needUpdate();
        setMenuItems();
    }

    private void ModifyItem(int nItem, String itemname, boolean bCruSel) {
        Logger.error(TAG, "ModifyItem");
        // Requires mArrItems to hold an item at nItem. The title and selection change in place,
        // the description is kept, and only that row is redrawn through updateMenuItem.
        mArrItems.value().get(nItem).title = itemname;
        mArrItems.value().get(nItem).alreadySelected = bCruSel;
        if (mMenuAdapter != null) {
            mMenuAdapter.setItemData(mArrItems.value());
            mMenuAdapter.updateMenuItem(nItem);
        }
    }

    private void DelItem(int nItem) {
        Logger.error(TAG, "DelItem");
        if (mArrItems.isNullValue()) {
            mArrItems.setValue(new ArrayList<SelectGriditem>());
        }
        // An out-of-range index is logged and the list is left unchanged. Example: with 2 items,
        // nItem 2 is rejected.
        if (nItem >= 0 && nItem < mArrItems.value().size()) {
            mArrItems.value().remove(nItem);
            mArrItems.needUpdate();
            setMenuItems();
        } else {
            Logger.error(TAG, "DelItem nItem is invalid " + nItem + "  mArrItems sz =" + mArrItems.value().size());
        }
    }

    private void SetCurSelectItem(int nItem) {
        Logger.error(TAG, "SetCurSelection");
        // The focus index is re-read from MenuJniInterface.getCurSelIndex instead of being taken
        // from nItem.
        getFocusIndexJniData();
        setFoucusIndexItemView();
    }

    public void SetSpecialBtn() {
        // Reads the native state, applies in-place changes, then rebuilds the bar if needed.
        getStaticButtonJniData();
        setStaticButtonBar();
        setBottomButtonBar();
    }

    private void setEscButton() {
        SetSpecialBtn();
    }



    @Override
    public void OnItemClick(int nItem) {
      // Forwards the clicked index to the native side, then releases the caller waiting in
      // LockAndWait.
      MenuJniInterface.OnItemClick(nItem);
      LockAndSingal();
    }

    @Override
    public void OnEscClick() {
        MenuJniInterface.OnEscClick();
        LockAndSingal();
    }

    @Override
    public void OnSpecialClick() {
       MenuJniInterface.OnSpecialClick();
        LockAndSingal();
    }

    @Override
    protected int getSystemBarColor() {
        return getResources().getColor(R.color.diag_colorPrimary);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.diag_layout_menu_activity;
    }

    @Override
    public void onLeftDynamicButtonClick(int btnId) {
        // Only negative ids, which are static buttons, are handled.
        if (btnId < 0) {
            OnStaticBtnClick(btnId);
        }
    }

    @Override
    public void onRightDynamicButtonClick(int btnId) {

    }

    private void OnStaticBtnClick(int btnId) {
        switch (btnId) {
            case BUTTON_ID_SPECIAL://帮助help
                OnSpecialClick();
                break;
            case BUTTON_ID_ESC://返回esc
                OnEscClick();
                break;
        }
    }

    @Override
    public void OnBack() {
        // Back acts as esc when the launcher is stopped, or when the esc button is both shown and
        // enabled. Otherwise back is ignored.
        if (DiagnoseLauncher.getInstance().isStopped() || (!isShowBackButton.isNullValue() && isShowBackButton.value()
                && !isEnableBackButton.isNullValue() && isEnableBackButton.value())) {
            OnEscClick();
        }
    }

    @Override
    public void onClickItem(int position, int type) {
        // Help-type clicks do nothing. Item clicks are forwarded with their list position.
        if (type == MenuAdapter.TYPE_ON_CLICK_HELP) {

        } else if (type == MenuAdapter.TYPE_ON_CLICK_ITEM) {
            OnItemClick(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");
    }

    /**
     * Stores the activity it was built with, and handleMessage only calls the base Handler
     * implementation.
     */
    public class PostHandler extends Handler {
        private Activity activity = null;

        public PostHandler(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activity != null) {
            }

        }
    }
}
