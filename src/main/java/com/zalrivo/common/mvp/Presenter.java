package com.zalrivo.common.mvp;

/**
 * Presenter contract; start, which sets the presenter to work, is the single hook every
 * implementation must provide.
 */
public interface Presenter {
	void start();
}
