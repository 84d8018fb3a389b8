/*
 * Holds one diagnostic trouble code entry as five strings: code, description, system, status and
 * an active-state text, all set by the constructor and each replaceable by its setter.
 */
package com.zalrivo.mobvdt200.bean;

public class DtcInfo {
    private String dtcCode;
    private String dtcDescription;
    private String dtcSys;
    private String dtcStatus;
    private String activeString;

    public String getActiveString() {
        return activeString;
    }

    public void setActiveString(String activeString) {
        this.activeString = activeString;
    }

    public DtcInfo(String dtcCode, String dtcDescription, String dtcSys, String dtcStatus, String activeString) {
        this.dtcCode = dtcCode;
        this.dtcDescription = dtcDescription;
        this.dtcSys = dtcSys;
        this.dtcStatus = dtcStatus;
        this.activeString = activeString;
    }

    public String getDtcCode() {
        // Only the code getter normalises: null becomes "" and surrounding whitespace is trimmed,
        // so " P0101 " returns "P0101", while the stored field keeps the raw value.
        return dtcCode != null ? dtcCode.trim() : "";
    }

    public void setDtcCode(String dtcCode) {
        this.dtcCode = dtcCode;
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

    public String getDtcStatus() {
        return dtcStatus;
    }

    public void setDtcStatus(String dtcStatus) {
        this.dtcStatus = dtcStatus;
    }
}
