/*
 * Stores, reads and groups vehicle diagnosis history rows in one table,
 * VEHICLE_HISTORY_RECORD_TABLE, through the shared DatabaseManager. One lazily built instance maps
 * each VehicleHistoryRecord to column values with toContentValues and back with cursorToList, so
 * the two must name the same columns. The static insertHistory and updateHistory gather the
 * current vehicle, interface and app details from DiagnoseLauncher and AppConfig, write the row,
 * then notify any Observers of this instance. For display, buildHistoryTree asks for year and
 * month counts in the current language and diagnosis type, then loads each month's rows, newest
 * first, into a tree node.
 */
package com.zalrivo.mobvdt200.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.util.NumberUtils;
import com.zalrivo.common.util.DeviceInfo;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.bean.DiagSwInfo;
import com.zalrivo.mobvdt200.bean.HistoryTreeNode;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.VehicleHistoryRecord;
import com.zalrivo.mobvdt200.bean.VehicleRecord;
import com.zalrivo.mobvdt200.data.DatabaseManager;
import com.zalrivo.mobvdt200.diaghistory.DateStringUtils;
import com.zalrivo.mobvdt200.diagstate.DiagnoseLauncher;
import com.zalrivo.mobvdt200.utils.AppConfig;
import com.zalrivo.mobvdt200.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Extends Observable so screens can register on the single instance and hear of inserts and
 * updates. On insert the argument is the new row id as a Long. On update it is the record re-read
 * after the write.
 */
public class VehicleHistoryDao extends Observable {
    public static final String TAG = VehicleHistoryDao.class.getSimpleName();
    /**
     * Shared database helper, fetched once in the constructor; every query, insert, update and
     * delete here goes through it.
     */
    private DatabaseManager dbHelper;
    /**
     * volatile ensures other threads see the instance written in getInstance only once it is fully
     * constructed, which the double-checked locking below depends on.
     */
    private static volatile VehicleHistoryDao instance = null;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private VehicleHistoryDao() {
        dbHelper = DatabaseManager.getInstance();
    }

    public static VehicleHistoryDao getInstance() {
        // This first check skips the lock once the instance exists.
        if (instance == null) {
            synchronized (VehicleHistoryDao.class) {
                // This second check, made under the lock, stops two threads that both passed the
                // first check from each building an instance.
                if (instance == null) {
                    instance = new VehicleHistoryDao();
                }
            }
        }
        return instance;
    }

    /**
     * 插入一条车辆历史记录信息
     * @param entity 车辆历史记录信息
     * @return      新生成的车辆历史记录信息 id
     */
    public long insert(VehicleHistoryRecord entity) {
        // A null entity gives -1 without touching the database.
        long id = -1;
        if (entity != null) {
            ContentValues values = toContentValues(entity);
            id = dbHelper.insert("VEHICLE_HISTORY_RECORD_TABLE", values);
            // A negative id from the helper means the insert failed; it is only logged and is
            // handed back to the caller as is.
            if (id < 0) {
                Logger.error(TAG, "insertEntity error:" + entity);
            }
        }
        return id;
    }

