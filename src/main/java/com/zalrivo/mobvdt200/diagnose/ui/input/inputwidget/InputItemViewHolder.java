/*
 * Bundles the views of one input row with its drop-down popup, and passes show and resize requests
 * to that popup only when the views they need are set.
 */
package com.zalrivo.mobvdt200.diagnose.ui.input.inputwidget;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * UI 控件保存
 */
public class InputItemViewHolder {
    /**
     * 列表项根布局
     */
    public View itemRootView;
    /**
     * 提示文本框
     */
    public TextView inforTextview;
    /**
     * 整个输入框父布局
     */
    public View dropDownLayout;
    /**
     * 下拉按钮
     */
    public ImageView dropDownBtn;
    /**
     * 输入框
     */
    public EditText inputEdittext;
    /**
     * 类似于下拉列表
     */
    public InputPopupWindow popupWindow;
    /**
     * 编辑按钮布局
     */
    public RelativeLayout editBtnLayout;

    /**
     * Leaves every field null, so showAsDropDown and setPopupWindowMode do nothing until the
     * fields they check are assigned.
     */
    public InputItemViewHolder() {
        super();
    }

    public InputItemViewHolder(View dropDownLayout,
                               ImageView dropDownBtn, EditText inputEdittext,
                               InputPopupWindow popupWindow) {
        super();
        this.dropDownLayout = dropDownLayout;
        this.dropDownBtn = dropDownBtn;
        this.inputEdittext = inputEdittext;
        this.popupWindow = popupWindow;
    }

    /**
     * 类似于下拉列表的布局
     */
    public void showAsDropDown() {
        if ((null != inputEdittext) && (null != popupWindow)) {
            // The x offset is minus half of shadowHeight, so 10 gives -5 px.
            popupWindow.showAsDropDown(inputEdittext, -popupWindow.shadowHeight / 2, 0);
        }
    }

    /**
     * 设置结构 小->2个  大->4个
     *
     * @param small 是否是小
     */
    public void setPopupWindowMode(boolean small) {
        // dropDownBtn is only checked here, never used. The popup is dismissed as part of the
        // resize, so it must be shown again to appear at the new size.
        if ((null != popupWindow) && (null != dropDownBtn)) {
            popupWindow.setPopupWindowMode(small);
        }
    }
}
