/*
 * Holds a reply to a user VCI info query: product codes, dates, serial number, registration
 * password and time, several flags kept as strings, and two ints, proID and regStatus. Every field
 * has a plain getter and setter with no checks, so nulls and any text pass through unchanged.
 * toString prints only three identifying fields, which leaves proRegPwd and the rest out of any
 * string built from it.
 */
package com.zalrivo.mobvdt200.bean;

public class QueryUserVciInfoResponse {
    private String customerLanguageCode;
    private String existService;
    private String isUpgradeFlag;
    private String minSaleUnitCode;
    private String noRegReason;
    /**
     * overdueFlag, isUpgradeFlag, rgaFlag and existService are strings rather than booleans, so
     * callers compare text values.
     */
    private String overdueFlag;
    private String period;
    private String picPath;
    private String proCode;
    private String proDate;
    /**
     * An int, so an unset value reads as 0 and cannot be told apart from a real 0.
     */
    private int proID;
    /**
     * Held as a plain string with no masking; toString leaves it out.
     */
    private String proRegPwd;
    private String proRegTime;
    private String proSerialNo;
    private String proTypeCode;
    private String proTypeName;
    /**
     * Also an int that is 0 when never set; this class defines no constants for its values.
     */
    private int regStatus;
    private String remark;
    private String renewButton;
    private String rgaFlag;
    private String saleContractCode;
    private String validDate;
    private String warrantymonth;

    /**
     * Prints only proTypeName, proRegTime and proSerialNo; through string concatenation a null
     * value appears as the text null.
     */
    @Override
    public String toString() {
        return "QueryUserVciInfoResponse{" +
                "proTypeName=" + proTypeName +
                "   proRegTime=" + proRegTime +
                "   proSerialNo=" + proSerialNo +
                '}';
    }

    /**
     * The accessors below store and return values exactly as given, with no validation, trimming
     * or copying.
     */
    public String getCustomerLanguageCode() {
        return customerLanguageCode;
    }

    public void setCustomerLanguageCode(String value) {
        this.customerLanguageCode = value;
    }

    public String getExistService() {
        return existService;
    }

    public void setExistService(String value) {
        this.existService = value;
    }

    public String getIsUpgradeFlag() {
        return isUpgradeFlag;
    }

    public void setIsUpgradeFlag(String value) {
        this.isUpgradeFlag = value;
    }

    public String getMinSaleUnitCode() {
        return minSaleUnitCode;
    }

    public void setMinSaleUnitCode(String value) {
        this.minSaleUnitCode = value;
    }

    public String getNoRegReason() {
        return noRegReason;
    }

    public void setNoRegReason(String value) {
        this.noRegReason = value;
    }

    public String getOverdueFlag() {
        return overdueFlag;
    }

    public void setOverdueFlag(String value) {
        this.overdueFlag = value;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String value) {
        this.period = value;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String value) {
        this.picPath = value;
    }

    public String getProCode() {
        return proCode;
    }

    public void setProCode(String value) {
        this.proCode = value;
    }

    public String getProDate() {
        return proDate;
    }

    public void setProDate(String value) {
        this.proDate = value;
    }

    public int getProID() {
        return proID;
    }

    public void setProID(int value) {
        this.proID = value;
    }

    public String getProRegPwd() {
        return proRegPwd;
    }

    public void setProRegPwd(String value) {
        this.proRegPwd = value;
    }

    public String getProRegTime() {
        return proRegTime;
    }

    public void setProRegTime(String value) {
        this.proRegTime = value;
    }

    public String getProSerialNo() {
        return proSerialNo;
    }

    public void setProSerialNo(String value) {
        this.proSerialNo = value;
    }

    public String getProTypeCode() {
        return proTypeCode;
    }

    public void setProTypeCode(String value) {
        this.proTypeCode = value;
    }

    public String getProTypeName() {
        return proTypeName;
    }

    public void setProTypeName(String value) {
        this.proTypeName = value;
    }

    public int getRegStatus() {
        return regStatus;
    }

    public void setRegStatus(int value) {
        this.regStatus = value;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String value) {
        this.remark = value;
    }

    public String getRenewButton() {
        return renewButton;
    }

    public void setRenewButton(String value) {
        this.renewButton = value;
    }

    public String getRgaFlag() {
        return rgaFlag;
    }

    public void setRgaFlag(String value) {
        this.rgaFlag = value;
    }

    public String getSaleContractCode() {
        return saleContractCode;
    }

    public void setSaleContractCode(String value) {
        this.saleContractCode = value;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String value) {
        this.validDate = value;
    }

    public String getWarrantymonth() {
        return warrantymonth;
    }

    public void setWarrantymonth(String value) {
        this.warrantymonth = value;
    }
}
