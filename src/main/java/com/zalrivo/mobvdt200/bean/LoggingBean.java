/*
 * Serializable record of a log submission: device serial, registration password, title, content,
 * client time, system and client versions, car, diagnostic version, guid and attachment. Every
 * field starts as "", so a getter returns null only after its setter was passed null.
 */
package com.zalrivo.mobvdt200.bean;

import java.io.Serializable;

public class LoggingBean implements Serializable {
    /**
     * Fixed serial id; changing it breaks deserialization of instances written with the current
     * value.
     */
    private static final long serialVersionUID = -710564721546829161L;
    private String sn = "";
    private String regpwd = "";
    private String title = "";
    private String content = "";
    private String clientTime = "";
    private String sysVersion = "";
    private String clientVersion = "";
    private String car = "";
    private String diagVersion = "";
    private String guid = "";
    /**
     * Held as one string; the bean neither splits nor checks it.
     */
    private String attach = "";

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getRegpwd() {
        return regpwd;
    }

    public void setRegpwd(String regpwd) {
        this.regpwd = regpwd;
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

    public String getClientTime() {
        return clientTime;
    }

    public void setClientTime(String clientTime) {
        this.clientTime = clientTime;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public String getCar() {
        return car;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public String getDiagVersion() {
        return diagVersion;
    }

    public void setDiagVersion(String diagVersion) {
        this.diagVersion = diagVersion;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    /**
     * Static, so it returns the same id without needing an instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
