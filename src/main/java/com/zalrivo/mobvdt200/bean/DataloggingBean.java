/*
 * Mutable holder for one datalogging record: each field is read and written only through its
 * accessor pair, with no validation, conversion or derived value, so unset fields keep the Java
 * defaults 0, null and false. Strings such as vin, tel and email are kept exactly as given, empty
 * or null included. The record is identified twice, by the local id and by serverId, as
 * DataloggingChatBean also carries both, so callers must keep the two apart when matching rows.
 */
package com.zalrivo.mobvdt200.bean;

/**
 * A datalogging record (a problem report with the log files of a diagnosis session) and its
 * chat with the support server; a row of the datalogging table (DataloggingDao).
 */
public class DataloggingBean {

    /**
     * Local and server ids are independent ints; a bean whose id or serverId was never set simply
     * holds 0 in that field.
     */
    private int id;
    private int serverId;
    private String uuid;
    private String carFolderName;
    private String vin;
    private String title;
    private String content;
    /**
     * Any int is kept as set; no range check is done here.
     */
    private int status;
    /**
     * Both times are in ms, whereas DataLoggingMessage carries its reply time in seconds; nothing
     * here converts between them, so a value copied across must be divided or multiplied by 1000.
     */
    private long createTime;
    private long lastReplyTime;
    private String shopName;
    private String tel;
    private String email;
    private String diagVersion;
    private String stdVersion;
    /**
     * Vehicle details are free text: year is a String, so a value like 2015 is neither parsed nor
     * range-checked.
     */
    private String year;
    private String make;
    private String model;
    private String engine;
    /**
     * The spelling openCloseSataus is carried into its getter and setter, so a rename must change
     * every caller too.
     */
    private String openCloseSataus;
    /**
     * These seven fields sit in generic BLANKn columns, so their meaning is given only by the
     * accessor names here.
     */
    private String sendType;
    private String language;
    private String dataloggingType;
    private String vciVersion;
    private String vciType;
    private String vciConnectType;
    private String diagDataType;
    /**
     * Starts false for each new instance and is changed only through setChecked.
     */
    private boolean checked;

    public DataloggingBean() {
    }

    /** Local row id (_ID). */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Id the server gave the record, 0 before it is sent. */
    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        // Kept as given: the class never generates or checks a uuid, so a fresh bean has a null
        // one.
        this.uuid = uuid;
    }

    /** Vehicle software folder the record belongs to. */
    public String getCarFolderName() {
        return carFolderName;
    }

    public void setCarFolderName(String carFolderName) {
        this.carFolderName = carFolderName;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** Send status of the record (see DataloggingDao). */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Creation time, ms. */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /** Time of the last chat reply, ms. */
    public long getLastReplyTime() {
        return lastReplyTime;
    }

    public void setLastReplyTime(long lastReplyTime) {
        this.lastReplyTime = lastReplyTime;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDiagVersion() {
        return diagVersion;
    }

    public void setDiagVersion(String diagVersion) {
        this.diagVersion = diagVersion;
    }

    public String getStdVersion() {
        return stdVersion;
    }

    public void setStdVersion(String stdVersion) {
        this.stdVersion = stdVersion;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    /** Open/closed state of the record (column BLANK0). */
    public String getOpenCloseSataus() {
        return openCloseSataus;
    }

    public void setOpenCloseSataus(String openCloseSataus) {
        this.openCloseSataus = openCloseSataus;
    }

    /** Column BLANK1. */
    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    /** Column BLANK2. */
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /** Column BLANK4. */
    public String getDataloggingType() {
        return dataloggingType;
    }

    public void setDataloggingType(String dataloggingType) {
        this.dataloggingType = dataloggingType;
    }

    /** Column BLANK5. */
    public String getVciVersion() {
        return vciVersion;
    }

    public void setVciVersion(String vciVersion) {
        this.vciVersion = vciVersion;
    }

    /** Column BLANK6. */
    public String getVciType() {
        return vciType;
    }

    public void setVciType(String vciType) {
        this.vciType = vciType;
    }

    /** Column BLANK7. */
    public String getVciConnectType() {
        return vciConnectType;
    }

    public void setVciConnectType(String vciConnectType) {
        this.vciConnectType = vciConnectType;
    }

    /** Column BLANK8. */
    public String getDiagDataType() {
        return diagDataType;
    }

    public void setDiagDataType(String diagDataType) {
        this.diagDataType = diagDataType;
    }

    /** Selected in the record list (not stored). */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
