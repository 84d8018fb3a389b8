package com.zalrivo.mobvdt200.bean;

/**
 * Query item sent to the chat server: a record's server id and the time (s) of its newest
 * local message, so the server answers with the messages after it.
 */
public class QuestDataBean {

    private int id;
    private long create_time;

    public QuestDataBean() {
    }

    /** Server id of the record. */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Time of the newest local message, seconds. */
    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
