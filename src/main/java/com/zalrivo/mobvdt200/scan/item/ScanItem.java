/*
 * Abstract base that holds a scan entry's soft code, path and diagnosis software info, with a
 * setter for the software info.
 */
package com.zalrivo.mobvdt200.scan.item;

import com.zalrivo.mobvdt200.bean.DiagSwInfo;

public abstract class ScanItem {
    protected String softCode;
    protected String path;
    protected DiagSwInfo diagSwInfo;

    public String getPath() {
        return path;
    }

    public DiagSwInfo getDiagSwInfo() {
        return diagSwInfo;
    }

    public void setDiagSwInfo(DiagSwInfo diagSwInfo) {
        this.diagSwInfo = diagSwInfo;
    }

}
