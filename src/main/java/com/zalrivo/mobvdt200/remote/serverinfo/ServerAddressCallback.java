/*
 * Receives a looked-up server address, or a failure without details.
 */
package com.zalrivo.mobvdt200.remote.serverinfo;

public interface ServerAddressCallback {
    void onSuccess(String address);
    void onFail();
}
