/*
 * Extends the base interface with callbacks for selecting items by group and item id, finishing a
 * text edit, and read, OK and cancel actions.
 */
package com.zalrivo.mobvdt200.diagnose.ui.input;

import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;

public interface InputJavaInterface extends BaseJavaInterface {

    void OnItemSelected(int groupId, int itemId);

    void OnItemSelectedOnPop(int groupId, int itemId);

    void OnEditFinish(int itemId, String text);

    void OnReadClick();

    void OnOkClick();

    void OnCancelClick();
}
