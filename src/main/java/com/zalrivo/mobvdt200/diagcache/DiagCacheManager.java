/*
 * Keeps one in-memory cache per diagnostic type, keyed by type number, and fills it from the data
 * folders and from the installed-software list. init waits for the database file and then runs
 * loadAll. loadAll clears each enabled cache, reads its area list from init.xml files and parses
 * the init.xml of each main and special car entry. Only then does it spread the cars returned by
 * CarSyncManager into each type's installed list and per-area map. addIntoCache and resetCars
 * later re-parse or drop single scanned paths without a full reload. Full loads, updates, resets
 * and getAllInstalled all run under the shared lock object, nested with locks on a cache's
 * installed list, area list or car map.
 */
package com.zalrivo.mobvdt200.diagcache;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zalrivo.common.util.FileUtils;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.bean.DiagAreaInfo;
import com.zalrivo.mobvdt200.bean.DiagSwInfo;
import com.zalrivo.mobvdt200.database.CarDatabase;
import com.zalrivo.mobvdt200.scan.item.ScanTarget;
import com.zalrivo.mobvdt200.scan.source.ServiceScanSource;
import com.zalrivo.mobvdt200.scan.source.VehicleScanSource;
import com.zalrivo.mobvdt200.sync.CarSyncManager;
import com.zalrivo.mobvdt200.xml.AreaParser;
import com.zalrivo.mobvdt200.threadcase.ScanDataChecker;
import com.zalrivo.mobvdt200.utils.AppUtils;
import com.zalrivo.mobvdt200.utils.CarInfoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 按诊断类型管理区域与已安装软件缓存，每种类型对应一个{@link DiagTypeCache}
 */
public class DiagCacheManager {
    public static final String TAG = DiagCacheManager.class.getSimpleName();
    // 加载结果监听列表
    private List<LoadCallback> loadCallbacks =  new ArrayList<LoadCallback>();

    /**
     * Database access used by addOrUpdate to look up a scanned path that matches no main or
     * special car entry.
     */
    private CarDatabase swDao;

    /**
     * volatile so that, with the double-checked locking in getInstance, another thread never sees
     * a partly constructed instance.
     */
    private static volatile DiagCacheManager instance = null;

    /**
     * 各诊断类型缓存（key: diagType）
     */
    private HashMap<Integer, DiagTypeCache> typeCaches;

    private Context context;
    private boolean updating = false;
    /**
     * Monitor for loadAll, the update loop in addOrUpdate, resetCars and getAllInstalled, so none
     * of those blocks run at the same time.
     */
    private final Object lock = new Object();
    /**
     * Set true after a full load or a successful incremental update; notifyLoadFinish does nothing
     * while it is false.
     */
    private boolean loaded = false;
    /**
     * -1: default 不处在loading状态
     * 0:loading
     * 1: loading finished
     */
    private int loadState = -1;

