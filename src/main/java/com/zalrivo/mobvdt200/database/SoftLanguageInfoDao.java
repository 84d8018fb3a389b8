/*
 * Persists per-language text for a soft item in SOFT_LANGUAGE_INFO_TABLE, where a row is
 * identified by the pair LANGUAGE and SOFT_CODE. Writes map entity fields through toContentValues,
 * and reads map them back through readEntities. queryCurrentLanguageBySoftCode takes the language
 * from LanguageManager's resource language, which is how SoftInfoDao picks the record for the
 * current UI. insertOrUpdate looks the pair up first and then chooses between insert and update.
 */
package com.zalrivo.mobvdt200.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalrivo.common.LanguageManager;
import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.bean.SoftLanguageInfoEntity;
import com.zalrivo.mobvdt200.data.DatabaseManager;

import java.util.ArrayList;
import java.util.Observable;

public class SoftLanguageInfoDao extends Observable {

    public static final String TAG = SoftLanguageInfoDao.class.getSimpleName();
    private static volatile SoftLanguageInfoDao instance = null;
    private DatabaseManager dbManager;

    private SoftLanguageInfoDao() {
        dbManager = DatabaseManager.getInstance();
    }

    public static SoftLanguageInfoDao getInstance() {
        if (instance == null) {
            synchronized (SoftLanguageInfoDao.class) {
                if (instance == null) {
                    instance = new SoftLanguageInfoDao();
                }
            }
        }
        return instance;
    }

    /**
     * An empty soft code is only logged at debug level and the row is still inserted. update and
     * insertOrUpdate reject such an entity because they need the soft code as a key.
     */
    public long insert(SoftLanguageInfoEntity entity) {
        long rowId = -1;
        if (entity == null) {
            return rowId;
        }
        if (TextUtils.isEmpty(entity.getSoftCode())) {
            Logger.d(TAG, "WARNING: insertEntity error: softCode is null= " + entity.getSoftCode());
        }

        ContentValues values = toContentValues(entity);
        rowId = dbManager.insert("SOFT_LANGUAGE_INFO_TABLE", values);
        if (rowId < 0) {
            Logger.e(TAG, "insertEntity error:" + entity);
        }
        return rowId;
    }

    /**
     * The five columns written here must stay in step with the five read back in readEntities.
     */
    @NonNull
    private ContentValues toContentValues(SoftLanguageInfoEntity entity) {
        ContentValues values = new ContentValues();
        values.put("LANGUAGE", entity.getLanguage());
        values.put("SOFT_CODE", entity.getSoftCode());
        values.put("NAME", entity.getName());
        values.put("DESC", entity.getDesc());
        values.put("LOGO_ADDR", entity.getLogoAddr());
        return values;
    }

    /**
     * @return affected rows
     */
    public int update(SoftLanguageInfoEntity entity) {
        // Both key parts are required. -1 marks rejected input and 0 means no row has this
        // language and soft code pair. Example: language "en" with soft code "A1" rewrites only
        // the rows holding that pair.
        if (entity == null) {
            return -1;
        }

        String lg = entity.getLanguage();
        if (TextUtils.isEmpty(lg)) {
            Logger.e(TAG, "updateEntity lg is null");
            return -1;
        }

        String softCode = entity.getSoftCode();
        if (TextUtils.isEmpty(softCode)) {
            Logger.e(TAG, "updateEntity softCode is null");
            return -1;
        }

        ContentValues values = toContentValues(entity);
        int affectedRows = dbManager.update("SOFT_LANGUAGE_INFO_TABLE", values,
                "LANGUAGE=? and SOFT_CODE =?",
                new String[]{lg, softCode});
        Logger.i(TAG, "updateEntity : affected rows=" + affectedRows + "  softCode=" + softCode + "  lg=" + lg);
        return affectedRows;
    }

