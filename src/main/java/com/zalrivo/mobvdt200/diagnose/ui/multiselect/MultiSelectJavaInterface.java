/*
 * Declares the callbacks the multi-select screen offers for item selection and OK.
 */
package com.zalrivo.mobvdt200.diagnose.ui.multiselect;

import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;

public interface MultiSelectJavaInterface extends BaseJavaInterface {

    // sel item
    void OnSelItem(int itemIndex);

    // ok按钮点击
    void OnOkClick();

}
