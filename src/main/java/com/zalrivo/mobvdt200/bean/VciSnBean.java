/*
 * Holds a VCI serial number together with a registration password and a user id, set through the
 * full constructor or the setters.
 */
package com.zalrivo.mobvdt200.bean;

public class VciSnBean {
    private String vciSn;
    private String regPwd;
    private String userId;

    public VciSnBean() {
    }


    public VciSnBean(String vciSn, String regPwd, String userId) {
        this.vciSn = vciSn;
        this.regPwd = regPwd;
        this.userId = userId;
    }


    public String getVciSn() {
        return vciSn;
    }

    public void setVciSn(String vciSn) {
        this.vciSn = vciSn;
    }

    public String getRegPwd() {
        return regPwd;
    }

    public void setRegPwd(String regPwd) {
        this.regPwd = regPwd;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Produces "vciSn=… regPwd=… userId=…" with two spaces between the pairs; unset fields appear
     * as "null".
     */
    public String toString() {

        return "vciSn=" + vciSn + "  regPwd=" + regPwd
                + "  userId=" + userId;
    }
}
