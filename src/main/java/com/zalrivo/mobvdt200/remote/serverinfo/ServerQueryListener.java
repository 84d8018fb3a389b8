/*
 * Receives a resolved server address from ServerManager, or a failure without a reason.
 */
package com.zalrivo.mobvdt200.remote.serverinfo;

public interface ServerQueryListener {
	void onSuccess(String serverInfo);

	void onFail();
}
