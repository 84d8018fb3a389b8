/*
 * Holds one diagnosis history record as plain mutable fields, each with a getter and setter, and
 * no checks on what is stored. Identity rests on the id alone: equals and hashCode ignore every
 * other field, so list and set operations treat two objects with the same id as one record even
 * when their contents differ. The selected flag lives beside the stored data but takes no part in
 * identity, so toggling it never changes how a record is matched.
 */
package com.zalrivo.mobvdt200.bean;

/**
 * One diagnosis history record: the vehicle, the trouble codes found and the VCI and software
 * versions used; a row of the vehicle history table (VehicleHistoryDao).
 */
public class VehicleHistoryRecord {

    /**
     * Sole key for equals and hashCode; it stays 0 until setId is called, so any two records that
     * were never given an id compare equal.
     */
    private long id;
    private String title;
    private String vin;
    private String year;
    /**
     * Each DTC field holds a whole list in one String; splitting it back apart needs the value of
     * sep from the same record.
     */
    private String dtcCodes;
    private String dtcStatus;
    private String dtcDescription;
    private String dtcSys;
    private String sep;
    private String make;
    private String model;
    private String subMod;
    private String engine;
    private String reUseValues;
    /**
     * Kept apart from dtcCodes: setting the codes does not update this count, so a caller that
     * changes one must set the other too.
     */
    private int dtcCount;
    /**
     * The grouping fields yearDate and month are stored separately from this timestamp rather than
     * computed from it on read.
     */
    private long dateTime;
    private String vehiclePath;
    private int yearDate;
    private int month;
    private String notes;
    private String active;
    /**
     * An int flag rather than a boolean, and the name keeps its spelling in both the field and its
     * accessors.
     */
    private int dtcVisable;
    private String language;
    private int sendStatus;
    private String userId;
    private String vciBoxSn;
    private String stdVersion;
    private String diagCarVersion;
    private String commVersion;
    private String passthruVersion;
    private String firmwareVersion;
    private String vciName;
    private String vciCommType;
    private String dtcFunctionName;
    private String dtcFunctionStatus;
    /**
     * Defaults to 0 on a new object, so a record built without setDiagType counts as a main
     * diagnosis.
     */
    private int diagType;
    private String serviceFunctionId;
    private String tpmsData;
    private String minSaleUnitCode;
    /**
     * The int, String and boolean fields numbered 0 to 2 or 0 to 4 below are carried as plain
     * values; nothing in this class reads them.
     */
    private int int0;
    private int int1;
    private int int2;
    private String string0;
    private String string1;
    private String string2;
    private String string3;
    private String string4;
    private boolean boolean0;
    private boolean boolean1;
    private boolean boolean2;
    /**
     * Not part of equals or hashCode, so checking a row in the list never changes which record it
     * matches.
     */
    private boolean selected;

    /**
     * Every field starts at its Java default: null for each String, 0 for each number and false
     * for each boolean.
     */
    public VehicleHistoryRecord() {
    }

    /** Row id (ID). */
    public long getId() {
        return id;
    }

    /**
     * Changes the hash code, so a record must not be re-keyed while it sits in a HashSet or serves
     * as a HashMap key, or lookups will miss it.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDtcCodes() {
        return dtcCodes;
    }

    public void setDtcCodes(String dtcCodes) {
        this.dtcCodes = dtcCodes;
    }

    public String getDtcStatus() {
        return dtcStatus;
    }

    public void setDtcStatus(String dtcStatus) {
        this.dtcStatus = dtcStatus;
    }

    public String getDtcDescription() {
        return dtcDescription;
    }

    public void setDtcDescription(String dtcDescription) {
        this.dtcDescription = dtcDescription;
    }

    public String getDtcSys() {
        return dtcSys;
    }

    public void setDtcSys(String dtcSys) {
        this.dtcSys = dtcSys;
    }

    /** Separator of the joined DTC and reuse-value lists. */
    public String getSep() {
        return sep;
    }

