/*
 * Shows a checklist with Clear All, Select All and OK buttons and reports the user's choice back
 * to the native diagnosis side through MultiSelectJniInterface. Items, title and settings arrive
 * two ways: onCreate pulls whatever MultiSelectJniInterface has already cached, and later changes
 * come in as Messages through sendMessage, which the Handler applies on the Activity's thread. The
 * row list arrItems, the counters totalValue and allItemCount, and the ordered index list
 * arrSelectIndex are kept in step by AddItem, row clicks and the two bulk buttons.
 * checkButtonEnable derives the button states from the two counters. On OK, each checked index is
 * sent with OnSelItem before OnOkClick, and both OK and Esc end with LockAndSingal.
 */
package com.zalrivo.mobvdt200.diagnose.ui.multiselect;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.UiManager;
import com.zalrivo.mobvdt200.diagnose.ui.base.DiagBaseActivity;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BaseButtonInfo;
import com.zalrivo.mobvdt200.diagnose.ui.bean.DiagTypeValue;
import com.zalrivo.mobvdt200.diagnose.ui.widget.AutoSizeCompatTextView;
import com.zalrivo.mobvdt200.diagnose.ui.widget.DynamicButtonBarWidget;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;
import java.util.Vector;

public class MultiSelectActivity extends DiagBaseActivity
        implements MultiSelectJavaInterface, DynamicButtonBarWidget.OnButtonClickListener {

    public final static String TAG = MultiSelectActivity.class.getSimpleName();

    /**
     * Static button IDs are negative, so onLeftDynamicButtonClick can route them to
     * onStaticButtonClick by sign alone.
     */
    private static final int BUTTON_ID_CLEAR_ALL = -101;
    private static final int BUTTON_ID_SELECT_ALL = -102;
    private static final int BUTTON_ID_OK = -103;

    private DiagTypeValue<String> mTitle = new DiagTypeValue<String>("");

    private LinearLayout layoutBottomButtonContainer;
    private DynamicButtonBarWidget buttonBarWidget;
    private ListView rvMenu;
    private int screenWidth;
    private MultiSelectAdapter mMenuAdapter;

    /**
     * Number of checked rows. checkButtonEnable compares it with allItemCount, so every change to
     * a check mark must also move this counter.
     */
    private int totalValue = 0;
    private int focusItemIndex = 0;
    /**
     * Grows with arrItems in AddItem and is reset only by Uninit.
     */
    private int allItemCount = 0;
    private ArrayList<MultiSelectItem> arrItems = new ArrayList<>();
    /**
     * Positions of checked rows in the order they were checked, not sorted; OnOkClick reports them
     * in this order. Example: checking row 2 and then row 0 gives [2, 0].
     */
    private ArrayList<Integer> arrSelectIndex = new ArrayList<>();
    /**
     * When true, OK stays enabled even with nothing checked; set from the cached JNI flag in
     * onCreate and from MSG_INIT.
     */
    private boolean mOkEnableAlways = false;

    private boolean isNeedUpdateFreeList;
    private boolean isNeedUpdateStaticList;

    @Override
    public void sendMessage(Message msg) {
        // what is read before the Message is queued, since once sent the Message belongs to the
        // Handler and may be recycled after dispatch.
        int what = msg.what;
        myHandler.sendMessage(msg);
        if(what == MSG_SHOW){
            // For a show request the call then goes on to LockAndWait through the static Show, on
            // the sending thread, after the message is already queued.
            MultiSelectActivity.Show(true);
        }
    }

    /**
     * Created with the no-argument Handler constructor during Activity construction, so every
     * notification is applied on that thread and all list and view state is touched from one
     * thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    // arg1 carries the select-all flag and arg2 the always-enable-OK flag, each as
                    // 1 or 0.
                    Init(msg.arg1 == 1, msg.arg2 == 1);
                    break;
                case MSG_UNINIT:
                    Uninit();
                    break;
                case MSG_MODIFY_TITLE:
                    updateTitle((String) msg.obj);
                    break;
                case MSG_ADD_ITEM:
                    MultiSelectJniInterface.ItemInfo itemInfo = (MultiSelectJniInterface.ItemInfo) msg.obj;
                    AddItem(itemInfo.getName(), itemInfo.hasBeenSelected());
                    break;
                case MSG_SHOW:
                    // arg1 is the focus item; the list, title and buttons are refreshed on every
                    // show, and a negative focus counts as 0.
                    focusItemIndex = msg.arg1 > 0 ? msg.arg1 : 0;
                    init();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rvMenu = (ListView) findViewById(R.id.lv_menu);

        // Clears the lists and counters first so the items pulled by getAllItemData are counted
        // from zero.
        Uninit();

        mOkEnableAlways = MultiSelectJniInterface.isOKEnableAlways();
        screenWidth = AppUtils.getScreenWidth();
        // Rebuilds the list from items MultiSelectJniInterface cached before this Activity
        // existed; items added later arrive as MSG_ADD_ITEM.
        getAllItemData();
        // The button info must exist before init, because init's checkButtonEnable walks
        // staticBtnList.
        initStaticButtonBBI();
        focusItemIndex = MultiSelectJniInterface.getFocusItem();
        init();
        UiManager.getInstance().reset(this, this);
    }

    /**
     * Rebuilds staticBtnList in the display order Clear All, Select All, OK, reusing the Vector
     * when it already holds entries; the enable flags are set later by checkButtonEnable.
     */
    private void initStaticButtonBBI() {
        if (staticBtnList != null && staticBtnList.size() > 0) {
            staticBtnList.clear();
        } else {
            staticBtnList = new Vector<>();
        }

        BaseButtonInfo buttonInfo = new BaseButtonInfo();
        buttonInfo.setID(BUTTON_ID_CLEAR_ALL);
        buttonInfo.setCaption(getString(R.string.clear_all));
        staticBtnList.add(buttonInfo);

        BaseButtonInfo buttonInfo2 = new BaseButtonInfo();
        buttonInfo2.setID(BUTTON_ID_SELECT_ALL);
        buttonInfo2.setCaption(getString(R.string.sel_All));
        staticBtnList.add(buttonInfo2);


        BaseButtonInfo okButtonInfo = new BaseButtonInfo();
        okButtonInfo.setID(BUTTON_ID_OK);
        okButtonInfo.setCaption(getString(R.string.ok));

        staticBtnList.add(okButtonInfo);

        addEscBtn(null);

    }

    /**
     * Copies each cached item through AddItem, so totalValue, allItemCount and arrSelectIndex are
     * counted just as for live additions.
     */
    private void getAllItemData() {
        MultiSelectJniInterface.ItemInfo itemInfo;
        int count = MultiSelectJniInterface.getItemCount();
        for (int i = 0; i < count; i++) {
            itemInfo = MultiSelectJniInterface.getItemInfo(i);
            AddItem(itemInfo.getName(), itemInfo.hasBeenSelected());
        }
    }

    /**
     * Uses str, or the cached JNI title when str is null, and flags mTitle for redraw only when
     * mTitle holds no value or the text differs, so setTitle never redraws an unchanged title.
     */
    private void getTitleJniData(String str) {
        if (str == null) {
            str = MultiSelectJniInterface.getTitle();
        }
        if (mTitle.isNullValue()
                || (str != null && !mTitle.value().equals(str))) {
            mTitle.setValue(str);
            mTitle.needUpdate();
        }
    }

    /**
     * Pushes the title to the toolbar only when flagged and then clears the flag, so repeated init
     * calls do not touch the toolbar.
     */
    private void setTitle() {
        if (mTitle.isValueNeedUpdate()) {
            setToolTitleTvText(mTitle.value());
            mTitle.noNeedUpdate();
        }
    }

    /**
     * Full refresh used by onCreate and every MSG_SHOW, in the order title, list, buttons.
     */
    private void init() {
        updateTitle(null);
        setListItems();
        initButtomButton();
    }

    /**
     * The adapter is created by the first call that finds rows and reused afterwards; later calls
     * only ask it to redraw from arrItems.
     */
    private void setListItems() {
        if (arrItems != null && arrItems.size() > 0) {
            if (rvMenu.getAdapter() == null) {
                mMenuAdapter = new MultiSelectAdapter(this);
                rvMenu.setAdapter(mMenuAdapter);
            }
            mMenuAdapter.notifyDataSetChanged();
        }
        // Index 0 is the top row the list already shows, so only a non-zero focus scrolls.
        if (focusItemIndex != 0) {
            rvMenu.setSelection(focusItemIndex);
        }
    }

    /**
     * Brings the bottom bar in line with staticBtnList. The first call that has buttons builds a
     * DynamicButtonBarWidget from mLeftBtnList and adds it to the container; every later call
     * updates that widget's buttons by ID with caption, enable and visible flags.
     */
    private void initButtomButton() {
        checkButtonEnable();   //检测按钮状态，是否可以点击
        if (mLeftBtnList != null) {
            if (mLeftBtnList.size() > 0) {
                mLeftBtnList.clear();
            }
        } else {
            mLeftBtnList = new Vector<>();
        }

        if (staticBtnList != null)
            mLeftBtnList.addAll(staticBtnList);


        // The container is looked up once and kept for later calls.
        if (layoutBottomButtonContainer == null) {
            layoutBottomButtonContainer = (LinearLayout) findViewById(R.id.layout_bottom_button_container);
        }
        if (buttonBarWidget != null) {
            int size = staticBtnList.size();
            for (int i = 0; i < size; i++) {
                BaseButtonInfo buttonInfo = staticBtnList.get(i);
                buttonBarWidget.updateDynamicButton(buttonInfo.getID(), buttonInfo.getCaption(), buttonInfo.isEnable(), buttonInfo.isVisible());
            }
        } else if (mLeftBtnList == null || mLeftBtnList.isEmpty()) {
            //DoNothing
            //此时不显示按钮
        } else {
            buttonBarWidget = new DynamicButtonBarWidget(this, mLeftBtnList, null);
            buttonBarWidget.setOnButtonClickListener(this);
            layoutBottomButtonContainer.addView(buttonBarWidget);
        }
    }

    /**
     * Three states decide the enable flags. With nothing selected, Clear All is off and OK follows
     * mOkEnableAlways. With every item selected, Select All is off. With a partial selection,
     * every static button is on. With no items at all, the first branch applies.
     */
    private void checkButtonEnable() {
        if (totalValue == 0) {
            for (int i = 0; i < staticBtnList.size(); i++) {
                if (staticBtnList.get(i).getID() == BUTTON_ID_CLEAR_ALL)
                    setDisableButton(staticBtnList.get(i));
                else if (staticBtnList.get(i).getID() == BUTTON_ID_SELECT_ALL)
                    setEnableButton(staticBtnList.get(i));
                else if (staticBtnList.get(i).getID() == BUTTON_ID_OK) {
                    if (mOkEnableAlways) {
                        setEnableButton(staticBtnList.get(i));
                    } else {
                        setDisableButton(staticBtnList.get(i));
                    }
                }
            }
        } else if (totalValue == allItemCount) {
            for (int i = 0; i < staticBtnList.size(); i++) {
                if (staticBtnList.get(i).getID() == BUTTON_ID_CLEAR_ALL)
                    setEnableButton(staticBtnList.get(i));
                else if (staticBtnList.get(i).getID() == BUTTON_ID_SELECT_ALL)
                    setDisableButton(staticBtnList.get(i));
                else if (staticBtnList.get(i).getID() == BUTTON_ID_OK)
                    setEnableButton(staticBtnList.get(i));
            }
        } else {
            // Example: 3 rows with 1 checked reaches this loop.
            for (int i = 0; i < staticBtnList.size(); i++) {
                setEnableButton(staticBtnList.get(i));
            }
        }
    }

    /**
     * Only changes the flag in the button info; the bar shows it on the next initButtomButton.
     */
    public void setEnableButton(BaseButtonInfo baseButtonInfo) {
        baseButtonInfo.setEnable(true);
    }

    public void setDisableButton(BaseButtonInfo baseButtonInfo) {
        baseButtonInfo.setEnable(false);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.diag_layout_multiselect_activity;
    }

    /**
     * Handles MSG_INIT: drops all rows and the selection, resets focus to the top and takes the
     * new always-enable-OK flag. The view is not redrawn until the next show.
     */
    public void Init(boolean bSelAll, boolean bOKEnableAlways) {
        Uninit();
        focusItemIndex = 0;
        mOkEnableAlways = bOKEnableAlways;
    }

    /**
     * Empties the row and selection lists and zeroes both counters; the views keep showing old
     * content until the next refresh.
     */
    public void Uninit() {
        if (arrItems != null) {
            arrItems.clear();
        } else {
            arrItems = new ArrayList<MultiSelectItem>();
        }
        if (arrSelectIndex == null) {
            arrSelectIndex = new ArrayList<Integer>();
        } else {
            arrSelectIndex.clear();
        }
        totalValue = 0;
        allItemCount = 0;
    }

    /**
     * Static so sendMessage can reach it; calls LockAndWait only when bWait is true.
     */
    public static void Show(boolean bWait) {
        if (bWait) {
            LockAndWait();
        }
    }

    /**
     * Appends one row. A preselected item counts toward totalValue and records its position, which
     * is arrItems.size() before the add. Example: adding a checked item to a 2-row list records
     * index 2.
     */
    public void AddItem(String strName, boolean bSelected) {
        MultiSelectItem multiSelectItem = new MultiSelectItem();
        multiSelectItem.itemName = strName;
        multiSelectItem.isChecked = bSelected;
        if (bSelected) {
            totalValue++;
            arrSelectIndex.add(arrItems.size());
        }
        arrItems.add(multiSelectItem);
        allItemCount++;
    }

    /**
     * Always reloads the title from the JNI cache, which SetTitle_inside has already updated
     * before it sends MSG_MODIFY_TITLE.
     */
    public void updateTitle(String titleSource) {
        getTitleJniData(null);
        setTitle();
    }

    /**
     * Rows are redrawn only after the bulk buttons change many check marks. After a single click
     * the row already shows its own state, so only the buttons need refreshing.
     */
    private void changeViews(boolean bChangeAdapter) {
        if (bChangeAdapter) {
            mMenuAdapter.notifyDataSetChanged();
        }
        initButtomButton();
    }

    @Override
    public void OnSelItem(int item) {
        MultiSelectJniInterface.OnSelItem(item);
    }

    /**
     * Tells the JNI side the dialog was cancelled, then calls LockAndSingal just as OK does.
     */
    @Override
    public void OnEscClick() {
        MultiSelectJniInterface.OnEscClick();
        LockAndSingal();
    }

    /**
     * Reports each checked position in check order, then confirms with OnOkClick, so the JNI side
     * has the full selection before the OK arrives. Example: arrSelectIndex [2, 0] sends item 2,
     * then item 0, then OK.
     */
    @Override
    public void OnOkClick() {
        int size = arrSelectIndex.size();
        for (int i = 0; i < size; i++) {
            OnSelItem(arrSelectIndex.get(i));
        }
        MultiSelectJniInterface.OnOkClick();
        LockAndSingal();
    }

    /**
     * The back key behaves exactly like Esc.
     */
    @Override
    protected void OnBack() {
        OnEscClick();
    }

    @Override
    public void onLeftDynamicButtonClick(int id) {
        if (id < 0) {
             onStaticButtonClick(id);
        }
    }

    @Override
    public void onRightDynamicButtonClick(int id) {
    }

    /**
     * Dispatches the bar's buttons; Esc gets the same handling as the back key.
     */
    public void onStaticButtonClick(int id) {
       if (id == BUTTON_ID_CLEAR_ALL) {//clearall
            onClearClick();
        } else if (id == BUTTON_ID_SELECT_ALL) {//select all
            onSelectAllClick();
        } else if (id == BUTTON_ID_OK) {//ok_button
            OnOkClick();
        } else if (id == BUTTON_ID_ESC) {
            OnEscClick();
        }
    }

    /**
     * Unchecks every row; returns early when nothing is checked, so no redraw happens.
     */
    private void onClearClick() {
        if (totalValue == 0) {
            return;
        }
        totalValue = 0;
        arrSelectIndex.clear();
        for (MultiSelectItem multiSelectItem : arrItems) {
            multiSelectItem.isChecked = false;
        }
        changeViews(true);
    }

    /**
     * Checks every row and rebuilds arrSelectIndex in ascending order, so the earlier check order
     * is lost. Example: 4 rows with row 3 checked end with totalValue 4 and [0, 1, 2, 3].
     */
    private void onSelectAllClick() {
        if (totalValue == allItemCount) {
            return;
        }
        totalValue = 0;
        arrSelectIndex.clear();
        int i = 0;
        int size = arrItems.size();
        for (; i < size; i++) {
            totalValue++;
            arrSelectIndex.add(i);
        }
        for (MultiSelectItem multiSelectItem : arrItems) {
            multiSelectItem.isChecked = true;
        }
        changeViews(true);
    }

    /**
     * Keeps totalValue and arrSelectIndex in step with one row toggle. Unchecking removes the
     * first matching entry and never lets the counter fall below 0.
     */
    private void onItemCheckChange(int position, boolean isChecked) {
        if (!isChecked) {
            totalValue--;
            if (totalValue < 0) {
                totalValue = 0;
            }
            int i = 0;
            int size = arrSelectIndex.size();
            for (; i < size; i++) {
                // The search loop is needed because remove with an int argument removes by
                // position in the list, not by value.
                if (arrSelectIndex.get(i) == position) {
                    arrSelectIndex.remove(i);
                    break;
                }
            }
        } else {
            totalValue++;
            arrSelectIndex.add(position);
        }
        Logger.log(TAG, "arrSelected " + arrSelectIndex);
        // Only the button states need updating; the row already shows the new check.
        changeViews(false);
    }

    /**
     * One row's model. The adapter reads isChecked and flips it directly.
     */
    static class MultiSelectItem {
        private String itemName;
        private boolean isChecked;
    }

    /**
     * Holds a row's child views in the row's tag, so a recycled row skips findViewById.
     */
    class MultiSelectViewHolder {
        AutoSizeCompatTextView tvItemText;
        AppCompatCheckBox cbSelected;
    }

    class MultiSelectAdapter extends BaseAdapter {
        private LayoutInflater linflater;

        public MultiSelectAdapter(Context context) {
            linflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrItems == null ? 0 : arrItems.size();
        }

        @Override
        public Object getItem(int position) {
            // getItemId returns the position itself, so this is arrItems.get(position).
            return arrItems.size() == 0 ? null : arrItems.get((int) getItemId(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (arrItems.size() == 0) {
                return null;
            }
            
            final MultiSelectItem item = arrItems.get(position);

            final MultiSelectViewHolder holder;

            // A new row is inflated and set up only when the list has no recycled view to offer.
            if (convertView == null) {
                convertView = linflater.inflate(R.layout.layout_multiselect_adapter_item, null);

                holder = new MultiSelectViewHolder();
                holder.cbSelected = (AppCompatCheckBox)convertView.findViewById(R.id.cb_selected);
                holder.tvItemText = (AutoSizeCompatTextView)convertView.findViewById(R.id.tv_item_text);

                holder.tvItemText.setAutoSizeConfiguration(AppUtils.getDimensionPx(R.dimen.diag_common_list_item_text_min_size),
                        AppUtils.getDimensionPx(R.dimen.diag_common_list_item_text_max_size), 1, TypedValue.COMPLEX_UNIT_PX);
                // Keeps the layout's vertical padding and replaces only the horizontal padding.
                int paddingTop = holder.tvItemText.getPaddingTop();
                int paddingBottom = holder.tvItemText.getPaddingBottom();
                holder.tvItemText.setPadding(AppUtils.getDimensionPx(R.dimen.multi_select_list_padding_left), paddingTop,
                        AppUtils.getDimensionPx(R.dimen.multi_select_list_padding_right), paddingBottom);

                convertView.setTag(holder);
            } else {
                holder = (MultiSelectViewHolder) convertView.getTag();
            }

            // Listeners are reattached on every bind because a recycled row may have shown another
            // position; each listener captures this bind's item and position.
            holder.cbSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The CheckBox has already toggled itself on this click, so only the model and
                    // the counters are updated here.
                    item.isChecked = !item.isChecked;
                    onItemCheckChange(position, item.isChecked);
                }
            });
            // setChecked does not fire the OnClickListener, so binding the state here never counts
            // as a toggle.
            holder.cbSelected.setChecked(item.isChecked);
            holder.tvItemText.setText(item.itemName);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.isChecked = !item.isChecked;
                    // A tap on the row outside the box must toggle the box by hand as well as the
                    // model.
                    holder.cbSelected.setChecked(item.isChecked);
                    onItemCheckChange(position, item.isChecked);
                }
            });

            return convertView;
        }
    }


}
