/*
 * Keeps the player's question-and-answer messages in a local SQLite table and hands them back as
 * RtQaMsg objects. The constructor deletes any GsPlayerQa.db file, opens a writable database
 * through PlayerQaDataBaseHelper and creates the table. Every public method then checks isClosed
 * first and returns early, with nothing, null, an empty list or -1, when no connection is usable.
 * Writes map each message to columns in toContentValues, and reads map them back in
 * dataToQaObject, using the same column names both ways. All SQL goes through
 * PlutoSqliteInstrumentation, and once closeDb has run nothing in this class reopens the database.
 */
package com.gensee.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gensee.entity.qa.RtQaMsg;
import com.gensee.utils.GenseeLog;
import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 播放器端问答信息管理
 */
public class PlayerQaDataBaseManager {
    /**
     * 数据库连接
     */
    private SQLiteDatabase mDatabase;

    public PlayerQaDataBaseManager(Context context) {
        super();

        // The database is built on the application context rather than on the context passed in,
        // and any GsPlayerQa.db left from before is deleted first. A failed delete, for example
        // when no such file exists yet, is only logged.
        DatabaseContext dbContext = new DatabaseContext(context.getApplicationContext());
        try {
            dbContext.deleteDatabase("GsPlayerQa.db");
        } catch (Exception e) {
            GenseeLog.w("deleteDatabase qadb exception or not exist");
        }
        // Opening can throw, and the exception is swallowed here. mDatabase then stays null, and
        // the check below marks the manager closed instead of failing construction.
        try {
            mDatabase = new PlayerQaDataBaseHelper(dbContext).getWritableDatabase();
        } catch (Exception ex) {
            GenseeLog.e("PlayerQaDb Create Failure");
            ex.printStackTrace();
        }

        // A null connection sets isClosed, which turns every public method into an early return.
        // Otherwise the table is created here, up front, before any other method runs.
        if (mDatabase == null) {
            GenseeLog.e("PlayerQaDataBaseManager", "mDatabase is null");
            isClosed = true;
        } else {
            isClosed = false;
            getQaTableName(mDatabase);
        }

    }

    /**
     * Every public entry point calls this before touching mDatabase. It reads only the flag and
     * never asks mDatabase.isOpen().
     */
    private boolean isDbClose() {
        return isClosed;
    }

    /**
     * This flag records that the table was created on this connection, so the CREATE statement
     * runs once per open. closeDb and dropQaTable clear it.
     */
    private boolean isTableOK = false;
    /**
     * Set true when the connection could not be opened, or when closeDb closed an open one. It is
     * never set back to false after construction, so a closed manager stays unusable.
     */
    boolean isClosed = false;

    /**
     * Returns the fixed table name, but while isTableOK is false it first runs the CREATE
     * statements. Because they use IF NOT EXISTS, running them again on an existing table does
     * nothing. Callers build their SQL from the returned name, so this call is also what brings
     * the table back after dropQaTable.
     */
    private String getQaTableName(SQLiteDatabase database) {
        String tableName = "table_player_qa";
        if (!isTableOK) {
            try {
                PlutoSqliteInstrumentation.execSQL(database, "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "colTimestamp" + " INTEGER,"
                        + "colQId" + " TEXT,"
                        + "colQuestTimgstamp" + " INTEGER,"
                        + "colQuestOwnerName" + " TEXT,"
                        + "colQuestOwnerId" + " INTEGER,"
                        + "colQuestion" + " TEXT,"
                        + "colAnswerOwner" + " TEXT,"
                        + "colAnswerId" + " TEXT,"
                        + "colAnswerTimestamp" + " INTEGER,"
                        + "colReadFlag" + " INTEGER,"
                        + "colAnswer" + " TEXT);");

                // The flag is set as soon as the main table exists, before the metadata statement
                // runs. If that second statement throws, closeDb in the catch resets the flag to
                // false again.
                isTableOK = true;
                PlutoSqliteInstrumentation.execSQL(database, "CREATE TABLE IF NOT EXISTS android_metadata (locale TEXT DEFAULT 'zh_CN')");
            } catch (Exception e) {
                // A failed CREATE closes the connection, which sets isClosed if the database was
                // open, so later calls return early. The call already in progress still gets the
                // table name back and goes on with its query.
                closeDb();
                e.printStackTrace();
                GenseeLog.d("getQaTableName e = "
                        + (e != null ? e.getMessage() : "error"));
            }
        }
        return tableName;
    }

