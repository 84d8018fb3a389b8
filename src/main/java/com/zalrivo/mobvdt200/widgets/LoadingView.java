/*
 * Full-screen loading overlay built in code: a dimmed background with a large spinner above a
 * "loading" label. bindAnchor adds it to a parent, filling that parent, and leaves it hidden.
 * showLoading and dismissLoading then switch its visibility. It must be bound before showing,
 * because it is not attached to any parent until then.
 */
package com.zalrivo.mobvdt200.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrivo.mobvdt200.R;

public class LoadingView extends LinearLayout {

    TextView textView;
    ProgressBar progressBar;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        initViews(context);
        // Setting a null listener still makes the view clickable, so while visible the overlay
        // takes touches that would otherwise reach the views beneath it.
        setOnClickListener(null);
        // An alpha of 120 out of 255 makes the black background about 47% opaque.
        setBackgroundColor(Color.argb(120, 0, 0, 0));

    }

    private void initViews(Context context) {
        textView = new TextView(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);

        textView.setText(R.string.loading);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.diag_common_list_item_text_max_size));

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A bottom margin below the label; the spinner is added first, so in this vertical layout
        // it sits above the text.
        textParams.setMargins(0,0,0,context.getResources().getDimensionPixelSize(R.dimen.dimen_98dp));

        LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        addView(progressBar, progressBarParams);
        addView(textView, textParams);
    }

    /**
     * Calling this a second time throws, because the view already has a parent.
     */
    public void bindAnchor(ViewGroup anchorRoot) {
        anchorRoot.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // INVISIBLE keeps the overlay laid out at full size, so showing it needs no new layout
        // pass.
        this.setVisibility(View.INVISIBLE);
    }

    public void showLoading() {
        this.setVisibility(View.VISIBLE);
    }

    public void dismissLoading() {
        this.setVisibility(View.INVISIBLE);
    }

}
