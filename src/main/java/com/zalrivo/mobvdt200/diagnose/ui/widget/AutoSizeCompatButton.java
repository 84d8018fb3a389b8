/*
 * Button with fixed styling: mixed-case text, the primary text colour, a drawable background and
 * padding of AppUtils.dpToPxRounded(2) on every side. The support library's uniform auto-sizing
 * scales its text to fit, and setAutoSizeConfiguration() replaces the default auto-size range.
 * When divider painting is on and setButtonBorderType() has given a position, onDraw() adds
 * vertical edge lines, and borderType chooses which sides appear.
 */
package com.zalrivo.mobvdt200.diagnose.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatButton;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.utils.AppUtils;

public class AutoSizeCompatButton extends AppCompatButton {
    private static final int WIDTH_MARGIN_PAINT = 1;
    private int paddingDefault = 2;

    public AutoSizeCompatButton(Context context) {
        super(context);
        setAllCaps(false);
        setTextColor(AppUtils.getColorById(R.color.colorPrimary));
        setBackgroundResource(R.drawable.drawable_bottom_btn_back);
        setPadding(AppUtils.dpToPxRounded(paddingDefault), AppUtils.dpToPxRounded(paddingDefault), AppUtils.dpToPxRounded(paddingDefault), AppUtils.dpToPxRounded(paddingDefault));
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }

    private int mIndex = -1;
    private boolean mIsPaintDrawMargin;
    private Paint paintDrawMargin;

    /**
     * Delegates to the one-argument constructor for styling; the paint is created only when
     * isPaintDrawMargin is true.
     */
    public AutoSizeCompatButton(Context context, boolean isPaintDrawMargin) {
        this(context);
        mIsPaintDrawMargin = isPaintDrawMargin;
        if (mIsPaintDrawMargin) {
            paintDrawMargin = new Paint();
            paintDrawMargin.setAntiAlias(true);
            paintDrawMargin.setColor(AppUtils.getColorById(R.color.divider_line_color));
            paintDrawMargin.setStyle(Paint.Style.STROKE);
            paintDrawMargin.setStrokeWidth(1.0f);
        }
    }

    public static final int BORDER_TYPE_DEFAULT = 0;
    public static final int BORDER_TYPE_HIDE_LEFT = 1;
    public static final int BORDER_TYPE_HIDE_RIGHT = 2;

    /**
     * Defaults to 0, BORDER_TYPE_DEFAULT, which draws both edge lines; a value other than the
     * three constants draws neither line.
     */
    private int borderType;

    /**
     *
     * 设置每个按钮的边框属性
     * @param index 位置下标
     * @param borderType 按钮边框显示类型
     * */
    public void setButtonBorderType(int index, int borderType) {
        mIndex = index;
        this.borderType = borderType;
        invalidate();
    }

    /**设置按钮是否需要显示线条*/
    public void setIsPaintDrawMargin(boolean isPaintDrawMargin) {
        mIsPaintDrawMargin = isPaintDrawMargin;
        if (mIsPaintDrawMargin) {
            paintDrawMargin = new Paint();
            paintDrawMargin.setAntiAlias(true);
            paintDrawMargin.setColor(AppUtils.getColorById(R.color.divider_line_color));
            paintDrawMargin.setStyle(Paint.Style.STROKE);
            paintDrawMargin.setStrokeWidth(1.0f);
        }
        invalidate();
    }

    /**设置字体大小*/
    public void setAutoSizeConfiguration(int minSize, int maxSize, int stepSize, int unit) {
        // minSize, maxSize and stepSize are read in the given unit, a TypedValue unit constant.
        // This switches from the default range to a uniform range that steps by stepSize.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, minSize, maxSize, stepSize, unit);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsPaintDrawMargin && paintDrawMargin != null) {
            int height = getMeasuredHeight();
            int width = getMeasuredWidth();
            // At -1, the value before setButtonBorderType() is called, no lines are drawn even
            // when painting is on.
            if (mIndex != -1) {

                //设置左边边框显示
                if (borderType == BORDER_TYPE_DEFAULT || borderType == BORDER_TYPE_HIDE_RIGHT) {
                    if (mIndex == 0) {//第一个按钮左边边框实际的宽度比较大，和默认值不相同
                        paintDrawMargin.setStrokeWidth(7.0f);
                        canvas.drawLine(0, 0, 0, height, paintDrawMargin);
                    } else {
                        paintDrawMargin.setStrokeWidth(6.0f);
                        canvas.drawLine(0, 0, 0, height, paintDrawMargin);
                    }
                }

                // The right line appears for DEFAULT and HIDE_LEFT, at 1 px. The stroke is reset
                // here because the left branch may have left it at 6 or 7.
                if (borderType == BORDER_TYPE_DEFAULT || borderType == BORDER_TYPE_HIDE_LEFT) {
                    paintDrawMargin.setStrokeWidth(1.0f);
                    canvas.drawLine(width, 0, width, height, paintDrawMargin);
                }
            }

        }
    }
}