    /**
     * 新增问答
     *
     * @param rtQaMsgList 问答列表
     */
    public void insertQaMsgList(List<RtQaMsg> rtQaMsgList) {
        // All rows are inserted in one transaction. setTransactionSuccessful is reached only if
        // every insert call returns without throwing. An exception partway through is printed, and
        // endTransaction in finally then rolls back the whole batch; a null list does the same,
        // because size() throws inside the try. An empty list commits no rows.
        if (isDbClose())
            return;

        String tableName = getQaTableName(mDatabase);
        try {
            mDatabase.beginTransaction();
            // One ContentValues is reused for every row, and toContentValues clears it before each fill.
            ContentValues contentValues = new ContentValues();
            for (int i = 0; i < rtQaMsgList.size(); i++) {
                RtQaMsg qaMessage = rtQaMsgList.get(i);
                contentValues = toContentValues(qaMessage, contentValues);
                PlutoSqliteInstrumentation.insert(mDatabase, tableName, null, contentValues);
            }
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
        }
    }

    /**
     * 获取问答ContentValues
     *
     * @param rtQaMsg       问答
     * @param contentValues 复用的ContentValues，为null时新建
     */
    private ContentValues toContentValues(RtQaMsg rtQaMsg, ContentValues contentValues) {
        // A null argument gets a fresh map, and a reused one is cleared, so no value from the
        // previous row carries over. _id is never put, so SQLite's AUTOINCREMENT assigns it on
        // insert.
        if (contentValues == null) {
            contentValues = new ContentValues();
        } else {
            contentValues.clear();
        }

        contentValues.put("colQId", rtQaMsg.getQuestId());
        contentValues.put("colTimestamp", rtQaMsg.getTimestamp());

        contentValues.put("colQuestion", rtQaMsg.getQuestion());
        contentValues.put("colQuestTimgstamp", rtQaMsg.getQuestTimgstamp());
        contentValues.put("colQuestOwnerName", rtQaMsg.getQuestOwnerName());
        contentValues.put("colQuestOwnerId", rtQaMsg.getQuestOwnerId());
        contentValues.put("colAnswerId", rtQaMsg.getAnswerId());
        contentValues.put("colAnswer", rtQaMsg.getAnswer());
        contentValues.put("colAnswerOwner", rtQaMsg.getAnswerOwner());
        contentValues.put("colAnswerTimestamp", rtQaMsg.getAnswerTimestamp());
        // The read flag is taken from the message. The update and count methods treat 1 as unread
        // and 0 as read, so a row inserted with 1 counts as new until updateRtQaMsgReadFlag passes
        // its timestamp.
        contentValues.put("colReadFlag", rtQaMsg.getReadFlag());

        return contentValues;
    }

    /**
     * 获取最近的一条问答
     */
    public RtQaMsg getLatestQaMsg() {
        // Returns null when closed or when the table is empty. On an empty cursor moveToFirst
        // fails, isAfterLast is already true and the loop never runs.
        if (isDbClose())
            return null;

        RtQaMsg latestRtQaMsg = null;
        String tableName = getQaTableName(mDatabase);
        Cursor cursor = null;
        try {
            String sql = "select * from " + tableName + " order by " + "colTimestamp"
                    + " desc limit ?";
            // The LIMIT is bound to "1", so the loop runs at most once and yields the row with the
            // largest colTimestamp.
            cursor = PlutoSqliteInstrumentation.rawQuery(mDatabase, sql, new String[]{"1"});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                latestRtQaMsg = dataToQaObject(cursor);
                cursor.moveToNext();
            }
        } finally {
            if (null != cursor) {
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        }

        return latestRtQaMsg;
    }

