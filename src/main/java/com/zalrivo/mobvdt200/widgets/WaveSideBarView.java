package com.zalrivo.mobvdt200.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical index bar of letters at the side of a list. Touching or sliding over it highlights the
 * letter under the finger and reports it once per change to the
 * {@link OnTouchLetterChangeListener}.
 */
public class WaveSideBarView extends View {

    /** Hears the letter under the finger. */
    public interface OnTouchLetterChangeListener {
        void onLetterChange(String letter);
    }

    private final List<String> letters = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterChangeListener listener;
    private int chosenIndex = -1;

    public WaveSideBarView(Context context) {
        this(context, null);
    }

    public WaveSideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveSideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * density);
        textPaint.setColor(Color.parseColor("#666666"));
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(13 * density);
        selectedPaint.setFakeBoldText(true);
        selectedPaint.setColor(Color.parseColor("#1565C0"));
    }

    /** Replaces the letters shown (a null list shows none). */
    public void setLetters(List<String> newLetters) {
        letters.clear();
        if (newLetters != null) {
            letters.addAll(newLetters);
        }
        chosenIndex = -1;
        invalidate();
    }

    public List<String> getLetters() {
        return letters;
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return letters.isEmpty() ? 0 : (float) height / letters.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        if (itemHeight <= 0) {
            return;
        }
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < letters.size(); i++) {
            Paint paint = i == chosenIndex ? selectedPaint : textPaint;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float centerY = getPaddingTop() + itemHeight * i + itemHeight / 2;
            canvas.drawText(letters.get(i), x, centerY - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float itemHeight = itemHeight();
                if (itemHeight > 0) {
                    int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
                    index = Math.max(0, Math.min(letters.size() - 1, index));
                    if (index != chosenIndex) {
                        chosenIndex = index;
                        invalidate();
                        if (listener != null) {
                            listener.onLetterChange(letters.get(index));
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosenIndex = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
