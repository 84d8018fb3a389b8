/*
 * Declares callbacks for a selected item index and a clicked button id.
 */
package com.zalrivo.mobvdt200.diagnose.ui.list;

import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;

public interface ListJavaInterface extends BaseJavaInterface {
    void OnItemSelected(int index);

    void OnBtnClick(int buttonId);
}