    public void setSep(String sep) {
        this.sep = sep;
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

    public String getSubMod() {
        return subMod;
    }

    public void setSubMod(String subMod) {
        this.subMod = subMod;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    /** Vehicle selections the engine needs to enter the vehicle again. */
    public String getReUseValues() {
        return reUseValues;
    }

    public void setReUseValues(String reUseValues) {
        this.reUseValues = reUseValues;
    }

    public int getDtcCount() {
        return dtcCount;
    }

    public void setDtcCount(int dtcCount) {
        this.dtcCount = dtcCount;
    }

    /** Time of the diagnosis, ms. */
    public long getDateTime() {
        return dateTime;
    }

    /**
     * Sets only the timestamp; yearDate and month keep their old values until set too, and the
     * monthly grouping goes by those.
     */
    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public String getVehiclePath() {
        return vehiclePath;
    }

    public void setVehiclePath(String vehiclePath) {
        this.vehiclePath = vehiclePath;
    }

    /** Year of dateTime, for grouping. */
    public int getYearDate() {
        return yearDate;
    }

    public void setYearDate(int yearDate) {
        this.yearDate = yearDate;
    }

    /** Month of dateTime (1-12), for grouping. */
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    /** 1 when the record shows trouble codes. */
    public int getDtcVisable() {
        return dtcVisable;
    }

    public void setDtcVisable(int dtcVisable) {
        this.dtcVisable = dtcVisable;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVciBoxSn() {
        return vciBoxSn;
    }

    public void setVciBoxSn(String vciBoxSn) {
        this.vciBoxSn = vciBoxSn;
    }

    public String getStdVersion() {
        return stdVersion;
    }

    public void setStdVersion(String stdVersion) {
        this.stdVersion = stdVersion;
    }

    public String getDiagCarVersion() {
        return diagCarVersion;
    }

    public void setDiagCarVersion(String diagCarVersion) {
        this.diagCarVersion = diagCarVersion;
    }

    public String getCommVersion() {
        return commVersion;
    }

    public void setCommVersion(String commVersion) {
        this.commVersion = commVersion;
    }

    public String getPassthruVersion() {
        return passthruVersion;
    }

    public void setPassthruVersion(String passthruVersion) {
        this.passthruVersion = passthruVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getVciName() {
        return vciName;
    }

    public void setVciName(String vciName) {
        this.vciName = vciName;
    }

    public String getVciCommType() {
        return vciCommType;
    }

    public void setVciCommType(String vciCommType) {
        this.vciCommType = vciCommType;
    }

    public String getDtcFunctionName() {
        return dtcFunctionName;
    }

    public void setDtcFunctionName(String dtcFunctionName) {
        this.dtcFunctionName = dtcFunctionName;
    }

    public String getDtcFunctionStatus() {
        return dtcFunctionStatus;
    }

    public void setDtcFunctionStatus(String dtcFunctionStatus) {
        this.dtcFunctionStatus = dtcFunctionStatus;
    }

    /** 0 main diagnosis, other values a service function. */
    public int getDiagType() {
        return diagType;
    }

    public void setDiagType(int diagType) {
        this.diagType = diagType;
    }

    public String getServiceFunctionId() {
        return serviceFunctionId;
    }

    public void setServiceFunctionId(String serviceFunctionId) {
        this.serviceFunctionId = serviceFunctionId;
    }

    public String getTpmsData() {
        return tpmsData;
    }

    public void setTpmsData(String tpmsData) {
        this.tpmsData = tpmsData;
    }

    public String getMinSaleUnitCode() {
        return minSaleUnitCode;
    }

    public void setMinSaleUnitCode(String minSaleUnitCode) {
        this.minSaleUnitCode = minSaleUnitCode;
    }

    public int getInt0() {
        return int0;
    }

    public void setInt0(int int0) {
        this.int0 = int0;
    }

    public int getInt1() {
        return int1;
    }

    public void setInt1(int int1) {
        this.int1 = int1;
    }

    public int getInt2() {
        return int2;
    }

    public void setInt2(int int2) {
        this.int2 = int2;
    }

    public String getString0() {
        return string0;
    }

    public void setString0(String string0) {
        this.string0 = string0;
    }

    public String getString1() {
        return string1;
    }

    public void setString1(String string1) {
        this.string1 = string1;
    }

    public String getString2() {
        return string2;
    }

    public void setString2(String string2) {
        this.string2 = string2;
    }

    public String getString3() {
        return string3;
    }

    public void setString3(String string3) {
        this.string3 = string3;
    }

    public String getString4() {
        return string4;
    }

    public void setString4(String string4) {
        this.string4 = string4;
    }

    public boolean isBoolean0() {
        return boolean0;
    }

    public void setBoolean0(boolean boolean0) {
        this.boolean0 = boolean0;
    }

    public boolean isBoolean1() {
        return boolean1;
    }

    public void setBoolean1(boolean boolean1) {
        this.boolean1 = boolean1;
    }

    public boolean isBoolean2() {
        return boolean2;
    }

    public void setBoolean2(boolean boolean2) {
        this.boolean2 = boolean2;
    }

    /** Checked in the history list (not stored). */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Touches only UI state; identity and hashing stay the same.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Records are the same row when their ids match (the history list removes deleted rows by id). */
    @Override
    public boolean equals(Object o) {
        // A null argument fails the instanceof test and gives false; a subclass instance with the
        // same id counts as equal, whatever its other fields hold.
        return o instanceof VehicleHistoryRecord && ((VehicleHistoryRecord) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves, the same way
        // Long.hashCode does, so equal ids always hash alike. For example, id 0x100000002 gives id
        // >>> 32 = 1, the XOR gives 0x100000003, and the int cast keeps the low 32 bits, which is
        // 3.
        return (int) (id ^ (id >>> 32));
    }
}
