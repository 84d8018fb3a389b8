package com.zalrivo.basewidget.swipetoloadlayout;

/**
 * Classes that wish to be notified when a refresh is requested
 * should implement this interface.
 */
public interface OnRefreshListener {
	void onRefresh();
}
