/*
 * Describes one attachment of a datalogging record as a mutable holder: the owning record's id,
 * the attachment type, send and receive status codes, local, temporary local and server paths, and
 * a source type. Every int field starts at 0 and every path at null until its setter runs.
 */
package com.zalrivo.mobvdt200.bean;

public class DataloggingAttachmentBean {
    private int id;
    /**
     * Id of the datalogging record this attachment belongs to; the bean does not check that such a
     * record exists.
     */
    private int dataloggingId;
    private int attachType;
    private int sendSatus;
    private int receiveSatus;
    private String localPath;
    /**
     * Temporary local path, kept apart from localPath; both are stored exactly as given.
     */
    private String localTmpPath;
    private String serverPath;
    private int fromType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDataloggingId() {
        return dataloggingId;
    }

    public void setDataloggingId(int dataloggingId) {
        this.dataloggingId = dataloggingId;
    }

    public int getAttachType() {
        return attachType;
    }

    public void setAttachType(int attachType) {
        this.attachType = attachType;
    }

    public int getSendSatus() {
        return sendSatus;
    }

    public void setSendSatus(int sendSatus) {
        this.sendSatus = sendSatus;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public int getReceiveSatus() {
        return receiveSatus;
    }

    public void setReceiveSatus(int receiveSatus) {
        this.receiveSatus = receiveSatus;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setLocalTmpPath(String localTmpPath) {
        this.localTmpPath = localTmpPath;
    }

    public String getLocalTmpPath() {
        return localTmpPath;
    }
}
