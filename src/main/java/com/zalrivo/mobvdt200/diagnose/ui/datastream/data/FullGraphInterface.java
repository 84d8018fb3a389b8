/*
 * Declares one no-argument callback, frushData, for implementers to provide.
 */
package com.zalrivo.mobvdt200.diagnose.ui.datastream.data;

public interface FullGraphInterface {
	public void frushData();

}
