package com.zalrivo.mobvdt200.comm.connection;

/**
 * Callbacks for incoming message content, numbered exception events and idle notices, keyed by
 * connection and message id.
 */
public interface JniEventListener {
   void onMessage(int cnnId, int msgId, String content);

   void onExceptionEvent(int cnnId, int msgId, int exception, String msg);

   void onIdle();
}
