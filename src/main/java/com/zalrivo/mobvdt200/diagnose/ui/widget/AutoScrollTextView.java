/*
 * Draws its text as a horizontal marquee. init() copies the current text and paint, measures the
 * text once, sets a scroll width from the screen width and picks a starting x offset.
 * startScroll() turns scrolling on only for text wider than that width. While scrolling, onDraw()
 * draws the text at the offset, moves it left and calls invalidate() so it is redrawn every frame.
 * The offset and the flag are kept across view state saving through SavedState.
 */
package com.zalrivo.mobvdt200.diagnose.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.utils.AppUtils;

/**
 * 水平跑马灯
 */
public class AutoScrollTextView extends TextView {
    public static final String TAG = AutoScrollTextView.class.getSimpleName();
    private float textLength = 0f;// 文本长度
    /**
     * Width the text scrolls within; init() sets it from the screen width, not from this view's
     * measured width.
     */
    private float viewWidth = 0f;
    /**
     * Current x of the text's left edge; it falls as the text scrolls and is kept in the saved
     * state.
     */
    private float step = 0f;// 文本的横坐标
    private float y = 0f; // 文本的纵坐标
    public boolean isScrolling = false;// 是否开始滚动
    private Paint paint = null;
    private String text = "";
    private int leftRightWidth = AppUtils.dpToPxRounded(70) * 2;
    public AutoScrollTextView(Context context) {
        super(context);
    }
    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Call this after the text is set, because it copies and measures the text only once. Until it
     * has run, paint is null and onDraw() draws nothing.
     */
    public void init() {
        paint = getPaint();
        text = getText().toString();
        paint.setColor(AppUtils.getColorById(R.color.color_black));
        textLength = paint.measureText(text); // 文本长度
        isScrolling = false;
        viewWidth = AppUtils.getScreenWidth() - leftRightWidth;
        // Short text is centred and long text starts at the left edge: with viewWidth 500 and
        // textLength 300, step is (500 - 300) / 2 = 100; with textLength 800, step is 0.
        step = textLength > viewWidth ? 0 : (viewWidth - textLength) / 2f;// 文本距离左边的距离，针对水平滑动
        y = getTextSize() + getPaddingTop() ;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final AutoScrollTextView.SavedState ss = new AutoScrollTextView.SavedState(superState);
        ss.step = step;
        ss.isScrolling = isScrolling;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any other state type goes to the superclass as is, leaving step and isScrolling
        // unchanged.
        if (!(state instanceof AutoScrollTextView.SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        AutoScrollTextView.SavedState ss = (AutoScrollTextView.SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.step = ss.step;
        this.isScrolling = ss.isScrolling;
    }

    public static class SavedState extends BaseSavedState {
        public boolean isScrolling = false;
        public float step = 0;
        /**
         * Reads in the order writeToParcel writes: the flag as a one-element boolean array, then
         * step.
         */
        private SavedState(Parcel in) {
            super(in);
            boolean[] values = new boolean[1];
            in.readBooleanArray(values);
            this.isScrolling = values[0];
            this.step = in.readFloat();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeBooleanArray(new boolean[]{this.isScrolling});
            out.writeFloat(this.step);
        }

        public static final Creator<AutoScrollTextView.SavedState> CREATOR = new Creator<AutoScrollTextView.SavedState>() {

            @Override
            public AutoScrollTextView.SavedState[] newArray(int size) {
                return new AutoScrollTextView.SavedState[size];
            }

            @Override
            public AutoScrollTextView.SavedState createFromParcel(Parcel source) {
                return new AutoScrollTextView.SavedState(source);
            }
        };
    }

    /**
     * 开始滚动
     */
    public void startScroll() {
        // Text that fits within viewWidth never scrolls, so for it this does nothing.
        if (textLength > viewWidth) {
            isScrolling = true;
            invalidate();
        }
    }

    /**
     * 停止滚动
     */
    public void stopScroll() {
        isScrolling = false;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (text == null || paint == null)
            return;
        if (!isScrolling) {
            super.onDraw(canvas);
            return;
        }
        // Each frame draws at the current step and then moves it left. The invalidate() at the end
        // keeps the redraw loop running until stopScroll() clears isScrolling.
        canvas.drawText(text, step, y, paint);
        step -= AppUtils.dpToPxDouble(1.0); // 文本滚动的步长
        // Once step is below -textLength the text has fully passed the left edge, so it restarts
        // at x = viewWidth: for textLength 800, a step of -801 jumps back to the right.
        if (Math.abs(step) > textLength) {
            step = viewWidth; // 重新来
        }
        invalidate();
    }
}
