/*
 * Builds a bottom bar of buttons from two lists of BaseButtonInfo and shows the left list as
 * equal-width buttons inside a horizontally scrolling container. Construction runs one fixed
 * sequence: copy the caller's lists into the widget's own Vectors, look up the containers in the
 * inflated layout, create one AutoSizeCompatButton per left entry linked back to its info, then
 * scroll so the last left button is shown. Button width is a quarter of the screen, reduced when
 * the left list has more than four entries. After construction the info objects are the shared
 * state: public methods find and change entries by ID, and a click on a left button reports that
 * entry's ID to the registered listener.
 */
package com.zalrivo.mobvdt200.diagnose.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalrivo.basewidget.viewgroup.DampHorizontalScrollView;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagnose.ui.bean.BaseButtonInfo;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;
import java.util.Vector;

public class DynamicButtonBarWidget extends LinearLayout {
    /**
     * When the left list has more than this many entries, the bar turns on damped scrolling,
     * subtracts VALUE_DELTA from the screen width before splitting it in four, and hides the outer
     * borders of the first and last buttons.
     */
    private static final int NUMBER_OF_BTN = 4; // 左边按钮最多多少个，如果超过这個個數時，進行滑動。
    private static final int VALUE_DELTA = 30; // 左边按钮区域偏移量
    private static final int LOCK_NUM_MAX = 2; // 默认的锁定按钮个数

    private DampHorizontalScrollView leftButtonScrollView; // 左边动态按钮ScrollView

    private View rootView;// 最底层的 Layout 布局


    private LinearLayout layout_button;// 按钮区域

    private LinearLayout layout_dynamic_btn_left; // dynamic button left 左边的按钮布局
    private LinearLayout layout_dynamic_btn_right; // dynamic button right 右边的按钮布局

    private int resButtonWidth; // 每个按钮需要的宽度
    private int resButtonMinTextSize; // 按钮的字体大小最小值
    private int resButtonMaxTextSize; // 按钮的字体大小最大值
    // 分割线的宽度
    private int resButtonDividerLineWidthSize; // 按钮的分割线占宽度
    private int deltaValue; // 当左按钮大于4个的时候，采用的偏移量

    private Context mContext;
    /**
     * Entry counts taken from the copied lists in initView.
     */
    private int leftButtonNumber;
    private int rightButtonNumber;

    /**
     * No button views are created for right entries in this class; they are used only for ID
     * lookups, enabling and ID listing.
     */
    private Vector<BaseButtonInfo> rightBtnList; // 右边的按钮数据。
    private Vector<BaseButtonInfo> leftBtnList;  // 左边的按钮数据。

    private OnButtonClickListener onButtonClickListener;