    @NonNull
    private ContentValues toContentValues(VehicleHistoryRecord entity) {
        ContentValues values = new ContentValues();
        values.put("TITLE", entity.getTitle());
        values.put("VIN", entity.getVin());
        values.put("YEAR", entity.getYear());
        values.put("DTC_CODES", entity.getDtcCodes());
        values.put("DTC_STATUS", entity.getDtcStatus());
        values.put("DTCDESCRIPTION", entity.getDtcDescription());
        values.put("DTCSYS", entity.getDtcSys());
        values.put("SEP", entity.getSep());
        values.put("MAKE", entity.getMake());
        values.put("MODEL", entity.getModel());
        values.put("SUBMOD", entity.getSubMod());
        values.put("ENGINE", entity.getEngine());
        values.put("REUSE_VALUES", entity.getReUseValues());
        values.put("DTC_COUNT", entity.getDtcCount());
        values.put("DATE_TIME", entity.getDateTime());
        values.put("VEHICLE_PATH", entity.getVehiclePath());
        values.put("YEAR_DATE", entity.getYearDate());
        values.put("MONTH", entity.getMonth());
        values.put("NOTES", entity.getNotes());
        values.put("ACTIVE", entity.getActive());
        values.put("DTC_VISABLE", entity.getDtcVisable());
        values.put("LANGUAGE", entity.getLanguage());
        values.put("SEND_STATUS", entity.getSendStatus());
        values.put("USER_ID", entity.getUserId());
        values.put("VCI_BOX_SN", entity.getVciBoxSn());
        values.put("STD_VERSION", entity.getStdVersion());
        values.put("DIAG_CAR_VERSION", entity.getDiagCarVersion());
        values.put("COMM_VERSION", entity.getCommVersion());
        values.put("PASSTHRU_VERSION", entity.getPassthruVersion());
        values.put("FIRMWARE_VERSION", entity.getFirmwareVersion());
        values.put("VCI_NAME", entity.getVciName());
        values.put("VCI_COMM_TYPE", entity.getVciCommType());
        values.put("DTC_FUNCTION_NAME", entity.getDtcFunctionName());
        values.put("DTC_FUNCTION_STATUS", entity.getDtcFunctionStatus());
        values.put("DIAG_TYPE", entity.getDiagType());
        values.put("SERVICE_FUNCTION_ID", entity.getServiceFunctionId());
        values.put("TPMS_DATA", entity.getTpmsData());
        values.put("MINSALEUNIT_CODE", entity.getMinSaleUnitCode());
        values.put("INT0", entity.getInt0());
        values.put("INT1", entity.getInt1());
        values.put("INT2", entity.getInt2());
        values.put("STRING0", entity.getString0());
        values.put("STRING1", entity.getString1());
        values.put("STRING2", entity.getString2());
        values.put("STRING3", entity.getString3());
        values.put("STRING4", entity.getString4());
        // SQLite stores these booleans as 1 or 0, which cursorToList turns back into booleans by
        // testing for non-zero.
        values.put("BOOL0", entity.isBoolean0());
        values.put("BOOL1", entity.isBoolean1());
        values.put("BOOL2", entity.isBoolean2());
        return values;
    }


    /**
     * 通过id删除车辆历史记录信息
     * @param id    车辆历史记录信息的 id
     */
    public void deleteById(long id) {
        // If no row has this id, nothing is deleted. The affected count is only logged, not
        // returned.
        int affectedRows = dbHelper.delete("VEHICLE_HISTORY_RECORD_TABLE", "ID=?", new String[]{"" + id});
        Logger.error(TAG, "deleteVehicleHistoryRecodeById : affected rows=" + affectedRows + "  id=" + id);
    }

    /**
     * 通过 id 删除车辆历史记录信息
     * @param id 车辆历史记录信息的 id
     */
    public void deleteById(int id) {
        // Widens the id to long and delegates, so int and long callers share one delete path.
        deleteById((long) id);
    }

    /**
     * 删除当前语言下指定诊断类型的车辆历史记录，zalrivoID 与 vciBoxSn 仅用于日志
     */
    public void deleteByLanguageAndDiagType(String zalrivoID, String vciBoxSn, int diagType) {
        // The language is read at call time, so rows saved under another language setting stay in
        // the table.
        int affectedRows = dbHelper.delete("VEHICLE_HISTORY_RECORD_TABLE", "LANGUAGE=? AND DIAG_TYPE=?", new String[]{LanguageManager.getCurrentLanguage(), "" + diagType});
        Logger.error(TAG, "deleteAllVehicleHistory : affected rows=" + affectedRows + "  zalrivoID=" + zalrivoID + " vciBoxSn=" + vciBoxSn + "  diagtype=" + diagType);
    }


