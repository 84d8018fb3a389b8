/*
 * Stores datalogs, their chat messages and their attachments in three tables reached through the
 * shared DatabaseManager, turning beans into ContentValues on insert and cursor rows back into
 * beans on read. Chat and attachment rows point at a datalog through DATALOGGING_ID, which holds
 * that datalog's _ID, so a full delete runs children first: chats, then the attachment files found
 * through the attachment rows, then the attachment rows, then the datalog itself. updateSent and
 * updateUnsent bring a datalog's STATUS in line with its SERVER_ID, while listSent, listUnsent and
 * the count methods read STATUS as it is stored. Every public instance method is synchronized on
 * the one instance from getInstance, and the readers other than getIdByServerId close their cursor
 * and then call close on the manager.
 */
package com.zalrivo.mobvdt200.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.zalrivo.common.util.log.Logger;
import com.zalrivo.mobvdt200.bean.DataloggingAttachmentBean;
import com.zalrivo.mobvdt200.bean.DataloggingBean;
import com.zalrivo.mobvdt200.bean.DataloggingChatBean;
import com.zalrivo.mobvdt200.data.DatabaseManager;
import com.zalrivo.mobvdt200.datalogging.media.DataloggingTimeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 会诊单、聊天记录及附件表的数据库访问
 */
public class DataloggingDao {
    /**
     * Tag passed to every Logger.e call in this class, so all insert and delete logs from here
     * carry the class's simple name.
     */
    public static final String TAG = DataloggingDao.class.getSimpleName();

    /**
     * volatile is what makes the double-checked locking in getInstance hand other threads a fully
     * constructed object rather than one whose dbHelper field may not be visible yet.
     */
    private static volatile DataloggingDao instance = null;
    /**
     * Fetched once in the constructor; every insert, query, update, delete and execSQL in this
     * class goes through this one manager.
     */
    private DatabaseManager dbHelper;

    private DataloggingDao() {
        dbHelper = DatabaseManager.getInstance();
    }

    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each building an instance.
     */
    public static DataloggingDao getInstance() {
        if (null == instance) {
            synchronized (DataloggingDao.class) {
                if (null == instance) {
                    instance = new DataloggingDao();
                }
            }
        }
        return instance;
    }

    /**
     * insert
     */
    public synchronized long insertDatalogging(DataloggingBean item) {
        // Returns -1 without touching the database when item is null; otherwise returns whatever
        // dbHelper.insert gives back, logging the whole bean when that value is negative.
        long newRowId = -1;
        if (item == null) {
            return newRowId;
        }
        ContentValues values = buildDataloggingValues(item);
        newRowId = dbHelper.insert("DATA_DATALOGGING_TABLE_VERSION_8", values);
        if (newRowId < 0) {
            Logger.e(TAG, "insertDatalogging error:" + item);
        }
        return newRowId;
    }

    /**
     * Maps each bean getter to its column, with several fields stored in generic BLANKn columns;
     * BLANK3 is neither written here nor read in cursorToDatalogging. A column added here must
     * also be read in cursorToDatalogging, or it will never come back into the bean.
     */
    @NonNull
    private ContentValues buildDataloggingValues(DataloggingBean item) {
        ContentValues values = new ContentValues();
        values.put("CAR", item.getCarFolderName());
        values.put("VIN", item.getVin());
        values.put("TITLE", item.getTitle());
        values.put("CONTENT", item.getContent());
        values.put("STATUS", item.getStatus());
        values.put("CREATE_TIME", item.getCreateTime());
        values.put("SHOPNAME", item.getShopName());
        values.put("TEL", item.getTel());
        values.put("EMAIL", item.getEmail());
        values.put("LAST_REPLY_TIME", item.getLastReplyTime());
        values.put("SERVER_ID", item.getServerId());
        values.put("DIAG_VERSION", item.getDiagVersion());
        values.put("STD_VERSION", item.getStdVersion());
        values.put("UUID", item.getUuid());
        values.put("YEAR", item.getYear());
        values.put("MAKE", item.getMake());
        values.put("MODEL", item.getModel());
        values.put("ENGINE", item.getEngine());
        // BLANK1 holds the send type; listUnsent and countUnsent only take rows whose BLANK1 is 0.
        values.put("BLANK0", item.getOpenCloseSataus());
        values.put("BLANK1", item.getSendType());
        values.put("BLANK2", item.getLanguage());
        values.put("BLANK4", item.getDataloggingType());
        values.put("BLANK5", item.getVciVersion());
        values.put("BLANK6", item.getVciType());
        values.put("BLANK7", item.getVciConnectType());
        values.put("BLANK8", item.getDiagDataType());
        return values;
    }

