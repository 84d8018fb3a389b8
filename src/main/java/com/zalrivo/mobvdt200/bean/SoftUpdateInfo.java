package com.zalrivo.mobvdt200.bean;

/**
 * App update offered by the server (cmd 2502 for the app).
 */
public class SoftUpdateInfo {

    private String url;
    private String ver;
    private String name;
    private String forceUpdateState;

    public SoftUpdateInfo() {
    }

    /** Download URL of the APK. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** "1" when the update is mandatory. */
    public String getForceUpdateState() {
        return forceUpdateState;
    }

    public void setForceUpdateState(String forceUpdateState) {
        this.forceUpdateState = forceUpdateState;
    }
}
