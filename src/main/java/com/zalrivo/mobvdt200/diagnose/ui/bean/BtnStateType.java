/*
 * Takes a snapshot of a BaseButtonInfo's caption, enable, visibility, locked and type, each kept
 * in a DiagTypeValue with its own dirty flag, plus one flag summarizing them. A setter marks a
 * property dirty only when it is unset or its value changes. isValueNeedUpdate reports whether
 * anything is dirty, and noNeedUpdate clears every flag once the change has been applied.
 */
package com.zalrivo.mobvdt200.diagnose.ui.bean;

import android.text.TextUtils;

/**
 * 按钮状态类型
 */
public class BtnStateType {
    private DiagTypeValue<String> caption;
    private DiagTypeValue<Boolean> enable;
    private DiagTypeValue<Boolean> visable;
    private DiagTypeValue<Boolean> locked;
    private DiagTypeValue<Integer> type;
    private boolean isValueNeedUpdate;// 有无一个值需要更新的标志
    private BaseButtonInfo bbi;

    /**
     * With a null source the constructor returns at once, leaving every property null and
     * isHasBaseBtnInfo false. Otherwise every holder starts with a null value, so each setter call
     * marks it dirty, and a new instance reports an update until noNeedUpdate is called.
     */
    public BtnStateType(BaseButtonInfo bbi) {
        super();
        if(bbi == null)
            return;
        setCaptionState(bbi.getCaption());
        setEnableState(bbi.isEnable());
        setVisableState(bbi.isVisible());
        setLockedState(bbi.isFixed());
        setTypeState(bbi.getButtonType());
        this.bbi = bbi;
    }

    /**
     * @return 返回一个标志该按钮是否有值更新
     */
    public boolean isValueNeedUpdate() {
        // The summary flag is sticky: once true it is returned without checking the properties,
        // and it only goes back to false through noNeedUpdate.
        if(isValueNeedUpdate) {
            return true;
        }
        isValueNeedUpdate = (caption != null && caption.isValueNeedUpdate()) || (enable != null && enable
                .isValueNeedUpdate());
        if(isValueNeedUpdate) {
            return true;
        }
        foldUpdateFlag(visable);
        foldUpdateFlag(locked);
        foldUpdateFlag(type);
        return isValueNeedUpdate;
    }

    public void noNeedUpdate() {
        isValueNeedUpdate = false;
        noNeedUpdate(enable);
        noNeedUpdate(caption);
        noNeedUpdate(visable);
        noNeedUpdate(locked);
        noNeedUpdate(type);
    }

    /**
     * 设置按钮的可用状态
     *
     * @param value
     */
    public void setEnableState(boolean value) {
        if(enable == null) {
            enable = new DiagTypeValue<Boolean>();
        }
        // The null check comes first so that unboxing the stored Boolean in the comparison never
        // sees null; the same order guards the locked, visible and type setters.
        if(enable.isNullValue() || value != enable.value()) {
            enable.setValue(value);
            enable.needUpdate();
            isValueNeedUpdate = true;
        }
    }

    /**
     * 设置按钮的可见状态
     *
     * @param value
     */
    public void setVisableState(boolean value) {
        if(visable == null) {
            visable = new DiagTypeValue<Boolean>();
        }
        if(visable.isNullValue() || value != visable.value()) {
            visable.setValue(value);
            visable.needUpdate();
            isValueNeedUpdate = true;
        }
    }

    /**
     * 设置按钮的锁定状态
     *
     * @param value
     */
    public void setLockedState(boolean value) {
        if(locked == null) {
            locked = new DiagTypeValue<Boolean>();
        }
        if(locked.isNullValue() || value != locked.value()) {
            locked.setValue(value);
            locked.needUpdate();
            isValueNeedUpdate = true;
        }
    }

    /**
     * 设置按钮的类型
     *
     * @param value
     */
    public void setTypeState(int value) {
        if(type == null) {
            type = new DiagTypeValue<Integer>();
        }
        if(type.isNullValue() || value != type.value()) {
            type.setValue(value);
            type.needUpdate();
            isValueNeedUpdate = true;
        }
    }

    /**
     * 设置按钮的文字
     *
     * @param text
     */
    public void setCaptionState(String text) {
        if(caption == null) {
            caption = new DiagTypeValue<String>();
        }
        // Once a caption is stored, a null or empty text is ignored, so setCaptionState("") after
        // "Back" keeps "Back" and marks nothing dirty. Only the first call can store null.
        if(caption.isNullValue() || (!TextUtils.isEmpty(text) && !text.equals(caption.value()))) {
            caption.setValue(text);
            caption.needUpdate();
            isValueNeedUpdate = true;
        }
    }

    public boolean isHasBaseBtnInfo() {
        return bbi != null;
    }

    public BaseButtonInfo getBBi() {
        return bbi;
    }

    private void foldUpdateFlag(DiagTypeValue<?> value) {
        if(value != null) {
            isValueNeedUpdate = isValueNeedUpdate || value.isValueNeedUpdate();
        }
    }

    private void noNeedUpdate(DiagTypeValue<?> value) {
        if(value != null) {
            if(value.isValueNeedUpdate())
                value.noNeedUpdate();
        }
    }
}