    /**
     * insert chat
     */
    public synchronized long insertChat(DataloggingChatBean item, boolean serverTime) {
        // Same null and error rule as insertDatalogging; serverTime only decides how CREATE_TIME
        // is stored, see buildChatValues.
        long newRowId = -1;
        if (item == null) {
            return newRowId;
        }
        ContentValues values = buildChatValues(item, serverTime);
        newRowId = dbHelper.insert("DATA_SERVER_CUSTOMER_TABLE_11", values);
        if (newRowId < 0) {
            Logger.e(TAG, "insertChat error:" + item);
        }
        return newRowId;
    }

    @NonNull
    private ContentValues buildChatValues(DataloggingChatBean item, boolean serverTime) {
        ContentValues values = new ContentValues();
        values.put("DATALOGGING_ID", item.getDataloggingId());
        values.put("MSG_TYPE", item.getMsgType());
        values.put("ATTACH_ID", item.getAttachId());
        values.put("CONTENT", item.getContent());
        values.put("FROM_TYPE", item.getFromType());
        // With serverTime true the bean's time is stored unchanged; with false it first passes
        // through DataloggingTimeHelper.toServerTime. listChats and getLatestChat sort on this
        // stored value, and cursorToChat reads it back without converting it again.
        values.put("CREATE_TIME", serverTime ? item.getCreateTime() : DataloggingTimeHelper.getInstance().toServerTime(item.getCreateTime()));
        values.put("READ_STATUS", item.getReadStatus());
        values.put("SEND_STATUS", item.getSendStatus());
        // getChatByServerChatId looks rows up by this column.
        values.put("SERVER_CHATID", item.getMserverChatId());
        return values;
    }

    /**
     * insert media
     */
    public synchronized long insertAttachment(DataloggingAttachmentBean item) {
        // Same null and error rule as insertDatalogging, writing into the attachment table.
        long newRowId = -1;
        if (item == null) {
            return newRowId;
        }
        ContentValues values = buildAttachmentValues(item);
        newRowId = dbHelper.insert("DATA_ATTACHMENT_TABLE", values);
        if (newRowId < 0) {
            Logger.e(TAG, "insertAttachment error:" + item);
        }
        return newRowId;
    }

    /**
     * DATALOGGING_ID ties the attachment to its datalog's _ID; LOCAL_PATH is what
     * deleteAttachmentFiles later reads to decide which files to remove from disk.
     */
    @NonNull
    private ContentValues buildAttachmentValues(DataloggingAttachmentBean item) {
        ContentValues values = new ContentValues();
        values.put("DATALOGGING_ID", item.getDataloggingId());
        values.put("LOCAL_PATH", item.getLocalPath());
        values.put("SERVER_PATH", item.getServerPath());
        values.put("ATTACH_TYPE", item.getAttachType());
        values.put("SEND_STATUS", item.getSendSatus());
        values.put("RECEIVE_STATUS", item.getReceiveSatus());
        values.put("FROM_TYPE", item.getFromType());
        return values;
    }

