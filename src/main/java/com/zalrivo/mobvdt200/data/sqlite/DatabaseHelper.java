/*
 * Opens the app's encrypted database under DB_NAME at schema version 1. The first time the file is
 * created, it makes the eleven tables, taking each CREATE statement from DatabaseManager. The
 * password is read once from the native helper when the class loads, and DataBaseManager passes it
 * on every open.
 */
package com.zalrivo.mobvdt200.data.sqlite;

import android.content.Context;

import com.zalrivo.mobvdt200.MobVdtApplication;
import com.zalrivo.mobvdt200.data.DatabaseManager;
import com.zalrivo.mobvdt200.jnilibs.utils.SecureForJni;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 创建应用数据库的各张表
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * 数据库密码由 so 提供
     */
    public static String password = SecureForJni.getPwd(0);

    public DatabaseHelper(Context context) {
        super(context, MobVdtApplication.DB_NAME, null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DatabaseManager.createVciSnTableSql());
        db.execSQL(DatabaseManager.createUnbindSnMinSaleUnitTableSql());
        db.execSQL(DatabaseManager.createMinSaleUnitTableSql());
        db.execSQL(DatabaseManager.createSoftInfoTableSql());
        db.execSQL(DatabaseManager.createSoftLanguageInfoTableSql());
        db.execSQL(DatabaseManager.createDiagSoftInfoTableSql());
        db.execSQL(DatabaseManager.createVehicleHistoryRecordTableSql());
        db.execSQL(DatabaseManager.createCartOrderTableSql());
        db.execSQL(DatabaseManager.createDataDataloggingTableSql());
        db.execSQL(DatabaseManager.createDataAttachmentTableSql());
        // All tables are created in this single callback, so a new table added here reaches only
        // freshly created database files.
        db.execSQL(DatabaseManager.createDataServerCustomerTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
