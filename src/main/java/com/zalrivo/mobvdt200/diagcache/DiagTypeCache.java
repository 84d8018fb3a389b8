/*
 * Abstract per-type cache holding the area list, the installed-area list, the flat
 * installed-software list, a map from area name to software, and the main and special car map.
 * Subclasses supply the sub directory, type number, area resource and car map, and can reassign
 * dataDir; DiagCacheManager fills and clears the rest. Each of the four list and map getters here
 * creates its collection on first call, so it never returns null.
 */
package com.zalrivo.mobvdt200.diagcache;

import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.bean.DiagAreaInfo;
import com.zalrivo.mobvdt200.bean.DiagSwInfo;
import com.zalrivo.mobvdt200.scan.item.ScanTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class DiagTypeCache {
    // 区域列表
    private ArrayList<DiagAreaInfo> areaInfos;
    // 已“安装”的Sw列表
    private ArrayList<DiagSwInfo> installedSws;
    // 已“安装”的Area列表
    private ArrayList<DiagAreaInfo> installedAreas;
    // 诊断草图库路径
    protected String dataDir = MobVdtApplication.dataPath;
    // 各区域已安装软件列表（Key:AreaName ）
    private HashMap<String, ArrayList<DiagSwInfo>> swsByArea;
    // 主车与专车列表
    protected HashMap<String, ScanTarget> carMap;

    /**
     * 获取当前所有区域列表
     * @return
     */
    public ArrayList<DiagAreaInfo> getAreaInfos() {
        if (areaInfos == null) {
            areaInfos = new ArrayList<DiagAreaInfo>();
        }
        return areaInfos;
    }

    /**
     * 获取安装区域
     * @return
     */
    public ArrayList<DiagAreaInfo> getInstalledAreas() {
        if (installedAreas == null) {
            installedAreas = new ArrayList<DiagAreaInfo>();
        }
        return installedAreas;
    }

    /**
     * 获取安装的Sw列表
     * @return
     */
    public ArrayList<DiagSwInfo> getInstalledSws() {
        if (installedSws == null) {
            installedSws = new ArrayList<DiagSwInfo>();
        }
        return installedSws;
    }

    /**
     * 获取各个区域对应的Sw
     * @return
     */
    public HashMap<String, ArrayList<DiagSwInfo>> getSwsByArea() {
        if (swsByArea == null) {
            swsByArea = new HashMap<String, ArrayList<DiagSwInfo>>();
        }
        return swsByArea;
    }

    /**
     * 诊断类型是否已启用
     * @return
     */
    public boolean isEnabled() {
        // Returns true here. DiagCacheManager skips loading, refreshing and path lookups for any
        // cache that reports false.
        return true;
    }

    /**
     * 对应类型的诊断草图库路径
     * @return
     */
    public String getDataDir() {
        return dataDir;
    }

    /**
     * 数据目录下该类型的子目录
     * @return
     */
    public abstract String getSubDir();

    /**
     * 诊断类型
     * @return
     */
    public abstract int getDiagType();

    /**
     * 区域文件夹名称数组资源（init.xml中未配置区域时使用）
     * @return
     */
    public abstract int getResId();

    /**
     * 主车与专车列表
     * @return
     */
    public abstract HashMap<String, ScanTarget> getCarMap();

    /**
     * 清空缓存列表
     */
    public void clearAll() {
        // Each area list is emptied before the map is cleared, so code still holding one of those
        // lists sees it empty too. The car map is not touched, so main and special entries keep
        // their parsed info across a reload.
        HashMap<String, ArrayList<DiagSwInfo>> mapAreaInfos = getSwsByArea();
        if (mapAreaInfos != null && !mapAreaInfos.isEmpty()) {
            for (String key : mapAreaInfos.keySet()) {
                mapAreaInfos.get(key).clear();
            }
            mapAreaInfos.clear();
        }
        List<DiagSwInfo> installedCarInfoList = getInstalledSws();
        if (!installedCarInfoList.isEmpty()) {
            installedCarInfoList.clear();
        }
        List<DiagAreaInfo> carInfoAreaList = getAreaInfos();
        if (!carInfoAreaList.isEmpty()) {
            carInfoAreaList.clear();
        }
        List<DiagAreaInfo> installAreaList = getInstalledAreas();
        if (!installAreaList.isEmpty()) {
            installAreaList.clear();
        }
    }
}
