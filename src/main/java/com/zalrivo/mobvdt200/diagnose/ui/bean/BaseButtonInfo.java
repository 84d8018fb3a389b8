/*
 * Keeps the logical state of one bottom-bar button: caption, enabled, visible, locked, type, and
 * background and top-image resource ids. Once a Button widget is attached with setButton, caption,
 * enable and visibility changes are mirrored onto it. Attaching a widget does not push the stored
 * state onto it; only later calls to setCaption, setEnable, setVisisble and setTopImage touch the
 * widget. Each of those setters updates the field first and changes the widget only when the
 * widget's current state differs, so repeated calls with the same value do no widget work.
 */
package com.zalrivo.mobvdt200.diagnose.ui.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.utils.AppUtils;

public class BaseButtonInfo {
    public static final int BTN_TYPE_GENERAL = 0;
    public static final int BTN_TYPE_VIDEO_HELP = 1; // 视频帮助
    private final static int BUTTONWIDTH = 104;

    private boolean btnVisible = true;
    private boolean btnEnable = true;
    private boolean isFixed;// 锁定按钮状态
    private String location;
    private View btnView = null;
    private Button button = null;
    private int btnId;
    private String btnName;
    private int resId;
    private int topResId1;
    private int topResId2;
    private int topResId;
    private int buttonType;

    public int getButtonType() {
        return buttonType;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public boolean isFixed() {
        return isFixed;
    }

    public void setFixed(boolean isFixed) {
        this.isFixed = isFixed;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public int getTopResId1() {
        return topResId1;
    }

    public void setTopResId1(int topResId1) {
        this.topResId1 = topResId1;
    }

    public int getTopResId2() {
        return topResId2;
    }

    public void setTopResId2(int topResId2) {
        this.topResId2 = topResId2;
    }

    /**
     * Sets both top image ids at once: topResId1 is drawn while the button is enabled and
     * topResId2 while it is disabled, as setTopImage chooses.
     */
    public void setTodResId(int topResId1, int topResId2) {
        this.topResId1 = topResId1;
        this.topResId2 = topResId2;
    }

    public void setButton(Button button) {
        this.button = button;
    }

    public int getTopResId() {
        return topResId;
    }

    public int getID() {
        return btnId;
    }

    public void setID(int id) {
        btnId = id;
    }

    public String getCaption() {
        return btnName;
    }

    /**
     * The field is always updated, but the widget text is replaced only when its current text,
     * turned into a String, differs, so setting "OK" on a button already showing "OK" calls no
     * setText. Any exception from the widget is printed and swallowed, leaving the field updated.
     */
    public void setCaption(String value) {
        btnName = value;
        if(this.button != null) {
            try {
                if(!(this.button.getText() + "").equals(value)) {
                    this.button.setText(value);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setBackGround(int id) {
        resId = id;
    }

    public int getBackgGroundResId() {
        return resId;
    }

    public boolean isEnable() {
        return btnEnable;
    }

    /**
     * 设置此按钮是否可用。
     *
     * @param value
     */
    public void setEnable(boolean value) {
        btnEnable = value;
        // Text color and enabled flag change together and only on a transition, so disabling an
        // already-disabled widget leaves both untouched.
        if(this.button != null) {
            if(value) {
                if(!this.button.isEnabled()) {
                    this.button.setTextColor(AppUtils.getColorById(R.color.color_bottom_btn_enable));
                    this.button.setEnabled(true);
                }
            } else {
                if(this.button.isEnabled()) {
                    this.button.setTextColor(AppUtils.getColorById(R.color.color_bottom_btn_disable));
                    this.button.setEnabled(false);
                }
            }
        }
    }

    /**
     * Compares the stored flag with the widget. A stored enabled flag with a disabled widget gives
     * topResId2, a stored disabled flag with an enabled widget gives topResId1, and matching
     * states or no widget give 0.
     */
    public int getTopIamge() {
        if(this.button != null) {
            if(btnEnable) {
                if(!this.button.isEnabled()) {
                    return topResId2;
                }
            } else {
                if(this.button.isEnabled()) {
                    return topResId1;
                }
            }
        }
        return 0;
    }

    /**
     * Chooses topResId1 when the stored flag is enabled and topResId2 otherwise, so the chosen id
     * must name a drawable before calling. Bounds are set to the intrinsic size because
     * setCompoundDrawables needs bounds already set, and the drawable goes in the top slot.
     */
    public void setTopImage(Context context) {
        if(this.button != null) {
            Drawable drawable = null;
            if(btnEnable) {
                drawable = context.getResources().getDrawable(topResId1);
            } else {
                drawable = context.getResources().getDrawable(topResId2);
            }

            if(drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                button.setCompoundDrawables(null, drawable, null, null);
            }
        }
    }

    public boolean isVisible() {
        return btnVisible;
    }

    /**
     * 设置按钮可见性。
     *
     * @param value
     */
    public void setVisisble(boolean value) {
        btnVisible = value;
        if(this.button != null) {
            if(value) {
                if(this.button.getVisibility() != View.VISIBLE) {
                    this.button.setVisibility(View.VISIBLE);
                }
            } else {
                // Hiding uses INVISIBLE rather than GONE, so the hidden button still keeps its
                // place in the layout.
                if(this.button.getVisibility() != View.INVISIBLE) {
                    this.button.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public View getView() {
        return btnView;
    }

    public void setView(View view) {
        btnView = view;
    }

    @Override
    public String toString() {
        return "Id = [" + getID() + "]  caption = [" + getCaption() + "]  locked = [" + isFixed() + "]  enable = ["
                + isEnable() +
                "]  visible = [" + isVisible() + "]  type = [" + getButtonType() + "]";

    }

}
