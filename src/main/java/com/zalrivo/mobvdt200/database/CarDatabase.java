/*
 * Stores and reads DiagSwInfo records in DIAG_SOFT_INFO_TABLE through the shared DatabaseManager,
 * behind a lazily created singleton. Creating that instance first checks the tag directory for a
 * leftover syncing flag and, if one is found, empties the table before any other call can reach
 * it. Writes go through toContentValues and reads through toDiagSwInfoList, which map the same 25
 * columns in both directions, with booleans stored as 1 or 0. markDeleted and restoreCarRecord
 * only flip DELETE_STATE and leave the row in place, while deleteAll, deleteRowsByCarId and
 * deleteRowsByCarPath remove rows. Lookups and deletes by path match SELFPATH without regard to
 * case.
 */
package com.zalrivo.mobvdt200.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.bean.DiagSwInfo;
import com.zalrivo.mobvdt200.data.DatabaseManager;
import com.zalrivo.mobvdt200.threadcase.ScanDataChecker;
import com.zalrivo.mobvdt200.utils.DataSyncFlags;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CarDatabase {// db service
    public final static String TAG = "DiagSoftDaoService";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object; without it another thread could see the reference before the constructor has
     * finished.
     */
    private static volatile CarDatabase instance = null;
    private DatabaseManager dbManager;

    /**
     * Runs only once, on the first getInstance call, so the interrupted-sync recovery happens once
     * per process.
     */
    private CarDatabase() {
        initDbManager();
    }

    public static CarDatabase getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (CarDatabase.class) {
                if (instance == null) {
                    instance = new CarDatabase();
                }
            }
        }
        return instance;
    }

    private void initDbManager() {
        dbManager = DatabaseManager.getInstance();
        prepareStorage();
    }

    private void prepareStorage() {
        recoverIfInterrupted();
    }

    // a leftover syncing flag means the last data sync was interrupted: clear the table
    private void recoverIfInterrupted() {
        File file = new File(ScanDataChecker.tagDir);
        // A directory that did not exist cannot hold a flag file, so the flag is only looked for
        // when the directory was already there.
        if (!file.exists()) {
            file.mkdirs();
        } else {
            String syncingFlagFilePath = ScanDataChecker.tagDir + DataSyncFlags.SYNCING_FLAG_NAME;
            File syncingFlagFile = new File(syncingFlagFilePath);
            if (syncingFlagFile.exists()) {
                // The table is cleared before the flag is deleted, so if the process dies between
                // the two steps the flag survives and the next start clears the table again.
                deleteAll();
                syncingFlagFile.delete();
                Logger.d(TAG, "break out during data sync , force to recreate db ");
            }
        }
    }

    /**
     * 添加数据
     */
    public long insertDiagSwInfo(DiagSwInfo diagSwInfo) {
        // Both rejections return -1, matching the negative row id of a failed insert, so callers
        // can treat any negative result as failure.
        if (diagSwInfo == null) {
            return -1;
        }
        if (TextUtils.isEmpty(diagSwInfo.getCarID())) {
            Logger.e(TAG, "insertDiagSwInfo carid is null");
            return -1;
        }

        ContentValues values = toContentValues(diagSwInfo);
        long rowId = dbManager.insert("DIAG_SOFT_INFO_TABLE", values);
        if (rowId < 0) {
            Logger.e(TAG, "insertDiagSwInfo error" + diagSwInfo);
        }
        return rowId;
    }

    @NonNull
    private ContentValues toContentValues(DiagSwInfo diagSwInfo) {
        ContentValues values = new ContentValues();
        values.put("CARID", diagSwInfo.getCarID());
        values.put("CARNAMES", diagSwInfo.getCarNames());
        values.put("VERSION", diagSwInfo.getVersion());
        values.put("DATE", diagSwInfo.getDate());
        values.put("SELFPATH", diagSwInfo.getSelfPath());
        values.put("LINKPATH", diagSwInfo.getLinkPath());
        values.put("AREA", diagSwInfo.getArea());
        values.put("ZHPINYIN", diagSwInfo.getZhPinyin());
        values.put("ZHPINYINSHORT", diagSwInfo.getZhPinyinShort());
        values.put("FUNCTIONS", diagSwInfo.getFunctions());
        values.put("USERID", diagSwInfo.getUserId());
        values.put("TYPE", diagSwInfo.getType());
        values.put("MYORDER", diagSwInfo.getOrder());
        values.put("DELETE_STATE", diagSwInfo.getDeleteState());
        values.put("INT0", diagSwInfo.getInt0());
        values.put("INT1", diagSwInfo.getInt1());
        values.put("INT2", diagSwInfo.getInt2());
        values.put("STRING0", diagSwInfo.getString0());
        values.put("STRING1", diagSwInfo.getString1());
        values.put("STRING2", diagSwInfo.getString2());
        values.put("STRING3", diagSwInfo.getString3());
        values.put("STRING4", diagSwInfo.getString4());
        values.put("BOOL0", diagSwInfo.isBoolean0() ? 1 : 0);
        values.put("BOOL1", diagSwInfo.isBoolean1() ? 1 : 0);
        values.put("BOOL2", diagSwInfo.isBoolean2() ? 1 : 0);
        return values;
    }

    public void deleteAll() {
        // deleteAll is also reached from the constructor through recoverIfInterrupted, after
        // dbManager has been assigned.
        if (dbManager != null) {
            // Removes every row with a plain delete statement passed to dropTable.
            String sql = "delete from DIAG_SOFT_INFO_TABLE;";
            dbManager.dropTable(sql);
        }
    }

    public int deleteRowsByCarId(String carID) {
        // Returns -1 for a null or empty id, otherwise the number of rows removed, which is 0 when
        // no row has that CARID.
        if (TextUtils.isEmpty(carID)) {
            return -1;
        }
        int effectedRows = dbManager.delete("DIAG_SOFT_INFO_TABLE", "CARID=?", new String[]{carID});
        Logger.e(TAG, "deleteDiagSwInfoByCarId : affected rows=" + effectedRows + "  carID=" + carID);
        return effectedRows;
    }

    public int deleteRowsByCarPath(String carPath) {
        if (TextUtils.isEmpty(carPath)) {
            return -1;
        }
        // COLLATE NOCASE makes the match case-insensitive, so "/Cars/BMW" and "/cars/bmw" are both
        // removed.
        int effectedRows = dbManager.delete("DIAG_SOFT_INFO_TABLE", "SELFPATH=?  COLLATE NOCASE", new String[]{carPath});
        Logger.e(TAG, "deleteDiagSwInfoByCarPath : affected rows=" + effectedRows + "  carPath=" + carPath);
        return effectedRows;
    }

    /**
     * Returns null, not an empty list, both for a null cursor and for a query with no rows, so
     * callers must check for null as well as emptiness; the cursor is closed after the last row is
     * read.
     */
    private ArrayList<DiagSwInfo> toDiagSwInfoList(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        ArrayList<DiagSwInfo> diagSwInfos = null;
        while (cursor.moveToNext()) {
            if (diagSwInfos == null) {
                diagSwInfos = new ArrayList<DiagSwInfo>();
            }
            DiagSwInfo diagSwInfo = new DiagSwInfo();
            // Columns are looked up by name for each row, so the mapping does not depend on column
            // order in the table.
            diagSwInfo.setCarID(cursor.getString(cursor.getColumnIndex("CARID")));
            diagSwInfo.setCarNames(cursor.getString(cursor.getColumnIndex("CARNAMES")));
            diagSwInfo.setVersion(cursor.getString(cursor.getColumnIndex("VERSION")));
            diagSwInfo.setDate(cursor.getString(cursor.getColumnIndex("DATE")));
            diagSwInfo.setSelfPath(cursor.getString(cursor.getColumnIndex("SELFPATH")));
            diagSwInfo.setLinkPath(cursor.getString(cursor.getColumnIndex("LINKPATH")));
            diagSwInfo.setArea(cursor.getString(cursor.getColumnIndex("AREA")));
            diagSwInfo.setZhPinyin(cursor.getString(cursor.getColumnIndex("ZHPINYIN")));
            diagSwInfo.setZhPinyinShort(cursor.getString(cursor.getColumnIndex("ZHPINYINSHORT")));
            diagSwInfo.setFunctions(cursor.getString(cursor.getColumnIndex("FUNCTIONS")));
            diagSwInfo.setUserId(cursor.getString(cursor.getColumnIndex("USERID")));
            diagSwInfo.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
            diagSwInfo.setOrder(cursor.getInt(cursor.getColumnIndex("MYORDER")));
            diagSwInfo.setDeleteState(cursor.getInt(cursor.getColumnIndex("DELETE_STATE")));
            diagSwInfo.setInt0(cursor.getInt(cursor.getColumnIndex("INT0")));
            diagSwInfo.setInt1(cursor.getInt(cursor.getColumnIndex("INT1")));
            diagSwInfo.setInt2(cursor.getInt(cursor.getColumnIndex("INT2")));
            diagSwInfo.setString0(cursor.getString(cursor.getColumnIndex("STRING0")));
            diagSwInfo.setString1(cursor.getString(cursor.getColumnIndex("STRING1")));
            diagSwInfo.setString2(cursor.getString(cursor.getColumnIndex("STRING2")));
            diagSwInfo.setString3(cursor.getString(cursor.getColumnIndex("STRING3")));
            diagSwInfo.setString4(cursor.getString(cursor.getColumnIndex("STRING4")));
            diagSwInfo.setBoolean0(cursor.getInt(cursor.getColumnIndex("BOOL0")) != 0);
            diagSwInfo.setBoolean1(cursor.getInt(cursor.getColumnIndex("BOOL1")) != 0);
            diagSwInfo.setBoolean2(cursor.getInt(cursor.getColumnIndex("BOOL2")) != 0);
            diagSwInfos.add(diagSwInfo);
        }
        cursor.close();
        return diagSwInfos;
    }

    /**
     * No selection is passed, so rows with DELETE_STATE set to 1 are returned as well.
     */
    public List<DiagSwInfo> queryAll() {
        Cursor cursor = dbManager.query("DIAG_SOFT_INFO_TABLE",
                null, null, null, null, null, null);
        return toDiagSwInfoList(cursor);
    }

    public List<DiagSwInfo> getAll() {
        return queryAll();
    }

    /**
     * Never returns null: with no rows the result is an empty list, and ids keep the order
     * queryAll returns.
     */
    public List<String> queryAllCarIds() {
        List<String> carIds = new ArrayList<>();
        List<DiagSwInfo> diagSwInfos = queryAll();
        if (diagSwInfos != null && diagSwInfos.size() > 0) {
            for (DiagSwInfo info : diagSwInfos) {
                carIds.add(info.getCarID());
            }
        }
        return carIds;
    }

    public DiagSwInfo queryByCarPath(String carPath) {
        if (TextUtils.isEmpty(carPath)) {
            return null;
        }
        // 使用COLLATE NOCASE 匹配 (不区分大小写）
        Cursor cursor = dbManager.query("DIAG_SOFT_INFO_TABLE",
                    null,
                    "SELFPATH =? COLLATE NOCASE",
                    new String[] {carPath},
                    null,
                    null,
                    null);
        // Because the match ignores case, several rows can qualify, and only the first one in
        // cursor order is returned.
        ArrayList<DiagSwInfo> list = toDiagSwInfoList(cursor);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * update database
     * @param diagSwInfo
     */
    public void updateDiagSwInfo(DiagSwInfo diagSwInfo) {
        if (diagSwInfo != null && !TextUtils.isEmpty(diagSwInfo.getCarID())) {
            // An update is a delete by SELFPATH followed by an insert. A record without a carID,
            // which the insert rejects, leaves the old row in place; if the insert fails for
            // another reason, the old row is already gone and nothing replaces it. Every case
            // variant of the path is deleted as well.
            String carPath = diagSwInfo.getSelfPath();
            try {
                // Exceptions from either step are printed and swallowed, so the caller gets no
                // signal that the update failed.
                deleteRowsByCarPath(carPath);
                insertDiagSwInfo(diagSwInfo);
                Logger.i(TAG, "carPath = " + diagSwInfo.getSelfPath() + "  update done ,insert DB success");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 标记为删除
     * @param carID
     */
    public void markDeleted(String carID) {
        ContentValues values = new ContentValues();
        // CARID is rewritten with the same value it is matched on, so only DELETE_STATE actually
        // changes.
        values.put("CARID", carID);
        values.put("DELETE_STATE", 1);
        // The row stays in the table, so queryAll and queryByCarPath still return it with
        // DELETE_STATE 1.
        dbManager.update("DIAG_SOFT_INFO_TABLE", values,
                "CARID = ?", new String[] {carID});
    }

    /**
     * Undoes markDeleted: DELETE_STATE goes back to 0 for the rows of this car.
     * @param carID
     */
    public void restoreCarRecord(String carID) {
        ContentValues values = new ContentValues();
        values.put("DELETE_STATE", 0);
        dbManager.update("DIAG_SOFT_INFO_TABLE", values,
                "CARID = ?", new String[] {carID});
    }

    /**
     * 彻底删除
     * @param carID
     */
    public void deleteByCarId(String carID) {
        // The row count or -1 from deleteRowsByCarId is discarded.
        deleteRowsByCarId(carID);
    }
}
