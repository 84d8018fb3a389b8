package com.zalrivo.mobvdt200.comm.connection;

/**
 * Receives the result of one sent message: reply content, timeout or disconnection.
 */
public interface MessageCallback {
   void onData(String content);

   void onTimeout();

   void onDisconnected();
}
