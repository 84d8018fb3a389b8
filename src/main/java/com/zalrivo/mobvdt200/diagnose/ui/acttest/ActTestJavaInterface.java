package com.zalrivo.mobvdt200.diagnose.ui.acttest;

import com.zalrivo.mobvdt200.diagnose.ui.base.BaseJavaInterface;

/**
 * Callback set for the action test screen; besides these handlers it inherits sendMessage from
 * BaseJavaInterface.
 */
public interface ActTestJavaInterface extends BaseJavaInterface {

    boolean QueryItemVisible(int index);

    /**
     * Handle action test button click event
     * @param index Button index
     */
    void OnBtnClick(int index);

    /**
     * Handle view visible range changed event
     * @param startIndex Visible range start index
     * @param endIndex Visible range end index
     */
    void OnVisibleRangeChange(int startIndex, int endIndex);

    /**
     * Handle item selected event
     * @param index Item index
     */
    void OnItemSelected(int index);

}
