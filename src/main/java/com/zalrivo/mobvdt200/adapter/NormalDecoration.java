/*
 * Draws grouped section headers over a RecyclerView and keeps the current group's header pinned to
 * its top. A position starts a group when its getHeaderTitle value is non-null and differs from
 * the previous position's. getItemOffsets reserves headerHeight pixels above each group start.
 * onDrawOver paints a header into each gap, either a filled bar with text or a cached bitmap of a
 * provider view, and then paints the sticky header last. It also records each drawn header's
 * bottom edge in headerPositions, which the gesture listener reads to match a single tap to a
 * header.
 */
package com.zalrivo.mobvdt200.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class NormalDecoration extends RecyclerView.ItemDecoration {

    /**
     * Returns the group title for an adapter position, or null when that position has no header;
     * neighbouring positions with equal titles share one group.
     */
    public abstract String getHeaderTitle(int position);

    /**
     * Pixel height of every header; when a provider is set, it is replaced once by the measured
     * height of the provider's view for position 0, so all headers share that one height.
     */
    protected int headerHeight = 60;
    private int textPaddingStart = 50;
    private int textSize = 36;
    private int textColor = 0xFF999999;
    private int backgroundColor = AppUtils.getColorById(R.color.gray_300);

    private Paint textPaint;
    private Paint backgroundPaint;

    private HeaderViewProvider headerViewProvider;
    private HeaderClickListener headerClickListener;

    private RecyclerView recyclerView;
    private boolean headerMeasured = false;

    /**
     * Adapter position of each header drawn in the last frame, mapped to its bottom edge in
     * RecyclerView coordinates.
     */
    private SparseArray<Integer> headerPositions = new SparseArray<>();
    /**
     * Provider views keyed by adapter position; each is measured, laid out and given a drawing
     * cache once, and its bitmap is reused on later frames.
     */
    private Map<Integer, View> headerViewCache = new HashMap<>();

    private GestureDetector gestureDetector;

    public interface HeaderViewProvider {
        View createHeaderView(int position);
    }

    public interface HeaderClickListener {
        void onHeaderClick(int position);
    }

    public NormalDecoration() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);

        final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Offset from a bar's vertical centre to the baseline that centres the glyphs: ascent is
        // negative, so with ascent -30 and descent 8 this is (30 + 8) / 2 - 8 = 11, and text drawn
        // at centre + 11 spans centre - 19 to centre + 19.
        textBaseline = (-fontMetrics.ascent + fontMetrics.descent) / 2 - fontMetrics.descent;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (recyclerView == null) {
            recyclerView = parent;
        }

        // Unspecified specs let the header view report its own wanted height rather than one
        // imposed by the list.
        if (headerViewProvider != null && !headerMeasured) {
            View v = headerViewProvider.createHeaderView(0);
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            headerHeight = v.getMeasuredHeight();
            headerMeasured = true;
        }

        int position = parent.getChildAdapterPosition(view);
        String title = getHeaderTitle(position);
        // Only the first item of a group gets the top gap; position 0 short-circuits the test so
        // it is never compared with position -1.
        if (title != null && (position == 0 || !title.equals(getHeaderTitle(position - 1)))) {
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        if (recyclerView == null) {
            recyclerView = parent;
        }

        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(parent.getContext(), gestureListener);
            // Installed once, on the first draw; setOnTouchListener replaces any touch listener
            // the RecyclerView already had.
            parent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }

        // Rebuilt every frame so tap testing sees only headers that are on screen now.
        headerPositions.clear();
        final int childCount = parent.getChildCount();
        final int left = parent.getLeft() + parent.getPaddingLeft();
        final int right = parent.getRight() - parent.getPaddingRight();
        int stickyHeaderTop = 0;
        String stickyHeaderTitle = null;
        int stickyHeaderPosition = 0;

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            final String title = getHeaderTitle(position);
            // The first visible child decides the sticky header's title and position, whether or
            // not it starts a group.
            if (i == 0) {
                stickyHeaderTitle = title;
                stickyHeaderPosition = position;
            }
            if (title != null) {
                // The item's top was pushed down by headerHeight in getItemOffsets, so its header
                // fills top - headerHeight to top.
                final int top = child.getTop() + parent.getPaddingTop();
                if (position == 0 || !title.equals(getHeaderTitle(position - 1))) {
                    // draw header or header view
                    if (headerViewProvider != null) {
                        View view = headerViewCache.get(position);
                        if (view == null) {
                            view = headerViewProvider.createHeaderView(position);
                            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            view.setDrawingCacheEnabled(true);
                            // Laid out from the origin at width right and height headerHeight; the
                            // bitmap is then drawn shifted by left.
                            view.layout(0, 0, right, headerHeight);
                            headerViewCache.put(position, view);
                            c.drawBitmap(view.getDrawingCache(), left, top - headerHeight, null);
                        } else {
                            c.drawBitmap(headerViewCache.get(position).getDrawingCache(), left, top - headerHeight, null);
                        }
                    } else {
                        c.drawRect(left, top - headerHeight, right, top, backgroundPaint);
                        c.drawText(title, textPaddingStart + left, top - headerHeight / 2 + textBaseline, textPaint);
                    }
                    // When a group header's bottom lies in (headerHeight, 2 * headerHeight], the
                    // sticky header is pushed up to meet it: with headerHeight 60 and top 100,
                    // stickyHeaderTop is -20, so the sticky bar covers -20 to 40 and touches the
                    // incoming header at 40.
                    if (headerHeight < top && top <= headerHeight * 2) {
                        stickyHeaderTop = top - headerHeight * 2;
                    }
                    headerPositions.put(position, top);
                }
            }
        }

        // draw sticky header or sticky header view
        if (stickyHeaderTitle != null) {
            c.save();
            c.translate(0, stickyHeaderTop);
            if (headerViewProvider != null) {
                View view = headerViewCache.get(stickyHeaderPosition);
                if (view == null) {
                    view = headerViewProvider.createHeaderView(stickyHeaderPosition);
                    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    view.setDrawingCacheEnabled(true);
                    view.layout(0, 0, right, headerHeight);
                    headerViewCache.put(stickyHeaderPosition, view);
                    c.drawBitmap(view.getDrawingCache(), left, 0, null);
                } else {
                    c.drawBitmap(headerViewCache.get(stickyHeaderPosition).getDrawingCache(), left, 0, null);
                }
            } else {
                c.drawRect(left, 0, right, headerHeight, backgroundPaint);
                c.drawText(stickyHeaderTitle, textPaddingStart + left, headerHeight / 2 + textBaseline, textPaint);
            }
            c.restore();
        }
    }

    private final float textBaseline;

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Takes the first recorded header whose band from headerBottom - headerHeight to
            // headerBottom holds the tap's y; the sticky header is never recorded, so a tap on it
            // matches only where a group header band overlaps it.
            boolean isClickHeader = false;
            for (int i = 0; i < headerPositions.size(); i++) {
                int headerBottom = headerPositions.valueAt(i);
                float touchY = e.getY();
                if ((headerBottom - headerHeight <= touchY) && (touchY <= headerBottom)) {
                    if (headerClickListener != null) {
                        headerClickListener.onHeaderClick(headerPositions.keyAt(i));
                    }
                    isClickHeader = true;
                    break;
                }
            }
            return isClickHeader;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    private Map<String, Drawable> drawableCache = new HashMap<>();


}
