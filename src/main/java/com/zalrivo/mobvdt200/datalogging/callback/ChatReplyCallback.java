/*
 * Reports a chat reply request as failed, or passes on the server time it received.
 */
package com.zalrivo.mobvdt200.datalogging.callback;

public interface ChatReplyCallback {

    void onChatReplyFailed();

    void onChatReplyReceived(long serverTime);

}
