/*
 * Receives the outcome of a connection attempt: either connected or failed.
 */
package com.zalrivo.mobvdt200.comm.connection;

public interface ConnectListener {
   void onConnected();

   void onConnectFailed();
}
