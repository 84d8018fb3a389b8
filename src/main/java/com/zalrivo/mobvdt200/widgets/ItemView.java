/*
 * Compound row view that inflates a fixed layout and styles it from XML attributes read by
 * position. Each attribute defaults to 0 or null, and each styling step is skipped on that
 * default, so the layout's own values stay in place. Setters change the title or content text
 * later, and setArrowShow controls the right-hand image.
 */
package com.zalrivo.mobvdt200.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivo.mobvdt200.R;

/**
 * An item view with an image view on the left and on the right, a title text view and a content text view.
 */
public class ItemView extends LinearLayout {

    private ImageView ivRight, ivLeft;
    private TextView textView,textView2;

    public ItemView(Context context) {
        this(context, null);
    }

    public ItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Indexes 0 to 7 address the R.styleable.ItemView array by position, so they must match
        // that array's attribute order exactly.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemView);

        // A value of 0 means "not given", so an explicit colour or size of 0 in XML has the same
        // effect as leaving it out.
        int leftImage = typedArray.getResourceId(0, 0);
        int leftWidth = typedArray.getDimensionPixelSize(1, 0);
        String titleText = typedArray.getString(2);

        int titleTextSize = typedArray.getDimensionPixelSize(3, 0);
        int titleTextColor = typedArray.getColor(4, 0);

        int contentTextSize = typedArray.getDimensionPixelSize(5, 0);
        int contentTextColor = typedArray.getColor(6, 0);
        // The right image is shown unless the attribute is explicitly set to false.
        boolean rightIvVisible = typedArray.getBoolean(7, true);

        // The values have already been copied into locals, so the array is released before the
        // layout is inflated.
        typedArray.recycle();

        LinearLayout.inflate(context, R.layout.view_item, this);

        ivLeft = (ImageView) findViewById(R.id.imageView1);
        ivRight = (ImageView) findViewById(R.id.imageView2);
        textView = (TextView) findViewById(R.id.textView);
        textView2 = (TextView) findViewById(R.id.textView2);

        // The left image is made visible when either a size or an image is given; a size of 48 px
        // makes it a 48 by 48 square, replacing its layout params.
        if (leftWidth != 0) {
            ivLeft.setVisibility(VISIBLE);
            ivLeft.setLayoutParams(new LayoutParams(leftWidth, leftWidth));
        }
        if (leftImage != 0) {
            ivLeft.setVisibility(VISIBLE);
            ivLeft.setImageResource(leftImage);
        }
        if (titleText != null) {
            textView.setText(titleText);
        }
        if (titleTextSize != 0) {
            // Sizes are applied as raw pixels, because getDimensionPixelSize has already converted
            // them from XML units.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }
        if (titleTextColor != 0) {
            textView.setTextColor(titleTextColor);
        }

        if (contentTextSize != 0) {
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        }
        if (contentTextColor != 0) {
            textView2.setTextColor(contentTextColor);
        }

        setArrowShow(rightIvVisible);
    }

    public void setTitleText(int resid){
        textView.setText(resid);
    }

    public void setTitleText(CharSequence charSequence){
        textView.setText(charSequence);
    }

    public void setContentText(int resid) {
        textView2.setText(resid);
    }

    public void setContentText(CharSequence charSequence) {
        textView2.setText(charSequence);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the image keeps its space and the text does not shift
     * when the arrow is hidden.
     */
    public void setArrowShow(boolean visible) {
        ivRight.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

}
