package com.zalrivo.basewidget.viewgroup;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

/**
 * The view needs to be a scrollable view. We look at the first child of the view as the content view.
 *
 */
public class DampHorizontalScrollView extends HorizontalScrollView {

	private View contentView;
	private Rect originalBounds   = new Rect();
	private boolean moved         = false;
	private float   downX;
	private int     startOffset;
	private int     totalOffset;
	private boolean pulling       = false;
	private boolean dampEnabled   = true;

	public DampHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDampWork(boolean enabled) {
		this.dampEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// contentView is set only in onFinishInflate, and only when damping was on and a child
		// existed. Otherwise touches are never damped.
		if (dampEnabled && contentView != null) {
			// Moves the content by a third of the drag
			handleTouchMove(ev);
		}

		// The default scrolling always runs as well, so the damping shift is added on top of
		// normal scrolling.
		return super.onTouchEvent(ev);
	}

	@Override
	public void fling(int velocityX) {
		super.fling(velocityX);
	}

	/**
	 * Drags the content view on move and puts it back on release.
	 * @param ev MotionEvent
	 */
	public void handleTouchMove(MotionEvent ev) {
		int dx = 0;

		switch (ev.getAction()) {
			// ACTION_DOWN is not handled. downX is recorded by the first move instead.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				pulling = false;
				if (isPulled()) {
					resetPosition();
				}
			}
			break;

			case MotionEvent.ACTION_MOVE: {
				float curX  = ev.getX();

				// The first move after a reset only records the position
				if (moved) dx = (int)(curX - downX);
				checkScrollEdge();

				if(pulling) {
					// Bounds are captured once per pull, before the first shift, so resetPosition
					// can restore them. An empty rect means not pulled.
					if (originalBounds.isEmpty()) {
						originalBounds.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
					}
					// Content moves by a third of the finger movement, so dx = 30 shifts it by 10.
					// Integer division drops moves under 3 pixels.
					contentView.layout(contentView.getLeft()+dx/3, contentView.getTop(), contentView.getRight()+dx/3, contentView.getBottom());

					// Update the displacement offset
					totalOffset = totalOffset + dx/6 ;
				}

				moved = true;
				downX = curX;
			}
			break;

		}
	}

	/**
	 * Animates the content view back to its original bounds.
	 */
	public void resetPosition() {
		TranslateAnimation startAnimation = new TranslateAnimation(
				0, 0, totalOffset+200,  startOffset +200);
		startAnimation.setDuration(200);

		TranslateAnimation endAnimation = new TranslateAnimation(
				contentView.getLeft(), originalBounds.left,
				0, 0);
		endAnimation.setDuration(200);
		contentView.startAnimation(endAnimation);

		// Reset the position
		contentView.layout(
				originalBounds.left,
				originalBounds.top,
				originalBounds.right,
				originalBounds.bottom
		);

		// Clearing the bounds ends the pull. isPulled turns false and the next pull captures fresh
		// bounds.
		originalBounds.setEmpty();

		// With moved false, the next ACTION_MOVE only records its position, so the gap from the
		// previous gesture is never applied.
		moved = false;
		downX = 0;
	}

	/**
	 * @return whether the content view has been moved from its original bounds.
	 */
	public boolean isPulled() {
		return !originalBounds.isEmpty();
	}

	/**
	 * Starts pulling when the view is scrolled to its left or right edge.
	 */
	public void checkScrollEdge() {
		int maxScrollX = contentView.getWidth() - getWidth();
		if(getScrollX() <= 0 || getScrollX() >= maxScrollX) {
			pulling = true;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if(dampEnabled && getChildCount() > 0) {
			contentView  = getChildAt(0);
		}
	}
}
