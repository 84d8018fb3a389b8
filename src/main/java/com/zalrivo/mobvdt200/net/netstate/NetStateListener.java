/*
 * Callbacks for network changes. A connection callback also carries the current network type.
 */
package com.zalrivo.mobvdt200.net.netstate;

public interface NetStateListener {
	void onDisconnected();
	void onConnected(NetStateUtils.NetType netType);
}
