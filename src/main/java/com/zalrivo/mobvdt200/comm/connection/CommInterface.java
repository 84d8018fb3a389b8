/*
 * Contract for a connection that connects to an ip and port, disconnects, and sends numbered
 * messages with a reply callback.
 */
package com.zalrivo.mobvdt200.comm.connection;

public interface CommInterface {
   void startCommunication(String ip, int port, ConnectListener listener, String tag);

   void stopCommunication();

   boolean sendMessage(int type, int msgId, String message, MessageCallback callback);
}
