package com.zalrivo.basewidget.swipetoloadlayout;

/**
 * Classes that wish to be notified when more content should be loaded
 * should implement this interface.
 */
public interface OnLoadMoreListener {
	void onLoadMore();
}
