package com.zalrivo.mobvdt200.bean;

/**
 * Result of the login request (cmd 12103). A non-empty serialNo means the account is bound to a
 * VCI.
 */
public class LoginInResponse {

    private String token_diagap;
    private String serialNo;
    private String firstName;
    private String middleName;
    private String lastName;
    private String mobilePhone;
    private String code;

    public LoginInResponse() {
    }

    /** Session token sent with later requests. */
    public String getToken_diagap() {
        return token_diagap;
    }

    public void setToken_diagap(String token_diagap) {
        this.token_diagap = token_diagap;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    /** The account's code (zalrivoCode of the order requests). */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
