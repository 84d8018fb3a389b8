/*
 * Extends BaseJavaInterface with two menu callbacks: one taking a clicked item position, one
 * without arguments.
 */
package com.zalrivo.mobvdt200.diagnose.ui.menu;

import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;

public interface MenuJavaInterface extends BaseJavaInterface {
    /** 点击功能项 */
    void OnItemClick(int position);

    /** 特殊功能处理 */
    void OnSpecialClick();
}
