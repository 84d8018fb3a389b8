/*
 * Configures the service diagnosis scan with diag type 4, the service area list resource and the
 * service scan subdirectory; getCarMap returns null, so it supplies no fixed targets.
 */
package com.zalrivo.mobvdt200.scan.source;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagcache.DiagTypeCache;
import com.zalrivo.mobvdt200.scan.item.ScanTarget;

import java.util.HashMap;

public class ServiceScanSource extends DiagTypeCache {
    @Override
    public int getDiagType() {
        return 4;
    }

    @Override
    public int getResId() {
        return R.array.area_list_service;
    }

    @Override
    public String getSubDir() {
        return "/DiagApScan/service";
    }

    @Override
    public HashMap<String, ScanTarget> getCarMap() {
        return null;
    }
}