    /**
     * 返回最新的count条问答
     *
     * @param count 查询的条数
     */
    public List<RtQaMsg> getLatestQaMsgsList(int count) {
        // The query takes the newest count rows in descending order, and the reverse below makes
        // them chronological. With timestamps 10, 20, 30, 40 and count 2, the query returns 40, 30
        // and the method returns 30, 40.
        List<RtQaMsg> latestRtQaMsgList = new ArrayList<RtQaMsg>();
        if (isDbClose()) {
            return latestRtQaMsgList;
        }
        String tableName = getQaTableName(mDatabase);
        Cursor cursor = null;
        try {
            String sql = "select * from " + tableName + " order by " + "colTimestamp"
                    + " desc limit ?";
            cursor = PlutoSqliteInstrumentation.rawQuery(mDatabase, sql, new String[]{count+""});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                latestRtQaMsgList.add(dataToQaObject(cursor));
                cursor.moveToNext();
            }
        } finally {
            if (null != cursor) {
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        }
        Collections.reverse(latestRtQaMsgList);
        return latestRtQaMsgList;
    }

    /**
     * 根据设定的时间戳，查询该时间之前的count条qa
     *
     * @param count
     *            查询的条数
     * @param timestamp
     *            时间戳
     */
    public List<RtQaMsg> queryQaMsgsLimitPre(int count, long timestamp) {
        List<RtQaMsg> latestRtQaMsgList = new ArrayList<RtQaMsg>();
        if (isDbClose()) {
            return latestRtQaMsgList;
        }
        String tableName = getQaTableName(mDatabase);
        Cursor cursor = null;
        try {
            // The test is strict, so a row whose colTimestamp equals timestamp is left out.
            // Passing the timestamp of the oldest row already held therefore yields only rows
            // older than it.
            String sql = "select * from " + tableName + " where "
                    + "colTimestamp" + "<? order by "
                    + "colTimestamp"
                    + " desc limit ?";
            cursor = PlutoSqliteInstrumentation.rawQuery(mDatabase, sql, new String[] { timestamp + "",
                    count + "" });
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                latestRtQaMsgList.add(dataToQaObject(cursor));
                cursor.moveToNext();
            }
        } finally {
            if (null != cursor) {
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        }
        // With rows at 10, 20, 30, 40, 50, timestamp 40 and count 2, the query yields 30, 20, and
        // the list returned is 20, 30.
        Collections.reverse(latestRtQaMsgList);
        return latestRtQaMsgList;
    }

    /**
     * 根据设定的时间戳，查询该时间之后的count条qa
     *
     * @param count
     *            查询的条数
     * @param timestamp
     *            时间戳
     */
    public List<RtQaMsg> queryQaMsgsLimitNext(int count, long timestamp) {
        List<RtQaMsg> latestRtQaMsgList = new ArrayList<RtQaMsg>();
        if (isDbClose()) {
            return latestRtQaMsgList;
        }
        String tableName = getQaTableName(mDatabase);
        Cursor cursor = null;
        try {
            // Ascending order with a strict > picks the count rows right after timestamp, already
            // oldest first, so no reverse follows. With rows 10 to 50, timestamp 20 and count 2,
            // the result is 30, 40.
            String sql = "select * from " + tableName + " where "
                    + "colTimestamp" + ">? order by "
                    + "colTimestamp"
                    + " limit ?";
            cursor = PlutoSqliteInstrumentation.rawQuery(mDatabase, sql, new String[] { timestamp + "",
                    count + "" });
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                latestRtQaMsgList.add(dataToQaObject(cursor));
                cursor.moveToNext();
            }
        } finally {
            if (null != cursor) {
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        }
        return latestRtQaMsgList;
    }

