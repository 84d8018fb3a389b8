/*
 * Reports an operation's success or failure, carrying no value either way.
 */
package com.zalrivo.mobvdt200.remote.serverinfo;

public interface ServerStatusCallback {
    void onSuccess();
    void onFail();
}
