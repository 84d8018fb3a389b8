/*
 * Reconciles the car records in the car database with the car packages found on storage, then
 * returns the database contents. getCars runs sync once. It raises the syncing flag, broadcasts
 * state 0 on "DataSync" and resets install states. It then loads the IDs from the database and
 * scans each type cache's area directories. Database rows with no matching package are deleted,
 * and packages missing from the database are inserted. Finally it broadcasts state 1. reset clears
 * the synced mark and the cached lists so that the next getCars rescans. All of this state lives
 * in the lazily created singleton.
 */
package com.zalrivo.mobvdt200.sync;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zalrivo.common.util.FileUtils;
import com.zalrivo.mobvdt200.bean.DiagAreaInfo;
import com.zalrivo.mobvdt200.bean.DiagSwInfo;
import com.zalrivo.mobvdt200.database.CarDatabase;
import com.zalrivo.mobvdt200.database.MinSaleUnitDao;
import com.zalrivo.mobvdt200.database.MinSaleUnitDao2;
import com.zalrivo.mobvdt200.diagcache.DiagCacheManager;
import com.zalrivo.mobvdt200.diagcache.DiagPaths;
import com.zalrivo.mobvdt200.diagcache.DiagTypeCache;
import com.zalrivo.mobvdt200.scan.source.VehicleScanSource;
import com.zalrivo.mobvdt200.utils.CarInfoUtils;
import com.zalrivo.mobvdt200.utils.ComponentUtils;
import com.zalrivo.mobvdt200.utils.DataSyncFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CarSyncManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile CarSyncManager instance = null;
    private CarDatabase database = null;
    /**
     * -1 means not started, 0 means syncing and 1 means done; the value is sent as the "state"
     * extra.
     */
    private int syncState = -1;
    private boolean synced = false;
    private List<String> dbCarIds;
    /**
     * sdCarIds and the keys of pathById are filled together, so each scanned ID appears once in
     * both, and pathById keeps the first path found for it.
     */
    private List<String> sdCarIds;
    private HashMap<String,String> pathById;
    private final DiagCacheManager source = DiagCacheManager.getInstance();

    private CarSyncManager(){
        database = CarDatabase.getInstance();
    }
    public static CarSyncManager getInstance(){
        if(instance == null){
            synchronized (CarSyncManager.class){
                if(instance == null){
                    instance = new CarSyncManager();
                }
            }
        }
        return instance;
    }

    private void notifyState(int state){
        Intent syncing = new Intent("DataSync");
        syncing.putExtra("state",state);
        ComponentUtils.sendAppBroadcast(syncing);
    }
    public void reset(){
        synced = false;    //重置同步标记
        syncState = -1;
        if(sdCarIds != null ){
            sdCarIds.clear();
        }
        if(dbCarIds != null){
            dbCarIds.clear();
        }
        if(pathById != null){
            pathById.clear();
        }
    }
    private void sync() {

        if(synced){
            return ;
        }

        // If the size check below throws, the flag is never removed and synced stays false, so the
        // next getCars repeats the whole sync.
        DataSyncFlags.createSyncingFlag();
        syncState = 0;
        notifyState(syncState);

        MinSaleUnitDao.getInstance().resetInstallState();
        MinSaleUnitDao2.getInstance().resetInstallState();

        loadDbIds();
        loadSdIds();
        //EOBD is uninstalled (simple verification)
        if(!FileUtils.exists(VehicleScanSource.EOBD_PATH) )
            MinSaleUnitDao2.getInstance().uninstallBySoftCode("and201711100711000028b41118");
        // sameLists sorts both lists in place. Only when they differ are stale rows removed first,
        // then missing rows inserted.
        if(!sameLists(dbCarIds,sdCarIds)) {
            this.removeStale();
            this.insertMissing();
        } else {
            Log.i("DataSync", "----------carInfo data equal ,no need sync -------- ");
        }
        // After the two passes the sizes should match. For example, with DB [A,B] and SD [B,C],
        // removeStale drops A, giving [B], and insertMissing adds C, giving [B,C], so 2 equals 2.
        // A mismatch aborts before synced is set.
        if(dbCarIds.size() != sdCarIds.size()) {
            throw new RuntimeException("Car infors in DB and sdcard sync failed");
        }
        synced = true;
        syncState = 1;
        DataSyncFlags.removeSyncingFlag();
        notifyState(syncState);
    }

    /**
     * Compares the sizes first, then sorts both lists and compares them position by position, so
     * [B,A] and [A,B] count as equal.
     */
    private boolean sameLists(List<String> dbIds, List<String> sdCarIds) {
        if(dbIds.size() != sdCarIds.size()) {
            Log.i("DataSync", "data list size not equal ,return false : " +
                    "dbSize = "+ dbIds.size() + "   sdSize = " + sdCarIds.size());
            return false;
        }
        Collections.sort(dbIds);
        Collections.sort(sdCarIds);
        for(int i = 0 ; i < dbIds.size() ; i++){
            if(  !dbIds.get(i).equals(sdCarIds.get(i))  ){
                return false;
            }
        }
        return true;
    }

    /**
     * The list returned by the query is later changed in place by removeStale (iterator.remove)
     * and insertMissing (add), so it must be mutable.
     */
    private void loadDbIds() {
        dbCarIds = database.queryAllCarIds();
    }
    /**
     * Appends to the existing list and map without clearing them. The synced guard and reset keep
     * a second scan from doubling the entries.
     */
    private void loadSdIds() {
        if(sdCarIds == null){
            sdCarIds = new ArrayList<String>();
        }
        if(pathById == null){
            pathById = new HashMap<String, String>();
        }
        HashMap<Integer, DiagTypeCache>  typeMaps = this.source.getTypeCaches();
        Iterator<Integer> keys = typeMaps.keySet().iterator();
        Integer typeIndex;
        String dataSubDir;
        DiagTypeCache typeCache ;
        while (keys.hasNext()){
            typeIndex = keys.next();
            typeCache = typeMaps.get(typeIndex);
            // Each type cache gives one data subdirectory, and the files under it are listed
            // separately for each area name.
            dataSubDir = DiagPaths.buildPath(typeCache);
            ArrayList<DiagAreaInfo> areas = typeCache.getAreaInfos();
            if(areas != null && areas.size() > 0){
                for(DiagAreaInfo area : areas){
                    ArrayList<String> pathAll = FileUtils.listFilePaths(dataSubDir,area.getArea());
                    if(pathAll != null && pathAll.size() > 0){
                        String carId;
                        for(String carPath :pathAll){
                            carId = CarInfoUtils.readCarId(carPath);
                            // Files whose car ID is empty are skipped. A repeated ID keeps its
                            // first path and only logs the later one.
                            if(!TextUtils.isEmpty(carId)){
                                if(!pathById.containsKey(carId)){
                                    this.sdCarIds.add(carId);
                                    this.pathById.put(carId,carPath);
                                }else{
                                    Log.w("DataSync",
                                            "car id repeated :" +
                                                    "path = " +carPath + "  id = "+ carId +
                                                    " --- existed :" +  pathById.get(carId));
                                }
                            }
                        }
                    }
                }
            }

        }

    }

    /**
     * Deletes every database ID that is absent from the scanned IDs and updates both install
     * tables for it. Iterator.remove keeps dbCarIds in step so that the final size check holds.
     */
    private void removeStale(){
        if(this.dbCarIds != null && this.dbCarIds.size() > 0){
            Iterator<String> iterator = this.dbCarIds.iterator();
            String carId ;
            while (iterator.hasNext()){
                carId = iterator.next();
                if(!sdCarIds.contains(carId)){
                    Log.w("DataSync", carId + " not exist in SD , delete it in DB");
                    this.database.deleteByCarId(carId);    //删除车型
                    MinSaleUnitDao.getInstance().resetInstallStateBySoftCode(carId);
                    MinSaleUnitDao2.getInstance().uninstallBySoftCode(carId);
                    iterator.remove();
                }
            }
        }
    }
    /**
     * Loads each scanned ID that is not in the database from its stored path. On success the
     * record is inserted and its ID is appended to dbCarIds. When the load fails or has no car ID,
     * the ID is dropped from sdCarIds so that both lists still end the same size.
     */
    private void insertMissing(){
        if(this.sdCarIds != null && sdCarIds.size() > 0){
            Iterator<String> iterator = this.sdCarIds.iterator();
            String carId;
            while (iterator.hasNext()){
                carId = iterator.next();
                if(!this.dbCarIds.contains(carId)){
                    String carPath = this.pathById.get(carId);
                    DiagSwInfo  info = CarInfoUtils.loadCarInfo(carPath,true);
                    if(info != null && !TextUtils.isEmpty(info.getCarID())){
                        this.database.insertDiagSwInfo(info);
                        Log.w("DataSync", carPath + " ----------not exist in DB ,need insert");
                        this.dbCarIds.add(carId);
                    }else{
                        iterator.remove();
                        Log.e("DataSync",
                                "carPath = " + carPath + " sd sync to db failed ,车辆包可能不完整");
                    }
                }
            }
        }
    }

    /**
     * Syncs only on the first call after construction or reset, then reads all records from the
     * database.
     */
    public List<DiagSwInfo> getCars() {
        this.sync();
        return database.getAll();
    }
}
