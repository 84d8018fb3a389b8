/*
 * Keeps a single shared gateway to the app's SQLite storage and exposes its schema as ready-made
 * SQL text. Each instance method passes its arguments unchanged to the SqlDatabase that the
 * constructor obtains once from the sqlite package's DataBaseManager, and returns that object's
 * result. The static create...Sql methods only build CREATE TABLE IF NOT EXISTS strings, which a
 * caller runs through execSQL. Three of these tables declare SOFT_CODE as a foreign key on
 * SOFT_INFO_TABLE.CODE.
 */
package com.zalrivo.mobvdt200.data;

import android.content.ContentValues;
import android.database.Cursor;
import com.zalrivo.mobvdt200.data.sqlite.DataBaseManager;

public class DatabaseManager {
	public static final String TAG=DatabaseManager.class.getSimpleName();
	/**
	 * Volatile makes a thread that reads a non-null instance also see the fully built object,
	 * which the lock-free first check in getInstance depends on.
	 */
	private static volatile DatabaseManager instance=null;  
	/**
	 * Assigned once in the constructor; every query and write method forwards to it, so the
	 * storage in use is decided entirely by DataBaseManager.getInstance().
	 */
	private SqlDatabase database;
	/**
	 * Private so that getInstance is the only way to create the object.
	 */
	private DatabaseManager(){
		database=DataBaseManager.getInstance();
	} 
	
	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner check stops two threads that both saw null from each building their own copy.
	 */
	public static DatabaseManager getInstance(){
		if(instance==null){
			synchronized (DatabaseManager.class) {
				if(instance==null){
					instance=new DatabaseManager();
				}
			}
		} 
    	return instance;  
	}
	
	/**
	 * Thin pass-through: no validation or error handling happens here, so the returned row id,
	 * count or Cursor is whatever the delegate produces.
	 */
	public long insert(String table, ContentValues values){
		return database.insert(table, values);
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs){
		return database.update(table, values, whereClause, whereArgs);
	}

