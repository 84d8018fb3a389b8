package com.zalrivo.common.mvp;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * A base class object holding a weak reference to a view instance.
 */
public abstract class WeakReferenceHolder<V> {
	/**
	 * Keep view reference here, DO NOT memory leak!
	 */
	protected Reference<V> viewRef;

	/**
	 * Replaces any earlier reference; the view can still be garbage collected while held here.
	 */
	public void attach(V view) {
		viewRef = new WeakReference<V>(view);
	}

	/**
	 * A second call does nothing, since viewRef is already null.
	 */
	public void detach() {
		if (viewRef != null) {
			viewRef.clear();
			viewRef = null;
		}
	}
}
