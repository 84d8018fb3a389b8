/*
 * Holds the reply to a VCI registration. Its fields match QueryUserVciInfoResponse except that
 * minSaleUnitCode and proID are absent, and it adds butList, a list with no declared element type.
 * Each field has a plain getter and setter that stores or returns the value unchanged. toString
 * prints only proTypeName, proRegTime and proSerialNo, so the registration password stays out of
 * that output.
 */
package com.zalrivo.mobvdt200.bean;

public class RegisterVciResponse {

    private String customerLanguageCode;
    private String existService;
    private String isUpgradeFlag;
    private String noRegReason;
    /**
     * The flags are strings, not booleans, so callers compare text values.
     */
    private String overdueFlag;
    private String period;
    private String picPath;
    private String proCode;
    private String proDate;
    /**
     * Held as a plain string with no masking; toString leaves it out.
     */
    private String proRegPwd;
    private String proRegTime;
    private String proSerialNo;
    private String proTypeCode;
    private String proTypeName;
    /**
     * An int, so it reads as 0 when never set and 0 cannot be told apart from an absent value.
     */
    private int regStatus;
    private String remark;
    private String renewButton;
    private String rgaFlag;
    private String saleContractCode;
    private String validDate;
    private String warrantymonth;
    /**
     * Declared as List<?>, so elements come back as Object and the caller must cast or inspect
     * them; nothing here checks their type.
     */
    private java.util.List<?> butList;

    /**
     * The accessors below pass values through with no validation or trimming.
     */
    public String getCustomerLanguageCode() {
        return customerLanguageCode;
    }

    public void setCustomerLanguageCode(String customerLanguageCode) {
        this.customerLanguageCode = customerLanguageCode;
    }

    public String getExistService() {
        return existService;
    }

    public void setExistService(String existService) {
        this.existService = existService;
    }

    public String getIsUpgradeFlag() {
        return isUpgradeFlag;
    }

    public void setIsUpgradeFlag(String isUpgradeFlag) {
        this.isUpgradeFlag = isUpgradeFlag;
    }

    public String getNoRegReason() {
        return noRegReason;
    }

    public void setNoRegReason(String noRegReason) {
        this.noRegReason = noRegReason;
    }

    public String getOverdueFlag() {
        return overdueFlag;
    }

    public void setOverdueFlag(String overdueFlag) {
        this.overdueFlag = overdueFlag;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getProCode() {
        return proCode;
    }

    public void setProCode(String proCode) {
        this.proCode = proCode;
    }

    public String getProDate() {
        return proDate;
    }

    public void setProDate(String proDate) {
        this.proDate = proDate;
    }

    public String getProRegPwd() {
        return proRegPwd;
    }

    public void setProRegPwd(String proRegPwd) {
        this.proRegPwd = proRegPwd;
    }

    public String getProRegTime() {
        return proRegTime;
    }

    public void setProRegTime(String proRegTime) {
        this.proRegTime = proRegTime;
    }

    public String getProSerialNo() {
        return proSerialNo;
    }

    public void setProSerialNo(String proSerialNo) {
        this.proSerialNo = proSerialNo;
    }

    public String getProTypeCode() {
        return proTypeCode;
    }

    public void setProTypeCode(String proTypeCode) {
        this.proTypeCode = proTypeCode;
    }

    public String getProTypeName() {
        return proTypeName;
    }

    public void setProTypeName(String proTypeName) {
        this.proTypeName = proTypeName;
    }

    public int getRegStatus() {
        return regStatus;
    }

    public void setRegStatus(int regStatus) {
        this.regStatus = regStatus;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRenewButton() {
        return renewButton;
    }

    public void setRenewButton(String renewButton) {
        this.renewButton = renewButton;
    }

    public String getRgaFlag() {
        return rgaFlag;
    }

    public void setRgaFlag(String rgaFlag) {
        this.rgaFlag = rgaFlag;
    }

    public String getSaleContractCode() {
        return saleContractCode;
    }

    public void setSaleContractCode(String saleContractCode) {
        this.saleContractCode = saleContractCode;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getWarrantymonth() {
        return warrantymonth;
    }

    public void setWarrantymonth(String warrantymonth) {
        this.warrantymonth = warrantymonth;
    }

    /**
     * Returns the stored list itself, which is null if it was never set.
     */
    public java.util.List<?> getButList() {
        return butList;
    }

    /**
     * Accepts a list of any element type and keeps the reference, not a copy.
     */
    public void setButList(java.util.List<?> butList) {
        this.butList = butList;
    }

    /**
     * Shows three identifying fields; a null value prints as the text null through concatenation.
     */
    @Override
    public String toString() {
        return "RegisterVciResponse{" +
                "proTypeName=" + proTypeName +
                "   proRegTime=" + proRegTime +
                "   proSerialNo=" + proSerialNo +
                '}';
    }
}