    /**
     * 更新车辆历史记录信息
     * @param entity    车辆历史记录信息
     */
    public void update(VehicleHistoryRecord entity) {
        // The row is matched by the entity's own id. Every column is rewritten from the entity, so
        // any field the caller left unset overwrites what was stored.
        long id = entity.getId();
        ContentValues values = toContentValues(entity);

        // Zero affected rows means no row had this id; this is only logged.
        int affectedRows = dbHelper.update("VEHICLE_HISTORY_RECORD_TABLE", values, "ID=?", new String[]{"" + id});
        Logger.error(TAG, "updateEntity : affected rows=" + affectedRows + "  id=" + id);
    }

    /**
     * 通过主键 id 查询车辆历史记录信息
     * @param id   车辆历史记录信息 id
     * @return      车辆历史记录信息
     */
    public VehicleHistoryRecord queryById(long id) {
        VehicleHistoryRecord history = null;
        // Passing null as the column list selects every column, which cursorToList needs because
        // it looks each one up by name.
        Cursor cursor = dbHelper.query("VEHICLE_HISTORY_RECORD_TABLE", null, "ID = ?", new String[] { "" + id}, null, null, null);
        ArrayList<VehicleHistoryRecord> infos = cursorToList(cursor);
        // Returns null when no row has the id, because cursorToList gives null rather than an
        // empty list in that case.
        if (infos != null && !infos.isEmpty()) {
            history = infos.get(0);
        } else {
            Logger.error(TAG, "queryEntity infos is null or empty");
        }
        return history;
    }

