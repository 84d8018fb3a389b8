package com.zalrivo.mobvdt200.diagnose.ui.input.inputwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView inside another ScrollView (parentScrollView). While the finger is on it, it keeps
 * the scroll gesture for itself; once its content reaches the top or the bottom edge in the
 * direction of the drag, it hands the gesture back to the parent.
 */
public class InnerScrollView extends ScrollView {

    /** The outer ScrollView; may be null, in which case this behaves as a plain ScrollView. */
    public ScrollView parentScrollView;

    private float lastY;

    public InnerScrollView(Context context) {
        super(context);
    }

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
            setParentScrollAble(false);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                setParentScrollAble(false);
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                float dy = y - lastY;
                lastY = y;
                // dy > 0: dragging down, the content moves towards its top
                boolean atTop = !canScrollVertically(-1);
                boolean atBottom = !canScrollVertically(1);
                if ((dy > 0 && atTop) || (dy < 0 && atBottom)) {
                    setParentScrollAble(true);
                } else {
                    setParentScrollAble(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setParentScrollAble(true);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * true lets the parent intercept (and scroll); false keeps the gesture in this view.
     */
    private void setParentScrollAble(boolean scrollAble) {
        if (parentScrollView != null) {
            parentScrollView.requestDisallowInterceptTouchEvent(!scrollAble);
        }
    }
}