    /**
     * 根据owner id查询指定的qa
     *
     * @param ownerId 提问者id
     */
    public List<RtQaMsg> queryQaMsgsByOwnerId(long ownerId) {
        List<RtQaMsg> rtQaMessageList = new ArrayList<RtQaMsg>();
        if (isDbClose()) {
            return rtQaMessageList;
        }
        String tableName = getQaTableName(mDatabase);
        Cursor cursor = null;
        try {
            // Returns every row of this questioner, oldest first, with no limit. ownerId is bound
            // as text, and SQLite compares it as a number because colQuestOwnerId has INTEGER
            // affinity.
            String sql = "select * from " + tableName + " where "
                    + "colQuestOwnerId" + "=?" + " order by "
                    + "colTimestamp";
            cursor = PlutoSqliteInstrumentation.rawQuery(mDatabase, sql, new String[] { ownerId + "" });
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                rtQaMessageList.add(dataToQaObject(cursor));
                cursor.moveToNext();
            }
        } finally {
            if (null != cursor) {
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        }
        return rtQaMessageList;
    }

    /**
     * 删除表的全部qa
     */
    public void removeAllQaMsgs() {
        if (isDbClose())
            return;

        String tableName = getQaTableName(mDatabase);

        // A null where clause deletes every row but keeps the table, so isTableOK stays correct
        // and no CREATE is needed afterwards.
        PlutoSqliteInstrumentation.delete(mDatabase, tableName, null, null);
    }

    /**
     * 获取问答信息
     *
     * @param cursor 指向当前行的游标
     */
    private RtQaMsg dataToQaObject(Cursor cursor) {
        // Reads from the row the cursor is on now, looking each column up by name, so the column
        // order of select * does not matter. colReadFlag and _id are not copied into the returned
        // RtQaMsg, so read state shows only through the count and update methods.
        RtQaMsg rtQaMessage = new RtQaMsg();
        String answer = cursor
                .getString(cursor.getColumnIndex("colAnswer"));
        rtQaMessage.setAnswer(answer);

        String answerId = cursor
                .getString(cursor.getColumnIndex("colAnswerId"));
        rtQaMessage.setAnswerId(answerId);

        String answerOwner = cursor.getString(cursor
                .getColumnIndex("colAnswerOwner"));
        rtQaMessage.setAnswerOwner(answerOwner);

        long answerTimestamp = cursor.getLong(cursor
                .getColumnIndex("colAnswerTimestamp"));
        rtQaMessage.setAnswerTimestamp(answerTimestamp);

        String questId = cursor.getString(cursor.getColumnIndex("colQId"));
        rtQaMessage.setQuestId(questId);

        String question = cursor.getString(cursor
                .getColumnIndex("colQuestion"));
        rtQaMessage.setQuestion(question);

        long questOwnerId = cursor.getLong(cursor
                .getColumnIndex("colQuestOwnerId"));
        rtQaMessage.setQuestOwnerId(questOwnerId);

        String questOwnerName = cursor.getString(cursor
                .getColumnIndex("colQuestOwnerName"));
        rtQaMessage.setQuestOwnerName(questOwnerName);

        long questTimgstamp = cursor.getLong(cursor
                .getColumnIndex("colQuestTimgstamp"));
        rtQaMessage.setQuestTimgstamp(questTimgstamp);

        long timestamp = cursor.getLong(cursor.getColumnIndex("colTimestamp"));
        rtQaMessage.setTimestamp(timestamp);

        return rtQaMessage;
    }

    /**
     * 将指定时间及之前的未读问答标记为已读
     *
     * @param lTimeStamp 时间戳
     */
    public int updateRtQaMsgReadFlag(long lTimeStamp) {
        if (isDbClose())
            return -1;

        String tableName = getQaTableName(mDatabase);
        ContentValues cv = new ContentValues();
        // Only rows still flagged 1 with colTimestamp at or before lTimeStamp are set to 0. The
        // return value is the number of rows changed, or -1 when closed. Example: unread rows at
        // 10, 20 and 30 with lTimeStamp 20 change two rows and leave 30 unread.
        cv.put("colReadFlag", 0);
        return PlutoSqliteInstrumentation.update(mDatabase, tableName, cv, "colReadFlag"
                        + "=?" + " and "
                        + "colTimestamp"
                        + "<=?",
                new String[] { "1", lTimeStamp + "" });
    }

