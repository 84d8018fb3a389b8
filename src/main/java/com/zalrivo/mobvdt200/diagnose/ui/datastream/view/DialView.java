/*
 * Draws an analog gauge whose 288° scale is split into 32 tick steps between a minimum and
 * maximum, with a pointer, scale labels and the value with its unit, and animates the pointer
 * towards new values. Callers set the range, unit, precision and value. onMeasure derives the
 * centre and radii from the view size, and onDraw paints six layers in a fixed order from those
 * fields. The shared paint and textPaint keep their state between drawing steps, so each step
 * either sets what it needs or inherits what the step before left. setCurValue records every
 * request in nextValue and chains 500 ms animations of curValue until the pointer reaches it.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.math.BigDecimal;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;
import static android.util.TypedValue.COMPLEX_UNIT_SP;

/**
 * Custom analog dial gauge
 * <p/>
 */
public class DialView extends View {
    /**
     * 32 tick steps over the 288° arc give 9° per tick; the loop draws indices 0 to 32 inclusive,
     * so there are 33 marks.
     */
    private static final int TICK_COUNT = 32;
    /**
     * Labels sit every SCALE_VALUE_CNT ticks, so label k is drawn at tick index 4k.
     */
    private static final int SCALE_VALUE_CNT = 4;
    private static final int BLUE_COLOR = Color.parseColor("#029bfe");
    private static final int BLUE_COLOR1 = Color.parseColor("#09c1fc");
    private static final int BLUE_COLOR2 = Color.parseColor("#0dd8fc");
    private static final int BLUE_COLOR3 = Color.parseColor("#990dd8fc");
    private static final int ORIGINE_COLOR = Color.parseColor("#ff6600");
    private static final int RED_COLOR = Color.parseColor("#ff0000");
    private static final int DARK_BLACK_COLOR = Color.parseColor("#363b3f");
    private static final int DARK_GRAE_COLOR = Color.parseColor("#999999");
    private static final int DARK_GRAE_COLOR2 = Color.parseColor("#afafaf");
    private int width, height;
    private float centerX, centerY, radius;
    private float offsetR, offsetY;
    private Paint paint, textPaint, scalePaint;
    private float colorRadius, colorStrokeWidth, scaleValueStrokeWidth;
    private float dimen6, dimen10, cnCycleRadius;
    private ValueAnimator valueAnimator;
    // The measured angle, the default start angle is 126 ° angle, an overall angle of 288 °
    private static final float START_ANGLE = 126F;
    /**
     * Android measures arc angles clockwise from 3 o'clock, so the arc runs from 126° to 414°
     * (that is, 54°), leaving a 72° gap centred at the bottom.
     */
    private static final float TotalAngle = 288F;
    // Minimum size
    private int MIN_WIDTH = 230, MIN_HEIGHT = 230;
    // Minimum value
    private float minValue = 0f;
    // Maximum
    private float maxValue = 100f;
    // Initial value
    private float curValue = 95F;
    // Target value
    private float nextValue;
    /**
     * Number of decimal places used for range bounds, labels and the value text; bounds already
     * rounded by setRangeValue are not rounded again when this changes.
     */
    private int precision = 2; // Accuracy
    private String unit = "℃";
    /**
     * Value covered by one tick, by default (100 - 0) / 32 = 3.125; field initialisers run in
     * textual order, so minValue and maxValue are already set.
     */
    private float scale = ((maxValue - minValue) / TICK_COUNT);
    /**
     * 288 / 32 = 9° per tick.
     */
    private float scaleAngle = TotalAngle / TICK_COUNT;

    public DialView(Context context) {
        super(context);
        // init needs getResources for its dp and sp conversions, so it runs after the superclass
        // constructor in every constructor.
        init();
    }

    public DialView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DialView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // Initial value
    {
        // This initialiser runs after the field initialisers above it, so nextValue starts at 95,
        // equal to curValue, and the value text and pointer agree before any setCurValue call.
        nextValue = curValue;
    }

    /**
     * Set the sensor units
     *
     * @param unit
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Sets the range of values
     */
    public void setRangeValue(float startValue, float endValue) {
        // Bounds are rounded at the current precision, while scale comes from the raw arguments,
        // e.g. 0 to 160 gives 5 per tick; no redraw is requested, so the range shows on the next
        // draw.
        this.minValue = (float) getPrecisionValue(startValue);
        this.maxValue = (float) getPrecisionValue(endValue);
        this.scale = ((endValue - startValue) / TICK_COUNT);
    }

