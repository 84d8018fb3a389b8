/*
 * Lists the SQL operations that DatabaseManager forwards to, so any storage that implements them
 * can sit behind the shared manager.
 */
package com.zalrivo.mobvdt200.data;

import android.content.ContentValues;
import android.database.Cursor;

public interface SqlDatabase{
	public long insert(String table, ContentValues values);
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy,
			String having, String orderBy);
	public Cursor rawQuery(String sql, String[] selectionArgs);
	public int delete(String table, String whereClause, String[] whereArgs);
	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs);
	public void execSQL(String sql);
	public void close();
	/**
	 * Takes only a table name, so each implementation decides how that name is turned into SQL.
	 */
	public void dropTable(String tableName);
}
