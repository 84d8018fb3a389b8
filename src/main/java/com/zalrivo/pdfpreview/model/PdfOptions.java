/*
 * Mutable settings holder for a generated PDF file. The password and watermark getters turn null
 * into an empty string. The file name and path getters return null until they are set.
 */
package com.zalrivo.pdfpreview.model;

public class PdfOptions {

    //Fields
    private String fileName = null;
    private String filePath = null;
    private String userPassword = null;
    private String ownerPassword = null;
    private String watermark = null;
    /**
     * Stays 0 until setTimestamp is called.
     */
    private long timestamp;
    private boolean enabled = true;
    private boolean compressed = false;

    /**
     * getters and setters
     * */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public String getFileName() {
        return fileName;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setOwnerPassword(String ownerPassword) {
        this.ownerPassword = ownerPassword;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    /**
     * Returns "" rather than null, so callers can pass the result on without a null check. The
     * owner password and watermark getters behave the same way.
     */
    public String getUserPassword() {
        return userPassword == null ? "" : userPassword;
    }

    public String getOwnerPassword() {
        return ownerPassword == null ? "" : ownerPassword;
    }

    public String getWatermark() {
        return watermark == null ? "" : watermark;
    }

    /**
     * Unlike the password getters, this may return null.
     */
    public String getFilePath() {
        return filePath;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
