package com.zalrivo.mobvdt200.bean;

/**
 * Chat message sent to the chat server (DataloggingRequestBuilder.buildChatMessageXml).
 */
public class DataLoggingMessage {

    private int server_id;
    private int msg_type;
    private String content;
    private int chat_id;
    private long last_reply_time;

    public DataLoggingMessage() {
    }

    /** Server id of the record. */
    public int getServer_id() {
        return server_id;
    }

    public void setServer_id(int server_id) {
        this.server_id = server_id;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** Local id of the message. */
    public int getChat_id() {
        return chat_id;
    }

    public void setChat_id(int chat_id) {
        this.chat_id = chat_id;
    }

    /** Time of the newest message, seconds (sent as create_time). */
    public long getLast_reply_time() {
        return last_reply_time;
    }

    public void setLast_reply_time(long last_reply_time) {
        this.last_reply_time = last_reply_time;
    }
}
