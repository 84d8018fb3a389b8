/*
 * Serializable record of one vehicle history entry, holding vehicle and customer details, DTC
 * lists kept as strings, TPMS sensor data, software and VCI versions, and a function name and
 * status. Apart from setTpmsData, every setter just stores its value and every getter returns it.
 * Identity rests on the integer id alone: equals and hashCode both read only that field, so
 * hash-based collections treat entries with the same id as one.
 */
package com.zalrivo.mobvdt200.bean;

import java.io.Serializable;

public class VehicleHistoryInfo implements Serializable{

    /**
     * Fixed at 1, so Java serialization treats stored instances as compatible even after fields
     * are added or removed; fields missing from a stream come back as defaults such as null and 0.
     */
    private static final long serialVersionUID = 1L;

    /**
     * testType and type are separate ints, and nothing in this class links them.
     */
    private int testType;
    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    /**
     * A second set of DTC fields alongside DtcCodes, DtcSys, DtcDescriptions, DtcStatus, DtcCount,
     * Sep, time, notes and active. Each has its own accessors, and none is copied from the first
     * set.
     */
    private String DtcCodes2,DtcSys2,DtcDescriptions2,DtcStatus2;
    private int DtcCount2;
    private long time2;
    private String note2,Sep2,active2;

    private String workOrder;
    public String getWorkOrder() {
        return workOrder;
    }

    public void setWorkOrder(String workOrder) {
        this.workOrder = workOrder;
    }

    public String getDtcCodes2() {
        return DtcCodes2;
    }

    public void setDtcCodes2(String dtcCodes2) {
        DtcCodes2 = dtcCodes2;
    }

    public String getDtcSys2() {
        return DtcSys2;
    }

    public void setDtcSys2(String dtcSys2) {
        DtcSys2 = dtcSys2;
    }

    public String getDtcDescriptions2() {
        return DtcDescriptions2;
    }

    public void setDtcDescriptions2(String dtcDescriptions2) {
        DtcDescriptions2 = dtcDescriptions2;
    }

    public String getDtcStatus2() {
        return DtcStatus2;
    }

    public void setDtcStatus2(String dtcStatus2) {
        DtcStatus2 = dtcStatus2;
    }

    public int getDtcCount2() {
        return DtcCount2;
    }

    public void setDtcCount2(int dtcCount2) {
        DtcCount2 = dtcCount2;
    }


    public String getNote2() {
        return note2;
    }

    public void setNote2(String note2) {
        this.note2 = note2;
    }

    public String getSep2() {
        return Sep2;
    }

    public void setSep2(String sep2) {
        Sep2 = sep2;
    }

    public long getTime2() {
        return time2;
    }

    public void setTime2(long time2) {
        this.time2 = time2;
    }

    public String getActive2() {
        return active2;
    }

    public void setActive2(String active2) {
        this.active2 = active2;
    }

    /**
     * Stored independently of DtcCount; nothing here derives one from the other or checks that it
     * is no larger.
     */
    private int dtcVisibleCount;

    public int getDtcVisibleCount() {
        return dtcVisibleCount;
    }

    public void setDtcVisibleCount(int dtcVisibleCount) {
        this.dtcVisibleCount = dtcVisibleCount;
    }

    /**
     * Accessors for id, which is declared just below; it is the only field that equals and
     * hashCode read.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private int id;
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    //tpms data
    private String tpmsText;
    /**
     * These three Strings and the int below have no setters. Before any setTpmsData call they read
     * null and 0; after it they read "" and 0.
     */
    private String tpmsSensorManufactor;
    private String tpmsSensorFrequency;
    private String tpmsSensorPN;
    private int tpmsTriggerCount;

    /**
     * Returns the raw text last passed to setTpmsData, not a value built from the sensor fields.
     */
    public String getTpmsData() {
        return tpmsText;
    }

    // Setting the raw tpms text resets the derived sensor fields
    public void setTpmsData(String tpmsData) {
        // Even calling with the same text again clears the sensor fields.
        tpmsText = tpmsData;
        tpmsSensorManufactor = "";
        tpmsSensorFrequency = "";
        tpmsSensorPN = "";
        tpmsTriggerCount = 0;
    }

    public String getTpmsSensorManufacture() {
        return tpmsSensorManufactor;
    }

    public String getTpmsSensorFrequency() {
        return tpmsSensorFrequency;
    }

    public String getTpmsSensorPN() {
        return tpmsSensorPN;
    }

    public int getTpmsTriggeredCount() {
        return tpmsTriggerCount;
    }

    /**
     * Vehicle and customer details are kept as Strings, year included, while yeardate and month
     * below are ints and time is a long. Nothing here converts between them.
     */
    private String title;
    private String year;
    private String make;
    private String model;
    private String subMod;
    private String color;
    private String custom;
    private String postcoc;
    private String status;
    private String License;
    private String time_in;
    private String created;
    private long time;

    /**
     * Codes, systems, descriptions and statuses are each a single String, with Sep stored beside
     * them. This class never splits or joins them, and DtcCount is set on its own rather than
     * counted from DtcCodes.
     */
    private String DtcCodes;

