/*
 * Stores and reads sale-unit rows in MIN_SALE_UNIT_TABLE through the shared DatabaseManager, keyed
 * by the pair CODE and SN. Writes go through toContentValues and reads through readEntities, so
 * the two column mappings must stay in step. insertOrUpdate looks a row up by that pair and then
 * either inserts it or updates it while keeping the stored install state. The per-SN queries
 * attach soft info from SoftInfoDao, which in turn attaches language info from
 * SoftLanguageInfoDao, so each listed unit costs up to two further queries.
 */
package com.zalrivo.mobvdt200.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.SoftInfoEntity;
import com.zalrivo.mobvdt200.data.DatabaseManager;
import com.zalrivo.mobvdt200.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class MinSaleUnitDao extends Observable{

    public static final String TAG = MinSaleUnitDao.class.getSimpleName();
    /**
     * Created lazily; volatile lets the double-checked locking in getInstance hand a fully built
     * object to other threads.
     */
    private static volatile MinSaleUnitDao instance = null;
    /**
     * Obtained once at construction, and every query and write in this class goes through it.
     */
    private DatabaseManager dbManager;

    private MinSaleUnitDao() {
        dbManager = DatabaseManager.getInstance();
    }

    /**
     * The unsynchronized check skips the lock once the instance exists. The second check inside
     * the lock stops two threads that both saw null from each building an instance.
     */
    public static MinSaleUnitDao getInstance() {
        if (instance == null) {
            synchronized (MinSaleUnitDao.class) {
                if (instance == null) {
                    instance = new MinSaleUnitDao();
                }
            }
        }
        return instance;
    }

    /**
     * Returns -1 for a null entity, otherwise the row id from DatabaseManager, and logs a negative
     * result as a failure. Unlike update, nothing here requires CODE or SN, and an empty soft code
     * is only logged, so the row is still written.
     */
    public long insert(MinSaleUnitEntity entity) {
        long rowId = -1;
        if (entity == null) {
            return rowId;
        }
        if (TextUtils.isEmpty(entity.getSoftCode())) {
            Logger.e(TAG, "WARNING: insertEntity error msuCode=" + entity.getCode() + " softCode is NULL");
        }


        ContentValues values = toContentValues(entity);
        rowId = dbManager.insert("MIN_SALE_UNIT_TABLE", values);
        if (rowId < 0) {
            Logger.e(TAG, "insertEntity error:" + entity);
        }
        return rowId;
    }

    /**
     * Maps every persisted field to its column, storing the three booleans as 1 or 0. readEntities
     * reverses this, so a field added here must also be read there. Some column names differ from
     * the getters: KEY_DATE holds getValidDate and LOGO_URL holds getLogo.
     */
    @NonNull
    private ContentValues toContentValues(MinSaleUnitEntity entity) {
        ContentValues values = new ContentValues();
        values.put("CODE", entity.getCode());
        values.put("SN", entity.getSn());
        values.put("SOFT_CODE", entity.getSoftCode());
        values.put("NAME", entity.getName());
        values.put("CURRENCY", entity.getCurrency());
        values.put("PRICE", entity.getPrice());
        values.put("KEY_DATE", entity.getValidDate());
        values.put("LIFE_TIME", entity.getLifeTime());
        values.put("PAY_DATE", entity.getPayDate());
        values.put("LOGO_URL", entity.getLogo());
        values.put("MEMO", entity.getMemo());
        values.put("INSTALL_STATE", entity.getInstallState());
        values.put("INT0", entity.getInt0());
        values.put("INT1", entity.getInt1());
        values.put("INT2", entity.getInt2());
        values.put("STRING0", entity.getString0());
        values.put("STRING1", entity.getString1());
        values.put("STRING2", entity.getString2());
        values.put("STRING3", entity.getString3());
        values.put("STRING4", entity.getString4());
        values.put("BOOL0", entity.isBoolean0()? 1:0);
        values.put("BOOL1", entity.isBoolean1()? 1:0);
        values.put("BOOL2", entity.isBoolean2()? 1:0);
        return values;
    }

    /**
     * @return affected rows
     */
    public int update(MinSaleUnitEntity entity) {
        // -1 flags rejected input, which is distinct from 0, meaning the key matched no row. Both
        // CODE and SN must be non-empty because together they form the WHERE key.
        if (entity == null) {
            return -1;
        }

        String msuCode = entity.getCode();
        if (TextUtils.isEmpty(msuCode)) {
            Logger.e(TAG, "updateEntity msuCode is null");
            return -1;
        }

        String sn = entity.getSn();
        if (TextUtils.isEmpty(sn)) {
            Logger.e(TAG, "updateEntity sn is null");
            return -1;
        }

        // Every column is rewritten, INSTALL_STATE included. A caller that wants to keep the
        // stored install state must copy it into the entity first, as insertOrUpdate does.
        ContentValues values = toContentValues(entity);
        int affectedRows = dbManager.update("MIN_SALE_UNIT_TABLE", values, "CODE = ? and SN =?",
                new String[]{msuCode, sn});

        Logger.e(TAG, "updateEntity : affected rows=" + affectedRows + "  msuCode=" + msuCode + "  sn=" + sn);
        return affectedRows;
    }

    // 将INSTALL_STATE为1的记录全部改为2
    public int  resetInstallState() {
        // Only INSTALL_STATE is put, so the bulk update leaves every other column as it was, and
        // rows in any other state do not match the WHERE clause.
        ContentValues values = new ContentValues();
        values.put("INSTALL_STATE", MinSaleUnitEntity.INSTALL_STATE_INTERRUPTED);
        int affectedRows = dbManager.update("MIN_SALE_UNIT_TABLE", values,
               "INSTALL_STATE = ?", new String[]{String.valueOf(MinSaleUnitEntity.INSTALL_STATE_INSTALLING)});
        Logger.i(TAG, "resetInstallState : affected rows=" + affectedRows);
        return affectedRows;
    }

    /**
     * Returns null when either key part is empty or no row matches. If several rows share the
     * pair, it returns the first row the cursor yields.
     */
    public MinSaleUnitEntity queryByCodeAndSn(String msuCode, String sn) {
        if (TextUtils.isEmpty(msuCode)) {
            Logger.e(TAG, "queryEntity msuCode is null");
            return null;
        }

        if (TextUtils.isEmpty(sn)) {
            Logger.e(TAG, "queryEntity sn is null");
            return null;
        }

        Cursor cursor = dbManager.query("MIN_SALE_UNIT_TABLE", null,
                "CODE = ? and SN =?",
                new String[]{msuCode, sn},
                null, null, null);
        ArrayList<MinSaleUnitEntity> infos = readEntities(cursor);
        // readEntities returns null rather than an empty list when the cursor has no rows, so both
        // checks are needed.
        if (infos == null || infos.isEmpty()) {
            Logger.e(TAG, "queryEntity infos is null or empty");
            return null;
        }
        return infos.get(0);
    }

    /**
     * 获取指定SN关联的MSU列表
     */
    public List<MinSaleUnitEntity> queryAllBySn(String sn) {
        // Returns null, not an empty list, for an empty SN or when no rows match, so callers must
        // check for null.
        if (TextUtils.isEmpty(sn)) {
            Logger.e(TAG, "queryAllMsusOfSn sn is null");
            return null;
        }

        Cursor cursor = dbManager.query("MIN_SALE_UNIT_TABLE", null,
                "SN =?",
                new String[]{sn},
                null, null, null);
        ArrayList<MinSaleUnitEntity> infos = readEntities(cursor);
        if (infos == null || infos.isEmpty()) {
            Logger.e(TAG, "queryAllUnbindMsus infos is null or empty");
            return null;
        }

        // Each unit gets its soft info looked up by soft code, with current-language text
        // attached. A unit whose soft code is empty or unknown gets null soft info.
        for (MinSaleUnitEntity minSaleUnit : infos) {
            SoftInfoEntity softInfoEntity = SoftInfoDao.getInstance().queryWithLanguage(minSaleUnit.getSoftCode());
            if (minSaleUnit != null) {
                minSaleUnit.setSoftInfo(softInfoEntity);
            }
        }

        return infos;
    }

    /**
     * 获取当前SN关联的MSU列表
     */
    public List<MinSaleUnitEntity> queryAllForCurrentSn() {
        // The device model from AppConfig is used as the SN value to match.
        return queryAllBySn(AppConfig.getDeviceModel());
    }

    /**
     * Returns null for a null cursor and also when the cursor has no rows, because the list is
     * created only on the first row. Any exception while reading is printed and ends the loop,
     * leaving the rows read so far (or null) as the result. The cursor is closed in finally on
     * every path.
     */
    private ArrayList<MinSaleUnitEntity> readEntities(Cursor cursor) {
        ArrayList<MinSaleUnitEntity> infos = null;
        try {
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                if (infos == null) {
                    infos = new ArrayList<>();
                }
                MinSaleUnitEntity info = new MinSaleUnitEntity();
                info.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
                info.setSn(cursor.getString(cursor.getColumnIndex("SN")));
                info.setSoftCode(cursor.getString(cursor.getColumnIndex("SOFT_CODE")));
                info.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                info.setCurrency(cursor.getString(cursor.getColumnIndex("CURRENCY")));
                info.setPrice(cursor.getString(cursor.getColumnIndex("PRICE")));
                info.setValidDate(cursor.getString(cursor.getColumnIndex("KEY_DATE")));
                info.setLifeTime(cursor.getString(cursor.getColumnIndex("LIFE_TIME")));
                info.setPayDate(cursor.getString(cursor.getColumnIndex("PAY_DATE")));
                info.setLogo(cursor.getString(cursor.getColumnIndex("LOGO_URL")));
                info.setMemo(cursor.getString(cursor.getColumnIndex("MEMO")));
                info.setInstallState(cursor.getInt(cursor.getColumnIndex("INSTALL_STATE")), false);
                info.setInt0(cursor.getInt(cursor.getColumnIndex("INT0")));
                info.setInt1(cursor.getInt(cursor.getColumnIndex("INT1")));
                info.setInt2(cursor.getInt(cursor.getColumnIndex("INT2")));
                info.setString0(cursor.getString(cursor.getColumnIndex("STRING0")));
                info.setString1(cursor.getString(cursor.getColumnIndex("STRING1")));
                info.setString2(cursor.getString(cursor.getColumnIndex("STRING2")));
                info.setString3(cursor.getString(cursor.getColumnIndex("STRING3")));
                info.setString4(cursor.getString(cursor.getColumnIndex("STRING4")));
                // Any non-zero stored value reads back as true, matching the 1 or 0 written by
                // toContentValues.
                info.setBoolean0(cursor.getInt(cursor.getColumnIndex("BOOL0")) != 0);
                info.setBoolean1(cursor.getInt(cursor.getColumnIndex("BOOL1")) != 0);
                info.setBoolean2(cursor.getInt(cursor.getColumnIndex("BOOL2")) != 0);

                infos.add(info);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infos;
    }

    /**
     * 将指定softCode的所有对象install状态设置为0
     */
    public void resetInstallStateBySoftCode(String softCode) {
        if (TextUtils.isEmpty(softCode)) {
            return ;
        }

        // Reads the full rows first because update rewrites every column. Saving the stored values
        // again with only the install state changed keeps the rest of each row as it was.
        Cursor cursor = dbManager.query("MIN_SALE_UNIT_TABLE", null,
                "SOFT_CODE = ?" ,
                new String[]{softCode},
                null, null, null);
        ArrayList<MinSaleUnitEntity> infos = readEntities(cursor);
        if (infos != null) {
            for (MinSaleUnitEntity info : infos) {
                // Each row is updated by its own CODE and SN. A row with either value empty is
                // rejected by update and left unchanged.
                info.setInstallState(MinSaleUnitEntity.INSTALL_STATE_NONE, false);
                MinSaleUnitDao.getInstance().update(info);
            }
        }
    }

    /**
     * @return msuCode
     */
    public String insertOrUpdate(MinSaleUnitEntity minSaleUnit) {
        // Returns the unit code, or null when the entity, its code or its SN is missing. The
        // result of the insert or update itself is not reported.
        if (minSaleUnit == null) {
            return null;
        }

        String msuCode = minSaleUnit.getCode();
        String sn =  minSaleUnit.getSn();
        if (TextUtils.isEmpty(msuCode)) {
            Logger.e(TAG, "insertOrUpdateMinSaleUnitEntity2 msuCode is null");
            return null;
        }

        if (TextUtils.isEmpty(sn)) {
            Logger.e(TAG, "insertOrUpdateMinSaleUnitEntity2 sn is null");
            return null;
        }

        // The lookup uses the same CODE and SN pair that update uses as its key, so the update
        // branch targets the row just found.
        MinSaleUnitEntity storedUnit = MinSaleUnitDao.getInstance().queryByCodeAndSn(msuCode, sn);
        if (storedUnit == null) {
            MinSaleUnitDao.getInstance().insert(minSaleUnit);
        } else {
            // Copies the stored install state into the caller's entity, changing that entity,
            // before the full-column update, so incoming data does not replace it. Example: stored
            // INSTALLING and incoming NONE leaves the row at INSTALLING.
            minSaleUnit.setInstallState(storedUnit.getInstallState(), false);
            MinSaleUnitDao.getInstance().update(minSaleUnit);
        }
        return msuCode;
    }




}
