/*
 * Stores minimum-sale-unit records in UNBIND_SN_MIN_SALE_UNIT_TABLE through the shared
 * DatabaseManager, behind one lazily created instance. Writes turn an entity into column values
 * with buildContentValues, and reads turn each cursor row back into an entity with
 * cursorToEntities, so both must name the same columns. saveEntity looks a code up first to choose
 * between insert and update, and on update keeps the install state already stored. The list
 * queries attach software info from SoftInfoDao to each entity before returning. Read methods
 * return null, not an empty list, when nothing matches.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 *  @brief UNBIND_SN_MIN_SALE_UNIT_TABLE工具类
 */
public class MinSaleUnitDao2 extends Observable {
    public static final String TAG = MinSaleUnitDao2.class.getSimpleName();

    /**
     * volatile is needed for the double-checked locking below, so that another thread never sees a
     * reference to a partly constructed instance.
     */
    private static volatile MinSaleUnitDao2 instance    = null;
    /**
     * Fetched once, when the singleton is built; every read and write in this class goes through
     * this manager.
     */
    private        DatabaseManager dbManager = DatabaseManager.getInstance();

    private MinSaleUnitDao2() {
    }

    /**
     * 获取单例对象
     * @return MinSaleUnitDao2实例
     */
    public static MinSaleUnitDao2 getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two threads that both passed the first check from each creating an instance.
        if (instance == null) {
            synchronized (MinSaleUnitDao2.class) {
                if (instance == null) {
                    instance = new MinSaleUnitDao2();
                }
            }
        }

