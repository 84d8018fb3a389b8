package com.zalrivo.mobvdt200.bean;

/**
 * VCI firmware update offered by the server (cmd 2502 for the firmware, in data.result).
 */
public class QueryVciSoftUpdateInfo {

    private String url;
    private String ver;

    public QueryVciSoftUpdateInfo() {
    }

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
}
