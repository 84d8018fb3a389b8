package com.zalrivo.mobvdt200.callback;

/**
 * Answer of the host activity to a request from one of its fragments (for example the prompt to
 * sign in): the user confirmed or cancelled.
 */
public interface ActionCallback {

    void onCancel();

    void onConfirm();
}
