/*
 * Concrete scan item whose constructor fills in the soft code and path and stores a cache flag.
 */
package com.zalrivo.mobvdt200.scan.item;

public class ScanTarget extends ScanItem {
    private boolean useCache;
    public ScanTarget(String softCode, String path, boolean useCache) {
        this.softCode = softCode;
        this.path = path;
        this.useCache = useCache;
    }
}
