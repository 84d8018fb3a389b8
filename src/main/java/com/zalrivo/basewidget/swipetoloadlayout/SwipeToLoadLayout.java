/*
 * Lays out a header above, content in the middle and a footer below, and shifts them by one signed
 * offset: positive while the content is pulled down toward the header, negative while it is pulled
 * up toward the footer. A single status integer drives the cycle: negative on the refresh side,
 * positive on the load-more side and 0 when idle. Touches enter through onInterceptTouchEvent,
 * which starts a pull once the finger passes the touch slop and the content cannot scroll further.
 * onTouchEvent then feeds half-speed deltas to onDrag and hands the release to onDragReleased.
 * Releases and the public setters move the offset with one ValueAnimator, whose end action returns
 * the status to idle.
 */
package com.zalrivo.basewidget.swipetoloadlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh and pull-to-load-more container. It holds up to three children: a refresh
 * header (id {@code swipe_refresh_header}), the scrolling content (id {@code swipe_target}) and a
 * load-more footer (id {@code swipe_load_more_footer}). A header or footer that implements
 * {@link SwipeStateListener} is told the swipe states; one that implements
 * {@link OnRefreshListener} / {@link OnLoadMoreListener} is told when the load starts.
 * <p>
 * Pulling the content down past the header height and releasing it starts a refresh, which is
 * reported to the {@link OnBottomReachedListener} given to {@link #setOnRefreshListener}; pulling
 * it up at its end past the footer height starts a load-more, reported to the
 * {@link OnTopReachedListener} given to {@link #setOnLoadMoreListener}. {@link #setRefreshing(boolean)}
 * and {@link #setLoadingMore(boolean)} start (calling the listener as a pull would) and finish them.
 * <p>
 * State flags: {@link #c()} refreshing, {@link #d()} a refresh pull in progress, {@link #e()} the
 * header returning after a refresh or an abandoned pull, {@link #f()} idle.
 */
public class SwipeToLoadLayout extends ViewGroup {

    /**
     * Styles differ only in onLayout and applyChildOrder. Classic moves header, content and footer
     * together. Above keeps the content still and draws header and footer over it. Blew keeps
     * header and footer still and draws the content over them. Scale starts header and footer half
     * hidden and moves them at half the offset.
     */
    public static final int STYLE_CLASSIC = 0;
    public static final int STYLE_ABOVE = 1;
    public static final int STYLE_BLEW = 2;
    public static final int STYLE_SCALE = 3;

    /**
     * onDrag tests the ranges -2..-1 and 1..2 and isSwipingToRefresh pairs -1 with -2, so the
     * refresh side must stay negative and the load-more side positive.
     */
    private static final int STATUS_REFRESH_RETURNING = -4;
    private static final int STATUS_REFRESHING = -3;
    private static final int STATUS_RELEASE_TO_REFRESH = -2;
    private static final int STATUS_SWIPING_TO_REFRESH = -1;
    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_SWIPING_TO_LOAD_MORE = 1;
    private static final int STATUS_RELEASE_TO_LOAD_MORE = 2;
    private static final int STATUS_LOADING_MORE = 3;
    private static final int STATUS_LOAD_MORE_RETURNING = 4;

    /**
     * Finger movement is halved before it moves the offset, so a 100 px drag moves the content 50
     * px.
     */
    private static final float DRAG_RATIO = 0.5f;
    private static final int ANIMATION_DURATION = 200;

    private View headerView;
    private View targetView;
    private View footerView;

    private OnBottomReachedListener refreshListener;
    private OnTopReachedListener loadMoreListener;

    private int status = STATUS_DEFAULT;
    private int style = STYLE_CLASSIC;
    /**
     * Signed pixel offset of the content; only setOffset writes it, and each change requests a new
     * layout.
     */
    private int offset;
    private int headerHeight;
    private int footerHeight;
    /**
     * Caps on how far a pull may go; 0 or less means no cap.
     */
    private int refreshFinalDragOffset;
    private int loadMoreFinalDragOffset;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;

    private final int touchSlop;
    /**
     * initDownY is the y of the last down, used for the slop test; lastY is the y of the last
     * handled move, used for deltas.
     */
    private float initDownY;
    private float lastY;
    private ValueAnimator animator;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** True while refreshing. */
    public boolean isRefreshing() {
        return status == STATUS_REFRESHING;
    }

    /** True while the content is being pulled down for a refresh. */
    public boolean isSwipingToRefresh() {
        return status == STATUS_SWIPING_TO_REFRESH || status == STATUS_RELEASE_TO_REFRESH;
    }

    /** True while the header slides back after a refresh or an abandoned pull. */
    public boolean isRefreshReturning() {
        return status == STATUS_REFRESH_RETURNING;
    }

    /** True when neither a refresh nor a load-more is going on. */
    public boolean isIdle() {
        return status == STATUS_DEFAULT;
    }

    public void setOnRefreshListener(OnBottomReachedListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnTopReachedListener listener) {
        this.loadMoreListener = listener;
    }

    public void setSwipeStyle(int style) {
        this.style = style;
        applyChildOrder();
        requestLayout();
    }

    public void setRefreshFinalDragOffset(int offset) {
        this.refreshFinalDragOffset = offset;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    /**
     * true starts a refresh when idle: the header slides in and the refresh listener is called.
     * false ends a running refresh and slides the header out.
     */
    public void setRefreshing(boolean refreshing) {
        // Ends any running slide first; its end action may put the status back to idle, which the
        // checks below rely on.
        finishAnimation();
        if (refreshing) {
            // Works only from idle, with refresh on and a header present; otherwise the call does
            // nothing.
            if (status == STATUS_DEFAULT && refreshEnabled && headerView != null) {
                notifyPrepare(headerView);
                status = STATUS_REFRESHING;
                // The status is set before the slide, so notifyMove reports the frames as not
                // complete. The listener is called at once, not when the slide ends.
                animateOffsetTo(refreshTriggerOffset(), true, null);
                startRefresh();
            }
        } else if (status == STATUS_REFRESHING) {
            notifyComplete(headerView);
            status = STATUS_REFRESH_RETURNING;
            // The header slides back to 0, and only the reset runnable at the end returns the
            // status to idle, so a touch pull during the slide is refused.
            animateOffsetTo(0, true, resetRunnable(headerView));
        }
    }

    /**
     * true starts a load-more when idle: the footer slides in and the load-more listener is called.
     * false ends a running load-more and slides the footer out.
     */
    public void setLoadingMore(boolean loadingMore) {
        finishAnimation();
        if (loadingMore) {
            if (status == STATUS_DEFAULT && loadMoreEnabled && footerView != null) {
                notifyPrepare(footerView);
                status = STATUS_LOADING_MORE;
                // Negative target, because the footer side uses offsets below 0: a 100 px footer
                // slides the content to -100.
                animateOffsetTo(-loadMoreTriggerOffset(), true, null);
                startLoadMore();
            }
        } else if (status == STATUS_LOADING_MORE) {
            notifyComplete(footerView);
            status = STATUS_LOAD_MORE_RETURNING;
            animateOffsetTo(0, true, resetRunnable(footerView));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Resources res = getResources();
        // Classifies children by resource entry name or by base class. A child that matches
        // neither header nor footer becomes the content only if no content was found earlier, and
        // a later swipe_target child replaces it.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            String name = null;
            if (child.getId() != View.NO_ID) {
                try {
                    name = res.getResourceEntryName(child.getId());
                } catch (Resources.NotFoundException ignored) {
                    // an id made at run time
                }
            }
            if ("swipe_refresh_header".equals(name) || child instanceof SwipeRefreshHeaderLayout) {
                headerView = child;
            } else if ("swipe_load_more_footer".equals(name) || child instanceof SwipeLoadMoreFooterLayout) {
                footerView = child;
            } else if ("swipe_target".equals(name) || targetView == null) {
                targetView = child;
            }
        }
        // Applies the style's drawing order once the children are known.
        applyChildOrder();
    }

    private void applyChildOrder() {
        if (style == STYLE_ABOVE) {
            if (headerView != null) headerView.bringToFront();
            if (footerView != null) footerView.bringToFront();
        } else if (style == STYLE_BLEW && targetView != null) {
            targetView.bringToFront();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets this view's own size from the specs. The children are then measured against
        // the full specs, and header and footer heights including margins become the trigger
        // offsets.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChildWithMargins(headerView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            headerHeight = headerView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        if (targetView != null) {
            measureChildWithMargins(targetView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        if (footerView != null) {
            measureChildWithMargins(footerView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) footerView.getLayoutParams();
            footerHeight = footerView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        // Splits the offset by sign: a pull down moves only the header position and a pull up only
        // the footer.
        int headerOffset = Math.max(offset, 0);
        int footerOffset = Math.min(offset, 0);
        if (headerView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            int headerTop;
            if (style == STYLE_BLEW) {
                headerTop = top + lp.topMargin;
            } else if (style == STYLE_SCALE) {
                // Scale starts half hidden and moves half the offset, so the header reaches the
                // top edge at an offset equal to headerHeight.
                headerTop = top + lp.topMargin - headerHeight / 2 + headerOffset / 2;
            } else {
                // At offset 0 the header sits just above the top edge, hidden, and at offset equal
                // to headerHeight it is fully shown. With a 120 px header and offset 60 it is half
                // shown.
                headerTop = top + lp.topMargin - headerHeight + headerOffset;
            }
            int headerLeft = left + lp.leftMargin;
            headerView.layout(headerLeft, headerTop, headerLeft + headerView.getMeasuredWidth(),
                    headerTop + headerView.getMeasuredHeight());
        }
        if (targetView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) targetView.getLayoutParams();
            // The content stays put in above style and otherwise moves by the full signed offset.
            int targetTop = top + lp.topMargin + (style == STYLE_ABOVE ? 0 : offset);
            int targetLeft = left + lp.leftMargin;
            targetView.layout(targetLeft, targetTop, targetLeft + targetView.getMeasuredWidth(),
                    targetTop + targetView.getMeasuredHeight());
        }
        if (footerView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) footerView.getLayoutParams();
            int footerBottom;
            if (style == STYLE_BLEW) {
                footerBottom = bottom - lp.bottomMargin;
            } else if (style == STYLE_SCALE) {
                footerBottom = bottom - lp.bottomMargin + footerHeight / 2 + footerOffset / 2;
            } else {
                // Mirror of the header: the footer hides below the bottom edge and a negative
                // offset raises it, so at offset -footerHeight its bottom meets the bottom edge.
                footerBottom = bottom - lp.bottomMargin + footerHeight + footerOffset;
            }
            int footerLeft = left + lp.leftMargin;
            footerView.layout(footerLeft, footerBottom - footerView.getMeasuredHeight(),
                    footerLeft + footerView.getMeasuredWidth(), footerBottom);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children default to matching this view and always carry margin params, which onMeasure
        // and onLayout cast to.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Records the start of each gesture but never intercepts the down, so the content
                // still receives it.
                initDownY = lastY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // No new pull starts while another state runs or without content; touches then
                // stay with the children.
                if (status != STATUS_DEFAULT || targetView == null) {
                    return false;
                }
                float dy = event.getY() - initDownY;
                // Down past the slop with the content at its top starts a refresh pull. lastY is
                // reset here so the first delta counts from this point, not from the down.
                if (dy > touchSlop && canPullToRefresh()) {
                    lastY = event.getY();
                    status = STATUS_SWIPING_TO_REFRESH;
                    notifyPrepare(headerView);
                    return true;
                }
                if (dy < -touchSlop && canPullToLoadMore()) {
                    lastY = event.getY();
                    status = STATUS_SWIPING_TO_LOAD_MORE;
                    notifyPrepare(footerView);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initDownY = lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves that reach this view while idle get the same slop test; if no pull starts,
                // the move is swallowed.
                if (status == STATUS_DEFAULT && !onInterceptTouchEvent(event)) {
                    return true;
                }
                float y = event.getY();
                // For example, a finger moving 30 px down gives a delta of 15.
                int delta = (int) ((y - lastY) * DRAG_RATIO);
                lastY = y;
                onDrag(delta);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onDragReleased();
                return true;
            default:
                return true;
        }
    }

    private boolean canPullToRefresh() {
        // A refresh needs no listener, only refresh enabled, a header and content that cannot
        // scroll up; a load-more also needs a listener.
        return refreshEnabled && headerView != null && !targetView.canScrollVertically(-1);
    }

    private boolean canPullToLoadMore() {
        return loadMoreEnabled && loadMoreListener != null && footerView != null
                && !targetView.canScrollVertically(1);
    }

    private void onDrag(int delta) {
        // Refresh side (status -1 or -2): the offset is clamped to 0..cap, and the status becomes
        // release-to-refresh once it reaches the header height. With a 120 px header, an offset of
        // 150 means a release starts a refresh. Returning and loading statuses are not dragged.
        if (status < 0 && status >= STATUS_RELEASE_TO_REFRESH) {
            int max = refreshFinalDragOffset > 0 ? refreshFinalDragOffset : Integer.MAX_VALUE;
            setOffset(Math.max(0, Math.min(max, offset + delta)));
            status = offset >= refreshTriggerOffset() ? STATUS_RELEASE_TO_REFRESH : STATUS_SWIPING_TO_REFRESH;
            notifyMove(headerView, offset, false);
        } else if (status > 0 && status <= STATUS_RELEASE_TO_LOAD_MORE) {
            int max = loadMoreFinalDragOffset > 0 ? loadMoreFinalDragOffset : Integer.MAX_VALUE;
            setOffset(Math.min(0, Math.max(-max, offset + delta)));
            status = -offset >= loadMoreTriggerOffset() ? STATUS_RELEASE_TO_LOAD_MORE : STATUS_SWIPING_TO_LOAD_MORE;
            notifyMove(footerView, -offset, false);
        }
    }

    /**
     * A release past the trigger slides the offset back to exactly the trigger height and starts
     * the load. Short of it, the slide goes to 0 and the reset runnable restores idle. Other
     * statuses ignore the release.
     */
    private void onDragReleased() {
        switch (status) {
            case STATUS_RELEASE_TO_REFRESH:
                notifyRelease(headerView);
                status = STATUS_REFRESHING;
                animateOffsetTo(refreshTriggerOffset(), false, null);
                startRefresh();
                break;
            case STATUS_SWIPING_TO_REFRESH:
                status = STATUS_REFRESH_RETURNING;
                animateOffsetTo(0, false, resetRunnable(headerView));
                break;
            case STATUS_RELEASE_TO_LOAD_MORE:
                notifyRelease(footerView);
                status = STATUS_LOADING_MORE;
                animateOffsetTo(-loadMoreTriggerOffset(), false, null);
                startLoadMore();
                break;
            case STATUS_SWIPING_TO_LOAD_MORE:
                status = STATUS_LOAD_MORE_RETURNING;
                animateOffsetTo(0, false, resetRunnable(footerView));
                break;
            default:
                break;
        }
    }

    /**
     * The header hears onRefresh before the registered listener gets onBottomReached.
     */
    private void startRefresh() {
        if (headerView instanceof OnRefreshListener) {
            ((OnRefreshListener) headerView).onRefresh();
        }
        if (refreshListener != null) {
            refreshListener.onBottomReached();
        }
    }

    private void startLoadMore() {
        if (footerView instanceof OnLoadMoreListener) {
            ((OnLoadMoreListener) footerView).onLoadMore();
        }
        if (loadMoreListener != null) {
            loadMoreListener.onTopReached();
        }
    }

    /**
     * The trigger offsets are the measured heights with margins, so they read 0 before the first
     * measure.
     */
    private int refreshTriggerOffset() {
        return headerHeight;
    }

    private int loadMoreTriggerOffset() {
        return footerHeight;
    }

    /**
     * Skips the layout when the value is unchanged, as happens on each step of a drag held at a
     * limit.
     */
    private void setOffset(int newOffset) {
        if (offset != newOffset) {
            offset = newOffset;
            requestLayout();
        }
    }

    /**
     * End action for returning slides: back to idle, then onReset on the header or footer that was
     * shown.
     */
    private Runnable resetRunnable(final View view) {
        return new Runnable() {
            @Override
            public void run() {
                status = STATUS_DEFAULT;
                if (view instanceof SwipeStateListener) {
                    ((SwipeStateListener) view).onReset();
                }
            }
        };
    }

    /** Ends a running slide at once, so that its end action runs before a new state starts. */
    private void finishAnimation() {
        // end() jumps to the final offset and fires onAnimationEnd, so a pending reset runs now
        // instead of being lost.
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
        animator = null;
    }

    private void animateOffsetTo(int dest, final boolean automatic, final Runnable endAction) {
        finishAnimation();
        // With nothing to animate the end action still runs at once, so a return from offset 0
        // still resets the status.
        if (offset == dest) {
            if (endAction != null) {
                endAction.run();
            }
            return;
        }
        final ValueAnimator anim = ValueAnimator.ofInt(offset, dest);
        anim.setDuration(ANIMATION_DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
                // Offset 0 counts as the header side; the distance passed on is never negative.
                if (offset >= 0) {
                    notifyMove(headerView, offset, automatic);
                } else {
                    notifyMove(footerView, -offset, automatic);
                }
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            // Guards the end action so it runs at most once for this animator.
            private boolean done;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (done) {
                    return;
                }
                done = true;
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
        animator = anim;
        anim.start();
    }

    private void notifyPrepare(View view) {
        if (view instanceof SwipeStateListener) {
            ((SwipeStateListener) view).onPrepare();
        }
    }

    private void notifyMove(View view, int y, boolean automatic) {
        if (view instanceof SwipeStateListener) {
            // complete is true only while sliding back after a finish or an abandoned pull.
            boolean complete = status == STATUS_REFRESH_RETURNING || status == STATUS_LOAD_MORE_RETURNING;
            ((SwipeStateListener) view).onMove(y, complete, automatic);
        }
    }

    private void notifyRelease(View view) {
        if (view instanceof SwipeStateListener) {
            ((SwipeStateListener) view).onRelease();
        }
    }

    private void notifyComplete(View view) {
        if (view instanceof SwipeStateListener) {
            ((SwipeStateListener) view).onComplete();
        }
    }
}
