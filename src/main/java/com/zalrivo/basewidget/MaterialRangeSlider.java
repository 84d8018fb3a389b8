/*
 * Draws a two-thumb range slider on a Canvas and turns touches into start and end values inside
 * [min, max]. The values live in startValue and endValue. xOf maps a value to a pixel between
 * left() and right(), and valueAt maps a touch x back, so drawing and dragging share one scale. On
 * a down the touch picks the nearer thumb, and each move then moves that thumb; the public setters
 * move a thumb directly or through a per-thumb ValueAnimator. The one-thumb setters and the drag
 * path report to the optional listener, while setStartEndValues and refreshRange change values
 * silently.
 */
package com.zalrivo.basewidget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider with two thumbs that select a range [start, end] inside [min, max].
 * Dragging a thumb reports {@link RangeSliderListener#onRangeSliderMoved()} and the new start or
 * end value; {@link #setStartValue(double, boolean)} and {@link #setEndValue(double, boolean)}
 * move a thumb from code (sliding it when asked) and report the new value too.
 */
public class MaterialRangeSlider extends View {

    /**
     * onMinChanged carries a new start value and onMaxChanged a new end value; onRangeSliderMoved
     * comes just before either of them, and only during a drag.
     */
    public interface RangeSliderListener {
        void onMinChanged(double min);

        void onMaxChanged(double max);

        void onRangeSliderMoved();
    }

    private static final int ANIMATION_DURATION = 200;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Screen density, read once; every size here (stroke widths, text, thumb radius, offsets) is a
     * dp figure times this, so 8 dp is 16 px at density 2.
     */
    private final float density;

    /**
     * setMin and setMax change these bounds without moving the thumbs; refreshRange pulls the
     * thumbs back inside afterwards.
     */
    private double min = 0;
    private double max = 100;
    /**
     * While an animator runs, the value it drives holds that frame's value rather than the target.
     */
    private double startValue = 0;
    private double endValue = 100;
    private String unit = "";
    private RangeSliderListener listener;

    /**
     * Kept so a new move or a drag can cancel the slide already running on that thumb; set back to
     * null when cancelled.
     */
    private ValueAnimator startAnimator;
    private ValueAnimator endAnimator;

    /** 1 while the start thumb is dragged, 2 for the end thumb, 0 otherwise. */
    private int dragging;

    public MaterialRangeSlider(Context context) {
        this(context, null);
    }

    public MaterialRangeSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRangeSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(2 * density);
        rangePaint.setColor(Color.parseColor("#54A0F9"));
        rangePaint.setStrokeWidth(4 * density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRangeSliderListener(RangeSliderListener listener) {
        this.listener = listener;
    }

    public void setMin(double min) {
        this.min = min;
        invalidate();
    }

    public void setMax(double max) {
        this.max = max;
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
        invalidate();
    }

    /** Places both thumbs without reporting them. */
    public void setStartEndValues(double start, double end) {
        // Both slides stop first so no later animator frame overwrites the values placed here.
        cancelAnimator(true);
        cancelAnimator(false);
        startValue = clamp(start);
        // The end is raised to the start when it would fall below it, e.g. start 60 and end 40
        // give 60 and 60.
        endValue = Math.max(startValue, clamp(end));
        invalidate();
    }

    public void setStartValue(double value, boolean animate) {
        // The start may not pass the end: with endValue 50, asking for 70 gives 50. The listener
        // hears the target at once, even while the thumb is still sliding to it.
        double target = Math.min(clamp(value), endValue);
        cancelAnimator(true);
        if (animate) {
            animateValue(true, startValue, target);
        } else {
            startValue = target;
            invalidate();
        }
        if (listener != null) {
            listener.onMinChanged(target);
        }
    }

    public void setEndValue(double value, boolean animate) {
        // Mirror of setStartValue: the end is held at or above the current start.
        double target = Math.max(clamp(value), startValue);
        cancelAnimator(false);
        if (animate) {
            animateValue(false, endValue, target);
        } else {
            endValue = target;
            invalidate();
        }
        if (listener != null) {
            listener.onMaxChanged(target);
        }
    }

    /** Brings the thumbs back inside a changed [min, max] and redraws. */
    public void refreshRange() {
        // Clamps first, then keeps the end at or above the new start; it also requests layout so
        // the view is measured again.
        startValue = clamp(startValue);
        endValue = Math.max(startValue, clamp(endValue));
        requestLayout();
        invalidate();
    }

    /**
     * Cancelling leaves the value where the last frame put it; the reference is dropped either
     * way.
     */
    private void cancelAnimator(boolean start) {
        ValueAnimator anim = start ? startAnimator : endAnimator;
        if (anim != null) {
            anim.cancel();
        }
        if (start) {
            startAnimator = null;
        } else {
            endAnimator = null;
        }
    }

    private void animateValue(final boolean start, double from, double to) {
        cancelAnimator(start);
        ValueAnimator anim = ValueAnimator.ofFloat((float) from, (float) to);
        anim.setDuration(ANIMATION_DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animation runs in float, so values pass through float precision before
                // landing in the double fields.
                double v = (Float) animation.getAnimatedValue();
                if (start) {
                    startValue = v;
                } else {
                    endValue = v;
                }
                invalidate();
            }
        });
        // The field is set to the target before the first frame, so code reading it right after
        // this call sees the final value; frames then overwrite it until the animation ends.
        if (start) {
            startValue = to;
            startAnimator = anim;
        } else {
            endValue = to;
            endAnimator = anim;
        }
        anim.start();
    }

    /**
     * With an inverted range (max below min) the value passes through unclamped. Otherwise, with
     * min 0 and max 100, a value of 130 gives 100.
     */
    private double clamp(double value) {
        if (max < min) {
            return value;
        }
        return Math.max(min, Math.min(max, value));
    }

    private float thumbRadius() {
        return 8 * density;
    }

    /**
     * The track ends are inset by one thumb diameter from each padding edge, so a thumb at either
     * end is drawn fully inside the view.
     */
    private float left() {
        return getPaddingLeft() + thumbRadius() * 2;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius() * 2;
    }

    /**
     * Linear map: with min 0, max 100, left 32 and right 232, a value of 25 lands at 32 + 0.25 ×
     * 200 = 82. An empty or inverted span puts every value at the left end.
     */
    private float xOf(double value) {
        double span = max - min;
        double ratio = span <= 0 ? 0 : (value - min) / span;
        return (float) (left() + ratio * (right() - left()));
    }

    /**
     * Inverse of xOf. The ratio is clamped to 0..1, so a finger beyond the track still yields min
     * or max, and a track with no width yields min.
     */
    private double valueAt(float x) {
        float width = right() - left();
        double ratio = width <= 0 ? 0 : (x - left()) / width;
        ratio = Math.max(0, Math.min(1, ratio));
        return min + ratio * (max - min);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 56 dp plus vertical padding, which the parent's spec may override; width takes
        // whatever the spec allows.
        int desiredHeight = (int) (56 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track sits 8 dp below the centre, leaving room above it for the value labels drawn
        // at textY.
        float cy = getHeight() / 2f + 8 * density;
        float startX = xOf(startValue);
        float endX = xOf(endValue);
        canvas.drawLine(left(), cy, right(), cy, trackPaint);
        canvas.drawLine(startX, cy, endX, cy, rangePaint);
        canvas.drawCircle(startX, cy, thumbRadius(), rangePaint);
        canvas.drawCircle(endX, cy, thumbRadius(), rangePaint);
        float textY = cy - thumbRadius() - 6 * density;
        canvas.drawText(format(startValue) + unit, startX, textY, textPaint);
        canvas.drawText(format(endValue) + unit, endX, textY, textPaint);
    }

    private static String format(double value) {
        // Whole numbers print without decimals (25.0 shows as 25) and others with two, using US
        // digits and decimal point.
        if (value == Math.rint(value)) {
            return Long.toString((long) value);
        }
        return String.format(java.util.Locale.US, "%.2f", value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled slider returns false, so the touch goes on to other views.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down picks the nearer thumb; on a tie, such as both thumbs on one spot, the
                // start thumb wins.
                dragging = Math.abs(x - xOf(startValue)) <= Math.abs(x - xOf(endValue)) ? 1 : 2;
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the rest of the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                return true;
            default:
                return true;
        }
    }

    /**
     * Each step cancels that thumb's animator so no slide overwrites the finger's position, and
     * limits the value by the other thumb so the thumbs cannot cross.
     */
    private void moveThumb(float x) {
        double value = valueAt(x);
        if (dragging == 1) {
            cancelAnimator(true);
            startValue = Math.min(value, endValue);
            if (listener != null) {
                listener.onRangeSliderMoved();
                listener.onMinChanged(startValue);
            }
        } else if (dragging == 2) {
            cancelAnimator(false);
            endValue = Math.max(value, startValue);
            if (listener != null) {
                listener.onRangeSliderMoved();
                listener.onMaxChanged(endValue);
            }
        }
        invalidate();
    }
}
