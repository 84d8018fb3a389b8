package com.zalrivo.basewidget.swipetoloadlayout;

/**
 * Notified when the bottom is reached.
 */
public interface OnBottomReachedListener {
	void onBottomReached();
}