	/**
	 * Accepts a complete statement such as any string returned by the create...Sql methods below.
	 */
	public void execSQL(String sql){
		database.execSQL(sql);
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy){
		return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	public Cursor rawQuery(String sql, String[] selectionArgs){
		return database.rawQuery(sql, selectionArgs); 
	}
    
    public int delete(String table, String whereClause, String[] whereArgs){
    	return database.delete(table, whereClause, whereArgs); 
    }
    
    public void dropTable(String tableName){
    	database.dropTable(tableName); 
    }

    /**
     * Closes the shared delegate; the singleton keeps the same reference afterwards, so later
     * calls still go to that closed object.
     */
    public void close(){
    	database.close(); 
    }
    
	/**
	 * vci的sn表
	 */
	public static String createVciSnTableSql(){
		// VCI_SN is the primary key, so each serial can have only one row here.
		return "CREATE TABLE IF NOT EXISTS VCI_SN_TABLE(VCI_SN TEXT PRIMARY KEY,VCI_REG_PWD TEXT,USER_ID TEXT)";
	}

	/**
	 * CODE alone is the key here, so each code appears once, unlike MIN_SALE_UNIT_TABLE, where the
	 * same code can repeat for different SN values.
	 */
	public static String createUnbindSnMinSaleUnitTableSql(){
		return "CREATE TABLE IF NOT EXISTS UNBIND_SN_MIN_SALE_UNIT_TABLE"
				+ "(CODE TEXT PRIMARY KEY NOT NULL,"
				+ "SOFT_CODE TEXT,"
				+ "NAME TEXT,"
				+ "CURRENCY TEXT,"
				+ "PRICE TEXT,"
				+ "KEY_DATE TEXT,"
				+ "LIFE_TIME TEXT,"
				+ "PAY_DATE TEXT,"
				+ "LOGO_URL TEXT,"
				+ "MEMO TEXT,"
				+ "INSTALL_STATE INTEGER,"
				+ "INT0 INTEGER,"
				+ "INT1 INTEGER,"
				+ "INT2 INTEGER,"
				+ "STRING0 TEXT,"
				+ "STRING1 TEXT,"
				+ "STRING2 TEXT,"
				+ "STRING3 TEXT,"
				+ "STRING4 TEXT,"
				+ "BOOL0 INTEGER,"
				+ "BOOL1 INTEGER,"
				+ "BOOL2 INTEGER,"
				+ " FOREIGN KEY (SOFT_CODE)"
				+ " REFERENCES SOFT_INFO_TABLE (CODE)"
				+ ")";
	}
	/**
	 * 最小销售单元的表
	 */
	public static String createMinSaleUnitTableSql(){
		// The key pair (CODE,SN) lets one code be stored once per SN; for example, codes A and B
		// under two SNs give four rows.
		return "CREATE TABLE IF NOT EXISTS MIN_SALE_UNIT_TABLE"
				+ "(CODE TEXT NOT NULL,"
				+ "SN TEXT NOT NULL,"
				+ "SOFT_CODE TEXT,"
				+ "NAME TEXT,"
				+ "CURRENCY TEXT,"
				+ "PRICE TEXT,"
				+ "KEY_DATE TEXT,"
				+ "LIFE_TIME TEXT,"
				+ "PAY_DATE TEXT,"
				+ "LOGO_URL TEXT,"
				+ "MEMO TEXT,"
				+ "INSTALL_STATE INTEGER,"
				+ "INT0 INTEGER,"
				+ "INT1 INTEGER,"
				+ "INT2 INTEGER,"
				+ "STRING0 TEXT,"
				+ "STRING1 TEXT,"
				+ "STRING2 TEXT,"
				+ "STRING3 TEXT,"
				+ "STRING4 TEXT,"
				+ "BOOL0 INTEGER,"
				+ "BOOL1 INTEGER,"
				+ "BOOL2 INTEGER,"
				+ " PRIMARY KEY(CODE,SN)"
				+ " FOREIGN KEY (SOFT_CODE) "
				+ " REFERENCES SOFT_INFO_TABLE (CODE)"
				+ ")";
	}
	
	
	
	
	/**
	 * 诊断软件的表
	 */
	public static String createSoftInfoTableSql(){
		// Parent table whose CODE is referenced by the SOFT_CODE column of three other tables
		// built here.
		return "CREATE TABLE IF NOT EXISTS SOFT_INFO_TABLE"
				+ "(CODE TEXT PRIMARY KEY NOT NULL,"
				+ "LANGAGE_ADDR TEXT,"
				+ "SOFT_ADDR TEXT,"
				+ "VERSION TEXT,"
				+ "SUPPORT_LANGUAGE TEXT"
				+ ")";
	}
	
	/**
	 *  诊断软件多语言的表
	 */
	public static String createSoftLanguageInfoTableSql(){
		// The (LANGUAGE,SOFT_CODE) key allows one row per language for each software code.
		return "CREATE TABLE IF NOT EXISTS SOFT_LANGUAGE_INFO_TABLE"
				+ "(LANGUAGE TEXT NOT NULL,"
				+ "SOFT_CODE TEXT NOT NULL,"
				+ "NAME TEXT,"
				+ "DESC TEXT,"
				+ "LOGO_ADDR TEXT,"
				+ "PRIMARY KEY(LANGUAGE,SOFT_CODE)"
				+ " FOREIGN KEY (SOFT_CODE) "
				+ " REFERENCES SOFT_INFO_TABLE (CODE)"
				+ ")";
	}
	
	/**
	 * 诊断软件表
	 */
	public static String createDiagSoftInfoTableSql(){
        // CARID is the only key, so a second row with the same CARID conflicts with the first.
        return "CREATE TABLE IF NOT EXISTS DIAG_SOFT_INFO_TABLE"
        		+ "(CARID TEXT PRIMARY KEY NOT NULL,"
        		+ "CARNAMES TEXT,"
        		+ "VERSION TEXT,"
        		+ "DATE TEXT,"
        		+ "SELFPATH TEXT,"
        		+ "LINKPATH TEXT,"
        		+ "AREA TEXT,"
        		+ "ZHPINYIN TEXT,"
        		+ "ZHPINYINSHORT TEXT,"
        		+ "FUNCTIONS TEXT,"
        		+ "USERID TEXT,"
        		+ "TYPE INTEGER,"
        		+ "MYORDER INTEGER,"
        		+ "DELETE_STATE INTEGER,"
        		+ "INT0 INTEGER,"
        		+ "INT1 INTEGER,"
        		+ "INT2 INTEGER,"
        		+ "STRING0 TEXT,"
        		+ "STRING1 TEXT,"
        		+ "STRING2 TEXT,"
        		+ "STRING3 TEXT,"
        		+ "STRING4 TEXT,"
        		+ "BOOL0 INTEGER,"
        		+ "BOOL1 INTEGER,"
        		+ "BOOL2 INTEGER"
        		+ ")";
	}

	/**
	 * 车型浏览表
	 */
	public static String createVehicleHistoryRecordTableSql(){
		// AUTOINCREMENT makes SQLite assign increasing IDs that are not reused after rows are
		// deleted.
		return "CREATE TABLE IF NOT EXISTS VEHICLE_HISTORY_RECORD_TABLE"
				+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "TITLE TEXT,"
				+ "VIN TEXT,"
				+ "YEAR TEXT,"
				+ "DTC_CODES TEXT,"
				+ "DTC_STATUS TEXT,"
				+ "DTCDESCRIPTION TEXT,"
				+ "DTCSYS TEXT,"
				+ "SEP TEXT,"
				+ "MAKE TEXT,"
				+ "MODEL TEXT,"
				+ "SUBMOD TEXT,"
				+ "ENGINE TEXT,"
				+ "REUSE_VALUES TEXT,"
				+ "DTC_COUNT INTEGER,"
				+ "DATE_TIME INTEGER,"
				+ "VEHICLE_PATH TEXT,"
				+ "YEAR_DATE INTEGER,"
				+ "MONTH INTEGER,"
				+ "NOTES TEXT,"
				+ "ACTIVE TEXT,"
				+ "DTC_VISABLE INTEGER,"
				+ "LANGUAGE TEXT,"
				+ "SEND_STATUS INTEGER,"
				+ "USER_ID TEXT,"
				+ "VCI_BOX_SN TEXT,"
				+ "STD_VERSION TEXT,"
				+ "DIAG_CAR_VERSION TEXT,"
				+ "COMM_VERSION TEXT,"
				+ "PASSTHRU_VERSION TEXT,"
				+ "FIRMWARE_VERSION TEXT,"
				+ "VCI_NAME TEXT,"
				+ "VCI_COMM_TYPE TEXT,"
				+ "DTC_FUNCTION_NAME TEXT,"
				+ "DTC_FUNCTION_STATUS TEXT,"
				+ "DIAG_TYPE INTEGER,"
				+ "SERVICE_FUNCTION_ID TEXT,"
				+ "TPMS_DATA TEXT,"
				+ "MINSALEUNIT_CODE TEXT,"
				+ "INT0 INTEGER,"
				+ "INT1 INTEGER,"
				+ "INT2 INTEGER,"
				+ "STRING0 TEXT,"
				+ "STRING1 TEXT,"
				+ "STRING2 TEXT,"
				+ "STRING3 TEXT,"
				+ "STRING4 TEXT,"
				+ "BOOL0 INTEGER,"
				+ "BOOL1 INTEGER,"
				+ "BOOL2 INTEGER"
				+ ")";
	}
	
	/**
	 * 购物车表
	 */
	public static String createCartOrderTableSql(){
		// The (USER_ID,MSU_CODE) key holds at most one row for each user and code pair.
		return "CREATE TABLE IF NOT EXISTS CART_ORDER_TABLE"
				+ "(USER_ID TEXT,"
				+ "MSU_CODE TEXT,"
				+ "NUM INTEGER,"
				+ "IS_CHECKED INTEGER,"
				+ "PRIMARY KEY(USER_ID,MSU_CODE)"
				+ ")";
	}

	/**
     * 建立Datalogging表
     */
	public static String createDataDataloggingTableSql() {

		// Each column name is followed by its type text, and every type except the last ends with
		// a comma; a new column after BLANK9 also needs a comma added to the line before it.
		StringBuilder sb = new StringBuilder();
		sb.append(" CREATE TABLE IF NOT EXISTS ");
		sb.append("DATA_DATALOGGING_TABLE_VERSION_8");
		sb.append("(");
		sb.append("_ID");
		sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("CAR");
		sb.append(" VARCHAR(100),");
		sb.append("VIN");
		sb.append(" VARCHAR(20),");
		sb.append("TITLE");
		sb.append(" VARCHAR,");
		sb.append("CONTENT");
		sb.append(" TEXT,");
		sb.append("STATUS");
		sb.append(" INTEGER,");
		sb.append("CREATE_TIME");
		sb.append(" INTEGER,");
		sb.append("SHOPNAME");
		sb.append(" VARCHAR,");
		sb.append("TEL");
		sb.append(" VARCHAR(20),");
		sb.append("EMAIL");
		sb.append(" VARCHAR,");
		sb.append("LAST_REPLY_TIME");
		sb.append(" INTEGER,");
		sb.append("SERVER_ID");
		sb.append(" INTEGER,");
		sb.append("STD_VERSION");
		sb.append(" VARCHAR,");
		sb.append("DIAG_VERSION");
		sb.append(" VARCHAR,");
		sb.append("UUID");
		sb.append(" VARCHAR(128),");
		sb.append("YEAR");
		sb.append(" VARCHAR,");
		sb.append("MAKE");
		sb.append(" VARCHAR,");
		sb.append("MODEL");
		sb.append(" VARCHAR,");
		sb.append("ENGINE");
		sb.append(" VARCHAR,");
		sb.append("BLANK0");
		sb.append(" VARCHAR,");
		sb.append("BLANK1");
		sb.append(" VARCHAR,");
		sb.append("BLANK2");
		sb.append(" VARCHAR,");
		sb.append("BLANK3");
		sb.append(" VARCHAR,");
		sb.append("BLANK4");
		sb.append(" VARCHAR,");
		sb.append("BLANK5");
		sb.append(" VARCHAR,");
		sb.append("BLANK6");
		sb.append(" VARCHAR,");
		sb.append("BLANK7");
		sb.append(" VARCHAR,");
		sb.append("BLANK8");
		sb.append(" VARCHAR,");
		sb.append("BLANK9");
		sb.append(" VARCHAR");
		sb.append(");");
		return sb.toString();
	}

	/**
	 * 建立Attachment表
	 */

	public static String createDataAttachmentTableSql() {
		// DATALOGGING_ID is a plain INTEGER with no FOREIGN KEY clause, so the database does not
		// check that the referenced datalogging row exists.
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sb.append("DATA_ATTACHMENT_TABLE");
		sb.append("(");
		sb.append("_ID");
		sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("DATALOGGING_ID");
		sb.append(" INTEGER,");
		sb.append("LOCAL_PATH");
		sb.append(" VARCHAR,");
		sb.append("SERVER_PATH");
		sb.append(" VARCHAR,");
		sb.append("ATTACH_TYPE");
		sb.append(" INTEGER,");
		sb.append("SEND_STATUS");
		sb.append(" INTEGER,");
		sb.append("RECEIVE_STATUS");
		sb.append(" INTEGER,");
		sb.append("FROM_TYPE");
		sb.append(" INTEGER");
		sb.append(");");
		return sb.toString();
	}

	/**
	 * 建立Customer表
	 */
	public static String createDataServerCustomerTableSql() {
		// Built the same way as the datalogging statement; DATALOGGING_ID and ATTACH_ID are plain
		// integers that the database does not check against other tables.
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append("DATA_SERVER_CUSTOMER_TABLE_11");
		sb.append("(");
		sb.append("_ID");
		sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("DATALOGGING_ID");
		sb.append(" INTEGER,");
		sb.append("MSG_TYPE");
		sb.append(" INTEGER,");
		sb.append("ATTACH_ID");
		sb.append(" INTEGER,");
		sb.append("CONTENT");
		sb.append(" TEXT,");
		sb.append("FROM_TYPE");
		sb.append(" INTEGER,");
		sb.append("CREATE_TIME");
		sb.append(" INTEGER,");
		sb.append("READ_STATUS");
		sb.append(" INTEGER,");
		sb.append("SEND_STATUS");
		sb.append(" INTEGER,");
		sb.append("SERVER_CHATID");
		sb.append(" INTEGER,");
		sb.append("p1");
		sb.append(" VARCAHR,");
		sb.append("p2");
		sb.append(" VARCAHR,");
		sb.append("p3");
		sb.append(" VARCAHR,");
		sb.append("p4");
		sb.append(" VARCAHR,");
		sb.append("p5");
		sb.append(" VARCAHR");
		sb.append(");");
		return sb.toString();
	}
}
