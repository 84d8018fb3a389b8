/*
 * Text view styled like AutoSizeCompatButton but with black text. Every constructor ends in
 * init(), which sets mixed case, the colour, the same drawable background, padding of
 * AppUtils.dpToPxRounded(2) and the support library's default uniform text auto-sizing.
 */
package com.zalrivo.mobvdt200.diagnose.ui.widget;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.utils.AppUtils;

public class AutoSizeCompatTextView extends AppCompatTextView {
    private int paddingDefault = 2;

    public AutoSizeCompatTextView(Context context) {
        super(context);
        init();
    }

    public AutoSizeCompatTextView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public AutoSizeCompatTextView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init();
    }

    private void init() {
        setAllCaps(false);
        setTextColor(AppUtils.getColorById(R.color.color_black));
        setBackgroundResource(R.drawable.drawable_bottom_btn_back);
        setPadding(AppUtils.dpToPxRounded(paddingDefault), AppUtils.dpToPxRounded(paddingDefault), AppUtils.dpToPxRounded(paddingDefault), AppUtils.dpToPxRounded(paddingDefault));
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }

    /**
     * 设置字体大小
     */
    public void setAutoSizeConfiguration(int minSize, int maxSize, int stepSize, int unit) {
        // Replaces the default auto-size range with one from minSize to maxSize in steps of
        // stepSize, all read in the given TypedValue unit.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, minSize, maxSize, stepSize, unit);
    }

}