    /**
     * delete
     */
    public synchronized boolean deleteDatalogging(int dataloggingId) {
        // delete chatinfo
        String where = "DATALOGGING_ID=?";
        // One argument array serves all three deletes: the chat and attachment tables match it
        // against DATALOGGING_ID, the datalog table against its own _ID.
        String[] whereValues = {String.valueOf(dataloggingId)};
        int chatRowCount = 0;
        try {
            chatRowCount = dbHelper.delete("DATA_SERVER_CUSTOMER_TABLE_11", where, whereValues);
            Logger.e(TAG, "deleteDatalgging(chat) :" + " affected rows=" + chatRowCount + "  dataloggingId=" + dataloggingId);
        } catch (Exception e) {
            // A failure here returns before any file, attachment row or datalog row has been
            // touched.
            return false;
        }

        // delete attachment files
        deleteAttachmentFiles(dataloggingId);
        // delete attachmentinfo
        int attachmentRowCount = 0;
        // The files must go first, because deleteAttachmentFiles finds their paths through
        // listAttachments, which returns nothing once these rows are deleted.
        try {
            attachmentRowCount = dbHelper.delete("DATA_ATTACHMENT_TABLE", where, whereValues);
            Logger.e(TAG, "deleteDatalgging(attachemant) :" + " affected rows=" + attachmentRowCount + "  dataloggingId=" + dataloggingId);
            // delete datalogging
            int dataloggingRowCount = dbHelper.delete("DATA_DATALOGGING_TABLE_VERSION_8", "_ID=?", whereValues);
            Logger.e(TAG, "deleteDatalgging(datalogging) :" + " affected rows=" + dataloggingRowCount + "  dataloggingId=" + dataloggingId);
            // Row counts are only logged: an id with no rows in any table still returns true.
            return true;
        } catch (Exception e) {
            // Returning false here does not restore anything; the chat rows and attachment files
            // are already gone.
            return false;
        }

    }

    /**
     * For each attachment row of the datalog, deletes the local file when its path ends in .zip,
     * .amr or .txt and leaves files with other endings; for a .zip it also empties and removes the
     * folder of the same name without the extension. The results of File.delete are ignored, so a
     * file that cannot be deleted stays without any sign to the caller.
     */
    private void deleteAttachmentFiles(int dataloggingId) {
        List<DataloggingAttachmentBean> attachmentBeans = listAttachments(dataloggingId);
        for (int j = 0; j < attachmentBeans.size(); j++) {
            DataloggingAttachmentBean attachmentBean = attachmentBeans.get(j);
            String localPath = attachmentBean.getLocalPath();
            if (localPath == null) {
                continue;
            }
            if (localPath.endsWith(".zip") || localPath.endsWith(".amr") || localPath.endsWith(".txt")) {
                File media = new File(localPath);
                if (media.exists()) {
                    media.delete();
                }
            }
            // 解压缩的文件夹
            if (localPath.endsWith(".zip")) {
                // Because endsWith(".zip") was checked, lastIndexOf finds that final suffix:
                // "/sd/log.zip" gives "/sd/log", and "/sd/a.zip.zip" gives "/sd/a.zip".
                String extractDirPath = localPath.substring(0, localPath.lastIndexOf(".zip"));
                File extractDir = new File(extractDirPath);
                if (extractDir.exists()) {
                    File[] extractedFiles = extractDir.listFiles();
                    if (extractedFiles != null) {
                        // Only the folder's direct entries are deleted. File.delete() does not
                        // recurse, so a nested non-empty folder stays, and then so does extractDir.
                        for (int k = 0; k < extractedFiles.length; k++) {
                            if (extractedFiles[k].exists()) {
                                extractedFiles[k].delete();
                            }
                        }
                    }
                    extractDir.delete();
                }
            }
        }
    }

    /**
     * Removes every chat and attachment row of the datalog but keeps the datalog row itself; of
     * the files it deletes only .zip ones, not .amr or .txt files or extracted folders.
     */
    public synchronized boolean deleteChatsAndAttachments(int dataloggingId) {
        // 先读取附件列表，删除附件记录后将查不到
        List<DataloggingAttachmentBean> attachmentBeans = listAttachments(dataloggingId);
        try {
            // Both where clauses concatenate the int id, so no argument array is passed.
            dbHelper.delete("DATA_SERVER_CUSTOMER_TABLE_11", "DATALOGGING_ID=" + dataloggingId, null);
            dbHelper.delete("DATA_ATTACHMENT_TABLE", "DATALOGGING_ID=" + dataloggingId, null);
        } catch (Exception e) {
            // Returns false before any file is deleted; if the attachment delete is the one that
            // throws, the chat rows are already gone.
            return false;
        }
        // Runs over the list read before the row deletes, so the paths are still known after their
        // rows are gone.
        for (int j = 0; j < attachmentBeans.size(); j++) {
            DataloggingAttachmentBean attachmentBean = attachmentBeans.get(j);
            String localPath = attachmentBean.getLocalPath();
            if (localPath != null && localPath.endsWith(".zip")) {
                File media = new File(localPath);
                if (media.exists()) {
                    media.delete();
                }
            }
        }
        return true;
    }

