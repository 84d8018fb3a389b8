/*
 * Keeps shopping-cart lines in CART_ORDER_TABLE, each row keyed by a USER_ID and MSU_CODE pair and
 * holding a quantity and a checked flag, through a lazily created singleton that shares
 * DatabaseManager. Plain insert, update and delete act on one row each; insertOrUpdateEntity and
 * increaseOrAddItem first look the pair up with queryEntity and then choose insert or update, with
 * increaseOrAddItem capping the quantity at 99. All reads pass through cursorToEntities, which
 * yields null rather than an empty list when no row matches.
 */
package com.zalrivo.mobvdt200.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.bean.MinOrderEntity;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.data.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车数据库操作
 */
public class ShopCartDao {
    public final static String TAG = ShopCartDao.class.getSimpleName();

    private static volatile ShopCartDao instance = null;
    private DatabaseManager dbManager = DatabaseManager.getInstance();

    private ShopCartDao() {

    }

    /**
     * Double-checked locking on the class; the volatile field keeps other threads from seeing a
     * half-built instance.
     */
    public static ShopCartDao getInstance() {
        if (instance == null) {
            synchronized (ShopCartDao.class) {
                if (instance == null) {
                    instance = new ShopCartDao();
                }
            }
        }
        return instance;
    }

    /**
     * Does not check for an existing row with the same pair; insertOrUpdateEntity and
     * increaseOrAddItem query first and call this only when nothing was found.
     */
    public long insertEntity(MinOrderEntity info) {
        if (info == null) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("USER_ID", info.getUserId());
        values.put("MSU_CODE", info.getCode());
        values.put("NUM", info.getNum());
        // Stored as 1 or 0; cursorToEntities treats only 1 as checked.
        values.put("IS_CHECKED", info.isChecked() ? 1 : 0);

        long rowId = dbManager.insert("CART_ORDER_TABLE", values);
        if (rowId < 0) {
            Logger.e(TAG, "insertEntity error:" + info);
        }
        return rowId;
    }


