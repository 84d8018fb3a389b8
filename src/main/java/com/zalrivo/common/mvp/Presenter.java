package com.zalrivo.common.mvp;

/**
 * Presenter contract; release is the single teardown hook every implementation must provide.
 */
public interface Presenter {
	void release();
}