    public static DiagCacheManager getInstance() {
        if (instance == null) {
            synchronized (DiagCacheManager.class) {
                if (instance == null) {
                    instance = new DiagCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * The caches are registered here, so typeCaches is non-null for every instance. loadAll,
     * refreshSpecial, resetSpecial and findCarPathEntry rely on that and iterate it without a null
     * check.
     */
    public DiagCacheManager() {
        swDao = CarDatabase.getInstance();
        initCaches();
    }

    /**
     * 初始化各类型Cache
     */
    private void initCaches() {
        DiagTypeCache vehicleCache = new VehicleScanSource();
        registerCache(vehicleCache);
        registerCache(new ServiceScanSource());
    }

    private void registerCache(DiagTypeCache cache) {
        if (typeCaches == null) {
            typeCaches = new HashMap<Integer, DiagTypeCache>();
        }
        // Keyed by getDiagType, so a later cache with the same type replaces the earlier one in
        // the map.
        typeCaches.put(cache.getDiagType(), cache);
    }

    /**
     * Returns the map held by this manager itself, so changes a caller makes to it affect every
     * lookup here.
     */
    public HashMap<Integer, DiagTypeCache> getTypeCaches() {
        return typeCaches;
    }

    /**
     * 清空指定类型的缓存
     * @param cache
     */
    private void clearCache(DiagTypeCache cache) {
        cache.clearAll();
    }

    /**
     * Returns null when no cache is registered for the type; each caller then logs and skips that
     * item.
     */
    private DiagTypeCache getCacheByType(int diagType) {
        if (typeCaches != null && !typeCaches.isEmpty()) {
            return typeCaches.get(diagType);
        }
        return null;
    }

    /**
     * 开始初始化，等待数据库创建后装载所有数据
     */
    public void init(Context context) {
        // Polls once a second for the database file. After the eleventh failed poll waitTimes is
        // 11, which is greater than 10, so the method returns without loading: loaded stays false
        // and no callback fires. An exception from sleep skips the increment, so that poll is not
        // counted.
        int waitTimes = 0;
        String dbPath = AppUtils.getAppContext().getDatabasePath(MobVdtApplication.DB_NAME)
                .getPath();
        while(!FileUtils.exists(dbPath)) {
            try {
                Thread.sleep(1000L);
                Logger.i(TAG, "wait for database create...");
                waitTimes ++;
                if (waitTimes > 10)
                    return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The context is stored only once the database exists. loadAll runs synchronously on the
        // calling thread before callbacks are notified.
        this.context = context;
        // 开始装载所有数据
        loadAll();
        notifyLoadFinish();
    }

    /**
     * 加载状态，取值见loadState
     * @return
     */
    public int getLoadState(){
        return loadState;
    }

    /**
     * 判断所有软件都是否装载完毕
     * @return
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * 是否处于loading状态（loadState == 0）
     * @return
     */
    public boolean isReady() {
        return getLoadState() == 0;
    }

    /**
     * 解析目录下的init.xml，文件不存在或解析失败时返回null
     */
    private AreaParser.AreaHolder parseInitXml(String areaPath, String areaName) {
        AreaParser.AreaHolder result = null;
        FileInputStream fis = null;
        try {
            // Returns null when init.xml is missing or parsing throws. The stream is closed in
            // finally on every path that opened it.
            String initXmlPath = areaPath + "/init.xml";
            if (!new File(initXmlPath).exists()) {
                return result;
            }
            AreaParser parser = new AreaParser(areaName);
            fis = new FileInputStream(areaPath + "/init.xml");
            CarInfoUtils.parseXml(parser, fis);
            result = parser.getResult();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 解析各区域目录下的init.xml信息，加入区域列表
     *
     * @param listInfo 区域列表
     * @param installedAreas 数据目录init.xml中配置区域时，加入“全部”与“历史”区域
     */
    private void loadAreas(Resources resources, String baseDataPath, int resId, ArrayList<DiagAreaInfo> listInfo, ArrayList<DiagAreaInfo> installedAreas, int... diagType ) {
        String[] areaNamePaths = null;
        // The base folder's init.xml is parsed with no area name. Its comma-separated area list,
        // for example "A,B", yields the area folders A and B under baseDataPath.
        AreaParser.AreaHolder holder = parseInitXml(baseDataPath, null);
        if (holder != null && holder.getAllAreaName() != null) {
            areaNamePaths = holder.getAllAreaName().split(",");
        }
        // xml配置文件中没有区域时从资源获取区域路径列表
        if (areaNamePaths == null || areaNamePaths.length == 0) {
            // Without an area list in init.xml, the folder names come from the cache's
            // string-array resource.
            areaNamePaths = resources.getStringArray(resId);
        } else {
            // The all and history entries are added only when the list came from init.xml, so
            // installedAreas stays empty when the resource array is used.
            installedAreas.add(holder.getAllInfo());
            installedAreas.add(holder.getHistoryInfo());
        }
        // Each area folder needs its own init.xml that yields an area. A folder failing either
        // check is skipped, so listInfo keeps the configured order minus those folders.
        for (String areaPath : areaNamePaths) {
            AreaParser.AreaHolder areaList = parseInitXml(baseDataPath + "/" + areaPath, areaPath);
            if(areaList == null) {
                continue;
            }

            DiagAreaInfo areaInfo = areaList.getArea();
            if(areaInfo == null) {
                continue;
            }

            listInfo.add(areaInfo);
        }
    }

    /**
     * 加载缓存
     * @param cache
     */
    private void loadCache(DiagTypeCache cache) {
        // The cache's area list stays locked while it is filled, so other code locking that list
        // waits until it is complete. dataPath is dataDir followed directly by subDir, matching
        // DiagPaths.buildPath without the trailing slash.
        synchronized (cache.getAreaInfos()) {
            String dataPath = cache.getDataDir() + cache.getSubDir();
            Resources resources = AppUtils.getAppContext().getResources();
            loadAreas(resources, dataPath, cache.getResId(), cache.getAreaInfos(), cache.getInstalledAreas(), cache.getDiagType());
        }
    }

    /**
     * 将目录下合法的数据都装载到缓存
     */
    private void loadAll() {
        // While the lock is held, loadState goes from 0 to 1 and loaded from false to true around
        // the whole pass.
        synchronized (lock) {
            loadState = 0;
            loaded = false;
            // 重置软件同步
            CarSyncManager.getInstance().reset();
            // 开始解析各级区域数据并缓存
            Logger.i(TAG, "loading start");
            // Every enabled cache is cleared and re-parsed before queryInstalled runs. fillCaches
            // only appends to the installed lists, so this order keeps a cache's clear from wiping
            // entries just added. A disabled cache keeps its previous contents.
            for (Integer key : typeCaches.keySet()) {
                DiagTypeCache diagTypeCache = typeCaches.get(key);
                synchronized (diagTypeCache.getInstalledSws()) {
                    if (diagTypeCache.isEnabled()) {
                        clearCache(diagTypeCache);
                        loadCache(diagTypeCache);
                        parseCarPaths(diagTypeCache);
                    }
                }
            }
            // 再解析已安装软件并缓存
            queryInstalled();
            Logger.i(TAG, "loading database done");

            loaded = true;
            loadState = 1;
        }
    }

    /**
     * 查询已安装的车型
     */
    private void queryInstalled() {
        Logger.i(TAG, "query start");
        // The car list comes from CarSyncManager after the reset above. A null or empty list only
        // makes fillCaches log an error.
        List<DiagSwInfo> installed = CarSyncManager.getInstance().getCars();
        fillCaches(installed);
        Logger.i(TAG, "query  all Installed carInfors size = " + (installed == null ? 0 : installed.size()));
    }

    /**
     * 解析主车与专车的init.xml
     * @param cache
     */
    private void parseCarPaths(DiagTypeCache cache) {
        // clearAll leaves the car map alone, so entries parsed by an earlier load keep their info
        // and are not re-read here. Entries that fail to parse are logged and keep null info;
        // refreshSpecial is the path that forces a re-parse.
        HashMap<String, ScanTarget> mapCarEntries = cache.getCarMap();
        if (mapCarEntries != null) {
            synchronized (mapCarEntries) {
                DiagSwInfo diagSwInfo;
                if (mapCarEntries.size() > 0) {
                    for (String carName : mapCarEntries.keySet() ) {
                        ScanTarget carEntry = mapCarEntries.get(carName);
                        // 尚未解析且存在init.xml时解析
                        if (carEntry.getDiagSwInfo() == null && FileUtils.exists(carEntry.getPath() + "/init.xml")) {
                            diagSwInfo = CarInfoUtils.loadCarInfo(carEntry.getPath(), false);
                            if(diagSwInfo != null){
                                carEntry.setDiagSwInfo(diagSwInfo);
                            } else {
                                Logger.e(TAG, "carPath = " + carEntry.getPath() + " parse error");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 将已安装软件按诊断类型填充到各类型缓存
     * @param installed
     */
    private void fillCaches(List<DiagSwInfo> installed) {
        // Each car goes to the cache of its type. Unknown types are logged and dropped.
        // installedSws gets a plain add, while fillArea replaces a same-ID or same-path entry. So
        // two cars sharing an ID both stay in installedSws, but only the later one stays in its
        // area list.
        if (installed != null && installed.size() > 0) {
            for (DiagSwInfo car : installed) {
                DiagTypeCache cache = getCacheByType(car.getType());
                if (cache != null) {
                    cache.getInstalledSws().add(car);
                    fillArea(cache, car);
                } else {
                    Logger.e(TAG, "fillEachTypeCacheList find unsupport type car , carPath = " + car.getSelfPath());
                }
            }
        } else {
            Logger.e(TAG, "query end Installed carInfors  is null ");
        }
    }

    /**
     * 采集到软件数据后解析添加到列表
     * @param carPaths
     * @return
     */
    public boolean addIntoCache(ArrayList<String> carPaths){
        // Returns false without notifying when the list is empty, the scan-data check has not
        // passed, or the first path has no known type. On success, pending callbacks fire.
        Logger.i(TAG, "addIntoDiagSwInfoCaches start  carPaths size=" + carPaths.size() );
        updating = false;
        boolean result = addOrUpdate(carPaths);
        updating = true;
        Logger.i(TAG, "addIntoDiagSwInfoCaches size=" +carPaths.size()+ " success=" +result+"  path=" +carPaths);
        if(result){
            notifyLoadFinish();
        }
        Logger.i(TAG, "addIntoDiagSwInfoCaches end  success = " +result);
        return result;
    }

    /***
     * 添加或更新CarInfo到缓存
     * @param carPaths
     */
    private boolean addOrUpdate(List<String> carPaths) {
        boolean result = false;

        if (carPaths == null || carPaths.isEmpty()) {
            Logger.d(TAG, "addUpdateDiagSwInfosToCache carPaths is null or sz=0");
            return result;
        }
        if (!ScanDataChecker.isChecked()) {
            Logger.d(TAG, "hasInnerSdInitScanData is false");
            return result;
        }

        // Only the first path's type is checked against the range 0 to 8. getDiagType yields only
        // 0, 4 or -1, so a first path outside the vehicle and service folders stops the whole
        // batch.
        int diagType = DiagPaths.getDiagType(carPaths.get(0));
        if (diagType < 0 || diagType >= 9) {
            Logger.d(TAG, "diagType invalid diagType=" + diagType);
            return result;
        }

        loadState = 0;
        loaded = false;
        //update
        synchronized (lock) {
            for (int i = 0; i < carPaths.size(); i++) {
                String carPath = carPaths.get(i);
                // A path matching a main or special entry is re-parsed in place. Otherwise the
                // database row for that path replaces any same-ID or same-path entry in the
                // installed list and the area map. Paths found in neither are logged and skipped,
                // and the method still returns true.
                ScanTarget carEntry = findCarPathEntry(carPath);
                if (carEntry != null) {
                    refreshSpecial(carPath);
                    continue;
                }
                DiagSwInfo diagSwInfo = swDao.queryByCarPath(carPath);
                if (diagSwInfo != null) {
                    replaceInstalled(diagSwInfo);
                    continue;
                }
                Logger.e(TAG, "update query InstalledCarInfor error -- " + carPath);
            }
            loaded = true;
            loadState = 1;
            result = true;
        }

        return result;
    }

    /**
     * Removes at most the first entry whose car ID or own path matches, ignoring case, then
     * appends newVal, so an updated entry moves to the end. Example: [A(id1), B(id2)] with B'(id2)
     * becomes [A, B']. Nothing changes when the list or the value is null.
     */
    private void replaceInstalled(ArrayList<DiagSwInfo> list, DiagSwInfo newVal) {
        if (list != null && newVal != null) {
            for (int k = 0; k < list.size(); k++) {
                DiagSwInfo carinfo = list.get(k);
                boolean same = carinfo.getCarID().equalsIgnoreCase(newVal.getCarID())
                        || carinfo.getSelfPath().equalsIgnoreCase(newVal.getSelfPath());
                if (same) {
                    list.remove(k);
                    break;
                }
            }
            list.add(newVal);
        }
    }

    /**
     * 重新解析路径匹配的主车与专车软件
     * @param selectedItemPath
     */
    private void refreshSpecial(String selectedItemPath) {
        // 1.0
        if (TextUtils.isEmpty(selectedItemPath)) {
            return;
        }

        HashMap<String, ScanTarget> mapCarEntries = null;
        ScanTarget carEntry = null;
        DiagTypeCache typeCache = null;

        // 只在找到匹配项时记录，后面的类型匹配会覆盖前面的
        for (Integer key : typeCaches.keySet()) {
            DiagTypeCache diagTypeCache = typeCaches.get(key);
            if (!diagTypeCache.isEnabled()) {
                continue;
            }
            HashMap<String, ScanTarget> entries = diagTypeCache.getCarMap();
            if (entries != null && entries.size() > 0) {
                for (String carName : entries.keySet()) {
                    ScanTarget entry = entries.get(carName);
                    if (entry != null && entry.getPath().equalsIgnoreCase(selectedItemPath)) {
                        mapCarEntries = entries;
                        carEntry = entry;
                        typeCache = diagTypeCache;
                        break;
                    }
                }
            }
        }

        // 2.0
        if (mapCarEntries != null) {
            synchronized (mapCarEntries) {
                if (typeCache == null || carEntry == null) {
                    return;
                }
                // The entry's info is replaced even when parsing fails. A broken init.xml
                // therefore leaves null info, and getInstalledByType then leaves the entry out.
                DiagSwInfo diagSwInfo = CarInfoUtils.loadCarInfo(carEntry.getPath(), false);
                carEntry.setDiagSwInfo(diagSwInfo);
                if (diagSwInfo == null) {
                    Logger.e(TAG, "carPath = " + carEntry.getPath() + " parse error ,set main special carInfo is null");
                }
            }
        }
    }

    /**
     * Update DiagSwInfo caches
     * @param diagSwInfo
     */
    private void replaceInstalled(DiagSwInfo diagSwInfo) {
        // The flat list and the area map are both updated while the cache's installed list is
        // locked, the same monitor loadAll and resetInstalled hold.
        DiagTypeCache cacheCar = getCacheByType(diagSwInfo.getType());
        if (cacheCar != null) {
            synchronized (cacheCar.getInstalledSws()) {
                replaceInstalled(cacheCar.getInstalledSws(), diagSwInfo);
                fillArea(cacheCar, diagSwInfo);
            }
        } else {
            Logger.e(TAG, "fillInstalledList  find unsupport type car , carPath = " + diagSwInfo.getSelfPath());
        }
    }

    private void fillArea(DiagTypeCache cache, DiagSwInfo car) {
        if (cache == null || car == null) {
            return;
        }

        // The area key is car.getArea(). The first car of an area creates its list; later cars go
        // through replaceInstalled.
        HashMap<String, ArrayList<DiagSwInfo>> mapAreaInfos = cache.getSwsByArea();
        ArrayList<DiagSwInfo> carSw = mapAreaInfos.get(car.getArea());
        if (carSw != null) {
            replaceInstalled(carSw, car);
        } else {
            carSw = new ArrayList<DiagSwInfo>();
            carSw.add(car);
            mapAreaInfos.put(car.getArea(), carSw);
        }
    }

    /**
     * 重置单个软件路径的缓存
     * @param carPath
     */
    public void resetCar(String carPath) {
        // No delete flag is passed, so a path whose folder still exists keeps its installed entry.
        ArrayList<String> carPaths = new ArrayList<String>();
        carPaths.add(carPath);
        resetCars(carPaths);
    }

    public void resetCars(List<String> carPaths, boolean... deleteCarEntry) {
        if (carPaths == null || carPaths.isEmpty()) {
            return;
        }

        // The first path's type is used to reset the installed entries of every path in the batch.
        int diagType = DiagPaths.getDiagType(carPaths.get(0));
        if (diagType < 0 || diagType >= 9) {
            return;
        }

        synchronized (lock) {
            for (int i = 0; i < carPaths.size(); i++) {
                String carPath = carPaths.get(i);
                // Main and special entries stay in the car map and only lose their info. Any other
                // path is removed from the installed list and area map of diagType.
                ScanTarget entry = findCarPathEntry(carPath);
                if (entry != null) {
                    resetSpecial(carPath);
                    continue;
                }
                resetInstalled(diagType, carPath, deleteCarEntry);
            }
        }
    }

    /**
     * 重置 主车软件与专车软件路径
     * @param carPath
     */
    private void resetSpecial(String carPath) {
        // 1.0
        if (TextUtils.isEmpty(carPath)) {
            return;
        }

        HashMap<String, ScanTarget> mapCarEntries = null;
        ScanTarget carEntry = null;
        DiagTypeCache typeCache = null;

        // 只在找到匹配项时记录，后面的类型匹配会覆盖前面的
        for (Integer key : typeCaches.keySet()) {
            DiagTypeCache diagTypeCache = typeCaches.get(key);
            if (!diagTypeCache.isEnabled()) {
                continue;
            }
            HashMap<String, ScanTarget> entries = diagTypeCache.getCarMap();
            if (entries != null && entries.size() > 0) {
                for (String carName : entries.keySet()) {
                    ScanTarget entry = entries.get(carName);
                    if (entry != null && entry.getPath().equalsIgnoreCase(carPath)) {
                        mapCarEntries = entries;
                        carEntry = entry;
                        typeCache = diagTypeCache;
                        break;
                    }
                }
            }
        }

        // 2.0
        if (mapCarEntries != null) {
            synchronized (mapCarEntries) {
                if (typeCache != null && carEntry != null) {
                    // Info is dropped only when the folder no longer exists; an existing folder
                    // keeps its parsed info.
                    if (!FileUtils.exists(carPath)) {
                        carEntry.setDiagSwInfo(null);
                    }
                }
            }
        }
    }

    private void resetInstalled(int diagType, String carPath, boolean... deleteCarEntry) {
        DiagTypeCache cacheCar = null;
        String area = null;

        // The area of the entry found in the flat list selects which area list gets the same
        // removal test.
        cacheCar = getCacheByType(diagType);
        if (cacheCar != null) {
            synchronized (cacheCar.getInstalledSws()) {
                area = removeFromList(cacheCar.getInstalledSws(), carPath, deleteCarEntry);
                removeFromArea(cacheCar, carPath, area, deleteCarEntry);
            }
        } else {
            Logger.e(TAG, "resetFromInstalledList getCacheCarInfoByType cache is null");
        }
    }

    /**
     * Delete DiagSwInfo from list
     *
     * @param listInfos
     * @param carPath
     * @return 匹配项的区域，未找到时为null
     */
    private String removeFromList(ArrayList<DiagSwInfo> listInfos, String carPath, boolean... deleteCarEntry) {
        if (listInfos == null || carPath == null) {
            return null;
        }
        String area = null;
        for (Iterator<DiagSwInfo> iter = listInfos.iterator(); iter.hasNext();) {
            DiagSwInfo carInfor = iter.next();
            if (carInfor.getSelfPath().equalsIgnoreCase(carPath)) {
                // Only the first match is handled. It is removed when its folder is gone or the
                // caller passed true as the first flag. Its area is returned either way, so
                // removeFromArea applies the same test to the area list.
                if (!FileUtils.exists(carPath) || (deleteCarEntry.length > 0 && deleteCarEntry[0])) {
                    iter.remove();
                }
                area = carInfor.getArea();
                break;
            }
        }
        return area;
    }

    private void removeFromArea(DiagTypeCache cache, String carPath, String area, boolean... deleteCarEntry) {
        if (cache == null) {
            return;
        }
        if (carPath == null) {
            return;
        }

        HashMap<String, ArrayList<DiagSwInfo>> mapAreaInfos = cache.getSwsByArea();
        // When the path was not in the flat list, area is null and the lookup uses the null key; a
        // missing list is ignored by removeFromList.
        ArrayList<DiagSwInfo> items = mapAreaInfos.get(area);
        removeFromList(items, carPath, deleteCarEntry);
    }

    /**
     * find all installed
     * @return
     */
    public ArrayList<DiagSwInfo> getAllInstalled() {
        // Concatenates each type's result under the lock. Order across types follows HashMap
        // iteration; within a type, main and special entries come before the normal installed
        // list.
        ArrayList<DiagSwInfo> listInfo = new ArrayList<DiagSwInfo>();
        synchronized (lock) {
            if (typeCaches != null && !typeCaches.isEmpty()) {
                for (Integer key : typeCaches.keySet()) {
                    listInfo.addAll(getInstalledByType(key));
                }
            }
        }
        return listInfo;
    }

    public ArrayList<DiagSwInfo> getInstalledByType(int diagType) {
        ArrayList<DiagSwInfo> result = new ArrayList<DiagSwInfo>();
        DiagTypeCache cache = getCacheByType(diagType);
        if (cache != null) {
            addMainSpecial(result, cache);
            addNormal(result, cache);
        }
        return result;
    }

    /**
     * Matches the car ID ignoring case across all types and returns the first hit, or null.
     */
    public DiagSwInfo getByCarId(String carId) {
        ArrayList<DiagSwInfo> infoList = getAllInstalled();

        return findByCarId(infoList, carId);
    }

    /**
     * 按carId查找已安装软件，返回其路径中vehicle替换为service后对应的软件
     * @param carPath
     * @return
     */
    public DiagSwInfo getByPath(String carPath) {
        // The argument is compared with car IDs through findByCarId. In the found entry's own
        // path, every "Vehicle/", or if none every "vehicle/", becomes "service/". The entry at
        // that path is returned, or null. Example: /x/Vehicle/A is looked up as /x/service/A.
        ArrayList<DiagSwInfo> infoList = getAllInstalled();
        DiagSwInfo diagSwInfo = findByCarId(infoList, carPath);
        if (diagSwInfo != null) {
            String servicePath = diagSwInfo.getSelfPath();
            if (servicePath.contains("Vehicle/")) {
                servicePath = servicePath.replace("Vehicle/", "service/");
            } else if (servicePath.contains("vehicle/")) {
                servicePath = servicePath.replace("vehicle/", "service/");
            }
            diagSwInfo = findByPath(infoList, servicePath);
        }

        return diagSwInfo;
    }

    private DiagSwInfo findByCarId(ArrayList<DiagSwInfo> infoList, String carId) {
        if (infoList != null) {
            for (Iterator<DiagSwInfo> iter = infoList.iterator(); iter.hasNext();) {
                DiagSwInfo car = iter.next();
                // Null entries never match.
                boolean equal = car != null ? car.getCarID().equalsIgnoreCase(carId) : false;
                if (equal) {
                    return car;
                }
            }
        }
        return null;
    }

    private DiagSwInfo findByPath(ArrayList<DiagSwInfo> infoList, String carPath) {
        if (infoList != null) {
            for (Iterator<DiagSwInfo> iter = infoList.iterator(); iter.hasNext();) {
                DiagSwInfo car = iter.next();
                boolean equal = car != null ? car.getSelfPath().equalsIgnoreCase(carPath) : false;
                if (equal) {
                    return car;
                }
            }
        }
        return null;
    }

    /**
     * 获取主专车的安装软件
     * @param diagTypeCars
     * @param carCache
     */
    private void addMainSpecial(ArrayList<DiagSwInfo> diagTypeCars, DiagTypeCache carCache) {
        // Only entries whose init.xml parsed to non-null info are added.
        if (carCache != null) {
            HashMap<String, ScanTarget> carEntries = carCache.getCarMap();
            if (carEntries != null && carEntries.size() > 0) {
                for (String key : carEntries.keySet()) {
                    ScanTarget entry = carEntries.get(key);
                    DiagSwInfo diagSwInfo = entry.getDiagSwInfo();
                    if (diagSwInfo != null) {
                        diagTypeCars.add(diagSwInfo);
                    }
                }
            }
        } else {
            Logger.i(TAG, "includeMainSpecialInstalledCars cache is null");
        }
    }

    private void addNormal(ArrayList<DiagSwInfo> diagTypeCars, DiagTypeCache carCache) {
        if (carCache != null && diagTypeCars != null) {
            ArrayList<DiagSwInfo> diags = carCache.getInstalledSws();
            if (diags != null && !diags.isEmpty()) {
                diagTypeCars.addAll(diags);
            }
        } else {
            Logger.i(TAG, "includeNormalInstalledCars cache is null");
        }
    }

    //////////////////// CallBack
    private void notifyLoadFinish() {
        // Synchronizes on this rather than on lock, so it can run while a load or update holds
        // lock.
        if (isLoaded()) {
            synchronized (this) {
                Logger.i(TAG, "callbackCarInfoLoadFinish  mCarInfosLoadResultListener.size = " +loadCallbacks.size());
                // Walks from the end so that removing index i never shifts an entry not yet
                // visited; each callback runs once and is dropped.
                for (int i = loadCallbacks.size() - 1; i >= 0; i--) {
                    loadCallbacks.get(i).onLoaded();
                    loadCallbacks.remove(i);
                }
            }
        }
    }

    /**
     * Returns the first entry, across enabled caches, whose path equals carPath ignoring case;
     * refreshSpecial and resetSpecial keep the last match instead. Null or empty input gives null.
     */
    public ScanTarget findCarPathEntry(String carPath) {
        // 1.0
        if (TextUtils.isEmpty(carPath)) {
            return null;
        }

        HashMap<String, ScanTarget> mapCarEntries = null;
        ScanTarget carEntry = null;

        for (Integer key : typeCaches.keySet()) {
            DiagTypeCache diagTypeCache = typeCaches.get(key);
            if (diagTypeCache.isEnabled()) {
                mapCarEntries = diagTypeCache.getCarMap();
            } else {
                continue;
            }
            if (mapCarEntries != null) {
                synchronized (mapCarEntries) {
                    if (mapCarEntries.size() > 0) {
                        for (String carName : mapCarEntries.keySet()) {
                            carEntry = mapCarEntries.get(carName);
                            if (carEntry != null && carEntry.getPath().equalsIgnoreCase(carPath)) {
                                return carEntry;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Invoked on the thread that ran init or addIntoCache, while this manager's monitor is held.
     */
    public interface LoadCallback {
        public void onLoaded();
    }
}