    /**
     * Builds the whole bar at once. Both lists are copied, so adding or removing entries in the
     * caller's Vectors afterwards does not change which buttons exist.
     */
    public DynamicButtonBarWidget(Context context, Vector<BaseButtonInfo> leftBtnList,
                                  Vector<BaseButtonInfo> rightBtnList) {
        super(context);
        init(context, leftBtnList, rightBtnList);

    }
    /**
     * leftBtnList and rightBtnList are still null when init runs here, so a bar inflated from XML
     * starts with no buttons.
     */
    public  DynamicButtonBarWidget(Context context, @Nullable AttributeSet attrs){
        super(context,attrs);
        init(context, leftBtnList, rightBtnList);
    }
    /**
     * Same as the two-argument form: it starts with empty lists.
     */
    public DynamicButtonBarWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        init(context, leftBtnList, rightBtnList);
    }

    private void init(Context context, Vector<BaseButtonInfo> leftBtnList,
                      Vector<BaseButtonInfo> rightBtnList) {
        // Order matters. initView must copy the lists and find the containers before initLeftView
        // adds buttons to them, and scrollToRight needs those buttons in place. The overflow test
        // below reads the parameter, not the field, because the field copy is only made inside
        // initView.
        mContext = context;
        // 初始化按钮的宽度，字体大小
        resButtonMaxTextSize = AppUtils.getDimensionPx(R.dimen.dynamicButtonMaxTextSize);
        resButtonMinTextSize = AppUtils.getDimensionPx(R.dimen.dynamicButtonMinTextSize);
        resButtonDividerLineWidthSize = AppUtils.getDimensionPx(R.dimen.dynamicButtonDividerLineWidthSize);
        if (leftBtnList != null && leftBtnList.size() > NUMBER_OF_BTN) { // 当按钮数大于4个时，则左右滑动，
            deltaValue = VALUE_DELTA;
        } else {
            deltaValue = 0;
        }
        // Example: on a screen 1080 pixels wide with five left buttons, (1080 - 30) / 4 = 262
        // after integer division. With four or fewer buttons the width is 1080 / 4 = 270.
        resButtonWidth = (AppUtils.getScreenWidth() - deltaValue) / 4;

        // With a null parent, the layout_ attributes on the layout file's root are not applied;
        // the view is then attached as a child of this bar.
        rootView = LayoutInflater.from(mContext).inflate(
                R.layout.layout_dynamic_button_bar_widget, null);

        addView(rootView);
        initView(leftBtnList, rightBtnList);
        initLeftView();
        scrollToRight();
    }

    /**
     * 滑动到最右端。（当Left 的Button 大于4个的时候，需要滑动到最右端）
     */
    private void scrollToRight() {
        // If the left list is empty, no buttons were added, so the scroll request below is
        // skipped.
        if (leftButtonScrollView != null && leftBtnList != null) {
            // 左边按钮大于4个时，开启阻尼滑动
            if (leftBtnList.size() > NUMBER_OF_BTN) {
                leftButtonScrollView.setDampWork(true);
            } else {
                leftButtonScrollView.setDampWork(false);

            }

            // 滑动到左边最后一个按钮
            if (layout_dynamic_btn_left.getChildCount() > 0) {
                View lastView = layout_dynamic_btn_left
                        .getChildAt(layout_dynamic_btn_left.getChildCount() - 1);
                // The first argument is the scroll view's direct child and the second is the
                // button inside it. This asks the scroll view to bring that last button into view.
                leftButtonScrollView.requestChildFocus(
                        layout_dynamic_btn_left, lastView);
            }
        }
    }

    private void initRightView() {
        for (int i = 0; i < LOCK_NUM_MAX; i++) { // 默认加入了两个 LockButton
            BaseButtonInfo btnInfo = new BaseButtonInfo();
            btnInfo.setID(i);
            btnInfo.setCaption("Lock Button fddfdfadfadfadfadfasdfasf" + i);
            rightBtnList.add(btnInfo);
        }

        if (rightBtnList == null || rightBtnList.isEmpty()) {
            return;
        }

    }

    /**
     * 设置动态按钮的状态。
     * @param btn
     * @param selectBtn
     */
    private void setButtonState(AutoSizeCompatButton btn, BaseButtonInfo selectBtn) {
        // Each property is written only when it differs from the view's current state, so repeated
        // calls with unchanged info do no work. Text colour and enabled state always change
        // together.
        if (selectBtn.isEnable() != btn.isEnabled()) { // 动态更改文字按钮的Enable、字体颜色
            btn.setTextColor(selectBtn.isEnable() ?
                    AppUtils.getColorById(R.color.color_bottom_btn_enable) :
                    AppUtils.getColorById(R.color.color_bottom_btn_disable));
            btn.setEnabled(selectBtn.isEnable());
        }


        // 隐藏和显示按钮（Invisible 和 Visible）
        if (selectBtn.isVisible() != (btn.getVisibility() == View.VISIBLE)) {
            // INVISIBLE keeps the button's width in the row, so hiding one button does not shift
            // the others.
            btn.setVisibility(selectBtn.isVisible() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 初始化左边的Button。
     */
    private void initLeftView() {
        if (leftBtnList != null && !leftBtnList.isEmpty()) {
            // Each button gets the width computed in init and is linked to its info through
            // setButton. Its caption is then set from the info before the enabled and visible
            // state is applied.
            for (int i = 0; i < leftBtnList.size(); i++) {
                AutoSizeCompatButton btn = new AutoSizeCompatButton(mContext);
                btn.setIsPaintDrawMargin(true);
                // Every button starts with the default border. When the row overflows, only the
                // first loses its left border and only the last loses its right border. With five
                // buttons, indexes 0 and 4 change and indexes 1 to 3 keep the default.
                btn.setButtonBorderType(i,AutoSizeCompatButton.BORDER_TYPE_DEFAULT);
                if(leftBtnList.size() > NUMBER_OF_BTN)
                {
                    if(i == 0)
                        btn.setButtonBorderType(i,AutoSizeCompatButton.BORDER_TYPE_HIDE_LEFT);
                    else if(i == leftBtnList.size() - 1)
                        btn.setButtonBorderType(i,AutoSizeCompatButton.BORDER_TYPE_HIDE_RIGHT);
                }
                btn.setAutoSizeConfiguration(resButtonMinTextSize,resButtonMaxTextSize,1,0);

                leftBtnList.get(i).setButton(btn);

                // 设置动态按钮的高度为match_parent
                LayoutParams param = new LayoutParams(resButtonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                btn.setText(leftBtnList.get(i).getCaption());
                setButtonState(btn, leftBtnList.get(i));

                // The position is captured here, but the ID is read from the list at click time.
                // The bounds check skips the call when the list is shorter than that position.
                final int index = i;
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (leftBtnList != null && index < leftBtnList.size()) {
                            // The listener receives the entry's ID, not its position.
                            // setOnButtonClickListener must have been called before any left
                            // button is clicked.
                            onButtonClickListener.onLeftDynamicButtonClick(leftBtnList.get(index).getID());
                        }
                    }
                });
                btn.setLayoutParams(param);
                layout_dynamic_btn_left.addView(btn);
            }
        }
    }
    /**
     * 添加分割线
     */
    private void addDividerLine()
    {
        View view = new View(mContext);
        view.setLayoutParams(new LayoutParams(resButtonDividerLineWidthSize, LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(AppUtils.getColorById(R.color.divider_line_color));
        if(layout_dynamic_btn_left != null)
            layout_dynamic_btn_left.addView(view);
    }


    /**
     * 初始化每个控件，
     *
     * @param leftBtnList
     * @param rightBtnList
     */
    private void initView(Vector<BaseButtonInfo> leftBtnList, Vector<BaseButtonInfo> rightBtnList) {

        // The lists are copied first, so the counts below read the widget's own Vectors. The
        // parameters shadow the fields, which is why this. is needed to reach the copies.
        initEachBtnList(leftBtnList, rightBtnList);
        layout_button = (LinearLayout) rootView.findViewById(R.id.layout_button);
        leftButtonScrollView = (DampHorizontalScrollView) rootView
                .findViewById(R.id.layout_dhScrollView);
        layout_dynamic_btn_left = (LinearLayout) rootView
                .findViewById(R.id.layout_dynamic_btn_left);
        layout_dynamic_btn_right = (LinearLayout) rootView
                .findViewById(R.id.layout_dynamic_btn_right);

        if (this.leftBtnList != null) {
            leftButtonNumber = this.leftBtnList.size();
        }

        if (this.rightBtnList != null) {
            rightButtonNumber = this.rightBtnList.size();
        }
        // The button row takes the full width and a fixed height from bottom_btn_bar_height.
        layout_button.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getDimensionPixelSizeById(R.dimen.bottom_btn_bar_height)));
    }

    /**
     * 复制左边和右边的数据列表。
     *
     * @param leftBtnList
     * @param rightBtnList
     */
    private void initEachBtnList(Vector<BaseButtonInfo> leftBtnList,
                                 Vector<BaseButtonInfo> rightBtnList) {
        // An existing Vector is cleared and reused, otherwise a new one is created. Both fields
        // are therefore non-null afterwards, and a null argument simply leaves that list empty.
        if (this.rightBtnList != null)
            this.rightBtnList.clear();
        else
            this.rightBtnList = new Vector<BaseButtonInfo>();

        if (this.leftBtnList != null)
            this.leftBtnList.clear();
        else
            this.leftBtnList = new Vector<BaseButtonInfo>();

        if (rightBtnList != null) {
            // addAll copies references, so the widget and the caller share each BaseButtonInfo
            // object, and changes made through this widget are visible to the caller.
            this.rightBtnList.addAll(rightBtnList);
        }
        if (leftBtnList != null) {
            this.leftBtnList.addAll(leftBtnList);
        }
    }

    public interface OnButtonClickListener {
        public void onLeftDynamicButtonClick(int btnId);

        public void onRightDynamicButtonClick(int btnId);
    }

    public OnButtonClickListener getOnButtonClickListener() {
        return onButtonClickListener;
    }

    public void setOnButtonClickListener(
            OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    /**
     * Only the enable flag of each info in both lists changes; no button view is touched directly
     * here.
     */
    public void setButtonEnable(boolean isEnable) {
        if (leftBtnList != null) {
            for (int i = 0; i < leftBtnList.size(); i++) {
                leftBtnList.get(i).setEnable(isEnable);
            }
        }

        if (rightBtnList != null) {
            for (int i = 0; i < rightBtnList.size(); i++) {
                rightBtnList.get(i).setEnable(isEnable);
            }
        }
    }

    /**
     * 更新动态按钮中的信息
     *
     * @param id      按钮的ID
     * @param caption 按钮的标题
     * @param enable  按钮是否可用
     * @param visible 按钮是否显示
     */
    public void updateDynamicButton(int id, String caption, Boolean enable, Boolean visible) {
        // The ID must exist in one of the lists. Otherwise getBBIWithBtnID returns null and a
        // NullPointerException follows, from the toString call below even when all three arguments
        // are null. A null argument leaves that property unchanged; for example,
        // updateDynamicButton(3, null, false, null) only disables the entry with ID 3.
        BaseButtonInfo buttonInfo = getBBIWithBtnID(id);
        if (caption != null) {
            buttonInfo.setCaption(caption);
        }

        if (enable != null) {
            buttonInfo.setEnable(enable);
        }
        if (visible != null) {
            buttonInfo.setVisisble(visible);
        }
        Log.w("UPDATE_BUTTON", buttonInfo.toString());
    }

    /**
     * 通过按钮ID，获取数据。
     *
     * @param btnId
     * @return 找不到时返回 null
     */
    public BaseButtonInfo getBBIWithBtnID(int btnId) {
        // Left entries are searched before right ones and the first match is returned, so if IDs
        // are duplicated a left entry hides a right one.
        if (leftBtnList != null && !leftBtnList.isEmpty()) {
            for (BaseButtonInfo btnInfo : leftBtnList) {
                if (btnInfo.getID() == btnId)
                    return btnInfo;
            }
        }
        if (rightBtnList != null && !rightBtnList.isEmpty()) {
            for (BaseButtonInfo btnInfo : rightBtnList) {
                if (btnInfo.getID() == btnId)
                    return btnInfo;
            }
        }
        return null;
    }

    public ArrayList<Integer> getDynamicBtnIds() {
        ArrayList<Integer> retValue = new ArrayList<Integer>();
        if (leftBtnList != null && !leftBtnList.isEmpty()) {
            for (BaseButtonInfo btnInfo : leftBtnList) {
                // Negative IDs are left out. Left IDs come before right IDs, in list order, and
                // duplicates are kept. Example: left IDs 2, -1, 5 and right ID 2 give [2, 5, 2].
                if (btnInfo.getID() >= 0) {
                    retValue.add(btnInfo.getID());
                }
            }
        }
        if (rightBtnList != null && !rightBtnList.isEmpty()) {
            for (BaseButtonInfo btnInfo : rightBtnList) {
                if (btnInfo.getID() >= 0) {
                    retValue.add(btnInfo.getID());
                }
            }
        }
        return retValue;
    }
}