    /**
     * 查询特定时间及之前指定问题的未读问答数
     *
     * @param questId
     *            问题id
     * @param needAnswer
     *            是否只统计已回答的问题
     */
    public int queryRtQaMsgNewsByUUId(String questId, boolean needAnswer,
            long lTimeStamp) {
        if (isDbClose()) {
            return -1;
        }
        String tableName = getQaTableName(mDatabase);
        Cursor c = null;
        // With needAnswer, the extra test colAnswer <> '' drops rows whose answer is empty. A NULL
        // answer fails it as well, because a comparison with NULL is never true in SQL.
        if (needAnswer) {
            String sql = "select * from " + tableName + " where "
                    + "colQId" + "=?" + " and "
                    + "colAnswer" + "<>?" + " and "
                    + "colTimestamp"
                    + "<=?" + " and "
                    + "colReadFlag" + "=?";
            c = PlutoSqliteInstrumentation.rawQuery(mDatabase, sql, new String[] { questId, "",
                    lTimeStamp + "", "1" });
        } else {
            String sql = "select * from " + tableName + " where "
                    + "colQId" + "=?" + " and "
                    + "colTimestamp"
                    + "<=?" + " and "
                    + "colReadFlag" + "=?";
            c = PlutoSqliteInstrumentation.rawQuery(mDatabase, sql, new String[] { questId, lTimeStamp + "",
                    "1" });
        }
        // Only the row count is used, and the cursor is closed before returning. -1 means the
        // database is closed, while 0 covers both no matching rows and a null cursor.
        if (c != null) {
            int count = c.getCount();
            PlutoSqliteInstrumentation.cursorClose(c);
            return count;
        } else {
            return 0;
        }
    }

    /**
     * 通过UUID删除RtQa
     *
     * @param questId
     *            the rtQaMessage.getQuestId()
     * @param needAnswer
     *            Is an answer needed
     * @param nTimeStamp
     *            删除该时间及之前的问答
     * @return int
     */
    public int removeRtQaMsgByUUID(String questId, boolean needAnswer,
            long nTimeStamp) {
        if (isDbClose())
            return -1;

        String tableName = getQaTableName(mDatabase);
        int nRet = 0;
        // Uses the same filters as the count query except the read flag, so read and unread rows
        // alike go. Only rows of questId at or before nTimeStamp are deleted, and with needAnswer,
        // rows with an empty or NULL answer stay. Returns the number of rows deleted.
        if (needAnswer) {
            nRet = PlutoSqliteInstrumentation.delete(mDatabase, tableName,
                    "colQId" + "=?"
                            + " and " + "colAnswer" + "<>?"
                            + " and "
                            + "colTimestamp" + "<=?",
                    new String[] { questId, "", nTimeStamp + "" });
        } else {
            nRet = PlutoSqliteInstrumentation.delete(mDatabase, tableName,
                    "colQId" + "=?"
                            + " and "
                            + "colTimestamp" + "<=?",
                    new String[] { questId, nTimeStamp + "" });
        }
        return nRet;
    }

    /**
     * 删除整个Qa表
     */
    public void dropQaTable() {
        if (isDbClose())
            return;

        // The name is written out here and has to match the one in getQaTableName. Clearing
        // isTableOK makes the next method call create the table again, empty.
        PlutoSqliteInstrumentation.execSQL(mDatabase, "DROP TABLE IF EXISTS " + "table_player_qa");
        isTableOK = false;
    }

    /**
     * 关闭数据库
     */
    public void closeDb() {
        // isClosed is set only when an open connection is actually closed; with a null or already
        // closed connection it keeps its value. isTableOK is reset in every case, though once
        // closed no public method gets past isDbClose to reach getQaTableName.
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
            isClosed = true;
        }