    /**** 删除 ****/
    public void deleteEntity(MinOrderEntity info) {
        if (info == null) {
            return;
        }
        String userId = info.getUserId();
        String msuCode = info.getCode();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(msuCode)) {
            Logger.e(TAG, "deleteEntity userId/msuCode is null");
            return;
        }
        // Both key parts are required above, so a single call can remove only that user's line for
        // that code.
        int effectedRows = dbManager.delete("CART_ORDER_TABLE",
                "USER_ID = ? and MSU_CODE = ?",
                new String[] {userId, msuCode});
        Logger.i(TAG, "deleteEntity : affected rows=" + effectedRows + "  msuCode=" + msuCode);
    }

    public void deleteEntities(List<MinOrderEntity> list) {
        if (list == null) {
            return;
        }
        // Each entity is deleted separately; null entries are skipped by deleteEntity's own null
        // check.
        for (MinOrderEntity info : list) {
            deleteEntity(info);
        }
    }

    /**
     * Returns -1 for a null entity or a missing key part, otherwise the number of rows changed,
     * which is 0 when no row has the pair; nothing is inserted in that case.
     */
    public long updateEntity(MinOrderEntity info) {
        if (info == null) {
            return -1;
        }
        String userId = info.getUserId();
        String msuCode = info.getCode();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(msuCode)) {
            Logger.e(TAG, "updateEntity userId/msuCode is null");
            return -1;
        }
        ContentValues values = new ContentValues();
        // The key columns are written with the same values they are matched on, so only NUM and
        // IS_CHECKED change.
        values.put("USER_ID", userId);
        values.put("MSU_CODE", msuCode);
        values.put("NUM", info.getNum());
        values.put("IS_CHECKED", info.isChecked() ? 1 : 0);

        int effectedRows = dbManager.update("CART_ORDER_TABLE", values,
                "USER_ID = ? and MSU_CODE = ?",
                new String[] {userId, msuCode});

        Logger.i(TAG, "updateEntity : affected rows=" + effectedRows + "  msuCode=" + msuCode);
        return effectedRows;
    }
    /**
     * 购物车 一个MinOrderEntity表示一个 订单
     * @param userId
     * @param msuCode
     * @return
     */
    public MinOrderEntity queryEntity(String userId, String msuCode) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(msuCode)) {
            Logger.e(TAG, "queryEntity userId/msuCode is null");
            return null;
        }
        Cursor cursor = dbManager.query("CART_ORDER_TABLE",
                null,
                "USER_ID = ? and MSU_CODE = ?",
                new String[] {userId, msuCode},
                null,
                null,
                null);
        // When more than one row has the pair, only the first in cursor order is returned.
        ArrayList<MinOrderEntity> infos = cursorToEntities(cursor);
        if (infos != null && !infos.isEmpty()) {
            return infos.get(0);
        }
        Logger.e(TAG, "queryEntityByVciSn infos is null or empty");
        return null;
    }

    /**
     * The userId is not checked before querying, and a query with no rows gives null, not an empty
     * list.
     */
    public ArrayList<MinOrderEntity> queryEntitiesByUserId(String userId) {
        ArrayList<MinOrderEntity> infos = null;
        Cursor cursor = dbManager.query("CART_ORDER_TABLE",
                null,
                "USER_ID = ?",
                new String[] {userId},
                null,
                null,
                null);
        infos = cursorToEntities(cursor);
        if (infos != null && !infos.isEmpty()) {
            return infos;
        }
        Logger.e(TAG, "queryEntityByVciSn infos is null or empty");
        return null;
    }

    public boolean isCartEmpty(String userId) {
        // Treats a null or empty userId the same as a cart with no rows, returning true.
        if (userId == null || userId.equals("")) {
            return true;
        }
        List<MinOrderEntity> list = queryEntitiesByUserId(userId);
        if (list == null || list.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 购物车递增或者新增一个Item,若达到99，则停止
     * @param userId
     * @param msu
     */
    public boolean increaseOrAddItem(String userId, MinSaleUnitEntity msu) {
        if (userId == null || msu == null) {
            return false;
        }
        // If the code is null or empty, queryEntity returns null and a new line is inserted.
        MinOrderEntity entity = queryEntity(userId, msu.getCode());
        if (entity == null) {
            insertEntity(new MinOrderEntity(userId, msu));
        } else if (entity.getNum() < 99) {
            entity.setNum(entity.getNum() + 1);
            updateEntity(entity);

        }
        return true;
    }

    private ArrayList<MinOrderEntity> cursorToEntities(Cursor cursor) {
        ArrayList<MinOrderEntity> infos = null;
        // An exception stops reading, and whatever rows were already read are returned; the
        // finally block closes the cursor in every case.
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (infos == null) {
                        infos = new ArrayList<>();
                    }
                    MinOrderEntity entity = new MinOrderEntity();
                    entity.setUserId(cursor.getString(cursor.getColumnIndex("USER_ID")));
                    entity.setCode(cursor.getString(cursor.getColumnIndex("MSU_CODE")));
                    entity.setNum(cursor.getInt(cursor.getColumnIndex("NUM")));
                    entity.setChecked(cursor.getInt(cursor.getColumnIndex("IS_CHECKED")) == 1);
                    infos.add(entity);
                }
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
     * Returns true for any non-null list, even when individual saves inside it return false.
     */
    public boolean saveEntities(List<MinOrderEntity> list) {
        if (list == null) {
            return false;
        }

        for (MinOrderEntity info : list) {
            saveEntity(info);
        }
        return true;
    }

    /**
     * Uses the entity's own userId as the lookup key, so the lookup and the later write use the
     * same key.
     */
    public boolean saveEntity(MinOrderEntity entity) {
        if (entity == null) {
            return false;
        }
        return insertOrUpdateEntity(entity, entity.getUserId());
    }

    /**
     * insert or update
     * @param entity
     * @param userId
     * @return
     */
    public boolean insertOrUpdateEntity(MinOrderEntity entity, String userId) {
        if (entity == null) {
            return false;
        }
        String msuCode = entity.getCode();
        // The lookup uses the userId argument, while insertEntity and updateEntity write with the
        // entity's own userId.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(msuCode)) {
            Logger.e(TAG, "insertOrUpdateEntity userId/msuCode is null");
            return false;
        }
        MinOrderEntity orderEntity = queryEntity(userId, msuCode);
        if (orderEntity == null) {
            insertEntity(entity);
        } else {
            updateEntity(entity);
        }
        return true;
    }
}
