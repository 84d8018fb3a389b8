/*
 * Carries the vehicle and tool details attached to a datalogging report: title, car folder,
 * diagnostic and standard versions, year, make, model, sub-model, engine, VIN, VCI data and an
 * attachment path. It is Serializable so it can be written and read back as one object. Several
 * fields start with non-null defaults, so a fresh instance already reports a datalogging type, a
 * VCI type, a connection type and a diagnostic data type.
 */
package com.zalrivo.mobvdt200.bean;

import java.io.Serializable;

public class DataloggingCarInfo implements Serializable {
    /**
     * Fixed serial id; changing it makes instances serialized with the current value fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 7434132926798920138L;
    private String defTitle;
    /**
     * Defaults to "1" rather than null, so the getter has a value before any setter is called.
     */
    private String dataloggingType = "1";
    private String car;
    private String diagVersion;
    private String strYear;
    private String strMake;
    private String strModel;
    private String strSubModel;
    private String strEngine;
    private String strVinCode;
    private String stdVersion;
    private String vciVersion;
    private String vciType = "1";
    /**
     * Defaults to "USB" until a caller sets another connection type.
     */
    private String vciConnectType = "USB";
    private String attachPath;
    /**
     * String.valueOf(0) gives "0", so this field starts as the string "0", not as null.
     */
    private String diagDataType = String.valueOf(0);

    public String getAttachPath() {
        return attachPath;
    }

    public void setAttachPath(String attachPath) {
        this.attachPath = attachPath;
    }

    public String getStrYear() {
        return strYear;
    }

    public void setStrYear(String strYear) {
        this.strYear = strYear;
    }

    public String getStrMake() {
        return strMake;
    }

    public void setStrMake(String strMake) {
        this.strMake = strMake;
    }

    public String getStrModel() {
        return strModel;
    }

    public void setStrModel(String strModel) {
        this.strModel = strModel;
    }

    public String getStrSubModel() {
        return strSubModel;
    }

    public void setStrSubModel(String strSubModel) {
        this.strSubModel = strSubModel;
    }

    public String getStrEngine() {
        return strEngine;
    }

    public void setStrEngine(String strEngine) {
        this.strEngine = strEngine;
    }

    public String getStrVinCode() {
        return strVinCode;
    }

    public void setStrVinCode(String strVinCode) {
        this.strVinCode = strVinCode;
    }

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

    /**
     * Static accessor for the serial id above; it does not depend on any instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getDefTitle() {
        return defTitle;
    }

    public void setDefTitle(String defTitle) {
        this.defTitle = defTitle;
    }

    public String getCarFolderName() {
        return car;
    }

    /**
     * set car folder name
     *
     * @param folderName
     */
    public void setCarFolderName(String folderName) {
        // Writes the same car field as setCar, so the two setters overwrite each other and getCar
        // and getCarFolderName always return the same value.
        this.car = folderName;
    }

    public String getCar() {
        return car;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public String getDataloggingType() {
        return dataloggingType;
    }

    public void setDataloggingType(String dataloggingType) {
        this.dataloggingType = dataloggingType;
    }

    public String getVciVersion() {
        return vciVersion;
    }

    public void setVciVersion(String vciVersion) {
        this.vciVersion = vciVersion;
    }

    public String getVciType() {
        return vciType;
    }

    public void setVciType(String vciType) {
        this.vciType = vciType;
    }

    public String getVciConnectType() {
        return vciConnectType;
    }

    public void setVciConnectType(String vciConnectType) {
        this.vciConnectType = vciConnectType;
    }

    public String getDiagDataType() {
        return diagDataType;
    }

    public void setDiagDataType(String diagDataType) {
        this.diagDataType = diagDataType;
    }
}
