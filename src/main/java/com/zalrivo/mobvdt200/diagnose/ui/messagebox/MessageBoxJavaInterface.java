/*
 * Extends BaseJavaInterface with seven callbacks named for message-box buttons, a button chosen by
 * integer ID, a start action and a timer return.
 */
package com.zalrivo.mobvdt200.diagnose.ui.messagebox;

import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;

public interface MessageBoxJavaInterface extends BaseJavaInterface {
    public void OnOkClick();
    public void OnYesClick();
    public void OnNoClick();
    public void OnCancelClick();
    public void OnFreeBtnClick(int iID);
    public void OnStartClick();
    public void OnTimerReturn();
}
