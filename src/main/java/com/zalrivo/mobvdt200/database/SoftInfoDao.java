/*
 * Persists soft info rows in SOFT_INFO_TABLE keyed by CODE alone, using the same DatabaseManager
 * singleton as the other DAOs. toContentValues and readEntities mirror each other over five
 * columns. queryWithLanguage runs the same lookup as queryByCode but also attaches the
 * current-language record from SoftLanguageInfoDao. insertOrUpdate goes the other way, saving an
 * attached language record after the soft info row.
 */
package com.zalrivo.mobvdt200.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.bean.SoftInfoEntity;
import com.zalrivo.mobvdt200.bean.SoftLanguageInfoEntity;
import com.zalrivo.mobvdt200.data.DatabaseManager;

import java.util.ArrayList;

public class SoftInfoDao {

    public static final String TAG = SoftInfoDao.class.getSimpleName();
    private static volatile SoftInfoDao instance = null;
    private DatabaseManager dbManager;

    private SoftInfoDao() {
        dbManager = DatabaseManager.getInstance();
    }

    public static SoftInfoDao getInstance() {
        if (instance == null) {
            synchronized (SoftInfoDao.class) {
                if (instance == null) {
                    instance = new SoftInfoDao();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike the sale-unit insert, an empty code stops with -1 before any write, since CODE is the
     * only key that update and the queries use to find the row again.
     */
    public long insert(SoftInfoEntity entity) {
        long rowId = -1;
        if (entity == null) {
            return rowId;
        }

        if (TextUtils.isEmpty(entity.getCode())) {
            Logger.d(TAG, "WARNING: insertEntity error code is null");
            return rowId;
        }

        ContentValues values = toContentValues(entity);
        rowId = dbManager.insert("SOFT_INFO_TABLE", values);
        if (rowId < 0) {
            Logger.e(TAG, "insertEntity error:" + entity);
        }
        return rowId;
    }

    /**
     * Column names here, LANGAGE_ADDR included as spelled, must match those read in readEntities.
     */
    @NonNull
    private ContentValues toContentValues(SoftInfoEntity entity) {
        ContentValues values = new ContentValues();
        values.put("CODE", entity.getCode());
        values.put("LANGAGE_ADDR", entity.getLanguageAddr());
        values.put("SOFT_ADDR", entity.getSoftAddr());
        values.put("VERSION", entity.getVersion());
        values.put("SUPPORT_LANGUAGE", entity.getSupportLanguage());
        return values;
    }

    /**
     * @return affected rows
     */
    public int update(SoftInfoEntity entity) {
        // -1 marks rejected input, while 0 means no row has this code. Every column, CODE
        // included, is rewritten with the entity's values.
        if (entity == null) {
            return -1;
        }

        String code = entity.getCode();
        if (TextUtils.isEmpty(code)) {
            Logger.e(TAG, "updateEntity code is null");
            return -1;
        }

        ContentValues values = toContentValues(entity);
        int affectedRows = dbManager.update("SOFT_INFO_TABLE", values, "CODE = ?", new String[]{code});
        Logger.i(TAG, "updateEntity : affected rows=" + affectedRows + "  code=" + code);
        return affectedRows;
    }

    /**
     * Returns the plain row without language info. It returns null when the code is empty or
     * absent, and the first row if several share the code.
     */
    public SoftInfoEntity queryByCode(String code) {
        if (TextUtils.isEmpty(code)) {
            Logger.e(TAG, "queryEntity code is null");
            return null;
        }

        Cursor cursor = dbManager.query("SOFT_INFO_TABLE", null, "CODE = ?", new String[]{code},
                null, null, null);
        ArrayList<SoftInfoEntity> infos = readEntities(cursor);
        if (infos == null || infos.isEmpty()) {
            Logger.e(TAG, "queryEntity infos is null or empty");
            return null;
        }
        return infos.get(0);
    }

    /**
     * Returns null for a null or empty cursor, because the list is built on the first row. An
     * exception while reading is printed, and whatever was read so far is returned. The cursor is
     * always closed here.
     */
    private ArrayList<SoftInfoEntity> readEntities(Cursor cursor) {
        ArrayList<SoftInfoEntity> infos = null;
        try {
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                if (infos == null) {
                    infos = new ArrayList<>();
                }
                SoftInfoEntity info = new SoftInfoEntity();
                info.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
                info.setLanguageAddr(cursor.getString(cursor.getColumnIndex("LANGAGE_ADDR")));
                info.setSoftAddr(cursor.getString(cursor.getColumnIndex("SOFT_ADDR")));
                info.setVersion(cursor.getString(cursor.getColumnIndex("VERSION")));
                info.setSupportLanguage(cursor.getString(cursor.getColumnIndex("SUPPORT_LANGUAGE")));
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
     * 获取包含当前UI语言的softinfo
     */
    public SoftInfoEntity queryWithLanguage(String softCode) {
        if (TextUtils.isEmpty(softCode)) {
            Logger.e(TAG, "queryEntity code is null");
            return null;
        }

        Cursor cursor = dbManager.query("SOFT_INFO_TABLE", null, "CODE = ?", new String[]{softCode},
                null, null, null);
        ArrayList<SoftInfoEntity> infos = readEntities(cursor);
        if (infos == null || infos.isEmpty()) {
            Logger.e(TAG, "queryEntity infos is null or empty");
            return null;
        }
        // The language record is matched on this soft code and the current resource language. When
        // none exists, setSoftLgInfo receives null and the caller still gets the soft info.
        SoftInfoEntity softInfo = infos.get(0);
        SoftLanguageInfoEntity softLgInfo = SoftLanguageInfoDao.getInstance().queryCurrentLanguageBySoftCode(softCode);
        if (softInfo != null) {
            softInfo.setSoftLgInfo(softLgInfo);
        }
        return softInfo;
    }

    /**
     * @return code
     */
    public String insertOrUpdate(SoftInfoEntity softInfo) {
        // Returns the code, or null when the entity or its code is missing.
        if (softInfo == null) {
            return null;
        }
        String code = softInfo.getCode();
        if (TextUtils.isEmpty(code)) {
            Logger.e(TAG, "insertOrUpdateEntity msuCode is null");
            return null;
        }
        // queryByCode is enough for the existence check and does not run the extra language
        // lookup.
        if (SoftInfoDao.getInstance().queryByCode(code) == null) {
            SoftInfoDao.getInstance().insert(softInfo);
        } else {
            SoftInfoDao.getInstance().update(softInfo);
        }

        // The language record is saved only when one is attached. It is upserted by its own
        // language and soft code, which are not checked against this code.
        SoftLanguageInfoEntity softLgInfo = softInfo.getSoftLgInfo();
        if (softLgInfo != null) {
            SoftLanguageInfoDao.getInstance().insertOrUpdate(softLgInfo);
        }

        return code;
    }

}
