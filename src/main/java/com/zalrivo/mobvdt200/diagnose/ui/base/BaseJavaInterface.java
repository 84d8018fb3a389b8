package com.zalrivo.mobvdt200.diagnose.ui.base;

import android.os.Message;

/**
 * Common parent of the screen callback interfaces shown here.
 */
public interface BaseJavaInterface {

	/**
	 * Send Message to the view which the implement class located in
	 * @param msg Message to send
	 */
	void sendMessage(Message msg);

}
