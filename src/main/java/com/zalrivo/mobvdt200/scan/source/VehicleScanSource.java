/*
 * Configures the vehicle diagnosis scan with diag type 0, the area sequence resource and the
 * vehicle subdirectory, plus one built-in EOBD target.
 */
package com.zalrivo.mobvdt200.scan.source;

import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.diagcache.DiagTypeCache;
import com.zalrivo.mobvdt200.scan.item.ScanTarget;

import java.util.HashMap;

public class VehicleScanSource extends DiagTypeCache {
    /**
     * Absolute EOBD path, built from the application data path when the class initializes.
     */
    public final static String EOBD_PATH = MobVdtApplication.dataPath + "/DiagApScan/Vehicle/Eobd";

    @Override
    public int getDiagType() {
        return 0;
    }

    @Override
    public int getResId() {
        return R.array.area_name_sequence;
    }

    @Override
    public String getSubDir() {
        return "/DiagApScan/Vehicle";
    }

    @Override
    public HashMap<String, ScanTarget> getCarMap() {
        // The inherited carMap is built on the first call. Later calls return the same map with
        // its single vehicle_eobd entry, which has a fixed soft code and is created without cache.
        if (null == carMap) {
            carMap = new HashMap<>();
            ScanTarget eobdItem = new ScanTarget("and201711100711000028b41118", EOBD_PATH, false);
            carMap.put("vehicle_eobd", eobdItem);
        }
        return carMap;
    }
}
