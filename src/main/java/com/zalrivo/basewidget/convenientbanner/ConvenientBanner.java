/*
 * Shows a paging banner: a ViewPager whose adapter builds one ImageView per page from the paths in
 * items, with an overlaid row of dots marking the current page. setPages and setMode both go
 * through refresh, which rebuilds the pages, jumps to the starting position and redraws the dots.
 * Automatic turning is a Runnable posted on this view; it advances the pager and posts itself
 * again while turning is set, and stopTurning and detaching remove it. In loop mode the adapter
 * reports LOOP_PAGES positions and maps each one to an item by modulo, so swiping can go on in
 * either direction.
 */
package com.zalrivo.basewidget.convenientbanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Image banner: a ViewPager of {@link BannerItem} pictures with a row of page dots, which can turn
 * its pages by itself. With no pages it shows one plain placeholder page.
 */
public class ConvenientBanner extends FrameLayout {

    /** Only the first page is shown; no swiping. */
    public static final int MODE_STATIC = 0;
    /** Pages are swiped from the first to the last. */
    public static final int MODE_SWIPE = 1;
    /** Pages are swiped endlessly: the last is followed by the first again. */
    public static final int MODE_LOOP = 2;

    /**
     * Page count the adapter reports in loop mode when there are two or more items; positions map
     * to items by modulo.
     */
    private static final int LOOP_PAGES = 10000;
    private static final int PLACEHOLDER_COLOR = Color.parseColor("#54A0F9");

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final List<BannerItem> items = new ArrayList<>();
    private int mode = MODE_LOOP;
    /**
     * The turning flag survives detaching, so onAttachedToWindow can restart the turns with the
     * same interval.
     */
    private long turnInterval;
    private boolean turning;

    private final Runnable turnRunnable = new Runnable() {
        @Override
        public void run() {
            // A turn happens only while turning, with at least two items and a mode that allows
            // swiping; otherwise the runnable ends without posting itself again.
            if (turning && realCount() > 1 && mode != MODE_STATIC) {
                int next = viewPager.getCurrentItem() + 1;
                // Swipe mode wraps from the last item back to the first; loop mode just moves one
                // position forward across its large page count.
                if (mode == MODE_SWIPE && next >= realCount()) {
                    next = 0;
                }
                viewPager.setCurrentItem(next, true);
                postDelayed(this, turnInterval);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConvenientBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both touch hooks are overridden so that in static mode the pager neither intercepts nor
        // handles touches, which blocks swiping.
        viewPager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return mode != MODE_STATIC && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return mode != MODE_STATIC && super.onTouchEvent(ev);
            }
        };
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(indicator, lp);
        viewPager.setAdapter(new BannerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
        // Draws the dots once for the empty start state; with no items no dot is added and the row
        // is hidden.
        updateIndicator();
    }

    public void setMode(int mode) {
        this.mode = mode;
        refresh();
    }

    public void setPages(List<BannerItem> pages) {
        items.clear();
        if (pages != null) {
            items.addAll(pages);
        }
        refresh();
    }

    public void startTurning(long interval) {
        // Any posted turn is removed first, so repeated calls never leave two turn chains running.
        stopTurning();
        turnInterval = interval;
        turning = true;
        postDelayed(turnRunnable, interval);
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The turn cancelled when the banner was detached starts again.
        if (turning) {
            startTurning(turnInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops pending turns while detached but keeps the turning flag for reattaching.
        removeCallbacks(turnRunnable);
        super.onDetachedFromWindow();
    }

    private void refresh() {
        // Because the adapter answers POSITION_NONE, this makes the pager rebuild every page.
        viewPager.getAdapter().notifyDataSetChanged();
        int start = 0;
        // With 3 items: 5000 − 5000 % 3 = 5000 − 2 = 4998, and 4998 % 3 = 0, leaving about 5000
        // pages to swipe either way. Other modes, or a single item, start at position 0.
        if (mode == MODE_LOOP && realCount() > 1) {
            // start in the middle, on a page showing the first item
            start = (LOOP_PAGES / 2) - (LOOP_PAGES / 2) % realCount();
        }
        viewPager.setCurrentItem(start, false);
        updateIndicator();
    }

    private int realCount() {
        // At least 1, so the modulo and division on it never see zero, even with no items.
        return Math.max(1, items.size());
    }

    private void updateIndicator() {
        int count = items.size();
        indicator.removeAllViews();
        indicator.setVisibility(count > 1 && mode != MODE_STATIC ? VISIBLE : GONE);
        // Maps the pager position back to an item index: in loop mode with 3 items, position 4999
        // marks dot 1.
        int current = viewPager.getCurrentItem() % realCount();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == current ? Color.WHITE : Color.argb(0x80, 0xff, 0xff, 0xff));
            dot.setBackground(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = lp.rightMargin = dp(3);
            indicator.addView(dot, lp);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 6 dp is 9 px at density 1.5 and 12 px at density 2.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Static mode always shows one page. Loop mode with one item or none falls back to the
            // plain count, so a single page is not looped, and no items still give one placeholder
            // page.
            if (mode == MODE_STATIC) {
                return 1;
            }
            return mode == MODE_LOOP && realCount() > 1 ? LOOP_PAGES : realCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed makes notifyDataSetChanged destroy and rebuild all
            // pages, not just adjust the count.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Bitmap bitmap = null;
            if (!items.isEmpty()) {
                // Picks the item by position modulo the item count, which covers loop positions;
                // the file is decoded synchronously each time a page is built. A null path, a
                // failed decode or no items leave the placeholder colour.
                String path = items.get(position % items.size()).getImagePath();
                if (path != null) {
                    bitmap = BitmapFactory.decodeFile(path);
                }
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setBackgroundColor(PLACEHOLDER_COLOR);
            }
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
