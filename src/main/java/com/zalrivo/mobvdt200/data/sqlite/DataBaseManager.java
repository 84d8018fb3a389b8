/*
 * Gives the process one shared way into the app's SQLCipher-encrypted database through the
 * SqlDatabase interface. getInstance builds the singleton with double-checked locking. The
 * constructor loads the SQLCipher native libraries, creates DatabaseHelper and opens the database
 * once with the helper's password. Every operation then takes the static lock, gets a writable or
 * readable handle with that same password, and turns exceptions into a log line plus a result of
 * -1 for insert, update and delete, or null for a cursor. execSQL and dropTable run their
 * statement inside a transaction and skip it when the handle is read-only.
 */
package com.zalrivo.mobvdt200.data.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.zalrivo.mobvdt200.data.SqlDatabase;
import com.zalrivo.mobvdt200.utils.AppUtils;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class DataBaseManager implements SqlDatabase {

    /**
     * This guards every database operation and is a separate monitor from the class lock used in
     * getInstance.
     */
    private static Object lock = new Object();
    /**
     * volatile is needed so that double-checked locking never hands another thread a partly built
     * instance.
     */
    private static volatile DataBaseManager instance = null;
    private DatabaseHelper dbHelper;

    private DataBaseManager() {
        // The native libraries must be loaded before any SQLCipher database call in the process.
        SQLiteDatabase.loadLibs(AppUtils.getAppContext());
        dbHelper = new DatabaseHelper(AppUtils.getAppContext());
        if (dbHelper != null) {
            // Opening here runs DatabaseHelper.onCreate when the file is new, so the tables exist
            // before the first operation.
            dbHelper.getWritableDatabase(DatabaseHelper.password);
        }
    }

    public static DataBaseManager getInstance() {
        if (instance == null) {
            synchronized (DataBaseManager.class) {
                if (instance == null) {
                    instance = new DataBaseManager();
                }
            }
        }
        return instance;
    }

    @Override
    public long insert(String tableName, ContentValues cv) {
        long id = -1;
        SQLiteDatabase db = null;
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase(DatabaseHelper.password);
                id = db.insert(tableName, null, cv);
            } catch (Exception e) {
                Log.i("DataBaseManager", "insert异常：", e);
            }
            return id;
        }
    }

    @Override
    public int update(String tableName, ContentValues cv, String selection, String[] selectionArgs) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            int count = -1;
            try {
                db = dbHelper.getWritableDatabase(DatabaseHelper.password);
                count = db.update(tableName, cv, selection, selectionArgs);
            } catch (Exception e) {
                Log.i("DataBaseManager", "update异常：", e);
            }
            return count;
        }
    }

    @Override
    public void execSQL(String sql) {
        synchronized (lock) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase(DatabaseHelper.password);

                // Statements run only on a writable handle; a read-only one is logged and the SQL
                // is skipped.
                if (!db.isReadOnly()) {
                    db.beginTransaction();
                    try {
                        db.execSQL(sql);
                        // Marking success before endTransaction commits the work. If execSQL
                        // throws, endTransaction rolls back and the SQLException is caught below.
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    Log.w("DataBaseManager", "  db.isReadOnly()= " + db.isReadOnly());
                }
            } catch (SQLException e) {
                Log.i("DataBaseManager", "updateBySQL异常：", e);
            }
        }
    }

    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        synchronized (lock) {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase(DatabaseHelper.password);
                cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            } catch (Exception e) {
                Log.i("DataBaseManager", "query异常：", e);
            }
            // The cursor is returned after the lock is released; the caller owns it and must close
            // it, and must handle null when the query failed.
            return cursor;
        }
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        synchronized (lock) {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase(DatabaseHelper.password);
                cursor = db.rawQuery(sql, selectionArgs);
            } catch (Exception e) {
                Log.i("DataBaseManager", "queryBySQL异常：", e);
            }
            return cursor;
        }
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            int count = -1;
            try {
                db = dbHelper.getWritableDatabase(DatabaseHelper.password);
                count = db.delete(table, whereClause, whereArgs);
            } catch (Exception e) {
                Log.i("DataBaseManager", "delete异常：", e);
            }
            return count;
        }
    }

    @Override
    public void dropTable(String sql) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase(DatabaseHelper.password);

                if (!db.isReadOnly()) {
                    db.beginTransaction();
                    try {
                        db.execSQL(sql);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    Log.w("DataBaseManager", "  db.isReadOnly()= " + db.isReadOnly());
                }
            } catch (SQLException e) {
                Log.i("DataBaseManager", "deleteBySQL异常：", e);
            }
        }
    }

    @Override
    public void close() {
        synchronized (lock) {
            // The singleton stays alive after this call, and a later operation reopens the
            // database through the helper.
            dbHelper.close();
        }
    }
}
