/*
 * Marks a screen accepted by setThis and adds a button-press callback by index.
 */
package com.zalrivo.mobvdt200.diagnose.ui.powerbalance;

import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;

public interface PowerBalanceJavaInterface extends BaseJavaInterface {
    public void OnBtnClick(int btnIndex);
}
