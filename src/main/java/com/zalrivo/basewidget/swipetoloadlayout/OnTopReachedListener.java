package com.zalrivo.basewidget.swipetoloadlayout;

/**
 * Notified when the top is reached.
 */
public interface OnTopReachedListener {
	void onTopReached();
}
