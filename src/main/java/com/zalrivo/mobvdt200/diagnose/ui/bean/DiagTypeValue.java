/*
 * Holds one value with a dirty flag, where a null value means unset. setValue leaves the flag
 * alone, so callers pair it with needUpdate, as BtnStateType does. The one-argument constructor
 * starts clean, while the two-argument one sets the flag directly.
 */
package com.zalrivo.mobvdt200.diagnose.ui.bean;

/**
 * 自定义诊断过程值类型
 */
public class DiagTypeValue<V> {
    private V value;// 值
    private boolean isValueNeedUpdate;// 值是否需要更新

    public DiagTypeValue() {
        super();
    }

    public DiagTypeValue(V value) {
        this.value = value;
    }

    public DiagTypeValue(V value, boolean isValueNeedUpdate) {
        super();
        this.value = value;
        this.isValueNeedUpdate = isValueNeedUpdate;
    }

    public V value() {
        return value;
    }

    public boolean isNullValue() {
        return value == null;
    }

    public void setValue(V value) {
        this.value = value;
    }

    public void resetValueNull() {
        value = null;
    }

    public boolean isValueNeedUpdate() {
        return isValueNeedUpdate;
    }

    public void needUpdate() {
        isValueNeedUpdate = true;
    }

    public void noNeedUpdate() {
        isValueNeedUpdate = false;
    }
}
