/*
 * Text view that decides once, on its first measure, whether its text overflows a set number of
 * lines, and lets the caller expand or restore it. The state starts at Init; onMeasure records the
 * content width, estimates overflow, sets More or Less and notifies the listener.
 * setTextCollapseState applies the line limit: Collapse lifts it to Integer.MAX_VALUE, and every
 * other state restores the saved count. Only Init triggers the check, so a caller must set Init
 * again to have it re-evaluated.
 */
package com.zalrivo.mobvdt200.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CollapseTextView extends AppCompatTextView {

    public interface TextCollapseState {
        int Init = 0;
        int Less = 1;
        int More = 2;
        int Collapse = 3;
    }

    public interface CollapseStateListener {
        void onStateChange(int newState);
    }

    private CollapseStateListener collapseStateListener;
    private int textCollapseState;
    /**
     * The default of 3 is overwritten in the constructor by whatever maximum line count the style
     * or attributes give.
     */
    private int lines = 3;

    private int mContentWidth;
    private final int maxLines = Integer.MAX_VALUE;

    public CollapseTextView(Context context) {
        this(context, null);
    }

    public CollapseTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CollapseTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textCollapseState = TextCollapseState.Init;
        lines = getMaxLines();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widSize = MeasureSpec.getSize(widthMeasureSpec);
        // Content width excludes start and end padding, because only that width holds text when
        // the line capacity is estimated.
        mContentWidth = widSize - getPaddingStart() - getPaddingEnd();

        if (textCollapseState == TextCollapseState.Init) {
            setTextCollapseState(isTruncation() ? TextCollapseState.More : TextCollapseState.Less);
            if (collapseStateListener != null) {
                collapseStateListener.onStateChange(getTextCollapseState());
            }
        }
    }

    public int getTextCollapseState() {
        return textCollapseState;
    }

    /**
     * setMaxLines is called only when the limit actually changes, which avoids an extra relayout
     * when the state is set repeatedly.
     */
    public void setTextCollapseState(int collapseState) {

        textCollapseState = collapseState;

        if (textCollapseState == TextCollapseState.Collapse) {
            if (getMaxLines() != maxLines) {
                setMaxLines(maxLines);
            }
        } else {
            if (getMaxLines() != lines) {
                setMaxLines(lines);
            }
        }

    }

    private boolean isTruncation() {
        boolean isMore = false;
        float textWidth = getPaint().measureText(getText().toString());
        if (textWidth > lines * mContentWidth) {
            isMore = true;
        }
        return isMore;
    }

    public void setCollapseStateListener(CollapseStateListener collapseStateListener) {
        this.collapseStateListener = collapseStateListener;
    }

}
