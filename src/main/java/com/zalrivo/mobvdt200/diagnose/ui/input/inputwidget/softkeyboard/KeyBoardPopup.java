/*
 * Wraps a PopupWindow so the soft keyboard content is shown at the bottom of an activity's window
 * and hidden on request. Show and hide act only when visibility actually changes, and a registered
 * listener is told of the change before it happens.
 */
package com.zalrivo.mobvdt200.diagnose.ui.input.inputwidget.softkeyboard;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class KeyBoardPopup extends PopupWindow {
    private Activity parent;
    private onPopupShowListen listener;

    public KeyBoardPopup(Activity parent, View container, int width, int height, boolean focusable) {
        super(container, width, height, focusable);
        this.parent = parent;
    }

    public void showPopupKeyboard() {
        if (!isShowing()) {
            if (listener != null) {
                listener.onPopupShow(true);
            }
            // Anchored to the activity's decor view with bottom gravity and no offset.
            showAtLocation(parent.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public void hidePopupKeyboard() {
        if (isShowing()) {
            if (listener != null) {
                listener.onPopupShow(false);
            }
            dismiss();
        }
    }

    public void setOnPopupShow(onPopupShowListen listener) {
        this.listener = listener;
    }

    /**
     * Receives true just before the popup shows and false just before it is dismissed.
     */
    public interface onPopupShowListen {
        public void onPopupShow(boolean isShow);
    }
}