    /**
     * Returns true unless dbHelper.delete throws, whether or not a row with that _ID existed.
     */
    public synchronized boolean deleteChatRow(int id) {
        try {
            dbHelper.delete("DATA_SERVER_CUSTOMER_TABLE_11", "_ID=" + id, null);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Deletes one attachment row by its _ID (the file on disk stays). Same return rule as
     * deleteChatRow.
     */
    public synchronized boolean deleteAttachment(int attachmentId) {
        try {
            // The id is bound as a string argument here, while deleteChatRow builds its where
            // clause by concatenation.
            dbHelper.delete("DATA_ATTACHMENT_TABLE", "_ID=?", new String[]{String.valueOf(attachmentId)});
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Runs the same delete with the same return rule as deleteChatRow.
     */
    public synchronized boolean deleteChatRecord(int id) {
        try {
            dbHelper.delete("DATA_SERVER_CUSTOMER_TABLE_11", "_ID=" + id, null);
            return true;
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * 查询 STATUS 为 1 的会诊单条数
     *
     * @return
     */
    public synchronized int countSent() {
        // COUNT(*) always returns one row, so queryInt yields the count itself, which is 0 when no
        // row has STATUS 1.
        return queryInt("SELECT COUNT(*) FROM " + "DATA_DATALOGGING_TABLE_VERSION_8" + " WHERE " + "STATUS" + " = 1");
    }

    /**
     * 返回 STATUS 为 1 的所有会诊单（按创建时间降序）
     *
     * @return
     */
    public synchronized List<DataloggingBean> listSent() {
        // Reads STATUS as stored; updateSent and updateUnsent are what bring STATUS in line with
        // SERVER_ID.
        String sql = "SELECT * FROM " + "DATA_DATALOGGING_TABLE_VERSION_8" + " WHERE " + "STATUS" + " = 1"
                + " ORDER BY  " + "CREATE_TIME" + " DESC ";
        return queryDataloggingList(sql);
    }

    /**
     * 返回 STATUS 为 0 且 BLANK1 为 0 的所有会诊单（按创建时间降序）
     *
     * @return
     */
    public synchronized List<DataloggingBean> listUnsent() {
        // Rows whose STATUS or BLANK1 is NULL match neither "= 0" test, so they appear in neither
        // this list nor listSent.
        String sql = "SELECT * FROM " + "DATA_DATALOGGING_TABLE_VERSION_8" + " WHERE " + "STATUS" + " = 0 AND "
                + "BLANK1" + " = 0" + " ORDER BY  " + "CREATE_TIME" + " DESC ";
        return queryDataloggingList(sql);
    }
    /**
     * Prepares the unsent list: a datalog counts as sent only once the server created its record
     * (SERVER_ID above 0). One stored as sent before that (the record request that follows the
     * upload failed or timed out) goes back to STATUS 0, where it can be sent again.
     *
     * @return the number of rows changed, -1 on failure
     */
    public synchronized int updateUnsent() {
        // Example: a row with STATUS 1 and SERVER_ID NULL, or STATUS 1 and SERVER_ID 0, drops to
        // STATUS 0; STATUS 1 with SERVER_ID 57 is left alone.
        ContentValues values = new ContentValues();
        values.put("STATUS", 0);
        return dbHelper.update("DATA_DATALOGGING_TABLE_VERSION_8", values,
                "STATUS = ? AND (SERVER_ID IS NULL OR SERVER_ID <= ?)", new String[]{"1", "0"});
    }

    /**
     * Prepares the sent list: a datalog whose record the server created (SERVER_ID above 0) is
     * sent (STATUS 1), whatever a later local save stored.
     *
     * @return the number of rows changed, -1 on failure
     */
    public synchronized int updateSent() {
        // Example: STATUS 0, 2 or NULL with SERVER_ID 57 becomes 1, while SERVER_ID NULL fails ">
        // ?" and the row keeps its STATUS. Run together with updateUnsent, a row with SERVER_ID
        // above 0 ends at STATUS 1 and a STATUS 1 row without one ends at 0.
        ContentValues values = new ContentValues();
        values.put("STATUS", 1);
        return dbHelper.update("DATA_DATALOGGING_TABLE_VERSION_8", values,
                "(STATUS IS NULL OR STATUS <> ?) AND SERVER_ID > ?", new String[]{"1", "0"});
    }

    /**
     * 查询 STATUS 为 0 且 BLANK1 为 0 的条数
     *
     * @return
     */
    public synchronized int countUnsent() {
        // Uses the same filter as listUnsent, so at the same moment this count equals that list's
        // size.
        return queryInt("SELECT COUNT(*) FROM " + "DATA_DATALOGGING_TABLE_VERSION_8" + " WHERE " + "STATUS" + " = 0 AND "
                + "BLANK1" + " = 0");
    }

    /**
     * 返回指定serverId的会诊单列表
     *
     * @return
     */
    public synchronized List<DataloggingBean> listByServerId(int serverId) {
        String sql = "SELECT * FROM " + "DATA_DATALOGGING_TABLE_VERSION_8" + " WHERE " + "SERVER_ID" + " = '%s'";
        // The int goes into a quoted literal, e.g. 42 gives SERVER_ID = '42'; every matching row
        // is returned, with no ORDER BY.
        return queryDataloggingList(String.format(sql, serverId));
    }

    /**
     * Returns the _ID of the first row the cursor yields for that SERVER_ID, and 0 when there is
     * none or the cursor is null; with several matches there is no ORDER BY to decide which one
     * comes first.
     */
    public synchronized int getIdByServerId(int serverId) {
        int clientId = 0;
        String sql = "SELECT " + "_ID" + " FROM " + "DATA_DATALOGGING_TABLE_VERSION_8" + " WHERE " + "SERVER_ID" + " = '%s'";
        Cursor cursor = dbHelper.rawQuery(String.format(sql, serverId), null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                clientId = cursor.getInt(cursor.getColumnIndex("_ID"));
            }
            cursor.close();
        }
        return clientId;
    }

    /**
     * 执行查询，返回会诊单列表
     *
     * @param sql
     * @return
     */
    public synchronized List<DataloggingBean> queryDataloggingList(String sql) {
        // Runs the caller's SQL as given; it must select every column cursorToDatalogging reads,
        // as SELECT * does. The cursor is closed before dbHelper.close(), and an empty result or a
        // null cursor gives an empty list, never null.
        List<DataloggingBean> list = new ArrayList<DataloggingBean>();
        Cursor cursor = dbHelper.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DataloggingBean datalogging = cursorToDatalogging(cursor);
                list.add(datalogging);
            }
            cursor.close();
        }
        dbHelper.close();
        return list;
    }

    /**
     * 返回integer类型数据
     *
     * @param sql
     * @return
     */
    public synchronized int queryInt(String sql) {
        // Reads column 0 of the first row; 0 comes back both for an empty result or null cursor
        // and for a real value of 0.
        int value = 0;
        Cursor cursor = dbHelper.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                value = cursor.getInt(0);
            }
            cursor.close();
        }
        dbHelper.close();
        return value;
    }

    /**
     * query single item
     *
     * @return DataLoggingBean
     */
    public synchronized DataloggingBean queryDatalogging(String sql) {
        // Walks every row and keeps the last one it maps, so with several matches the last row the
        // cursor yields wins; null when nothing matches.
        DataloggingBean item = null;
        Cursor cursor = dbHelper.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                item = cursorToDatalogging(cursor);
            }
            cursor.close();
        }
        dbHelper.close();
        return item;
    }

    /**
     * query media
     */
    public synchronized List<DataloggingAttachmentBean> listAttachments(int dataloggingId) {
        List<DataloggingAttachmentBean> list = new ArrayList<DataloggingAttachmentBean>();
        String sql = "SELECT * FROM " + "DATA_ATTACHMENT_TABLE" + " WHERE "
                + "DATALOGGING_ID" + " = '%s'";
        // No ORDER BY, so attachments come back in whatever order the query returns them.
        sql = String.format(sql, dataloggingId);
        Cursor cursor = dbHelper.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DataloggingAttachmentBean attachment = cursorToAttachment(cursor);
                list.add(attachment);
            }
            cursor.close();
        }
        dbHelper.close();
        return list;
    }

    /**
     * query chat
     */
    public synchronized List<DataloggingChatBean> listChats(int dataloggingId) {
        List<DataloggingChatBean> list = new ArrayList<DataloggingChatBean>();
        String sql = "SELECT * FROM " + "DATA_SERVER_CUSTOMER_TABLE_11" + " WHERE "
                + "DATALOGGING_ID" + " = '%s'" + " ORDER BY " + "CREATE_TIME";
        // Ascending CREATE_TIME, so the oldest message comes first in the list.
        sql = String.format(sql, dataloggingId);
        Cursor cursor = dbHelper.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DataloggingChatBean chat = cursorToChat(cursor);
                list.add(chat);
            }
            cursor.close();
        }
        dbHelper.close();
        return list;
    }

    /**
     * 返回dataloggingId中 FROM_TYPE 为 1 的最新一条聊天记录
     *
     * @param dataloggingId
     * @return
     */
    public synchronized DataloggingChatBean getLatestChat(int dataloggingId) {
        // Starts from an empty bean rather than null, so with no matching chat the caller gets a
        // blank DataloggingChatBean; only FROM_TYPE 1 rows are considered, and the first row of
        // the DESC sort is the one with the largest CREATE_TIME.
        DataloggingChatBean item = new DataloggingChatBean();
        String sql = "SELECT * FROM " + "DATA_SERVER_CUSTOMER_TABLE_11" + " WHERE "
                + "DATALOGGING_ID" + " = '%s'" + " AND " + "FROM_TYPE" + " = 1" + " ORDER BY  " + "CREATE_TIME" + " DESC ";
        sql = String.format(sql, dataloggingId);
        Cursor cursor = dbHelper.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                item = cursorToChat(cursor);
            }
            cursor.close();
        }
        dbHelper.close();
        return item;
    }

    public synchronized DataloggingChatBean getChatByServerChatId(int serverChatId) {
        // null when no chat has this server chat id; otherwise the first row the cursor yields.
        DataloggingChatBean chat = null;
        String sql = "SELECT * FROM " + "DATA_SERVER_CUSTOMER_TABLE_11" + " WHERE "
                + "SERVER_CHATID" + " = '%s'";
        sql = String.format(sql, serverChatId);
        Cursor cursor = dbHelper.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                chat = cursorToChat(cursor);
            }
            cursor.close();
        }
        dbHelper.close();
        return chat;
    }

    public synchronized DataloggingChatBean getChatById(int chatId) {
        // Keeps the last row read, or null when no chat has this _ID.
        DataloggingChatBean chat = null;
        String sql = "SELECT * FROM " + "DATA_SERVER_CUSTOMER_TABLE_11" + " WHERE "
                + "_ID" + " = '%s'";
        sql = String.format(sql, chatId);
        Cursor cursor = dbHelper.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                chat = cursorToChat(cursor);
            }
            cursor.close();
        }
        dbHelper.close();
        return chat;
    }

    public synchronized DataloggingBean getDataloggingById(int dataloggingId) {
        // Delegates to queryDatalogging, so a missing id gives null.
        return queryDatalogging(String.format("SELECT * FROM " + "DATA_DATALOGGING_TABLE_VERSION_8" + " WHERE "
                + "_ID" + " = '%s'", dataloggingId));
    }

    /**
     * update 更新指定的会诊单记录
     *
     * @param values
     * @param id     ID
     */
    public synchronized long updateDatalogging(ContentValues values, int id) {
        // The ContentValues keys must be table column names as in buildDataloggingValues, e.g.
        // "BLANK1" for the send type, not bean property names; the return value is whatever
        // dbHelper.update returns.
        String where = "_ID=" + id;
        return dbHelper.update("DATA_DATALOGGING_TABLE_VERSION_8", values, where, null);
    }

    public synchronized DataloggingBean getDataloggingByUuid(String uuid) {
        String sql = "SELECT * FROM " + "DATA_DATALOGGING_TABLE_VERSION_8" + " WHERE "
                + "UUID" + " = '%s'";
        // 转义单引号，防止拼接SQL被注入
        String safeUuid = uuid == null ? null : uuid.replace("'", "''");
        // String.format turns a null uuid into the text null, so the query becomes UUID = 'null'
        // and matches only rows storing that literal text, not rows whose UUID is SQL NULL.
        return queryDatalogging(String.format(sql, safeUuid));
    }

    /**
     * Same key rule as updateDatalogging, but the result of update is dropped.
     */
    public synchronized void updateChat(ContentValues values, int id) {
        String where = "_ID=" + id;
        dbHelper.update("DATA_SERVER_CUSTOMER_TABLE_11", values, where, null);
    }


    /**
     * Applies values to every chat row of the datalog and returns what dbHelper.update returns.
     */
    public synchronized long updateChatsByDataloggingId(ContentValues values, int id) {
        String where = "DATALOGGING_ID=" + id;
        return dbHelper.update("DATA_SERVER_CUSTOMER_TABLE_11", values, where, null);
    }

    /**
     * Updates one attachment row by _ID; the result of update is dropped.
     */
    public synchronized void updateAttachment(ContentValues values, int id) {
        String where = "_ID=" + id;
        dbHelper.update("DATA_ATTACHMENT_TABLE", values, where, null);
    }

    /**
     * 构造一个会诊单记录
     *
     * @param cursor
     * @return DataLogging
     */
    private DataloggingBean cursorToDatalogging(Cursor cursor) {
        // Mirrors buildDataloggingValues column for column, plus _ID; reads whichever row the
        // cursor currently points at and does not move it.
        DataloggingBean item = new DataloggingBean();
        item.setId(cursor.getInt(cursor.getColumnIndex("_ID")));
        item.setCarFolderName(cursor.getString(cursor.getColumnIndex("CAR")));
        item.setVin(cursor.getString(cursor.getColumnIndex("VIN")));
        item.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
        item.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
        // STATUS is read as an int, while the BLANKn columns below come back as strings.
        item.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
        item.setCreateTime(cursor.getLong(cursor.getColumnIndex("CREATE_TIME")));
        item.setShopName(cursor.getString(cursor.getColumnIndex("SHOPNAME")));
        item.setTel(cursor.getString(cursor.getColumnIndex("TEL")));
        item.setEmail(cursor.getString(cursor.getColumnIndex("EMAIL")));
        item.setLastReplyTime(cursor.getLong(cursor.getColumnIndex("LAST_REPLY_TIME")));
        item.setServerId(cursor.getInt(cursor.getColumnIndex("SERVER_ID")));
        item.setDiagVersion(cursor.getString(cursor.getColumnIndex("DIAG_VERSION")));
        item.setStdVersion(cursor.getString(cursor.getColumnIndex("STD_VERSION")));
        item.setUuid(cursor.getString(cursor.getColumnIndex("UUID")));
        item.setYear(cursor.getString(cursor.getColumnIndex("YEAR")));
        item.setMake(cursor.getString(cursor.getColumnIndex("MAKE")));
        item.setModel(cursor.getString(cursor.getColumnIndex("MODEL")));
        item.setEngine(cursor.getString(cursor.getColumnIndex("ENGINE")));
        item.setOpenCloseSataus(cursor.getString(cursor.getColumnIndex("BLANK0")));
        item.setSendType(cursor.getString(cursor.getColumnIndex("BLANK1")));
        item.setLanguage(cursor.getString(cursor.getColumnIndex("BLANK2")));
        item.setDataloggingType(cursor.getString(cursor.getColumnIndex("BLANK4")));
        item.setVciVersion(cursor.getString(cursor.getColumnIndex("BLANK5")));
        item.setVciType(cursor.getString(cursor.getColumnIndex("BLANK6")));
        item.setVciConnectType(cursor.getString(cursor.getColumnIndex("BLANK7")));
        item.setDiagDataType(cursor.getString(cursor.getColumnIndex("BLANK8")));
        return item;
    }

    /**
     * cursor to DataloggingAttachmentBean
     *
     * @param cursor
     * @return DataloggingAttachmentBean
     */
    private DataloggingAttachmentBean cursorToAttachment(Cursor cursor) {
        // Mirrors buildAttachmentValues plus _ID, reading the cursor's current row.
        DataloggingAttachmentBean item = new DataloggingAttachmentBean();
        item.setId(cursor.getInt(cursor.getColumnIndex("_ID")));
        item.setDataloggingId(cursor.getInt(cursor.getColumnIndex("DATALOGGING_ID")));
        item.setLocalPath(cursor.getString(cursor.getColumnIndex("LOCAL_PATH")));
        item.setServerPath(cursor.getString(cursor.getColumnIndex("SERVER_PATH")));
        item.setAttachType(cursor.getInt(cursor.getColumnIndex("ATTACH_TYPE")));
        item.setSendSatus(cursor.getInt(cursor.getColumnIndex("SEND_STATUS")));
        item.setReceiveSatus(cursor.getInt(cursor.getColumnIndex("RECEIVE_STATUS")));
        item.setFromType(cursor.getInt(cursor.getColumnIndex("FROM_TYPE")));
        return item;
    }

    /**
     * 获取聊天项
     *
     * @param cursor
     * @return
     */
    private DataloggingChatBean cursorToChat(Cursor cursor) {
        // Mirrors buildChatValues plus _ID; CREATE_TIME comes back as stored, with no conversion
        // back from toServerTime.
        DataloggingChatBean item = new DataloggingChatBean();
        item.setId(cursor.getInt(cursor.getColumnIndex("_ID")));
        item.setDataloggingId(cursor.getInt(cursor.getColumnIndex("DATALOGGING_ID")));
        item.setMsgType(cursor.getInt(cursor.getColumnIndex("MSG_TYPE")));
        item.setAttachId(cursor.getInt(cursor.getColumnIndex("ATTACH_ID")));
        item.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
        item.setFromType(cursor.getInt(cursor.getColumnIndex("FROM_TYPE")));
        item.setCreateTime(cursor.getLong(cursor.getColumnIndex("CREATE_TIME")));
        item.setReadStatus(cursor.getInt(cursor.getColumnIndex("READ_STATUS")));
        item.setSendStatus(cursor.getInt(cursor.getColumnIndex("SEND_STATUS")));
        item.setMserverChatId(cursor.getInt(cursor.getColumnIndex("SERVER_CHATID")));
        return item;
    }

    /**
     * static synchronized locks the class object, not the instance, so other instance calls can
     * run between two ids. Keeps going after a failed id and returns true only if every delete
     * succeeded; an empty list gives 0 == 0, so true.
     */
    public synchronized static boolean deleteDataloggingList(List<Integer> dataloggingIds) {
        int totalSize = dataloggingIds.size();
        int successSize = 0;
        for (int i = 0; i < dataloggingIds.size(); i++) {
            boolean deleted = DataloggingDao.getInstance().deleteDatalogging(dataloggingIds.get(i));
            if (deleted) {
                successSize += 1;
            }
        }
        return totalSize == successSize;
    }


    /**
     * 将关联的附件表、聊天信息表的SEND_STATUS置为1
     */
    public synchronized boolean markSent(int dataloggingId) {
        // Two separate execSQL statements with no transaction here: if the chat update throws, the
        // attachment rows stay marked and false is returned.
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE ")
                    .append("DATA_ATTACHMENT_TABLE")
                    .append(" SET ")
                    .append("SEND_STATUS")
                    .append("= 1 WHERE ")
                    .append("DATALOGGING_ID")
                    .append(" = '%s'");
            // For id 12 this gives UPDATE DATA_ATTACHMENT_TABLE SET SEND_STATUS= 1 WHERE
            // DATALOGGING_ID = '12'.
            String attachmentSql = String.format(sql.toString(), dataloggingId);
            dbHelper.execSQL(attachmentSql);

            // Clears the builder so the chat statement is not appended to the attachment one.
            sql.setLength(0);
            String chatSql = String.format(sql.append("UPDATE ")
                    .append("DATA_SERVER_CUSTOMER_TABLE_11")
                    .append(" SET ")
                    .append("SEND_STATUS")
                    .append("= 1 WHERE ")
                    .append("DATALOGGING_ID")
                    .append(" = '%s'").toString(), dataloggingId);
            dbHelper.execSQL(chatSql);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
