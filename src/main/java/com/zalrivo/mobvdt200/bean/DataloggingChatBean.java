package com.zalrivo.mobvdt200.bean;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalrivo.mobvdt200.database.DataloggingDao;

import java.util.List;

/**
 * One chat message of a datalogging record; a row of the chat table (DataloggingDao), also
 * built from the chat server's replies.
 */
public class DataloggingChatBean {

    private DataloggingAttachmentBean attachment;
    private int id;
    private int dataloggingId;
    private int serverID;
    private int mserverChatId;
    private int msgType;
    private int attachId;
    private String content;
    private int fromType;
    private long createTime;
    private int readStatus;
    private int sendStatus;
    private String result;
    private String error;
    private boolean failed;
    private String duration;
    private Bitmap roundBitmap;

    public DataloggingChatBean() {
    }

    /** Local row id (_ID), or the id the server answered with. */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Local id of the record the message belongs to. */
    public int getDataloggingId() {
        return dataloggingId;
    }

    public void setDataloggingId(int dataloggingId) {
        this.dataloggingId = dataloggingId;
    }

    /** Server id of the record the message belongs to. */
    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    /** Id of the message on the server (SERVER_CHATID). */
    public int getMserverChatId() {
        return mserverChatId;
    }

    public void setMserverChatId(int mserverChatId) {
        this.mserverChatId = mserverChatId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    /** Local id of the attachment, 0 for a text message. */
    public int getAttachId() {
        return attachId;
    }

    public void setAttachId(int attachId) {
        this.attachId = attachId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** Who wrote it (user or server). */
    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    /** Time of the message, ms. */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    /** Server reply: "true"/"false" (not stored). */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /** Server error code of a failed reply (not stored). */
    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /** Sending failed (not stored). */
    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    /** Shown length of an audio message (not stored). */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /** Decoded picture of an image message (not stored). */
    public Bitmap getRoundBitmap() {
        return roundBitmap;
    }

    public void setRoundBitmap(Bitmap roundBitmap) {
        this.roundBitmap = roundBitmap;
    }

    /**
     * The attachment of this message (file, audio or picture), read from the database once;
     * null for a text message or when it is gone.
     */
    public DataloggingAttachmentBean getDataloggingAttachmentBean(Context context) {
        if (attachment == null && attachId > 0) {
            List<DataloggingAttachmentBean> list = DataloggingDao.getInstance().listAttachments(dataloggingId);
            if (list != null) {
                for (DataloggingAttachmentBean item : list) {
                    if (item != null && item.getId() == attachId) {
                        attachment = item;
                        break;
                    }
                }
            }
        }
        return attachment;
    }
}
