/*
 * Detects the soft keyboard by watching layout changes of a root view. It registers itself as a
 * global layout listener when constructed. On each layout pass, a gap of more than 200dp between
 * the root view's height and the window's visible frame counts as an open keyboard. Listeners hear
 * only transitions, tracked by keyboardShown: one open call with the gap in pixels and one close
 * call. The public constructor must be used so that context is set, since the threshold reads
 * display metrics from it.
 */
package com.zalrivo.mobvdt200.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener{

    private boolean keyboardShown;
    private final View rootView;
    private int keyboardHeight;
    private Context context;
    private final List<OnSoftKeyboardListener> listeners = new LinkedList<>();

    private SoftKeyboardWatcher(final View rootView, final boolean isOpen) {
        this.rootView = rootView;
        this.keyboardShown = isOpen;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public SoftKeyboardWatcher(View rootView, Context context) {
        this(rootView, false);
        this.context = context;
    }

    private static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void onGlobalLayout(){
        final Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getRootView().getHeight();
        // For example, a root height of 2000px and a visible frame from 80 to 1200 give 2000 -
        // 1120 = 880px, above the 600px threshold at density 3, so an open is dispatched.
        int heightDifference = screenHeight - (r.bottom - r.top);
        //r.bottom-r.top是视图的高度，根视图的高度-视图的高度就是键盘的高度
        float threshold = dpToPx(context, 200);
        // A gap exactly equal to the threshold changes nothing in either direction.
        if (!keyboardShown && heightDifference > threshold)
        {
            keyboardShown = true;
            dispatchKeyboardOpened(heightDifference);
        }
        else if (keyboardShown && heightDifference < threshold)
        {
            keyboardShown = false;
            dispatchKeyboardClosed();
        }
    }

    public void addListener(final OnSoftKeyboardListener listener) {
        this.listeners.add(listener);
    }

    private void dispatchKeyboardOpened(final int keyboardSize) {
        keyboardHeight = keyboardSize;
        for (final OnSoftKeyboardListener listener : this.listeners) {
            if (listener != null) {
                listener.onSoftKeyboardOpened(keyboardSize);
            }
        }
    }

    private void dispatchKeyboardClosed() {
        for (final OnSoftKeyboardListener listener : this.listeners) {
            if (listener != null) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public interface OnSoftKeyboardListener {

        void onSoftKeyboardOpened(int keyboardSize);
        void onSoftKeyboardClosed();
    }
}
