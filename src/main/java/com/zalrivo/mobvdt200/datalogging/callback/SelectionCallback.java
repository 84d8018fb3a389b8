/*
 * Reports that a selection was cancelled, or made at a given list position.
 */
package com.zalrivo.mobvdt200.datalogging.callback;

public interface SelectionCallback {
    void onCancel();
    void onSelect(int position);
}