        isTableOK = false;
    }

    /**
     * 指定提问者最近的count条问答
     *
     * @param count   查询的条数
     * @param ownerId 提问者id
     */
    public List<RtQaMsg> getLatestQaMsgsByOwnerId(int count, long ownerId) {
        List<RtQaMsg> latestRtQaMsgList = new ArrayList<RtQaMsg>();
        if (isDbClose()) {
            return latestRtQaMsgList;
        }
        String tableName = getQaTableName(mDatabase);
        Cursor cursor = null;
        try {
            // Works like getLatestQaMsgsList but only for one questioner: the newest count rows of
            // ownerId in descending order, reversed below to oldest first.
            String sql = "select * from " + tableName + " where "
                    + "colQuestOwnerId" + "=?" + " order by "
                    + "colTimestamp" + " desc"
                    + " limit ?";
            cursor = PlutoSqliteInstrumentation.rawQuery(mDatabase, sql, new String[] { ownerId + "",
                    count + "" });
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                latestRtQaMsgList.add(dataToQaObject(cursor));
                cursor.moveToNext();
            }
        } finally {
            if (null != cursor) {
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        }
        Collections.reverse(latestRtQaMsgList);
        return latestRtQaMsgList;
    }

    /**
     * 根据设定的时间戳，查询指定发送者发送的count条上一条qa
     *
     * @param ownerId
     *            提问者id
     * @param count
     *            查询的条数
     * @param timestamp
     *            时间戳
     */
    public List<RtQaMsg> queryQaMsgsByOwnerIdLimitPre(long ownerId, int count,
            long timestamp) {
        List<RtQaMsg> latestRtQaMsgList = new ArrayList<RtQaMsg>();
        if (isDbClose()) {
            return latestRtQaMsgList;
        }
        String tableName = getQaTableName(mDatabase);
        Cursor cursor = null;
        try {
            // Both filters must hold: rows of this owner strictly before timestamp. With an
            // owner's rows at 10, 20, 30 and timestamp 30, count 1 gives only 20.
            String sql = "select * from " + tableName + " where "
                    + "colQuestOwnerId" + "=?" + " and "
                    + "colTimestamp" + "<?" + " order by "
                    + "colTimestamp"
                    + " desc limit ?";
            cursor = PlutoSqliteInstrumentation.rawQuery(mDatabase, sql, new String[] { ownerId + "",
                    timestamp + "", count + "" });
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                latestRtQaMsgList.add(dataToQaObject(cursor));
                cursor.moveToNext();
            }
        } finally {
            if (null != cursor) {
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        }
        Collections.reverse(latestRtQaMsgList);
        return latestRtQaMsgList;
    }

    /**
     * 根据设定的时间戳，查询指定发送者发送的count条下一条qa
     *
     * @param ownerId
     *            提问者id
     * @param count
     *            查询的条数
     * @param timestamp
     *            时间戳
     */
    public List<RtQaMsg> queryQaMsgsByOwnerIdLimitNext(long ownerId, int count,
            long timestamp) {
        List<RtQaMsg> latestRtQaMsgList = new ArrayList<RtQaMsg>();
        if (isDbClose()) {
            return latestRtQaMsgList;
        }
        String tableName = getQaTableName(mDatabase);
        Cursor cursor = null;
        try {
            // Takes the owner's count rows strictly after timestamp in ascending order. The list
            // is already oldest first, so unlike the Pre variant it is returned without a reverse.
            String sql = "select * from " + tableName + " where "
                    + "colQuestOwnerId" + "=?" + " and "
                    + "colTimestamp" + ">?" + " order by "
                    + "colTimestamp"
                    + " limit ?";
            cursor = PlutoSqliteInstrumentation.rawQuery(mDatabase, sql, new String[] { ownerId + "",
                    timestamp + "", count + "" });
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                latestRtQaMsgList.add(dataToQaObject(cursor));
                cursor.moveToNext();
            }
        } finally {
            if (null != cursor) {
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        }
        return latestRtQaMsgList;
    }
}
