package com.zalrivo.mobvdt200.bean;

/**
 * A month of the diagnosis history: year, month and the number of records in it
 * (VehicleHistoryDao groups by YEAR_DATE and MONTH).
 */
public class VehicleRecord {

    private int year;
    private int month;
    private int totalCount;

    public VehicleRecord() {
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