    /**
     * Returns null for an empty argument or no match, and returns the first row if the pair
     * appears more than once.
     */
    public SoftLanguageInfoEntity queryByLanguageAndSoftCode(String language, String softCode) {
        if (TextUtils.isEmpty(language)) {
            Logger.e(TAG, "queryEntity lg is null");
            return null;
        }

        if (TextUtils.isEmpty(softCode)) {
            Logger.e(TAG, "queryEntity softCode is null");
            return null;
        }

        Cursor cursor = dbManager.query("SOFT_LANGUAGE_INFO_TABLE", null,
                "LANGUAGE=? and SOFT_CODE =?",
                new String[]{language, softCode},
                null, null, null);
        ArrayList<SoftLanguageInfoEntity> infos = readEntities(cursor);
        if (infos == null || infos.isEmpty()) {
            Logger.e(TAG, "queryEntity infos is null or empty");
            return null;
        }
        return infos.get(0);
    }


    /**
     * Runs the same lookup as queryByLanguageAndSoftCode but takes the language from
     * LanguageManager.getResourceLanguage at call time, so a UI language change selects a
     * different row without any write. If no row exists in that language it returns null, with no
     * fallback to another language.
     */
    public SoftLanguageInfoEntity queryCurrentLanguageBySoftCode(String softCode) {
        if (TextUtils.isEmpty(softCode)) {
            Logger.e(TAG, "queryEntity softCode is null");
            return null;
        }

        Cursor cursor = dbManager.query("SOFT_LANGUAGE_INFO_TABLE", null,
                "LANGUAGE=? and SOFT_CODE =?",
                new String[]{LanguageManager.getResourceLanguage(), softCode},
                null, null, null);
        ArrayList<SoftLanguageInfoEntity> infos = readEntities(cursor);
        if (infos == null || infos.isEmpty()) {
            Logger.e(TAG, "queryEntity infos is null or empty");
            return null;
        }
        return infos.get(0);
    }

    /**
     * Returns null for a null cursor or zero rows, because the list is created on the first row.
     * An exception while reading is printed and the rows read so far are returned. The cursor is
     * closed on every path.
     */
    private ArrayList<SoftLanguageInfoEntity> readEntities(Cursor cursor) {
        ArrayList<SoftLanguageInfoEntity> infos = null;
        try {
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                if (infos == null) {
                    infos = new ArrayList<>();
                }
                SoftLanguageInfoEntity info = new SoftLanguageInfoEntity();
                info.setLanguage(cursor.getString(cursor.getColumnIndex("LANGUAGE")));
                info.setSoftCode(cursor.getString(cursor.getColumnIndex("SOFT_CODE")));
                info.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                info.setDesc(cursor.getString(cursor.getColumnIndex("DESC")));
                info.setLogoAddr(cursor.getString(cursor.getColumnIndex("LOGO_ADDR")));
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
     * @return softCode
     */
    public String insertOrUpdate(SoftLanguageInfoEntity softLgInfo) {
        // Returns the soft code, or null when the entity, its soft code or its language is empty.
        if (softLgInfo == null) {
            return null;
        }

        String softCode = softLgInfo.getSoftCode();
        String lg =  softLgInfo.getLanguage();
        if (TextUtils.isEmpty(softCode)) {
            Logger.e(TAG, "insertOrUpdateEntity msuCode is null");
            return null;
        }

        if (TextUtils.isEmpty(lg)) {
            Logger.e(TAG, "insertOrUpdateEntity lg is null");
            return null;
        }
        // The existence check uses the same pair that update uses as its key, so the update branch
        // rewrites the row just found, and the insert branch only runs when no row holds the pair.
        SoftLanguageInfoEntity storedInfo = SoftLanguageInfoDao.getInstance().queryByLanguageAndSoftCode(lg, softCode);
        if (storedInfo == null) {
            SoftLanguageInfoDao.getInstance().insert(softLgInfo);
        } else {
            SoftLanguageInfoDao.getInstance().update(softLgInfo);
        }
        return softCode;
    }


}