        return instance;
    }

    /**
     * 保存一个MSU到数据库
     * @param entity MSU
     * @return rowid,entity为null时返回-1
     */
    public long insertEntity(MinSaleUnitEntity entity) {
        long result = -1;
        if (null != entity) {
            // An empty soft code is only logged, and the row is still inserted.
            if (TextUtils.isEmpty(entity.getSoftCode())) {
                Logger.d(TAG, "WARNING: insertEntity error msuCode=" + entity.getCode() + " softCode is NULL");
            }
            ContentValues values = buildContentValues(entity);
            result = dbManager.insert("UNBIND_SN_MIN_SALE_UNIT_TABLE", values);
            // A negative result means the insert failed; -1 is also returned for a null entity, so
            // callers cannot tell the two cases apart.
            if (result < 0) {
                Logger.e(TAG, "insertEntity error:" + entity);
            }
        }
        return result;
    }
    
    @NonNull
    private ContentValues buildContentValues(MinSaleUnitEntity entity) {
        // Booleans are stored as 1 or 0, and cursorToEntities reads any nonzero value back as
        // true; the column names here must stay in step with that method.
        ContentValues values = new ContentValues();
        values.put("CODE", entity.getCode());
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
        values.put("BOOL0", entity.isBoolean0() ? 1 : 0);
        values.put("BOOL1", entity.isBoolean1() ? 1 : 0);
        values.put("BOOL2", entity.isBoolean2() ? 1 : 0);
        return values;
    }

    /**
     * 更新数据库里的MSU
     * @param entity MSU数据
     * @return 受影响的行数，entity为null或编码为空时返回-1
     */
    public int updateEntity(MinSaleUnitEntity entity) {
        int affectRows = -1;
        if (null != entity) {
            String msuCode = entity.getCode();
            // Without a code the CODE = ? clause has no key, so -1 is returned; this differs from
            // 0, which means the code was not found in the table.
            if (TextUtils.isEmpty(msuCode)) {
                Logger.e(TAG, "updateEntity msuCode is null");
            } else {
                ContentValues values = buildContentValues(entity);
                // Every column is overwritten, INSTALL_STATE included, so the caller must already
                // hold the state it wants kept; saveEntity copies the stored state in before
                // calling this.
                affectRows = dbManager.update("UNBIND_SN_MIN_SALE_UNIT_TABLE", values,
                        "CODE = ?", new String[]{msuCode});
                Logger.i(TAG, "updateEntity : affected rows=" + affectRows + "  msuCode=" + msuCode);
            }
        }
        return affectRows;
    }

    /**
     * 重置MSU的安装状态，将安装状态为1的MSU改为2
     * @return 受影响的行数
     */
    public int resetInstallState() {
        ContentValues values = new ContentValues();
        values.put("INSTALL_STATE", MinSaleUnitEntity.INSTALL_STATE_INTERRUPTED);
        // The constant is passed through String.valueOf because selection arguments are strings;
        // only rows still in the installing state are changed.
        int affectRows = dbManager.update("UNBIND_SN_MIN_SALE_UNIT_TABLE",
                values, "INSTALL_STATE = ?",
                new String[]{String.valueOf(MinSaleUnitEntity.INSTALL_STATE_INSTALLING)});
        Logger.i(TAG, "resetInstallState : affected rows=" + affectRows);
        return affectRows;
    }

    /**
     * 获取指定的MSU
     * @param msuCode 指定的MSU编码
     * @return 返回MSU，查询失败返回null
     */
    public MinSaleUnitEntity queryEntity(String msuCode) {
        if (TextUtils.isEmpty(msuCode)) {
            Logger.e(TAG, "queryEntity msuCode is null");
            return null;
        }

        // CODE may match more than one row; the list keeps cursor order.
        List<MinSaleUnitEntity> infos = cursorToEntities(dbManager.query(
                "UNBIND_SN_MIN_SALE_UNIT_TABLE", null,
                "CODE = ?",
                new String[]{msuCode }, null, null, null));

        if (infos == null || infos.isEmpty()) {
            Logger.e(TAG, "queryEntity infos is null or empty");
            return null;
        }

        // If two rows share a code, only the first one read from the cursor is returned and the
        // other is ignored.
        return infos.get(0);
    }

    /**
     * 获取所有免费的MSU
     * 查询失败返回null
     * @return 返回MSU List
     */
    public List<MinSaleUnitEntity> queryFreeMsus() {
        // The two fixed soft-code strings are joined with OR, so rows with either code are
        // returned.
        List<MinSaleUnitEntity> infos = cursorToEntities(dbManager.query(
                "UNBIND_SN_MIN_SALE_UNIT_TABLE", null,
                "SOFT_CODE = ? or SOFT_CODE = ?",
                new String[]{"and201711100711000028b41118", "and201803280537510663794b95" }, null, null, null));
        if (infos == null || infos.isEmpty()) {
            Logger.e(TAG, "queryFreeMsus infos is null or empty");
            return null;
        }

        for (MinSaleUnitEntity info : infos) {
            // One SoftInfoDao lookup runs per row, so ten rows cost ten extra queries.
            SoftInfoEntity softInfo = SoftInfoDao.getInstance().queryWithLanguage(info.getSoftCode());
            if (info != null) {
                info.setSoftInfo(softInfo);
            }
        }

        return infos;
    }
    
    /**
     * No selection is given, so every row in the table is read, then enriched with soft info as in
     * queryFreeMsus.
     */
    public List<MinSaleUnitEntity> queryAllUnbindMsus(){
        List<MinSaleUnitEntity> infos = cursorToEntities(dbManager.query(
                "UNBIND_SN_MIN_SALE_UNIT_TABLE", null,
                null, null,
                null, null, null));

        if (infos == null || infos.isEmpty()) {
            Logger.e(TAG, "queryAllUnbindMsus infos is null or empty");
            return null;
        }

        for (MinSaleUnitEntity info : infos) {
            SoftInfoEntity softInfo = SoftInfoDao.getInstance().queryWithLanguage(info.getSoftCode());
            if (info != null) {
                info.setSoftInfo(softInfo);
            }
        }

        return infos;
    }

    /**
     * Turns every cursor row into an entity and always closes the cursor, even when reading fails.
     */
    private ArrayList<MinSaleUnitEntity> cursorToEntities(Cursor cursor) {
        ArrayList<MinSaleUnitEntity> msuList = null;

        try {
            if (cursor == null) {
                return null;
            }

            // The list is created only on the first row, so a cursor with no rows yields null
            // rather than an empty list.
            while (cursor.moveToNext()) {
                if (msuList == null) {
                    msuList = new ArrayList<>();
                }

                MinSaleUnitEntity info = new MinSaleUnitEntity();
                info.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
                info.setSoftCode(cursor.getString(cursor.getColumnIndex("SOFT_CODE")));
                info.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                info.setCurrency(cursor.getString(cursor.getColumnIndex("CURRENCY")));
                info.setPrice(cursor.getString(cursor.getColumnIndex("PRICE")));
                info.setValidDate(cursor.getString(cursor.getColumnIndex("KEY_DATE")));
                info.setLifeTime(cursor.getString(cursor.getColumnIndex("LIFE_TIME")));
                info.setPayDate(cursor.getString(cursor.getColumnIndex("PAY_DATE")));
                info.setLogo(cursor.getString(cursor.getColumnIndex("LOGO_URL")));
                info.setMemo(cursor.getString(cursor.getColumnIndex("MEMO")));
                // If a column were missing, getColumnIndex would return -1 and the get call would
                // throw; the catch below then keeps the rows read so far.
                info.setInstallState(cursor.getInt(cursor.getColumnIndex("INSTALL_STATE")), false);
                info.setInt0(cursor.getInt(cursor.getColumnIndex("INT0")));
                info.setInt1(cursor.getInt(cursor.getColumnIndex("INT1")));
                info.setInt2(cursor.getInt(cursor.getColumnIndex("INT2")));
                info.setString0(cursor.getString(cursor.getColumnIndex("STRING0")));
                info.setString1(cursor.getString(cursor.getColumnIndex("STRING1")));
                info.setString2(cursor.getString(cursor.getColumnIndex("STRING2")));
                info.setString3(cursor.getString(cursor.getColumnIndex("STRING3")));
                info.setString4(cursor.getString(cursor.getColumnIndex("STRING4")));
                info.setBoolean0(cursor.getInt(cursor.getColumnIndex("BOOL0")) != 0);
                info.setBoolean1(cursor.getInt(cursor.getColumnIndex("BOOL1")) != 0);
                info.setBoolean2(cursor.getInt(cursor.getColumnIndex("BOOL2")) != 0);

                msuList.add(info);
            }
        } catch (Exception e) {
            // The exception is swallowed, so callers receive a partial list, or null if it failed
            // on the first row.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on every path, including the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }

        return msuList;
    }
    
    /**
     * 卸载指定SoftCode的所有MSU（即将SoftCode所有对应的MSU的安装状态设置为0）
     * @param softCode 软件编码
     */
    public void uninstallBySoftCode(String softCode) {
        if (TextUtils.isEmpty(softCode)) {
            return;
        }
        List<MinSaleUnitEntity> infos = cursorToEntities(dbManager.query(
                "UNBIND_SN_MIN_SALE_UNIT_TABLE", null,
                "SOFT_CODE = ?",
                new String[]{softCode}, null, null, null));

        // Null here also covers the case where no rows have this soft code.
        if (infos == null) {
            return;
        }

        // Rows are updated one at a time by their code: three rows with this soft code lead to
        // three separate updates, and each rewrites all columns with the values just read.
        for (MinSaleUnitEntity info : infos) {
            info.setInstallState(MinSaleUnitEntity.INSTALL_STATE_NONE, false);
            MinSaleUnitDao2.getInstance().updateEntity(info);
        }
    }

    /**
     * 保存MSU的信息进数据库(如果已经存在则更新，否则插入)
     * @param msuInfo MSU数据
     * @return 返回MSU编码
     */
    public String saveEntity(MinSaleUnitEntity msuInfo) {
        if (msuInfo == null) {
            return null;
        }

        // If the code is null or empty, queryEntity returns null and the insert path is taken; the
        // same null or empty code is then returned.
        String msuCode = msuInfo.getCode();

        // 更新或插入MSU数据至数据库
        MinSaleUnitEntity oldInfo = queryEntity(msuCode);
        if (oldInfo == null) {
            insertEntity(msuInfo);
        } else {
            // 保留数据库中原有的安装状态
            msuInfo.setInstallState(oldInfo.getInstallState(), false);
            updateEntity(msuInfo);
        }

        return msuCode;
    }
}