    /**
     * Sets the current value
     *
     * @param value
     * @param animator
     */
    public void setCurValue(float value, boolean animator) {
        // nextValue is stored even while an animation runs, so the latest request wins; the
        // listener reads it when the run ends.
        nextValue = value;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            // Only one animator runs at a time; its listener chains the next run from nextValue.
            return;
        }
        if (!isFloatValueEqual(curValue, value)) {
            if (!animator) {
                // Without animation the value is stored unclamped; drawPoint clamps the pointer,
                // and the text shows nextValue.
                curValue = value;
                invalidate();
            } else {
                // The target is clamped to the range, so 120 on a 0–100 dial animates only to 100.
                if (value <= minValue) {
                    value = minValue;
                } else if (value >= maxValue) {
                    value = maxValue;
                }
                valueAnimator = ValueAnimator.ofFloat(curValue, value);
                valueAnimator.setDuration(500);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float curValue = (float) animation.getAnimatedValue();
                        DialView.this.curValue = curValue;
                        // Only the final frame (fraction within 1e-5 of 1) checks whether
                        // nextValue moved during the run.
                        if (isFloatValueEqual(animation.getAnimatedFraction(), 1f) && DialView.this.curValue != nextValue) {
                            // If the request lies beyond the range and the pointer already sits at
                            // that limit, curValue takes the request directly and no run is
                            // chained: with range 0–100 and request 120, the run stops at 100,
                            // then curValue becomes 120.
                            if ((nextValue > maxValue && isFloatValueEqual(DialView.this.curValue, maxValue)) || (nextValue < minValue && isFloatValueEqual(DialView.this.curValue, minValue))) {
                                DialView.this.curValue = nextValue;
                                invalidate();
                                return;
                            }
                            // Otherwise another 500 ms run starts from the current position, e.g.
                            // from 50 to 20 when 20 was requested during a run from 95 to 50.
                            float target = DialView.this.nextValue;
                            if (target <= minValue) {
                                target = minValue;
                            } else if (target >= maxValue) {
                                target = maxValue;
                            }
                            valueAnimator = ValueAnimator.ofFloat(DialView.this.curValue, target);
                            valueAnimator.setDuration(500);
                            // Reusing this listener makes each chained run repeat the same
                            // end-of-run check.
                            valueAnimator.addUpdateListener(this);
                            valueAnimator.start();
                        }
                        invalidate();
                    }
                });
                valueAnimator.start();
            }
        }
    }

    /**
     * Numerical comparison
     *
     * @param value1
     * @param value2
     * @return
     */
    private boolean isFloatValueEqual(float value1, float value2) {
        // Absolute tolerance of 1e-5, used both for gauge values and for the animated fraction.
        return Math.abs(value1 - value2) <= 0.00001;
    }

    /**
     * Accuracy
     *
     * @param precision
     */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getCurValue() {
        return curValue;
    }

    public String getUnit() {
        return unit;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // If either side is below the minimum, both sides are forced to it, e.g. 500×150 px
        // becomes MIN_WIDTH×MIN_HEIGHT and the larger width is dropped.
        if (width < MIN_WIDTH || height < MIN_HEIGHT) {
            setMeasuredDimension(MIN_WIDTH, MIN_HEIGHT);
            width = MIN_WIDTH;
            height = MIN_HEIGHT;
        }
        // Worked example for 600×600 px: offsetR 9, centerX 300, offsetY 51, centerY 351, radius
        // 291.
        offsetR = (float) (0.03 * height) / 2;
        // Integer division happens before the float conversion, so an odd width loses half a
        // pixel.
        centerX = width / 2;
        offsetY = (float) (0.17 * height / 2);
        // The centre moves down by offsetY, below the middle of the view.
        centerY = height / 2 + offsetY;
        // radius comes from the width alone, less offsetR for the outer ring.
        radius = (centerX - offsetR);
        // Centre line of the coloured arc; with 10 dp = 10 px, 291 - 10 - 5 = 276.
        colorRadius = (radius - dimen10 - colorStrokeWidth / 2);
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        textPaint = new Paint();
        scalePaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(TypedValue.applyDimension(COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        textPaint.setColor(BLUE_COLOR2);
        scalePaint.setAntiAlias(true);
        scalePaint.setColor(DARK_BLACK_COLOR);
        colorStrokeWidth = TypedValue.applyDimension(COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // dimen10 shares the 10 dp arc width and serves as general spacing in the layout maths.
        dimen10 = colorStrokeWidth;
        scaleValueStrokeWidth = TypedValue.applyDimension(COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        scalePaint.setStrokeWidth(scaleValueStrokeWidth);
        dimen6 = TypedValue.applyDimension(COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        cnCycleRadius = TypedValue.applyDimension(COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
        // The 230 minimum is converted as sp, so it scales with the font size setting as well as
        // density.
        MIN_WIDTH = (int) TypedValue.applyDimension(COMPLEX_UNIT_SP, MIN_WIDTH, getResources().getDisplayMetrics());
        MIN_HEIGHT = (int) TypedValue.applyDimension(COMPLEX_UNIT_SP, MIN_HEIGHT, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Call order sets stacking: the pointer, drawn last, covers the text and the inner circle.
        drawDialPlate(canvas);
        drawProgressArc(canvas);
        drawScaleSize(canvas);
        drawInCicle(canvas);
        drawCurValueText(canvas);
        drawPoint(canvas);
    }

    /**
     * Draw dashboard panel
     *
     * @param canvas
     */
    private void drawDialPlate(Canvas canvas) {
        // reset clears the fill style, stroke width and colour left in the shared paint by
        // drawPoint on the previous frame.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(DARK_BLACK_COLOR);
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(offsetR);
        paint.setColor(DARK_GRAE_COLOR);
        // SweepGradient positions are fractions of a full turn clockwise from 3 o'clock: white
        // from 0 to 0.15 (54°), darkest from 0.5 to 0.75 (9 o'clock to 12 o'clock), back to white
        // at the full turn.
        int[] colors = {Color.WHITE, Color.WHITE, DARK_GRAE_COLOR2, DARK_GRAE_COLOR, DARK_GRAE_COLOR, Color.WHITE};
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, colors, new float[]{0, 0.15f, 0.35f, 0.5f, 0.75f, 1});
        paint.setShader(sweepGradient);
        // Centred at radius + offsetR/2 with width offsetR, the ring covers radius to radius +
        // offsetR, just outside the dark disc.
        canvas.drawCircle(centerX, centerY, radius + offsetR / 2, paint);
        paint.setShader(null);
        float strokeWidth = TypedValue.applyDimension(COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        paint.setStrokeWidth(strokeWidth);
        // With the shader cleared, the grey set earlier draws a 1 dp line on the ring's outer
        // edge.
        canvas.drawCircle(centerX, centerY, radius + offsetR - strokeWidth / 2, paint);
    }

    /**
     * Draw colored arc
     *
     * @param canvas
     */
    private void drawProgressArc(Canvas canvas) {
        canvas.save();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeWidth(colorStrokeWidth);
        paint.setStrokeJoin(Paint.Join.ROUND);
        RectF rectF = new RectF(centerX - colorRadius, centerY - colorRadius, centerX + colorRadius, centerY + colorRadius);
        paint.setColor(BLUE_COLOR);
        final int[] cols = {RED_COLOR, RED_COLOR, BLUE_COLOR1, BLUE_COLOR, ORIGINE_COLOR, ORIGINE_COLOR};
        // 0.35 is 126°, the arc start; 0.9 is 324°, 22 ticks on, where it jumps to orange; 1 is
        // 360°, 26 ticks on, and red runs from there to the arc end at 54° (positions 0 to 0.15);
        // drawCurValueText uses the same 22 and 26 tick bounds.
        final float poses[] = {0, 0.15f, 0.35f, 0.9f, 0.901f, 1};
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, cols, poses);
        paint.setShader(sweepGradient);
        canvas.drawArc(rectF, START_ANGLE, TotalAngle, false, paint);
        canvas.restore();

    }

    /**
     * Drawing scale range data
     *
     * @param canvas
     */
    private void drawScaleSize(Canvas canvas) {
        // Save the coordinate system
        canvas.save();
        // Rotate the coordinate system so the first tick lies at the start angle
        canvas.rotate(-144, centerX, centerY);
        // Rotation angle
        float tickAngle = scaleAngle;
        // Paint width
        float scalePaintWidth = scaleValueStrokeWidth;
        // Rect of a large tick
        float leftValue = (centerX - dimen6 / 2 - scalePaintWidth / 2);
        // The top edge lies half of dimen6 outside the arc's outer edge, so large ticks cross the
        // arc and reach 20 dp inward.
        float topValue = (centerY - colorRadius - colorStrokeWidth / 2 - dimen6 / 2);
        float bottomValue = (topValue + TypedValue.applyDimension(COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        RectF rectF = new RectF(leftValue, topValue, (leftValue + dimen6) + scalePaintWidth / 2, bottomValue);
        // The length of the long scale
        float longScaleLength = TypedValue.applyDimension(COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // Short scale length
        float shortScaleLength = TypedValue.applyDimension(COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        // Draw the ticks
        for (int i = 0; i <= TICK_COUNT; i++) {
            // Every fourth tick is a large one
            if (i % 4 == 0) {
                // Blue up to tick 20
                if (i <= TICK_COUNT / 8 * 5) {
                    // With 32 ticks, TICK_COUNT/8*5 = 20 and TICK_COUNT/8*6 = 24, so large ticks
                    // 0–20 are blue, 24 orange, 28 and 32 red; each is filled, then outlined with
                    // the 2 dp dark stroke.
                    scalePaint.setStyle(Paint.Style.FILL);
                    scalePaint.setColor(BLUE_COLOR2);
                    canvas.drawRect(rectF, scalePaint);
                    scalePaint.setStyle(Paint.Style.STROKE);
                    scalePaint.setColor(DARK_BLACK_COLOR);
                    canvas.drawRect(rectF, scalePaint);
                } else if (i <= TICK_COUNT / 8 * 6) {
                    scalePaint.setStyle(Paint.Style.FILL);
                    scalePaint.setColor(ORIGINE_COLOR);
                    canvas.drawRect(rectF, scalePaint);
                    scalePaint.setStyle(Paint.Style.STROKE);
                    scalePaint.setColor(DARK_BLACK_COLOR);
                    canvas.drawRect(rectF, scalePaint);
                } else {
                    scalePaint.setStyle(Paint.Style.FILL);
                    scalePaint.setColor(RED_COLOR);
                    canvas.drawRect(rectF, scalePaint);
                    scalePaint.setStyle(Paint.Style.STROKE);
                    scalePaint.setColor(DARK_BLACK_COLOR);
                    canvas.drawRect(rectF, scalePaint);
                }
            } else { // Short scale line
                scalePaint.setColor(DARK_BLACK_COLOR);
                if (i % 2 == 0) {
                    // Ticks with i % 4 == 2 get the 10 dp line and odd ticks the 5 dp one; both
                    // start at the arc's outer edge and point inward.
                    canvas.drawLine(centerX, topValue + dimen6 / 2, centerX, topValue + longScaleLength + dimen6 / 2, scalePaint);
                } else {
                    canvas.drawLine(centerX, topValue + dimen6 / 2, centerX, topValue + shortScaleLength + dimen6 / 2, scalePaint);
                }
            }
            // Rotating 9° after every mark places tick i at -144 + 9i degrees from 12 o'clock, so
            // tick 16 is at the top and tick 32 at the arc end.
            canvas.rotate(tickAngle, centerX, centerY);
        }
        canvas.rotate(-144, centerX, centerY);
        // Restore the original coordinate system
        canvas.restore();
        // Draw the scale labels
        textPaint.setColor(BLUE_COLOR2);
        textPaint.setTextSize(TypedValue.applyDimension(COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        // textPaint is shared and drawCurValueText turns fake bold on, so it must be turned off
        // again for the labels on each frame.
        textPaint.setFakeBoldText(false);
        // Top label in the middle of the range
        String scaleValue5 = "" + getPrecisionValue(minValue + scale * (SCALE_VALUE_CNT * 4));
        float scaleValueWidth5 = textPaint.measureText(scaleValue5);
        // Baseline lies dimen6 + dimen10 below the inner end of the large ticks.
        float offsetY = bottomValue + dimen6 + dimen10;
        float padding = TypedValue.applyDimension(COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        canvas.drawText(scaleValue5, centerX - scaleValueWidth5 / 2, offsetY, textPaint);
        // Offsets for labels four large ticks... four ticks away from the middle
        float copyRadius = centerY - offsetY;
        // scaleAngle*4 = 36°, so offsetX and offsetRY split copyRadius at 36° either side of 12
        // o'clock, and offset is how far that point lies below the top label.
        float offsetX = (float) (Math.sin(Math.PI * scaleAngle * 4 / 180) * copyRadius);
        float offsetRY = (float) (Math.cos(Math.PI * scaleAngle * 4 / 180) * copyRadius);
        float offset = copyRadius - offsetRY;
        // Label four ticks left of the middle
        String scaleValue4 = "" + getPrecisionValue(minValue + scale * (SCALE_VALUE_CNT * 3));
        float scaleValueWidth4 = textPaint.measureText(scaleValue4);
        canvas.drawText(scaleValue4, centerX - offsetX + padding - scaleValueWidth4 / 2, offsetY + offset + padding, textPaint);
        // Label four ticks right of the middle
        String scaleValue6 = "" + getPrecisionValue(minValue + scale * (SCALE_VALUE_CNT * 5));
        float scaleValueWidth6 = textPaint.measureText(scaleValue6);
        canvas.drawText(scaleValue6, centerX + offsetX - padding - scaleValueWidth6 / 2, offsetY + offset + padding, textPaint);
        // Lowest scale value, mirrored below the left label
        String scaleValue8 = "" + getPrecisionValue(minValue + scale * (SCALE_VALUE_CNT * 0));
        float scaleValueWidth8 = textPaint.measureText(scaleValue8);
        // Tick 0 sits 144° from the top; since sin 144° = sin 36° and cos 144° = -cos 36°, it
        // shares the x of the tick-12 label, and offsetY + offset + 2*offsetRY equals centerY +
        // offsetRY.
        canvas.drawText(scaleValue8, centerX - offsetX + padding - scaleValueWidth8 / 2, offsetY + offset + 2 * offsetRY + 2 * padding, textPaint);
        // Highest scale value, mirrored below the right label
        String scaleValue12 = "" + getPrecisionValue(minValue + scale * (SCALE_VALUE_CNT * 8));
        float scaleValueWidth12 = textPaint.measureText(scaleValue12);
        canvas.drawText(scaleValue12, centerX + offsetX - padding - scaleValueWidth12 / 2, offsetY + offset + 2 * offsetRY + 2 * padding, textPaint);
        // Offsets for labels eight ticks away from the middle
        float offsetX2 = (float) (Math.sin(Math.PI * scaleAngle * 8 / 180) * copyRadius);
        float offsetRY2 = (float) (Math.cos(Math.PI * scaleAngle * 8 / 180) * copyRadius);
        float offset2 = copyRadius - offsetRY2;
        // Label eight ticks left of the middle
        String scaleValue16 = "" + getPrecisionValue(minValue + scale * (SCALE_VALUE_CNT * 2));
        float scaleValueWidth16 = textPaint.measureText(scaleValue16);
        canvas.drawText(scaleValue16, centerX - offsetX2 + 2 * padding - scaleValueWidth16 / 2, offsetY + offset2 + 3 * padding + padding / 2, textPaint);
        // Label eight ticks right of the middle
        String scaleValue32 = "" + getPrecisionValue(minValue + scale * (SCALE_VALUE_CNT * 6));
        float scaleValueWidth32 = textPaint.measureText(scaleValue32);
        canvas.drawText(scaleValue32, centerX + offsetX2 - 2 * padding - scaleValueWidth32 / 2, offsetY + offset2 + 3 * padding + padding / 2, textPaint);
        // Label four ticks after the start, mirrored below
        String scaleValue31 = "" + getPrecisionValue(minValue + scale * (SCALE_VALUE_CNT * 1));
        float scaleValueWidth31 = textPaint.measureText(scaleValue31);
        // offsetY + offset2 + 2*offsetRY2 equals centerY + offsetRY2, the mirror of the tick-8
        // label.
        canvas.drawText(scaleValue31, centerX - offsetX2 + 2 * padding - scaleValueWidth31 / 2, offsetY + offset2 + offsetRY2 * 2, textPaint);

        // Label four ticks before the end, mirrored below
        String scaleValue28 = "" + getPrecisionValue(minValue + scale * (SCALE_VALUE_CNT * 7));
        float scaleValueWidth28 = textPaint.measureText(scaleValue28);
        canvas.drawText(scaleValue28, centerX + offsetX2 - 2 * padding - scaleValueWidth28 / 2, offsetY + offset2 + offsetRY2 * 2, textPaint);
    }

    /**
     * Drawing center rounds
     *
     * @param canvas
     */
    private void drawInCicle(Canvas canvas) {
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        // paint is not reset, so this 3 dp stroke width stays in place for drawPoint.
        paint.setStrokeWidth(dimen6 / 2);
        paint.setShader(null);
        paint.setColor(BLUE_COLOR2);
        canvas.drawCircle(centerX, centerY, cnCycleRadius, paint);
        canvas.restore();
    }

    private void drawPoint(Canvas canvas) {
        canvas.save();
        canvas.rotate(-144, centerX, centerY);
        float value = curValue;
        if (value <= minValue) {
            value = minValue;
        }
        if (value >= maxValue) {
            value = maxValue;
        }
        // Default range, value 50: 9 * 50 / 3.125 = 144°, which cancels the -144 rotation and
        // points at 12 o'clock; a zero scale leaves the pointer at the start.
        float rotationAngle = scale == 0 ? 0 : ((scaleAngle * (value - minValue)) / scale);
        canvas.rotate(rotationAngle, centerX, centerY);
        // Draw pointer
        Path path = new Path();
        // The 3 dp stroke width left by drawInCicle widens this FILL_AND_STROKE outline.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(BLUE_COLOR3);
        float offsetX = TypedValue.applyDimension(COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // Triangle 4 dp wide at the inner circle's edge, with its tip 1.5 * dimen10 inside the
        // arc's centre line.
        path.moveTo(centerX - offsetX, centerY - cnCycleRadius);
        path.lineTo(centerX, (float) (centerY - colorRadius + 1.5 * dimen10));
        path.lineTo(centerX + offsetX, centerY - cnCycleRadius);
        canvas.drawPath(path, paint);
        canvas.restore();

    }

    /**
     * Draw the current value and the unit
     *
     * @param canvas
     */
    private void drawCurValueText(Canvas canvas) {
        // The rotation Angle of the current pointer
        float valueDegree = (scaleAngle * (curValue - minValue)) / scale;
        // Default blue
        if (valueDegree < 0) {
            // 22 and 26 ticks are 198° and 234° past the start, where the arc turns orange and
            // red; on the default range values below 68.75 are blue, below 81.25 orange, otherwise
            // red, and values under minValue are red too.
            textPaint.setColor(RED_COLOR);
        } else if (valueDegree < 22 * scaleAngle) {
            textPaint.setColor(BLUE_COLOR2);
        } else if (valueDegree < 26 * scaleAngle) {
            textPaint.setColor(ORIGINE_COLOR);
        } else {
            textPaint.setColor(RED_COLOR);
        }
        textPaint.setTextSize(TypedValue.applyDimension(COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));

        textPaint.setFakeBoldText(true);
        // The number shows the target nextValue while the colour follows the animated curValue, so
        // during a run the number is final and the colour catches up.
        String value = "" + getPrecisionValue(nextValue);
        float valueWidth = textPaint.measureText(value);
        // Baseline below the centre, towards the gap at the bottom of the arc.
        canvas.drawText(value, centerX - valueWidth / 2, centerY + colorRadius - dimen10 * 2 + dimen6, textPaint);
        // Then draw the unit
        float unitWidth = textPaint.measureText(unit);
        // The unit is always blue; its width was measured before the colour change, which does not
        // affect width.
        textPaint.setColor(BLUE_COLOR2);
        canvas.drawText(unit, centerX - unitWidth / 2, centerY - colorRadius / 2 + dimen10, textPaint);
    }

    /**
     * Rounds half up to the set precision
     *
     * @param value
     * @return
     */
    private double getPrecisionValue(double value) {
        // new BigDecimal(double) keeps the double's exact binary value, so HALF_UP applies to it:
        // 3.14159 at precision 2 gives 3.14, and a decimal stored just below its halfway point
        // rounds down.
        BigDecimal bigDecimal = new BigDecimal(value);
        value = bigDecimal.setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
        return value;
    }

}
