/*
 * Callbacks the timed progress screen implements: position changes and OK presses.
 */
package com.zalrivo.mobvdt200.diagnose.ui.timeprogress;

import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;

public interface TimeProgressJavaInterface extends BaseJavaInterface {
    void OnPosChanged(long aCurPos);
    void OnOkClicked();
}
