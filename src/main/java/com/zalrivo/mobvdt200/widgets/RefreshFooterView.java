/*
 * Load-more footer for the swipe layout that swaps its progress bar and label as the layout calls
 * its callbacks: onPrepare hides the bar, onRelease shows it with the loading text, and onComplete
 * hides it again with the finished text. A load request arriving in onLoadMore is passed on to the
 * listener given to setSwipeLoadMoreTrigger, and is dropped if none is set.
 */
package com.zalrivo.mobvdt200.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalrivo.basewidget.progressbar.MaterialProgressBar;
import com.zalrivo.basewidget.swipetoloadlayout.SwipeLoadMoreFooterLayout;
import com.zalrivo.basewidget.swipetoloadlayout.OnLoadMoreListener;
import com.zalrivo.mobvdt200.R;

public class RefreshFooterView extends SwipeLoadMoreFooterLayout {
    private int mFooterHeight;
    private TextView tvLoadMore;
    private MaterialProgressBar progressBar;
    private OnLoadMoreListener trigger;

    public RefreshFooterView(Context context) {
        super(context);
    }

    public RefreshFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only this constructor reads the footer height; the one- and two-argument constructors do
        // not chain here, so mFooterHeight stays 0 when they are used.
        mFooterHeight = getResources().getDimensionPixelOffset(R.dimen.load_more_footer_height_twitter);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are looked up only after inflation completes, so onRelease, onComplete and
        // onPrepare depend on this having run first.
        tvLoadMore = (TextView) findViewById(R.id.tv_load_more);
        progressBar = (MaterialProgressBar) findViewById(R.id.pb_load);
    }

    @Override
    public void onLoadMore() {
        if (trigger != null) {
            trigger.onLoadMore();
        }
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
    }

    @Override
    public void onRelease() {
        progressBar.setVisibility(VISIBLE);
        tvLoadMore.setText(R.string.loading);
    }

    @Override
    public void onComplete() {
        progressBar.setVisibility(GONE);
        tvLoadMore.setText(R.string.load_finished);
    }

    @Override
    public void onPrepare() {
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onReset() {
    }

    public void setSwipeLoadMoreTrigger(OnLoadMoreListener trigger) {
        this.trigger = trigger;
    }
}