    /**
     * Turns every remaining row of the cursor into a VehicleHistoryRecord and always closes the
     * cursor, so callers must not read it afterwards. The list is created on the first row, so a
     * null cursor or one with no rows gives null, not an empty list.
     */
    private ArrayList<VehicleHistoryRecord> cursorToList(Cursor cursor) {
        ArrayList<VehicleHistoryRecord> datas = null;
        try {
            if (cursor != null) {
                try {
                    // If a read throws, the stack trace is printed and the rows built so far are
                    // returned. For example, a failure on the third row yields a list of two.
                    while (cursor.moveToNext()) {
                        if (datas == null) {
                            datas = new ArrayList<>();
                        }
                        VehicleHistoryRecord history = new VehicleHistoryRecord();
                        history.setId(cursor.getLong(cursor.getColumnIndex("ID")));
                        history.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                        history.setVin(cursor.getString(cursor.getColumnIndex("VIN")));
                        history.setYear(cursor.getString(cursor.getColumnIndex("YEAR")));
                        history.setDtcCodes(cursor.getString(cursor.getColumnIndex("DTC_CODES")));
                        history.setDtcStatus(cursor.getString(cursor.getColumnIndex("DTC_STATUS")));
                        history.setDtcDescription(cursor.getString(cursor.getColumnIndex("DTCDESCRIPTION")));
                        history.setDtcSys(cursor.getString(cursor.getColumnIndex("DTCSYS")));
                        history.setSep(cursor.getString(cursor.getColumnIndex("SEP")));
                        history.setMake(cursor.getString(cursor.getColumnIndex("MAKE")));
                        history.setModel(cursor.getString(cursor.getColumnIndex("MODEL")));
                        history.setSubMod(cursor.getString(cursor.getColumnIndex("SUBMOD")));
                        history.setEngine(cursor.getString(cursor.getColumnIndex("ENGINE")));
                        history.setReUseValues(cursor.getString(cursor.getColumnIndex("REUSE_VALUES")));
                        history.setDtcCount(cursor.getInt(cursor.getColumnIndex("DTC_COUNT")));
                        // DATE_TIME holds the millisecond timestamp written by insertHistory and
                        // updateHistory.
                        history.setDateTime(cursor.getLong(cursor.getColumnIndex("DATE_TIME")));
                        history.setVehiclePath(cursor.getString(cursor.getColumnIndex("VEHICLE_PATH")));
                        history.setYearDate(cursor.getInt(cursor.getColumnIndex("YEAR_DATE")));
                        history.setMonth(cursor.getInt(cursor.getColumnIndex("MONTH")));
                        history.setNotes(cursor.getString(cursor.getColumnIndex("NOTES")));
                        history.setActive(cursor.getString(cursor.getColumnIndex("ACTIVE")));
                        history.setDtcVisable(cursor.getInt(cursor.getColumnIndex("DTC_VISABLE")));
                        history.setLanguage(cursor.getString(cursor.getColumnIndex("LANGUAGE")));
                        history.setSendStatus(cursor.getInt(cursor.getColumnIndex("SEND_STATUS")));
                        history.setUserId(cursor.getString(cursor.getColumnIndex("USER_ID")));
                        history.setVciBoxSn(cursor.getString(cursor.getColumnIndex("VCI_BOX_SN")));
                        history.setStdVersion(cursor.getString(cursor.getColumnIndex("STD_VERSION")));
                        history.setDiagCarVersion(cursor.getString(cursor.getColumnIndex("DIAG_CAR_VERSION")));
                        history.setCommVersion(cursor.getString(cursor.getColumnIndex("COMM_VERSION")));
                        history.setPassthruVersion(cursor.getString(cursor.getColumnIndex("PASSTHRU_VERSION")));
                        history.setFirmwareVersion(cursor.getString(cursor.getColumnIndex("FIRMWARE_VERSION")));
                        history.setVciName(cursor.getString(cursor.getColumnIndex("VCI_NAME")));
                        history.setVciCommType(cursor.getString(cursor.getColumnIndex("VCI_COMM_TYPE")));
                        history.setDtcFunctionName(cursor.getString(cursor.getColumnIndex("DTC_FUNCTION_NAME")));
                        history.setDtcFunctionStatus(cursor.getString(cursor.getColumnIndex("DTC_FUNCTION_STATUS")));
                        history.setDiagType(cursor.getInt(cursor.getColumnIndex("DIAG_TYPE")));
                        history.setServiceFunctionId(cursor.getString(cursor.getColumnIndex("SERVICE_FUNCTION_ID")));
                        history.setTpmsData(cursor.getString(cursor.getColumnIndex("TPMS_DATA")));
                        history.setMinSaleUnitCode(cursor.getString(cursor.getColumnIndex("MINSALEUNIT_CODE")));
                        history.setInt0(cursor.getInt(cursor.getColumnIndex("INT0")));
                        history.setInt1(cursor.getInt(cursor.getColumnIndex("INT1")));
                        history.setInt2(cursor.getInt(cursor.getColumnIndex("INT2")));
                        history.setString0(cursor.getString(cursor.getColumnIndex("STRING0")));
                        history.setString1(cursor.getString(cursor.getColumnIndex("STRING1")));
                        history.setString2(cursor.getString(cursor.getColumnIndex("STRING2")));
                        history.setString3(cursor.getString(cursor.getColumnIndex("STRING3")));
                        history.setString4(cursor.getString(cursor.getColumnIndex("STRING4")));
                        // Any non-zero stored value reads as true, matching the 1 or 0 that
                        // toContentValues writes for booleans.
                        history.setBoolean0(cursor.getInt(cursor.getColumnIndex("BOOL0")) == 0 ? false : true);
                        history.setBoolean1(cursor.getInt(cursor.getColumnIndex("BOOL1")) == 0 ? false : true);
                        history.setBoolean2(cursor.getInt(cursor.getColumnIndex("BOOL2")) == 0 ? false : true);
                        datas.add(history);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // Closing happens in finally, so the cursor is released even when mapping threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        return datas;
    }

    /**
     * Builds one node per year and month group, in the newest-first order that queryMonthGroups
     * returns, and each node holds that month's records. This costs one extra query per month. The
     * result is empty, never null, when there are no groups.
     */
    public List<HistoryTreeNode> buildHistoryTree(String zalrivoID, String vciBoxSn, int diagType) {
        Logger.debug(TAG, "initDBData zalrivoID=" + zalrivoID + " vciBoxSn=" + vciBoxSn + " type=" + diagType);
        List<HistoryTreeNode> treeNodeList = new ArrayList<>();
        // One builder is reused for every label; setLength(0) below clears the previous month's
        // text before appending.
        StringBuilder date = new StringBuilder();
        List<VehicleRecord> vehicleRecords = queryMonthGroups(zalrivoID, vciBoxSn, diagType);
        if (vehicleRecords != null) {
            for (int i = 0; i < vehicleRecords.size(); i++) {
                HistoryTreeNode treeNode = new HistoryTreeNode();
                VehicleRecord vehicleRecord = vehicleRecords.get(i);
                int year = vehicleRecord.getYear();
                int month = vehicleRecord.getMonth();
                Logger.debug(TAG, "initDBData year=" + year + " month=" + month);
                List<VehicleHistoryRecord> vehicleHistoryInfos = queryByYearAndMonth(zalrivoID, vciBoxSn, year, month, 0, diagType);
                date.setLength(0);
                // The month is appended without padding, so month 3 gives a label ending in ".3"
                // and month 11 a label ending in ".11".
                date.append(year).append(".").append(month);
                treeNode.setDate(date.toString());
                // The count comes from the grouped count(*) rather than from the size of the
                // loaded list.
                treeNode.setCount(vehicleRecord.getTotalCount());
                treeNode.setHistoryInfos(vehicleHistoryInfos);
                // vehicleHistoryInfos cannot be null here, because loadByYearAndMonth always
                // returns a list.
                Logger.debug(TAG, "initDBData treeNode.date=" + treeNode.getDate() + " treeNode.Count=" + treeNode.getCount() + " VehicleHistoryInfo.size=" + vehicleHistoryInfos.size());
                treeNodeList.add(treeNode);
            }
            Logger.debug(TAG, "initDBData treeNodes.size=" + treeNodeList.size());
        }
        return treeNodeList;
    }

    /**
     * 获取当前语言下指定诊断类型的车辆测试记录分组 按照 年/月 分组
     *
     * @return 各年月的车辆测试记录数
     */
    public List<VehicleRecord> queryMonthGroups(String zalrivoID, String vciBoxSn, int diagType) {
        return queryMonthGroupsFromDb(zalrivoID, vciBoxSn, diagType);
    }

    /**
     * Returns one VehicleRecord per distinct year and month for the current language and diagnosis
     * type, with the number of rows in each. Years run latest first, and months within a year run
     * latest first. For example, three rows in month 5 and two in month 4 of one year give (year,
     * 5, 3), then (year, 4, 2).
     */
    private List<VehicleRecord> queryMonthGroupsFromDb(String zalrivoID, String vciBoxSn, int diagType) {
        Cursor cur = null;
        List<VehicleRecord> vehicleRoots = new ArrayList<>();
        try {
            // diagType is an int formatted with %d, so only digits reach the SQL text, while the
            // language goes in as a bound argument. The select order fixes the column indices 0, 1
            // and 2 that are read below.
            String sql = String.format("select YEAR_DATE,MONTH,count(*) from %s where LANGUAGE = ? and DIAG_TYPE = %d GROUP BY MONTH,YEAR_DATE ORDER BY YEAR_DATE DESC,MONTH DESC",
                    "VEHICLE_HISTORY_RECORD_TABLE", diagType);
            Logger.debug(TAG, "QUERY--" + sql);
            cur = dbHelper.rawQuery(sql, new String[]{LanguageManager.getCurrentLanguage()});
            if (cur != null) {
                while (cur.moveToNext()) {
                    VehicleRecord vehicleRecord = new VehicleRecord();
                    vehicleRecord.setYear(cur.getInt(0));
                    vehicleRecord.setMonth(cur.getInt(1));
                    vehicleRecord.setTotalCount(cur.getInt(2));
                    vehicleRoots.add(vehicleRecord);
                }
            }
        } catch (Exception e) {
            // After a failure the rows gathered so far are still returned, so the caller gets a
            // possibly shorter list, never null.
            Logger.error(TAG, "getVehicleHistoryGroupByData异常：", e);
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        Logger.debug(TAG, "getVehicleHistoryGroupByData 按月份分组查询测车历史记录 size=" + vehicleRoots.size());
        return vehicleRoots;
    }


    /**
     * 根据年月查询出来所有的测车总记录
     *
     * @param year  年
     * @param month 月
     * @return List<VehicleHistoryRecord>
     */
    public List<VehicleHistoryRecord> queryByYearAndMonth(String zalrivoID, String vciBoxSn, int year, int month,int active, int diagType) {
        return loadByYearAndMonth(zalrivoID, vciBoxSn, year, month,active, diagType);
    }

    /**
     * Loads every record of one year and month for the current language and diagnosis type, newest
     * DATE_TIME first. The returned list is never null: a query failure or an empty month leaves
     * it empty.
     */
    public List<VehicleHistoryRecord> loadByYearAndMonth(String zalrivoID, String vciBoxSn, int year, int month,int active, int diagType) {
        Cursor cur = null;
        List<VehicleHistoryRecord> vehicleHistoryInfos = new ArrayList<>();
        try {
// 查询某个月下的所有车辆历史记录
            String sql = String.format("select v.* from %s v where v.LANGUAGE = ? and  v.YEAR_DATE = %d and v.MONTH = %d and v.DIAG_TYPE = %d  order by DATE_TIME DESC ",
                    "VEHICLE_HISTORY_RECORD_TABLE", year, month, diagType);
            cur = dbHelper.rawQuery(sql, new String[]{LanguageManager.getCurrentLanguage()});

            // cursorToList closes the cursor itself; the isClosed check in finally avoids closing
            // it a second time.
            vehicleHistoryInfos.addAll(cursorToList(cur));
        } catch (Exception e) {
            Logger.error(TAG, "getVehicleHistoryByYearAndMonth异常：", e);
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        Logger.debug(TAG, "getVehicleHistoryByYearAndMonth 查询某年某月的测车记录 List<VehicleHistoryInfo>.size=" + vehicleHistoryInfos.size());
        return vehicleHistoryInfos;
    }


    /**
     * 按条件查询车辆历史记录
     *
     * @param id 选中的历史记录的主键id
     * @return 根据条件查询出来的车辆历史记录
     */
    public VehicleHistoryRecord queryById2(long id) {
        return queryById(id);
    }


    /**
     * 按条件查询车辆历史记录
     *
     * @param vehiclePath 车辆路径
     * @return List<VehicleHistoryRecord> 根据条件查询出来的车辆历史记录
     */
    public List<VehicleHistoryRecord> queryByPath(String vehiclePath) {
        // Returns null, not an empty list, both for an empty path and when no row matches, so
        // callers must check for null.
        ArrayList<VehicleHistoryRecord> infos = null;
        if (TextUtils.isEmpty(vehiclePath)) {
            Logger.error(TAG, "getVehicleHistoryDataByPath vehiclePath is null");
            return infos;
        }
        // Matches on the stored path alone, across every language and diagnosis type, newest
        // first.
        Cursor cursor = dbHelper.query("VEHICLE_HISTORY_RECORD_TABLE", null, "VEHICLE_PATH = ?", new String[]{vehiclePath}, null, null, "DATE_TIME desc");
        infos = cursorToList(cursor);
        if (infos == null || infos.isEmpty()) {
            Logger.error(TAG, "queryEntity infos is null or empty");
            return null;
        }
        return infos;
    }

    /**
     * 插入诊断记录
     */
    public static long insertHistory(String zalrivoID, String year, String model, String subMod, String engine, String reUseValues, int diagType, String codes, String statuscodes, String descriptions, String sys,
                                     String active, String dtcInfoName, String dtcInfoStatus, String sep, int dtcCount,
                                     int live, String tpmsDTC, String tpmsData) {
        // -1 is returned when DiagnoseLauncher has no current software info; in that case no row
        // is written and no observer is notified.
        long insertId = -1;
        DiagSwInfo info = DiagnoseLauncher.getInstance().getDiagSwInfo();
        if (info == null) {
            Logger.error(TAG, "insertHistory current carinfo is null!");
            return insertId;
        }
        // The title joins the year argument, the car name in the current language and the model,
        // with single spaces between them.
        String title = year + " " + info.getCarNameWithCurrentLg() + " " + model;
        // One timestamp feeds both DATE_TIME and the year and month parts, so the new row falls in
        // the month group its own time belongs to.
        long now = System.currentTimeMillis();
        String[] yearMonth = DateStringUtils.yearMonthParts(now, null);

        VehicleHistoryRecord vehicleInfo = new VehicleHistoryRecord();
        vehicleInfo.setVin(DiagnoseLauncher.getVinCode());
        vehicleInfo.setTitle(title);
        vehicleInfo.setYear(year);
        vehicleInfo.setDtcCodes(codes);
        vehicleInfo.setDtcStatus(statuscodes);
        vehicleInfo.setDtcDescription(descriptions);
        vehicleInfo.setDtcSys(sys);
        vehicleInfo.setSep(sep);
        vehicleInfo.setMake(info.getCarNameWithCurrentLg());
        vehicleInfo.setModel(model);
        vehicleInfo.setSubMod(subMod);
        vehicleInfo.setEngine(engine);
        vehicleInfo.setReUseValues(reUseValues);
        vehicleInfo.setDtcCount(dtcCount);
        vehicleInfo.setDateTime(now);
        vehicleInfo.setVehiclePath(info.getSelfPath());
        // YEAR_DATE and MONTH come from the first and second parts. These are the columns
        // queryMonthGroupsFromDb groups on and loadByYearAndMonth filters by.
        vehicleInfo.setYearDate(NumberUtils.parseInt(yearMonth[0], 0));
        vehicleInfo.setMonth(NumberUtils.parseInt(yearMonth[1], 0));
        vehicleInfo.setNotes("");
        vehicleInfo.setActive(active);
        // DTC_VISABLE gets the same value as DTC_COUNT.
        vehicleInfo.setDtcVisable(dtcCount);
        // Stores the language current at save time, which every month query later filters by.
        vehicleInfo.setLanguage(LanguageManager.getCurrentLanguage());
        // VCI_BOX_SN holds the device model and USER_ID holds the device id, both from AppConfig.
        vehicleInfo.setVciBoxSn(AppConfig.getDeviceModel());
        vehicleInfo.setUserId(AppConfig.getDeviceId());
        MinSaleUnitEntity minSaleUnit = DiagnoseLauncher.getInstance().getMinSaleUnit();
        // With no current sale unit, the code stays unset in the new record.
        if (minSaleUnit != null) {
            vehicleInfo.setMinSaleUnitCode(minSaleUnit.getCode());
        }
        // Every new row starts with send status 0.
        vehicleInfo.setSendStatus(0);
        vehicleInfo.setStdVersion(DeviceInfo.getVersionName(AppUtils.getAppContext()));
        vehicleInfo.setDiagCarVersion(info.getVersion());
        vehicleInfo.setCommVersion(DiagnoseLauncher.getVciCommVersion());
        vehicleInfo.setPassthruVersion(DiagnoseLauncher.getVciPassthruVersion());
        vehicleInfo.setFirmwareVersion(DiagnoseLauncher.getVciFirmwareVersion());
        vehicleInfo.setVciName(DiagnoseLauncher.getVciName());
        vehicleInfo.setVciCommType(DiagnoseLauncher.getVciCommModel());
        vehicleInfo.setDtcFunctionName(dtcInfoName);
        vehicleInfo.setDtcFunctionStatus(dtcInfoStatus);
        vehicleInfo.setDiagType(live);
        vehicleInfo.setServiceFunctionId(tpmsDTC);
        vehicleInfo.setTpmsData(tpmsData);
        // Goes through the shared instance, whose insert returns -1 for a null entity and a
        // negative id on failure.
        insertId = VehicleHistoryDao.getInstance().insert(vehicleInfo);
        // setChanged must come first, because Observable only calls observers while the changed
        // flag is set, and notifyObservers clears it. Observers get the id boxed as a Long,
        // including a negative one if the insert failed.
        getInstance().setChanged();
        getInstance().notifyObservers(insertId);
        return insertId;
    }

    public static void updateHistory(int id, String zalrivoID, String year, String model, String subMod, String engine,
                                     String reUseValues, int diagType, String sys, String codes,
                                     String statuscodes, String descriptions, String active, String dtcInfoName,
                                     String dtcInfoStatus, String sep, int dtcCount, String tpmsCode,
                                     String tpmsData) {
        // Nothing is written and no one is notified when there is no current software info or no
        // row with this id.
        DiagSwInfo info = DiagnoseLauncher.getInstance().getDiagSwInfo();
        if (info == null) {
            Logger.error(TAG, "updateVehicleHistory current carinfo is null!");
            return;
        }
        String title = year + " " + info.getCarNameWithCurrentLg() + " " + model;
        long now = System.currentTimeMillis();
        // The update moves DATE_TIME, YEAR_DATE and MONTH to now. An edited record therefore
        // leaves its old month group and appears at the top of the current month.
        String[] yearMonth = DateStringUtils.yearMonthParts(now, null);

        // Starting from the stored record keeps the columns not set below, such as ID,
        // VEHICLE_PATH, DIAG_TYPE and the INT, STRING and BOOL columns.
        VehicleHistoryRecord updateInfo = getInstance().queryById(id);
        if (updateInfo != null) {
            updateInfo.setVin(DiagnoseLauncher.getVinCode());
            updateInfo.setTitle(title);
            updateInfo.setYear(year);
            updateInfo.setDtcCodes(codes);
            updateInfo.setDtcStatus(statuscodes);
            updateInfo.setDtcDescription(descriptions);
            updateInfo.setDtcSys(sys);
            updateInfo.setSep(sep);
            updateInfo.setMake(info.getCarNameWithCurrentLg());
            updateInfo.setModel(model);
            updateInfo.setSubMod(subMod);
            updateInfo.setEngine(engine);
            updateInfo.setReUseValues(reUseValues);
            updateInfo.setDtcCount(dtcCount);
            updateInfo.setDateTime(now);
            updateInfo.setYearDate(NumberUtils.parseInt(yearMonth[0], 0));
            updateInfo.setMonth(NumberUtils.parseInt(yearMonth[1], 0));
            // Any notes stored on the record are cleared.
            updateInfo.setNotes("");
            updateInfo.setActive(active);
            updateInfo.setDtcVisable(dtcCount);
            updateInfo.setLanguage(LanguageManager.getCurrentLanguage());
            updateInfo.setVciBoxSn(AppConfig.getDeviceModel());
            updateInfo.setUserId(AppConfig.getDeviceId());
            MinSaleUnitEntity minSaleUnit = DiagnoseLauncher.getInstance().getMinSaleUnit();
            // With no current sale unit, the stored code is kept.
            if (minSaleUnit != null) {
                updateInfo.setMinSaleUnitCode(minSaleUnit.getCode());
            }
            // Resets send status to 0, as for a new record.
            updateInfo.setSendStatus(0);
            updateInfo.setStdVersion(DeviceInfo.getVersionName(AppUtils.getAppContext()));
            updateInfo.setDiagCarVersion(info.getVersion());
            updateInfo.setCommVersion(DiagnoseLauncher.getVciCommVersion());
            updateInfo.setPassthruVersion(DiagnoseLauncher.getVciPassthruVersion());
            updateInfo.setFirmwareVersion(DiagnoseLauncher.getVciFirmwareVersion());
            updateInfo.setVciName(DiagnoseLauncher.getVciName());
            updateInfo.setVciCommType(DiagnoseLauncher.getVciCommModel());
            updateInfo.setDtcFunctionName(dtcInfoName);
            updateInfo.setDtcFunctionStatus(dtcInfoStatus);
            updateInfo.setServiceFunctionId(tpmsCode);
            updateInfo.setTpmsData(tpmsData);

            getInstance().update(updateInfo);
            // The record is read back after the write, so observers receive the stored row rather
            // than the edited copy. It is null if the row is gone by then.
            VehicleHistoryRecord record = getInstance().queryById(id);
            getInstance().setChanged();
            getInstance().notifyObservers(record);
        }
    }


}
