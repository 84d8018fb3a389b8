package com.zalrivo.basewidget.swipetoloadlayout;

/**
 * Receives the state changes of a swipe.
 */
public interface SwipeStateListener {

	void onPrepare();

	void onMove(int y, boolean isComplete, boolean automatic);

	void onRelease();

	void onComplete();

	void onReset();

}