    private String DtcSys;
    private String Sep;
    private String DtcDescriptions;
    private String DtcStatus;
    private int DtcCount;
    /**
     * The fields and accessors keep the cusomer spelling, so callers must use getCusomerName and
     * getCusomerId.
     */
    private String cusomerName;
    private int cusomerId;
    /**
     * userId, recordId and carId are ints that read 0 until set, so 0 cannot be told apart from an
     * unset value here.
     */
    private int userId;
    private int recordId;
    private int yeardate;
    private int month;
    /**
     * Stored as given, with no length or character check.
     */
    private String vin;
    private String odometer;
    private String engine;
    private String Technician;
    private String vehiclePath;
    private String notes;
    private String firstName;
    private String lastName;
    private int carId;
    private String reuseValue;
    private String active;
    private String language;
    private int sendStatus;
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getSubMod() {
        return subMod;
    }

    public void setSubMod(String subMod) {
        this.subMod = subMod;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public String getPostcoc() {
        return postcoc;
    }

    public void setPostcoc(String postcoc) {
        this.postcoc = postcoc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLicense() {
        return License;
    }

    public void setLicense(String license) {
        License = license;
    }

    public String getTime_in() {
        return time_in;
    }

    public void setTime_in(String time_in) {
        this.time_in = time_in;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDtcCodes() {
        return DtcCodes;
    }

    public void setDtcCodes(String dtcCodes) {
        DtcCodes = dtcCodes;
    }

    public String getDtcSys() {
        return DtcSys;
    }

    public void setDtcSys(String dtcSys) {
        DtcSys = dtcSys;
    }

    public String getSep() {
        return Sep;
    }

    public void setSep(String sep) {
        Sep = sep;
    }

    public String getDtcDescriptions() {
        return DtcDescriptions;
    }

    public void setDtcDescriptions(String dtcDescriptions) {
        DtcDescriptions = dtcDescriptions;
    }

    public String getDtcStatus() {
        return DtcStatus;
    }

    public void setDtcStatus(String dtcStatus) {
        DtcStatus = dtcStatus;
    }

    public int getDtcCount() {
        return DtcCount;
    }

    public void setDtcCount(int dtcCount) {
        DtcCount = dtcCount;
    }

    public String getCusomerName() {
        return cusomerName;
    }

    public void setCusomerName(String cusomerName) {
        this.cusomerName = cusomerName;
    }

    public int getCusomerId() {
        return cusomerId;
    }

    public void setCusomerId(int cusomerId) {
        this.cusomerId = cusomerId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getYeardate() {
        return yeardate;
    }

    public void setYeardate(int yeardate) {
        this.yeardate = yeardate;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getTechnician() {
        return Technician;
    }

    public void setTechnician(String technician) {
        Technician = technician;
    }

    public String getVehiclePath() {
        return vehiclePath;
    }

    public void setVehiclePath(String vehiclePath) {
        this.vehiclePath = vehiclePath;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public String getReuseValue() {
        return reuseValue;
    }

    public void setReuseValue(String reuseValue) {
        this.reuseValue = reuseValue;
    }

    public String getActive() {
        return active;
    }
    public void setActive(String active) {
        this.active = active;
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
    /**
     * Version strings for the standard, diagnostic, communication, passthru and firmware software,
     * plus the VCI name and communication type. Each is stored as given, with no parsing or
     * comparison.
     */
    private String stdVersion;

    private String diagVersion;

    private String commVersion;
    private String passthruVersion;
    private String frimwareVersion;
    private String vciName;
    private String vciCommType;

    public String getStdVersion() {
        return stdVersion;
    }

    public void setStdVersion(String stdVersion) {
        this.stdVersion = stdVersion;
    }

    public String getDiagVersion() {
        return diagVersion;
    }

    public void setDiagVersion(String diagVersion) {
        this.diagVersion = diagVersion;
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

    public String getFrimwareVersion() {
        return frimwareVersion;
    }

    public void setFrimwareVersion(String frimwareVersion) {
        this.frimwareVersion = frimwareVersion;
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

    private String functionName;
    private String functionStatus;
    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getFunctionStatus() {
        return functionStatus;
    }

    public void setFunctionStatus(String functionStatus) {
        this.functionStatus = functionStatus;
    }

    /**
     * Two entries with the same id are equal even when every other field differs. Because id
     * defaults to 0, any two entries whose id was never set also compare equal.
     */
    @Override
    public boolean equals(Object o){
        if (this == o)
            return true;
        if (!(o instanceof VehicleHistoryInfo))
            return false;
        VehicleHistoryInfo c = (VehicleHistoryInfo)o;
        // Compares the ids with ==, which works because id is a primitive int.
        if(c.getId()==(this.getId()))
            return true;
        return false;
    }

    /**
     * Matches equals by returning the id itself. Changing the id of an entry already stored in a
     * HashSet, or used as a HashMap key, leaves it filed under the old hash, so set the id before
     * inserting.
     */
    @Override
    public int hashCode(){
        return id;
    }
}
